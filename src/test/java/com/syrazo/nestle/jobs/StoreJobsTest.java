package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syrazo.nestle.manager.UserInfoManager;
import com.syrazo.nestle.run.Jobs;
import com.syrazo.nestle.ui.goods.MaterialActivity;
import com.syrazo.nestle.ui.store.LevelInfoActivity;
import com.syrazo.nestle.ui.store.StaffManagerActivity;
import com.syrazo.nestle.ui.store.StoreInfoActivity;
import com.syrazo.nestle.ui.store.StoreManagerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Store management: purchase statistics, the store profile, its level, its staff, its members, its
 * earnings and payout accounts, and the selling materials, played through the app's own screens against the backend
 * stand-in. Each test changes records of its own (store 1002's nickname and logo, its counts, its staff; staff
 * 13800000003's nickname; store 1001's stock corrections, its withdrawable earnings and its payout account) or asserts
 * relative changes (material counts), so none depends on another's state. Member orders and refunds are not
 * here.
 */
public class StoreJobsTest extends Jobs {

    /** Mine → 进销存; the figures, a stock correction (核对) waiting for review, and the purchase orders. */
    @Test
    public void purchaseStatisticsShowTheFiguresACorrectionAndThePurchaseOrders() {
        logIn("13800000001");
        stepAndWait("click tab_mine", "click 进销存");
        JsonObject data = seed.getAsJsonObject("purchaseData");
        String[][] figures = {{"tv_in", "incomingQuantity"}, {"tv_out", "outboundVolume"}, {"tv_count", "theoreticalInventory"},
                {"tv_checkCount", "verifyInventory"}, {"tv_day", "inventoryDays"}};
        for (String[] f : figures) assertEquals(phone.screen(), data.get(f[1]).getAsString(), text(f[0]));

        step("click iv_check");   // 核对
        stepAndWait("click tv_goods");
        String sku = text("tv_name recyclerView 0");
        step("click layout_name recyclerView 0");
        step("click tv_confirm");
        step("type edit_value 20");
        step("click tv_confirm");
        step("wait");
        stepAndWait("click tabLayout 1");   // 校正记录
        assertEquals(phone.screen(), sku + " 待审核 20", text("tv_name recyclerView 0") + " " + text("tv_status recyclerView 0") + " " + text("tv_count recyclerView 0"));

        // 进货明细: the store's orders but the cancelled (10), their total and pieces; the newest first with its goods
        stepAndWait("click tv_titleBar_right");
        int orders = 0, pieces = 0;
        BigDecimal price = BigDecimal.ZERO;
        JsonObject newest = null;
        for (JsonObject o : ofStore("orders")) {
            if (newest == null || days(o.get("createTime").getAsString()) > days(newest.get("createTime").getAsString())) newest = o;
            if (o.get("status").getAsString().equals("10")) continue;
            orders++;
            price = price.add(o.get("finalTotal").getAsBigDecimal());
            for (JsonElement g : o.getAsJsonArray("detailList")) pieces += g.getAsJsonObject().get("buyCount").getAsInt();
        }
        assertEquals(phone.screen(), orders + " " + price + " " + pieces, text("tv_orderCount") + " " + text("tv_price") + " " + text("tv_salesCount"));
        assertEquals(phone.screen(), "订单编号：" + newest.get("orderCode").getAsString(), text("tv_orderCode recyclerView 0"));
        for (int k = 0; k < newest.getAsJsonArray("detailList").size(); k++) {
            JsonObject g = newest.getAsJsonArray("detailList").get(k).getAsJsonObject();
            String row = " recyclerView 0 recyclerView " + k;
            assertEquals(phone.screen(), g.get("goodsName").getAsString() + " ×" + g.get("buyCount").getAsString(), text("tv_name" + row) + " " + text("tv_count" + row));
        }
    }

    /** Mine → store profile; the nickname, the logo (a photo from the gallery) and the store card. */
    @Test
    public void storeProfileKeepsNicknameAndLogoAndSharesItsCard() {
        step("photo stubs/server/files/logo.png logo-1002.png");
        logIn("13800000004");
        stepAndWait("click tab_mine", "click layout_store");
        assertTrue(phone.screen(), phone.activity() instanceof StoreManagerActivity);
        assertEquals(phone.screen(), "爱婴坊母婴店(福田店)", text("tv_name"));

        stepAndWait("click iv_QRCode");
        assertEquals(phone.screen(), "福田爱婴坊(ID:1002)", text("tv_name"));
        step("click tv_save");
        assertEquals(phone.screen(), "已保存到相册", ShadowToast.getTextOfLatestToast());

        step("click tv_nickName");
        step("type edit_nickName 福田小店");
        step("click tv_confirm");
        step("wait");
        stepAndWait("click iv_header");
        step("click btnCheck recycler 1");   // the gallery: 拍摄, then the photo
        step("click ps_complete_select");
        step("wait");
        step("click tv_store");
        assertTrue(phone.screen(), phone.activity() instanceof StoreInfoActivity);
        step("back");
        step("back");

        // the store as the server now has it
        stepAndWait("click layout_store");
        assertEquals(phone.screen(), "福田小店", text("tv_nickName"));
        String logo = UserInfoManager.INSTANCE.getStore().getShopLogo();   // the cropped photo the upload answered
        assertTrue(logo, logo.matches(".*/files/.*crop_\\d+\\.jpg"));
        step("back");
        stepAndWait("click tab_home");
        closeDialogs();
        assertEquals(phone.screen(), "福田小店", text("tv_name"));
    }

    /** A staff account: Mine → its own nickname; Home → 分享门店 shows the staff member's card. */
    @Test
    public void staffSetsOwnNicknameAndSharesItsCard() {
        logIn("13800000003");
        stepAndWait("click tab_mine");
        step("click layout_nickName");
        assertEquals(phone.screen(), "修改店员昵称", text("tv_title"));
        step("type edit_nickName 娜娜店员");
        step("click tv_confirm");
        step("wait");
        assertEquals(phone.screen(), "娜娜店员", text("tv_nickName"));
        stepAndWait("click tab_home");
        closeDialogs();
        stepAndWait("click tv_share");
        assertEquals(phone.screen(), "娜娜店员(ID:U3)", text("tv_name"));
    }

    /** Home → store level; the member and milk counts entered are kept. */
    @Test
    public void levelShowsScoresAndKeepsTheMemberCount() {
        logIn("13800000004");
        stepAndWait("click tv_level");
        assertTrue(phone.screen(), phone.activity() instanceof LevelInfoActivity);
        assertEquals(phone.screen(), "银牌门店", text("tv_level"));   // a rated store's pages leave out the default level
        for (int i = 1; i <= 6; i++) assertTrue(phone.screen(), text("tv_" + i + i).matches("上月 \\d.*"));   // a rule for each score
        String shown = text("tv_userCount"), count = shown.endsWith(": 456") ? "457" : "456";
        step("click tv_userUpdate");
        step("type edit_value " + count);
        step("click tv_confirm");
        step("wait");
        step("click tv_stockUpdate");   // the other count goes to its own field
        step("type edit_value 1" + count);
        step("click tv_confirm");
        step("wait");
        step("back");
        step("wait");
        closeDialogs();
        stepAndWait("click tv_level");
        assertEquals(phone.screen(), "奶粉会员数: " + count, text("tv_userCount"));
        assertEquals(phone.screen(), "奶粉年容量: 1" + count, text("tv_stockCount"));
    }

    /** Mine → 店员管理; add a staff member, reset the password (shown), edit the name. */
    @Test
    public void staffManagerListsAddsResetsAndEdits() throws IOException {
        logIn("13800000004");
        stepAndWait("click tab_mine", "click 店员管理");
        assertTrue(phone.screen(), phone.activity() instanceof StaffManagerActivity);
        step("click tv_append");
        step("type edit_name 周小川");
        step("type edit_phone 13900000401");
        step("type edit_pwd Abcde12345x");
        step("type edit_pwd2 Abcde12345x");
        step("click tv_confirm");
        step("wait");
        assertEquals(phone.screen(), "周小川", text("tv_name"));

        step("click tv_reset");
        step("click tv_confirm");
        step("wait");
        assertEquals(phone.screen(), "账号：13900000401", text("tv_account"));
        String pwd = text("tv_pwd").replace("密码：", "");
        assertTrue(phone.screen(), pwd.length() > 0 && !pwd.equals("Abcde12345x"));
        step("back");

        stepAndWait("click tv_edit");
        step("type edit_name 周大川");
        step("click tv_confirm");
        step("wait");
        assertEquals(phone.screen(), "周大川", text("tv_name"));

        // the new password is the one the server now takes
        assertEquals(true, post("wyethwin-user/account/loginShop", "{\"userName\":\"13900000401\",\"password\":\"" + pwd + "\"}", null).get("success").getAsBoolean());
    }

    /** 管家 → 会员管理; the store's members, and a member's detail with what the member bought. */
    @Test
    public void memberListShowsTheStoresMembersAndOneOpensItsDetail() {
        logIn("13800000001");
        stepAndWait("click tab_store", "click 会员管理");
        List<JsonObject> members = ofStore("members");
        assertEquals(phone.screen(), members.size(), rows("recyclerView"));
        for (int n = 0; n < members.size(); n++)
            assertEquals(phone.screen(), members.get(n).get("nickName").getAsString(), text("tv_name recyclerView " + n));
        stepAndWait("click recyclerView 1");
        JsonObject m = members.get(1);
        assertEquals(phone.screen(), m.get("nickName").getAsString() + " " + m.get("orderAmount").getAsString() + " " + m.get("buySkuCount").getAsString()
                + " " + m.get("buyOrderCount").getAsString(), text("tv_name") + " " + text("tv_total") + " " + text("tv_count") + " " + text("tv_orderCount"));
    }

    /**
     * Mine → 我的收益; all that can be withdrawn is withdrawn, then the payout account is replaced (收款账户).
     * A staff member's are their own commission, withdrawn to their own account.
     */
    @Test
    public void earningsAreWithdrawnAndThePayoutAccountIsReplaced() {
        logIn("13800000001");
        stepAndWait("click tab_mine", "click 我的收益");
        BigDecimal free = BigDecimal.ZERO;   // the earnings that can be withdrawn (incomeStatus 1)
        BigDecimal staff = BigDecimal.ZERO;   // 王芳's (U2)
        for (JsonObject e : ofStore("earnings"))
            if (e.get("incomeStatus").getAsString().equals("1"))
                if (e.has("userId")) staff = staff.add(e.get("amount").getAsBigDecimal());
                else free = free.add(e.get("amount").getAsBigDecimal());
        assertEquals(phone.screen(), free.toString(), text("tv_money"));

        stepAndWait("click tv_withdraw");
        step("click iv_select");
        step("click tv_confirm");
        step("wait");
        assertEquals(phone.screen(), "提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals(phone.screen(), "0.00", text("tv_money"));
        stepAndWait("click tabLayout 1");   // 提现记录
        assertEquals(phone.screen(), "到账金额：¥" + free + " 审核中", text("tv_earnings recyclerView 0") + " " + text("tv_status recyclerView 0"));

        stepAndWait("click tv_titleBar_right");   // 收款账户
        stepAndWait("click recyclerView 0");
        assertEquals(phone.screen(), "删除", text("tv_titleBar_right"));
        step("click tv_titleBar_right");
        step("click tv_confirm");
        step("wait");
        assertEquals(phone.screen(), "暂无提现账户记录", text("tv_name recyclerView 0"));
        step("click tv_confirm");   // 添加账户
        step("wait");
        assertFalse(phone.screen(), phone.screen().contains("删除"));   // a new account has none
        step("type edit_bank 深圳爱婴坊商贸有限公司");
        step("type edit_bankNo 6222020200199887766");
        step("type edit_bankName 招商银行深圳分行");
        step("type edit_bankCode 308584000013");
        step("click iv_check");
        step("click tv_confirm");   // 提交
        step("wait");
        assertEquals(phone.screen(), "招商银行深圳分行", text("tv_backName recyclerView 0"));
        assertTrue(phone.screen(), text("tv_name recyclerView 0").endsWith("7766"));

        stepAndWait("back", "back", "click 个人设置", "click tv_logout", "click tv_confirm");
        logIn("13800000002");
        stepAndWait("click tab_mine", "click 我的收益");
        assertShows(staff.toString(), text("tv_money"));
        stepAndWait("click tv_withdraw", "click tv_account", "click recyclerView 0");   // 王芳's own account, the only one
        assertShows("621****2233", text("tv_account"));
        step("click iv_select");
        stepAndWait("click tv_confirm");
        assertShows("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertShows("0.00", text("tv_money"));
    }

    /** Mine → 卖货素材; a download saves the posters and counts, a WeChat share counts on the server. */
    @Test
    public void materialsDownloadAndShareAreCounted() {
        logIn("13800000001");
        stepAndWait("click tab_mine", "click 卖货素材");
        assertTrue(phone.screen(), phone.activity() instanceof MaterialActivity);
        int shared = shareCount();
        step("click tv_download");
        for (int i = 0; i < 10 && phone.dialog() != null && !phone.screen().contains("素材已保存到相册"); i++) step("wait 1");
        assertTrue(phone.screen(), phone.screen().contains("素材已保存到相册"));
        step("click tv_confirm");
        assertEquals(phone.screen(), shared + 1, shareCount());

        step("click tv_share");
        step("click tv_shareWx");
        step("wait");
        step("back");
        stepAndWait("click 卖货素材");
        assertEquals(phone.screen(), shared + 2, shareCount());
    }

    /** The share count of the first material row (分享次数：N ...). */
    private int shareCount() {
        return Integer.parseInt(text("tv_data").replaceAll("^分享次数：(\\d+).*", "$1"));
    }

}
