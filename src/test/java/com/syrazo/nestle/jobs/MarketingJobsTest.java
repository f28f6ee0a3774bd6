/*
 * Plays the marketing screens as a tapping user under Robolectric, and checks each screen against
 * values worked out separately from the shared seed JSON. Each test enters through tile, or
 * through openPoints, which builds on it. It then drives the screen with step and stepAndWait
 * commands and reads it back with column, text and tools. Expected lists come from seed arrays
 * through s and names, so a changed seed changes the expectations along with the screens. Where
 * the opening note says another test may spend the same records, the assertions check containment
 * instead of exact equality.
 */
package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syrazo.nestle.run.Jobs;
import com.syrazo.nestle.ui.integral.IntegralExchangeActivity;
import com.syrazo.nestle.ui.integral.IntegralInfoActivity;
import com.syrazo.nestle.ui.integral.IntegralMallActivity;
import com.syrazo.nestle.ui.order.CouponClientActivity;
import com.syrazo.nestle.ui.store.BabyCheckResultActivity;
import com.syrazo.nestle.ui.store.ExpertConsultShareConfirmActivity;
import com.syrazo.nestle.ui.store.ExpertConsultationActivity;
import com.syrazo.nestle.ui.store.GiftVoucherDetailActivity;
import com.syrazo.nestle.ui.store.ScanOutboundRuleActivity;
import com.syrazo.nestle.ui.store.StoreHelpResultActivity;
import com.syrazo.nestle.ui.store.TopicInfoActivity;
import com.syrazo.nestle.ui.store.TopicPreImageActivity;
import com.syrazo.nestle.widget.dialog.GiftWriteDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Marketing, learning and activities, each started as a user does from the 管家 tab's tools grid
 * (StoreFragment) after logging in with the main account, against the backend stand-in and its seed data; and the
 * member coupons (我的 → 会员优惠券) and reward rule. Spends: gift vouchers GV1-GV3 (written off), 100 points
 * (transferred), two expert coupons (shared), a code of member coupon CC1 (claimed), RC004 (recalled); joins topic
 * 门店陈列打卡.
 */
public class MarketingJobsTest extends Jobs {

    // ---- 38 points mall

    @Test
    public void pointsMallShowsTheServersGoodsTasksAndRangeTabs() {
        tile("积分商城");
        assertOn(IntegralMallActivity.class);
        List<String> all = new ArrayList<>(), mid = new ArrayList<>(), tasks = new ArrayList<>();
        // Buckets every mall good by exchangeScore, inclusive at both ends, to match the 1001-5000
        // tab: a score of 1001 or 5000 goes in mid, and 1000 or 5001 does not.
        for (JsonElement e : seed.getAsJsonArray("integralGoods")) {
            int score = e.getAsJsonObject().get("exchangeScore").getAsInt();
            all.add(s(e, "goodsName"));
            if (score >= 1001 && score <= 5000) mid.add(s(e, "goodsName"));
        }
        // Only tasks whose status is "1" are expected in the task list, in seed order.
        for (JsonElement e : seed.getAsJsonArray("integralTasks")) if ("1".equals(s(e, "status"))) tasks.add(s(e, "jobMainTitle"));
        assertShows(all, column("recyclerView", "tv_name"));
        assertShows(tasks, column("recyclerViewTask", "tv_title"));

        tab(2);   // 1001-5000积分
        assertShows(mid, column("recyclerView", "tv_name"));

        // Opens the first row of the filtered tab, so its detail must show the first mid-range
        // good in seed order.
        stepAndWait("row recyclerView 0");
        assertOn(IntegralExchangeActivity.class);
        assertShows(mid.get(0), text("tv_name"));
    }

    // ---- 39 points account

    @Test
    public void pointsAccountListsThisMonthsIncomeAndSpendingApart() {   // its exchange records: JoinsTest's exchange
        openPoints();
        List<String> codes = column("recyclerView", "tv_code");
        for (JsonElement e : seed.getAsJsonArray("pointsRecords"))
            if ("U1".equals(s(e, "userId")) && thisMonth(s(e, "createTime"))) assertTrue(phone.screen(), codes.contains(s(e, "sourceNo")));
        // Each pair is a filter tab and the sign that every value under it must start with, e.g.
        // tv_income rows must read like "+20". The emptiness check stops an empty list from
        // passing the loop.
        for (String[] f : new String[][]{{"tv_income", "+"}, {"tv_out", "-"}}) {
            stepAndWait("click " + f[0]);
            assertFalse(phone.screen(), column("recyclerView", "tv_value").isEmpty());
            for (String v : column("recyclerView", "tv_value")) assertTrue(phone.screen(), v.startsWith(f[1]));
        }
    }

    @Test
    public void transferMovesPointsToAnotherStoreOfTheChain() {
        openPoints();
        // The balance is read before the transfer so the result can be checked by difference: a
        // balance of 1200 must read 1100 afterwards.
        int before = Integer.parseInt(text("tv_integral"));
        step("click tv_transfer");
        stepAndWait("click tv_account");
        String store = column("recyclerView", "tv_name").get(0);
        step("row recyclerView 0");
        // The picker row shows a space after the closing bracket that tv_account does not, so "[A]
        // Store" is compared as "[A]Store".
        assertShows(store.replace("] ", "]"), text("tv_account"));
        step("type edit_value 100");
        stepAndWait("click tv_confirm");
        assertOn(IntegralInfoActivity.class);
        assertShows("转赠成功", ShadowToast.getTextOfLatestToast());
        assertShows(String.valueOf(before - 100), text("tv_integral"));
        // The transfer must also leave a record line under this label in the account list.
        assertTrue(phone.screen(), column("recyclerView", "tv_name").contains("积分转赠减少"));
    }

    // ---- 40 gift vouchers

    @Test
    public void giftVoucherTabsListTheRewardsAndTheVouchersByStatus() {
        tile("礼品券");
        List<String> rewards = new ArrayList<>();
        // The first page must show every reward activity's name, in seed order.
        for (JsonElement e : seed.getAsJsonArray("rewardActivities")) rewards.add(s(e, "rewardName"));
        assertShows(rewards, column("recyclerView", "tv_name"));

        tab(1);   // 未使用: only the seed's unused vouchers (a write-off test may have used some)
        // names collects the voucherName of each giftVouchers entry with this status ("1" here).
        List<String> unused = names("giftVouchers", "1");
        for (String n : column("recyclerView", "tv_name")) assertTrue(phone.screen(), unused.contains(n));
        tab(2);   // 已使用
        assertTrue(phone.screen(), column("recyclerView", "tv_name").containsAll(names("giftVouchers", "2")));
        // Only the first used row's date line is checked for the write-off prefix.
        assertTrue(phone.screen(), column("recyclerView", "tv_validDate").get(0).startsWith("核销时间："));
        tab(3);   // 已过期
        assertShows(names("giftVouchers", "3"), column("recyclerView", "tv_name"));
    }

    /** Issue 15: 礼品券's first page (未领取) lists the rewards; a tap on one shows its rule as the seed's RA1 sets it. */
    @Test
    public void rewardRuleShowsTheRewardsCountAndCalculation() {
        tile("礼品券");
        stepAndWait("row recyclerView 0");
        assertOn(ScanOutboundRuleActivity.class);
        // The first reward row is expected to be RA1, the seed entry whose fields the rule screen
        // is checked against.
        JsonObject rule = find("rewardActivities", "id", "RA1");
        assertShows(s(rule, "rewardName"), text("tv_name"));
        assertShows("单次", text("tv_calc"));
        // Only the first rule detail's enterCount is checked, as the phrase 录入N件 inside the rule
        // text: an enterCount of 3 must appear as 录入3件.
        String count = s(rule.getAsJsonArray("ruleDetailList").get(0), "enterCount");
        assertTrue(phone.screen(), text("tv_rule").contains("录入" + count + "件"));
    }

    // ---- 41 gift voucher write-off

    @Test
    public void writeOffShipsOneGiftByExpressAndHandsAnotherToTheMember() {
        tile("礼品券核销");
        step("type edit_code 880011223355");   // GV2: written off here, sent by express
        stepAndWait("click tv_confirm");
        // A code that ships by express opens GiftWriteDialog over the list, so the test then reads
        // the row behind it.
        assertTrue(phone.screen(), phone.dialog() instanceof GiftWriteDialog);
        assertShows("880011223355", text("tv_code"));
        assertShows(View.VISIBLE, tools("880011223355"));   // 快递发货 waits
        stepAndWait("click tv_companyName");
        // Picks the first logistics company, which the detail screen later shows as the seed's
        // first logisticsCompanies entry.
        step("row recyclerView 0");
        step("click tv_submit");
        step("type edit_code SF9900001");
        stepAndWait("click tv_confirm");
        // A null dialog means the tracking number was accepted. The row's tools are then hidden,
        // so the voucher is no longer pending.
        assertNull(phone.screen(), phone.dialog());
        assertShows(View.GONE, tools("880011223355"));

        step("type edit_code 880011223366");   // GV3: the member picks it up
        stepAndWait("click tv_confirm");
        // This voucher's dialog offers 会员提货 in place of express, and one confirm completes it.
        assertShows("会员提货", text("tv_right"));
        stepAndWait("click tv_confirm");
        assertNull(phone.screen(), phone.dialog());
        assertShows(View.GONE, tools("880011223366"));

        // The row is found by its displayed code text, not by position, because write-offs can
        // reorder or add rows.
        stepAndWait("row recyclerView " + rowWith("recyclerView", "tv_code", "兑换码：880011223355"));
        assertOn(GiftVoucherDetailActivity.class);
        assertShows("SF9900001", text("tv_logistics"));
        assertShows(s(seed.getAsJsonArray("logisticsCompanies").get(0), "name"), text("tv_companyName"));
    }

    @Test
    public void writeOffByScannedCodeAndTheServersRefusals() {
        tile("礼品券核销");
        step("click iv_QRCode");
        step("result SCAN_RESULT=GQ880011223344");   // GV1's QR code: given at once
        // The scanned value goes into the code field unchanged, prefix included.
        assertShows("GQ880011223344", text("edit_code"));
        stepAndWait("click tv_confirm");
        assertShows("核销成功\n婴儿湿巾礼盒", text("tv_message"));
        step("click tv_confirm");
        for (String[] c : new String[][]{{"880011223344", "该礼品券已核销"}, {"880011223388", "该礼品券已过期"}, {"000000000000", "券码不存在，请核对后重新输入"}}) {
            step("type edit_code " + c[0]);
            stepAndWait("click tv_confirm");
            assertShows(c[1], text("tv_message"));
            step("click tv_confirm");
        }
    }

    // ---- 42 store medical assistant

    @Test
    public void storeSelfCheckScoresTheAnswers() {
        tile("门店医助");
        stepAndWait("click iv_confirm");
        int score = 0, q = 0;
        for (JsonElement e : seed.getAsJsonArray("helpQuestions")) {
            // Once one question is answered, submit stays disabled until every question has an
            // answer. The first pass skips the check because nothing has been answered yet.
            assertTrue(phone.screen(), q == 0 || !phone.find("tv_confirm").isEnabled());
            // Cycles through options 1, 2, 0, 1 … for questions 0, 1, 2, 3, so several options are
            // exercised. Each question therefore needs at least three options.
            int pick = (q + 1) % 3;
            // The expected score adds the fraction of each picked option, e.g. picks worth 5, 10
            // and 0 make 15.
            score += e.getAsJsonObject().getAsJsonArray("detailsList").get(pick).getAsJsonObject().get("fraction").getAsInt();
            step("click tv_name recyclerView " + q + " recyclerView " + pick);   // option `pick` in question q's row
            q++;
        }
        String message = "";
        // Takes the message of the last helpResults entry, in seed order, whose min the score
        // reaches. With mins 0, 10, 20 and a score of 15, the entry with min 10 wins.
        for (JsonElement e : seed.getAsJsonArray("helpResults")) if (score >= e.getAsJsonObject().get("min").getAsInt()) message = s(e, "message");
        stepAndWait("click tv_confirm");
        assertOn(StoreHelpResultActivity.class);
        assertShows(String.valueOf(score), text("tv_score"));
        assertShows(message, text("tv_result"));
    }

    @Test
    public void babyHeightCheckComparesWithTheStandardForItsAge() {
        tile("门店医助");
        step("click iv_baby");
        step("click tv_birthday");
        step("scroll recyclerView1 " + (rows("recyclerView1") - 2));   // the year wheel back one year
        step("click tv_submit");
        // The expected birthday year is worked out the same way as the wheel: the current year
        // minus one.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        assertTrue(phone.screen(), text("tv_birthday").startsWith(year + "-"));
        step("click tv_height");
        // Taps the keypad digits 7 then 5, which the field must show as 75.0cm.
        step("click tv_7");
        step("click tv_5");
        step("click tv_confirm");
        assertShows("75.0cm", text("tv_height"));
        stepAndWait("click tv_confirm");
        assertOn(BabyCheckResultActivity.class);
        String standard = "";
        // A birthday one year back makes the baby 12 months old, so the expected standard is the
        // boy value of the 12-month row.
        for (JsonElement e : seed.getAsJsonArray("heightStandards")) if (e.getAsJsonObject().get("month").getAsInt() == 12) standard = s(e, "boy");
        assertShows("75.0", text("tv_height"));   // the baby's height; the standard is in the message
        assertTrue(phone.screen(), text("tv_result").contains("12个月") && text("tv_result").contains(standard + "cm"));
    }

    // ---- 43 topics

    @Test
    public void topicDataRanksTheStoresByLikes() {
        tile("专题活动");
        stepAndWait("click 春季陈列大赛");
        assertOn(TopicInfoActivity.class);
        tab(2);   // 活动数据
        List<JsonObject> signups = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("topicSignups")) if ("TP1".equals(s(e, "assistId"))) signups.add(e.getAsJsonObject());
        // Sorts TP1's signups by likes, most first. List.sort is stable, so stores with equal
        // likes keep their seed order, which the screen must match.
        signups.sort((a, b) -> b.get("likes").getAsInt() - a.get("likes").getAsInt());
        List<String> shops = new ArrayList<>();
        for (JsonObject o : signups) shops.add(s(o, "shopName"));
        assertShows(shops, column("recyclerViewRank", "tv_name"));
        // tv_rank must show the 1-based place of this shop among the sorted signups: third place
        // shows "3".
        assertShows(String.valueOf(shops.indexOf("爱婴坊母婴店(海岸城店)") + 1), text("tv_rank"));

        // The top-ranked row's info opens the preview, which must name the store with the most
        // likes.
        stepAndWait("click tv_info recyclerViewRank 0");
        assertOn(TopicPreImageActivity.class);
        assertShows(shops.get(0), text("tv_name"));
    }

    @Test
    public void joiningATopicUploadsThreePhotosAndShowsThePoster() {
        tile("专题活动");
        step("photo stubs/server/files/topic.png display.jpg");   // the phone holds a picture of the store
        stepAndWait("click 门店陈列打卡");
        tab(1);   // 立即参与
        // Confirm starts disabled and must enable only after all three photo slots below are
        // filled.
        assertFalse(phone.screen(), phone.find("tv_confirm").isEnabled());
        for (String slot : Arrays.asList("iv_storeHeader", "iv_goods", "iv_display")) {
            stepAndWait("click " + slot);   // the gallery, with the phone's one picture
            step("click btnCheck");
            stepAndWait("click ps_complete_select");
        }
        assertTrue(phone.screen(), phone.find("tv_confirm").isEnabled());
        stepAndWait("click tv_confirm");
        assertShows("提交成功", ShadowToast.getTextOfLatestToast());
        assertOn(TopicInfoActivity.class);
        assertShows("保存海报", text("tv_save"));
    }

    // ---- 44 nutrition classroom

    @Test
    public void nutritionClassShowsStudyRanksStaffAndRanking() {
        tile("营养课堂");
        List<JsonObject> study = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("study")) study.add(e.getAsJsonObject());
        // Orders everyone by completed courses, most first, which gives both rankings. Ties keep
        // seed order because the sort is stable.
        study.sort((a, b) -> b.get("courseCompleteTotal").getAsInt() - a.get("courseCompleteTotal").getAsInt());
        JsonObject me = null;
        List<String> country = new ArrayList<>(), provider = new ArrayList<>(), staff = new ArrayList<>();
        // me must be found, because s(me, …) below throws on null. The seed therefore needs an
        // entry with accountId U1.
        for (JsonObject o : study) if ("U1".equals(s(o, "accountId"))) me = o;
        for (JsonObject o : study) {
            country.add(s(o, "accountName"));
            // The provider ranking is the sorted list limited to accounts with U1's
            // serviceProviderId, so it keeps the same order.
            if (s(o, "serviceProviderId").equals(s(me, "serviceProviderId"))) provider.add(s(o, "accountName"));
        }
        // Staff are taken in seed order, unsorted: accountType "2" entries in U1's shop.
        for (JsonElement e : seed.getAsJsonArray("study"))
            if ("2".equals(s(e, "accountType")) && s(me, "shopId").equals(s(e, "shopId"))) staff.add(s(e, "accountName"));
        assertShows(s(me, "learnTimeTotal") + "min", text("tv_total"));
        // Both ranks are 1-based places in the sorted lists: first in the country shows "1".
        assertShows(String.valueOf(country.indexOf(s(me, "accountName")) + 1), text("tv_allRank"));
        assertShows(String.valueOf(provider.indexOf(s(me, "accountName")) + 1), text("tv_rank"));
        stepAndWait("click iv_image");
        assertShows("即将打开 “呆鸟学堂”小程序", text("tv_title"));
        step("click tv_confirm");

        tab(1);   // 店员学习
        assertShows(staff, column("recyclerView", "tv_name"));
        tab(2);   // 排行榜
        assertShows(country, column("recyclerView", "tv_account"));
        // tv_2 switches the ranking to the provider-only list.
        step("click tv_2");
        assertShows(provider, column("recyclerView", "tv_account"));
    }

    // ---- 45 expert consultation coupons

    @Test
    public void expertCouponSharedByPhoneMovesToTheSharedTab() {
        tile("专家咨询");
        // Counts the shareable coupons first, so the share can be checked as exactly one fewer: 4
        // becomes 3.
        int open = Collections.frequency(column("recyclerView", "tv_confirm"), "去分享");
        step("click tv_confirm");   // 去分享 on the first coupon
        step("click layout_phone");
        step("type edit_phone 13912340002");
        stepAndWait("click tv_confirm");
        assertOn(ExpertConsultShareConfirmActivity.class);
        assertShows("糖糖妈妈", text("tv_name"));
        stepAndWait("click tv_confirm");
        assertShows("分享成功", ShadowToast.getTextOfLatestToast());
        stepAndWait("back");
        assertOn(ExpertConsultationActivity.class);
        assertShows(open - 1, Collections.frequency(column("recyclerView", "tv_confirm"), "去分享"));
        tab(1);   // 已分享
        boolean shown = false;
        // A shared coupon's date line ends with the member's account number, and at least one row
        // must match.
        for (String d : column("recyclerView", "tv_date")) shown |= d.endsWith("会员帐号：13912340002");
        assertTrue(phone.screen(), shown);
    }

    @Test
    public void expertCouponSharedByScanningTheMembersCode() {
        tile("专家咨询");
        step("click tv_confirm");
        step("click layout_qrcode");
        stepAndWait("result SCAN_RESULT=MEM0000000000007303");
        assertOn(ExpertConsultShareConfirmActivity.class);
        assertShows("小鱼", text("tv_name"));
        stepAndWait("click tv_confirm");
        assertShows("分享成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- member coupons

    /**
     * 我的 → 会员优惠券: the first claimable coupon's 获取券码 makes a code, which 可使用 lists beside the seed's and
     * 复制券码 puts on the clipboard; 退回 on a code handed to a member (已使用) brings it back to 可使用.
     */
    @Test
    public void memberCouponCodeIsClaimedCopiedAndAnotherRecalled() {
        logIn("13800000001");
        stepAndWait("click tab_mine");
        stepAndWait("click 会员优惠券");
        assertOn(CouponClientActivity.class);
        JsonObject claimable = null;
        List<String> usable = new ArrayList<>(), handedOut = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("clientCoupons")) {
            // The first coupon in seed order with clientState and status both "0" is the one the
            // first row must offer to claim.
            if (claimable == null && "0".equals(s(e, "clientState")) && "0".equals(s(e, "status"))) claimable = e.getAsJsonObject();
            // Codes are prefixed as the rows show them, so they can be compared directly with
            // tv_hint texts.
            if ("1".equals(s(e, "clientState"))) usable.add("优惠券码：" + s(e, "redeemCode"));
            if ("2".equals(s(e, "clientState"))) handedOut.add("优惠券码：" + s(e, "redeemCode"));
        }
        // shopReceiveNumber is the claimed count before the tap, which must rise by one after it,
        // e.g. 已获取:2 becomes 已获取:3.
        int got = Integer.parseInt(s(claimable, "shopReceiveNumber"));
        assertShows("已获取:" + got, text("tv_2 recyclerView 0"));
        stepAndWait("click tv_confirm recyclerView 0");   // 获取券码
        assertShows("获取成功", ShadowToast.getTextOfLatestToast());
        assertShows("已获取:" + (got + 1), text("tv_2 recyclerView 0"));

        stepAndWait("click tv_use");   // 可使用: the seed's codes and exactly one new code of the claimed coupon
        List<String> codes = column("recyclerView", "tv_hint");
        assertTrue(phone.screen(), codes.containsAll(usable));
        // Removing the seed's usable codes must leave exactly one, the new code. removeAll also
        // drops any duplicates of seed codes.
        codes.removeAll(usable);
        assertShows(1, codes.size());
        assertTrue(phone.screen(), codes.get(0).startsWith("优惠券码：RC"));
        int claimed = rowWith("recyclerView", "tv_hint", codes.get(0));
        assertShows(s(claimable, "couponName"), text("tv_name recyclerView " + claimed));
        step("click tv_confirm recyclerView " + claimed);   // 复制券码
        assertShows("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) phone.activity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the bare code, so the prefix is added back before comparing.
        assertShows(codes.get(0), "优惠券码：" + clipboard.getPrimaryClip().getItemAt(0).getText());

        stepAndWait("click tv_used");   // 已使用: the codes handed to members; the first is taken back
        assertShows(handedOut, column("recyclerView", "tv_hint"));
        stepAndWait("click tv_recycle recyclerView 0");   // 退回
        // Recalling the first handed-out code removes only that code, and the rest keep their
        // order. The code must then show up among the usable ones.
        assertShows(handedOut.subList(1, handedOut.size()), column("recyclerView", "tv_hint"));
        stepAndWait("click tv_use");
        assertTrue(phone.screen(), column("recyclerView", "tv_hint").contains(handedOut.get(0)));
    }

    // ---- the user's ways through the app

    /** Logs in with the main account, opens the 管家 tab and taps the tile with this name (null: none). */
    private void tile(String name) {
        // Every tile test logs in with the main account first. A null name stops on the 管家 tab,
        // which openPoints relies on.
        logIn("13800000001");
        stepAndWait("click tab_store");
        if (name == null) return;
        stepAndWait("click " + name);
    }

    /** The 管家 tab's 我的积分 → IntegralInfoActivity. */
    private void openPoints() {
        tile(null);
        // layout_1 is the tab's points entry, and the following assertion confirms it opened
        // IntegralInfoActivity.
        stepAndWait("click layout_1");
        assertOn(IntegralInfoActivity.class);
    }

    /** Taps tab n of the screen's TabLayout; its page settles as the phone waits. */
    private void tab(int n) {
        // Tabs are addressed by index through the row command on tabLayout, so tab(2) is the third
        // tab.
        stepAndWait("row tabLayout " + n);
    }

    // ---- what the screen shows

    private int id(String name) {
        // Looks up a view id by its resource name in the app's package. Resources.getIdentifier
        // returns 0 when the name does not exist, and findViewById(0) then finds nothing.
        return phone.activity().getResources().getIdentifier(name, "id", "com.syrazo.nestle");
    }

    /** The shown texts of view `name` in the rows of list `list`, top to bottom. */
    private List<String> column(String list, String name) {
        RecyclerView rv = (RecyclerView) phone.find(list);
        List<String> out = new ArrayList<>();
        // Walks only the RecyclerView's attached children, so rows that are not laid out are not
        // read. A view that is absent or not shown is skipped, not returned as blank.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id(name));
            if (t != null && t.isShown()) out.add(t.getText().toString());
        }
        return out;
    }

    /** How the tools (快递发货 ...) of the write-off row with this code show; read also under an open dialog. */
    private int tools(String code) {
        // Reads the activity's own list, not through phone.find, so the rows behind a dialog stay
        // reachable.
        RecyclerView rv = phone.activity().findViewById(id("recyclerView"));
        for (int i = 0; i < rv.getChildCount(); i++) {
            ArrayList<View> hits = new ArrayList<>();
            // A row is matched by any view whose text contains the prefixed code.
            rv.getChildAt(i).findViewsWithText(hits, "兑换码：" + code, View.FIND_VIEWS_WITH_TEXT);
            if (!hits.isEmpty()) return rv.getChildAt(i).findViewById(id("layout_tools")).getVisibility();
        }
        // Fails with the screen dump when no attached row shows the code.
        throw new AssertionError("no row shows " + code + "\n" + phone.screen());
    }

    // ---- the seed

    private static String s(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        // A missing key and a JSON null both read as "", so comparisons on such fields never
        // throw.
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static List<String> names(String list, String status) {
        List<String> out = new ArrayList<>();
        // Keeps the seed order, so names can be compared with lists shown in that order.
        for (JsonElement e : seed.getAsJsonArray(list)) if (status.equals(s(e, "status"))) out.add(s(e, "voucherName"));
        return out;
    }

    /** Whether a seed date given relative to now ({time:-N}, N days) falls in the current month. */
    private static boolean thisMonth(String relative) {
        Calendar c = Calendar.getInstance(), now = Calendar.getInstance();
        // Shifts the current time by the seed's relative days in minutes. A {time:-3} record moves
        // 4320 minutes back, so on the 2nd of a month it lands in the previous month and is not
        // expected.
        c.add(Calendar.MINUTE, (int) (days(relative) * 1440));
        return c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH);
    }
}
