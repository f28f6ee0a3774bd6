package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrazo.nestle.run.Phone;
import com.syrazo.nestle.ui.integral.IntegralExchangeActivity;
import com.syrazo.nestle.ui.integral.IntegralInfoActivity;
import com.syrazo.nestle.ui.integral.IntegralMallActivity;
import com.syrazo.nestle.ui.store.BabyCheckResultActivity;
import com.syrazo.nestle.ui.store.ExpertConsultShareConfirmActivity;
import com.syrazo.nestle.ui.store.ExpertConsultationActivity;
import com.syrazo.nestle.ui.store.GiftVoucherDetailActivity;
import com.syrazo.nestle.ui.store.StoreHelpResultActivity;
import com.syrazo.nestle.ui.store.TopicInfoActivity;
import com.syrazo.nestle.ui.store.TopicPreImageActivity;
import com.syrazo.nestle.widget.dialog.GiftWriteDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 38-45: marketing, learning and activities, each started as a user does from the 管家 tab's tools grid
 * (StoreFragment) after logging in with the main account, against the backend stand-in and its seed data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public class MarketingJobsTest {
    private static JsonObject seed;
    private final Phone phone = new Phone(System.out);

    @BeforeClass
    public static void backend() throws IOException {
        Phone.backend();
        seed = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("data", "stubs/server/seed.json")))).getAsJsonObject();
    }

    @After
    public void close() {
        phone.close();
    }

    // ---- 38 points mall

    @Test
    public void pointsMallShowsTheServersGoodsTasksAndRangeTabs() {
        tile("积分商城");
        assertTrue(phone.screen(), phone.activity() instanceof IntegralMallActivity);
        List<String> all = new ArrayList<>(), mid = new ArrayList<>(), tasks = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("integralGoods")) {
            int score = e.getAsJsonObject().get("exchangeScore").getAsInt();
            all.add(s(e, "goodsName"));
            if (score >= 1001 && score <= 5000) mid.add(s(e, "goodsName"));
        }
        for (JsonElement e : seed.getAsJsonArray("integralTasks")) if ("1".equals(s(e, "status"))) tasks.add(s(e, "jobMainTitle"));
        assertEquals(phone.screen(), all, column("recyclerView", "tv_name"));
        assertEquals(phone.screen(), tasks, column("recyclerViewTask", "tv_title"));

        phone.step("row tabLayout 2");   // 1001-5000积分
        phone.step("wait");
        assertEquals(phone.screen(), mid, column("recyclerView", "tv_name"));

        phone.step("row recyclerView 0");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof IntegralExchangeActivity);
        assertEquals(phone.screen(), mid.get(0), text("tv_name"));
    }

    // ---- 39 points account

    @Test
    public void pointsAccountListsThisMonthsIncomeAndSpendingApart() {   // its exchange records: JoinsTest's exchange
        openPoints();
        List<String> codes = column("recyclerView", "tv_code");
        for (JsonElement e : seed.getAsJsonArray("pointsRecords"))
            if ("U1".equals(s(e, "userId")) && thisMonth(s(e, "createTime"))) assertTrue(phone.screen(), codes.contains(s(e, "sourceNo")));
        for (String[] f : new String[][]{{"tv_income", "+"}, {"tv_out", "-"}}) {
            phone.step("click " + f[0]);
            phone.step("wait");
            assertFalse(phone.screen(), column("recyclerView", "tv_value").isEmpty());
            for (String v : column("recyclerView", "tv_value")) assertTrue(phone.screen(), v.startsWith(f[1]));
        }
    }

    @Test
    public void transferMovesPointsToAnotherStoreOfTheChain() {
        openPoints();
        int before = Integer.parseInt(text("tv_integral"));
        phone.step("click tv_transfer");
        phone.step("click tv_account");
        phone.step("wait");
        String store = column("recyclerView", "tv_name").get(0);
        phone.step("row recyclerView 0");
        assertEquals(phone.screen(), store.replace("] ", "]"), text("tv_account"));
        phone.step("type edit_value 100");
        phone.step("click tv_confirm");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof IntegralInfoActivity);
        assertEquals(phone.screen(), "转赠成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone.screen(), String.valueOf(before - 100), text("tv_integral"));
        assertTrue(phone.screen(), column("recyclerView", "tv_name").contains("积分转赠减少"));
    }

    // ---- 40 gift vouchers

    @Test
    public void giftVoucherTabsListTheRewardsAndTheVouchersByStatus() {
        tile("礼品券");
        List<String> rewards = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("rewardActivities")) rewards.add(s(e, "rewardName"));
        assertEquals(phone.screen(), rewards, column("recyclerView", "tv_name"));

        tab(1);   // 未使用: only the seed's unused vouchers (a write-off test may have used some)
        List<String> unused = names("giftVouchers", "1");
        for (String n : column("recyclerView", "tv_name")) assertTrue(phone.screen(), unused.contains(n));
        tab(2);   // 已使用
        assertTrue(phone.screen(), column("recyclerView", "tv_name").containsAll(names("giftVouchers", "2")));
        assertTrue(phone.screen(), column("recyclerView", "tv_validDate").get(0).startsWith("核销时间："));
        tab(3);   // 已过期
        assertEquals(phone.screen(), names("giftVouchers", "3"), column("recyclerView", "tv_name"));
    }

    // ---- 41 gift voucher write-off

    @Test
    public void writeOffShipsOneGiftByExpressAndHandsAnotherToTheMember() {
        tile("礼品券核销");
        phone.step("type edit_code 880011223355");   // GV2: written off here, sent by express
        phone.step("click tv_confirm");
        phone.step("wait");
        assertTrue(phone.screen(), phone.dialog() instanceof GiftWriteDialog);
        assertEquals(phone.screen(), "880011223355", text("tv_code"));
        assertEquals(phone.screen(), View.VISIBLE, row("兑换码：880011223355").findViewById(id("layout_tools")).getVisibility());   // 快递发货 waits
        phone.step("click tv_companyName");
        phone.step("wait");
        phone.step("row recyclerView 0");
        phone.step("click tv_submit");
        phone.step("type edit_code SF9900001");
        phone.step("click tv_confirm");
        phone.step("wait");
        assertNull(phone.screen(), phone.dialog());
        assertEquals(phone.screen(), View.GONE, row("兑换码：880011223355").findViewById(id("layout_tools")).getVisibility());

        phone.step("type edit_code 880011223366");   // GV3: the member picks it up
        phone.step("click tv_confirm");
        phone.step("wait");
        assertEquals(phone.screen(), "会员提货", text("tv_right"));
        phone.step("click tv_confirm");
        phone.step("wait");
        assertNull(phone.screen(), phone.dialog());
        assertEquals(phone.screen(), View.GONE, row("兑换码：880011223366").findViewById(id("layout_tools")).getVisibility());

        View shipped = row("兑换码：880011223355");
        phone.step("row recyclerView " + ((RecyclerView) shipped.getParent()).getChildAdapterPosition(shipped));
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof GiftVoucherDetailActivity);
        assertEquals(phone.screen(), "SF9900001", text("tv_logistics"));
        assertEquals(phone.screen(), s(seed.getAsJsonArray("logisticsCompanies").get(0), "name"), text("tv_companyName"));
    }

    @Test
    public void writeOffByScannedCodeAndTheServersRefusals() {
        tile("礼品券核销");
        phone.step("click iv_QRCode");
        phone.step("result SCAN_RESULT=GQ880011223344");   // GV1's QR code: given at once
        assertEquals(phone.screen(), "GQ880011223344", text("edit_code"));
        phone.step("click tv_confirm");
        phone.step("wait");
        assertEquals(phone.screen(), "核销成功\n婴儿湿巾礼盒", text("tv_message"));
        phone.step("click tv_confirm");
        for (String[] c : new String[][]{{"880011223344", "该礼品券已核销"}, {"880011223388", "该礼品券已过期"}, {"000000000000", "券码不存在，请核对后重新输入"}}) {
            phone.step("type edit_code " + c[0]);
            phone.step("click tv_confirm");
            phone.step("wait");
            assertEquals(phone.screen(), c[1], text("tv_message"));
            phone.step("click tv_confirm");
        }
    }

    // ---- 42 store medical assistant

    @Test
    public void storeSelfCheckScoresTheAnswers() {
        tile("门店医助");
        phone.step("click iv_confirm");
        phone.step("wait");
        int score = 0, q = 0;
        for (JsonElement e : seed.getAsJsonArray("helpQuestions")) {
            assertTrue(phone.screen(), q == 0 || !phone.find("tv_confirm").isEnabled());
            int pick = (q + 1) % 3;
            score += e.getAsJsonObject().getAsJsonArray("detailsList").get(pick).getAsJsonObject().get("fraction").getAsInt();
            tap("tv_name", q * 3 + pick);   // the options, three a question, in screen order
            q++;
        }
        String message = "";
        for (JsonElement e : seed.getAsJsonArray("helpResults")) if (score >= e.getAsJsonObject().get("min").getAsInt()) message = s(e, "message");
        phone.step("click tv_confirm");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof StoreHelpResultActivity);
        assertEquals(phone.screen(), String.valueOf(score), text("tv_score"));
        assertEquals(phone.screen(), message, text("tv_result"));
    }

    @Test
    public void babyHeightCheckComparesWithTheStandardForItsAge() {
        tile("门店医助");
        phone.step("click iv_baby");
        phone.step("click tv_birthday");
        RecyclerView years = (RecyclerView) phone.find("recyclerView1");
        years.smoothScrollToPosition(years.getAdapter().getItemCount() - 2);   // the user flicks the year wheel back one year
        phone.step("wait 2");
        phone.step("click tv_submit");
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        assertTrue(phone.screen(), text("tv_birthday").startsWith(year + "-"));
        phone.step("click tv_height");
        phone.step("click tv_7");
        phone.step("click tv_5");
        phone.step("click tv_confirm");
        assertEquals(phone.screen(), "75.0cm", text("tv_height"));
        phone.step("click tv_confirm");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof BabyCheckResultActivity);
        String standard = "";
        for (JsonElement e : seed.getAsJsonArray("heightStandards")) if (e.getAsJsonObject().get("month").getAsInt() == 12) standard = s(e, "boy");
        assertEquals(phone.screen(), "75.0", text("tv_height"));   // the baby's height; the standard is in the message
        assertTrue(phone.screen(), text("tv_result").contains("12个月") && text("tv_result").contains(standard + "cm"));
    }

    // ---- 43 topics

    @Test
    public void topicDataRanksTheStoresByLikes() {
        tile("专题活动");
        phone.step("row recyclerView " + column("recyclerView", "tv_name").indexOf("春季陈列大赛"));
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof TopicInfoActivity);
        tab(2);   // 活动数据
        List<JsonObject> signups = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("topicSignups")) if ("TP1".equals(s(e, "assistId"))) signups.add(e.getAsJsonObject());
        signups.sort((a, b) -> b.get("likes").getAsInt() - a.get("likes").getAsInt());
        List<String> shops = new ArrayList<>();
        for (JsonObject o : signups) shops.add(s(o, "shopName"));
        assertEquals(phone.screen(), shops, column("recyclerViewRank", "tv_name"));
        assertEquals(phone.screen(), String.valueOf(shops.indexOf("爱婴坊母婴店(海岸城店)") + 1), text("tv_rank"));

        ((RecyclerView) phone.find("recyclerViewRank")).getChildAt(0).findViewById(id("tv_info")).performClick();
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof TopicPreImageActivity);
        assertEquals(phone.screen(), shops.get(0), text("tv_name"));
    }

    @Test
    public void joiningATopicUploadsThreePhotosAndShowsThePoster() throws IOException {
        PhonePhotos.photo = File.createTempFile("photo", ".jpg");   // a picture taken earlier: a colour wash
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) b.setPixel(x, y, 0xff000000 | (x * 255 / 400) << 16 | (y * 255 / 400) << 8 | ((x ^ y) & 0xff));
        try (OutputStream o = new FileOutputStream(PhonePhotos.photo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        Robolectric.buildContentProvider(PhonePhotos.class).create("media");
        tile("专题活动");
        phone.step("row recyclerView " + column("recyclerView", "tv_name").indexOf("门店陈列打卡"));
        phone.step("wait");
        tab(1);   // 立即参与
        assertFalse(phone.screen(), phone.find("tv_confirm").isEnabled());
        for (String slot : Arrays.asList("iv_storeHeader", "iv_goods", "iv_display")) {
            phone.step("click " + slot);   // the photo picker, with the phone's one photo
            phone.step("wait");
            phone.step("click btnCheck");
            phone.step("click ps_complete_select");
            phone.step("wait");
        }
        assertTrue(phone.screen(), phone.find("tv_confirm").isEnabled());
        phone.step("click tv_confirm");
        phone.step("wait");
        assertEquals(phone.screen(), "提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.screen(), phone.activity() instanceof TopicInfoActivity);
        drawFrames();
        assertEquals(phone.screen(), "保存海报", text("tv_save"));
    }

    // ---- 44 nutrition classroom

    @Test
    public void nutritionClassShowsStudyRanksStaffAndRanking() {
        tile("营养课堂");
        List<JsonObject> study = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("study")) study.add(e.getAsJsonObject());
        study.sort((a, b) -> b.get("courseCompleteTotal").getAsInt() - a.get("courseCompleteTotal").getAsInt());
        JsonObject me = null;
        List<String> country = new ArrayList<>(), provider = new ArrayList<>(), staff = new ArrayList<>();
        for (JsonObject o : study) if ("U1".equals(s(o, "accountId"))) me = o;
        for (JsonObject o : study) {
            country.add(s(o, "accountName"));
            if (s(o, "serviceProviderId").equals(s(me, "serviceProviderId"))) provider.add(s(o, "accountName"));
        }
        for (JsonElement e : seed.getAsJsonArray("study"))
            if ("2".equals(s(e, "accountType")) && s(me, "shopId").equals(s(e, "shopId"))) staff.add(s(e, "accountName"));
        assertEquals(phone.screen(), s(me, "learnTimeTotal") + "min", text("tv_total"));
        assertEquals(phone.screen(), String.valueOf(country.indexOf(s(me, "accountName")) + 1), text("tv_allRank"));
        assertEquals(phone.screen(), String.valueOf(provider.indexOf(s(me, "accountName")) + 1), text("tv_rank"));
        phone.step("click iv_image");
        phone.step("wait");
        assertEquals(phone.screen(), "即将打开 “呆鸟学堂”小程序", text("tv_title"));
        phone.step("click tv_confirm");

        tab(1);   // 店员学习
        assertEquals(phone.screen(), staff, column("recyclerView", "tv_name"));
        tab(2);   // 排行榜
        assertEquals(phone.screen(), country, column("recyclerView", "tv_account"));
        phone.step("click tv_2");
        assertEquals(phone.screen(), provider, column("recyclerView", "tv_account"));
    }

    // ---- 45 expert consultation coupons

    @Test
    public void expertCouponSharedByPhoneMovesToTheSharedTab() {
        tile("专家咨询");
        int open = Collections.frequency(column("recyclerView", "tv_confirm"), "去分享");
        phone.step("click tv_confirm");   // 去分享 on the first coupon
        phone.step("click layout_phone");
        phone.step("type edit_phone 13912340002");
        phone.step("click tv_confirm");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof ExpertConsultShareConfirmActivity);
        assertEquals(phone.screen(), "糖糖妈妈", text("tv_name"));
        phone.step("click tv_confirm");
        phone.step("wait");
        assertEquals(phone.screen(), "分享成功", ShadowToast.getTextOfLatestToast());
        phone.step("back");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof ExpertConsultationActivity);
        assertEquals(phone.screen(), open - 1, Collections.frequency(column("recyclerView", "tv_confirm"), "去分享"));
        phone.step("row tabLayout 1");   // 已分享
        phone.step("wait");
        boolean shown = false;
        for (String d : column("recyclerView", "tv_date")) shown |= d.endsWith("会员帐号：13912340002");
        assertTrue(phone.screen(), shown);
    }

    @Test
    public void expertCouponSharedByScanningTheMembersCode() {
        tile("专家咨询");
        phone.step("click tv_confirm");
        phone.step("click layout_qrcode");
        phone.step("result SCAN_RESULT=MEM0000000000007303");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof ExpertConsultShareConfirmActivity);
        assertEquals(phone.screen(), "小鱼", text("tv_name"));
        phone.step("click tv_confirm");
        phone.step("wait");
        assertEquals(phone.screen(), "分享成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- the user's ways through the app

    /** Logs in with the main account, closes the home tab's notices, opens the 管家 tab and taps the tile with this name. */
    private void tile(String name) {
        phone.start();
        if (phone.dialog() != null) {
            phone.step("click iv_select");
            phone.step("click tv_confirm");
        }
        phone.step("type edit_account 13800000001");
        phone.step("type edit_pwd abc123456");
        phone.step("click iv_check");
        phone.step("click tv_login");
        phone.step("wait");
        for (int k = 0; k < 5 && phone.dialog() != null; k++) {   // agreements to sign later, notices
            View cancel = phone.dialog().findViewById(id("tv_cancel"));
            phone.step(cancel != null && cancel.isShown() ? "click tv_cancel" : "click tv_confirm");
            phone.step("wait 2");
        }
        phone.step("click tab_store");
        phone.step("wait");
        if (name == null) return;
        phone.step("row recyclerView " + column("recyclerView", "tv_name").indexOf(name));
        phone.step("wait");
    }

    /** The 管家 tab's 我的积分 → IntegralInfoActivity. */
    private void openPoints() {
        tile(null);
        phone.step("click layout_1");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof IntegralInfoActivity);
    }

    /** Taps tab n of the screen's TabLayout; the pager slides its page in as the window is drawn. */
    private void tab(int n) {
        phone.step("row tabLayout " + n);
        phone.step("wait");
        drawFrames();
    }

    /** Draws the window a few times: a ViewPager's page slide (and so what shows) advances only in drawing, which the runner does not do by itself. */
    private void drawFrames() {
        for (int k = 0; k < 3; k++) {
            View root = phone.activity().getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
            phone.waitIdle(1);
        }
    }

    /** Taps the n-th shown view with this id (in the open dialog, else the activity), as a nested list's rows are told apart by position only. */
    private void tap(String name, int n) {
        List<View> found = new ArrayList<>();
        collect(phone.dialog() != null ? phone.dialog().getWindow().getDecorView() : phone.activity().getWindow().getDecorView(), id(name), found);
        View v = found.get(n);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        phone.step("wait 1");
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
    }

    // ---- what the screen shows

    private int id(String name) {
        return phone.activity().getResources().getIdentifier(name, "id", "com.syrazo.nestle");
    }

    private String text(String name) {
        return ((TextView) phone.find(name)).getText().toString();
    }

    /** The shown texts of view `name` in the rows of list `list`, top to bottom. */
    private List<String> column(String list, String name) {
        RecyclerView rv = (RecyclerView) phone.find(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id(name));
            if (t != null && t.isShown()) out.add(t.getText().toString());
        }
        return out;
    }

    /** The row of the activity's main list (also under an open dialog) showing this text. */
    private View row(String shown) {
        RecyclerView rv = phone.activity().findViewById(id("recyclerView"));
        for (int i = 0; i < rv.getChildCount(); i++) {
            ArrayList<View> hits = new ArrayList<>();
            rv.getChildAt(i).findViewsWithText(hits, shown, View.FIND_VIEWS_WITH_TEXT);
            if (!hits.isEmpty()) return rv.getChildAt(i);
        }
        throw new AssertionError("no row shows " + shown + "\n" + phone.screen());
    }

    // ---- the seed

    private static String s(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static List<String> names(String list, String status) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(list)) if (status.equals(s(e, "status"))) out.add(s(e, "voucherName"));
        return out;
    }

    /** Whether a seed date given relative to now ({time:-N}, N days) falls in the current month. */
    private static boolean thisMonth(String relative) {
        Calendar c = Calendar.getInstance(), now = Calendar.getInstance();
        c.add(Calendar.MINUTE, (int) (Double.parseDouble(relative.replaceAll("[^\\d.-]", "")) * 1440));
        return c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH);
    }

    /**
     * The phone's photo library as the gallery reads it (MediaStore): one picture. Each column the picker asks
     * for gets that picture's value; the file itself is opened through openFile.
     */
    public static class PhonePhotos extends ContentProvider {
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] cols = projection == null ? new String[]{"_id", "_data"} : projection.clone();
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                String c = cols[i] = cols[i].replaceFirst("(?i).* AS ", "").replaceFirst("(?i)^DISTINCT ", "").trim();
                row[i] = c.equals("_data") ? photo.getPath() : c.equals("mime_type") ? "image/jpeg"
                        : c.endsWith("display_name") ? "Camera" : c.equals("_size") ? photo.length()
                        : c.equals("width") || c.equals("height") ? 400 : c.startsWith("date_") ? photo.lastModified() / 1000
                        : c.equals("duration") || c.equals("orientation") ? 0 : 1;
            }
            MatrixCursor m = new MatrixCursor(cols);
            m.addRow(row);
            return m;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal cancel) {
            String limit = args == null ? null : args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);   // "60 offset 0": later pages are empty
            return limit != null && !limit.endsWith(" 0") ? new MatrixCursor(projection) : super.query(uri, projection, args, cancel);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
