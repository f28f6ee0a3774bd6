package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiyukf.unicorn.api.Unicorn;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.selsaza.core.adapter._BaseRecyclerAdapter;
import com.syrazo.nestle.Constant;
import com.syrazo.nestle.entity.ItemClass;
import com.syrazo.nestle.entity.VersionEntity;
import com.syrazo.nestle.manager.UserInfoManager;
import com.syrazo.nestle.run.Phone;
import com.syrazo.nestle.tools.DialogUtils;
import com.syrazo.nestle.ui.common.WebInfoActivity;
import com.syrazo.nestle.ui.main.MainActivity;
import com.syrazo.nestle.ui.main.temp.TempMainActivity;
import com.syrazo.nestle.ui.user.KefuActivity;
import com.syrazo.nestle.ui.user.LoginActivity;
import com.syrazo.nestle.ui.user.MessageActivity;
import com.syrazo.nestle.ui.user.RegisterActivity;
import com.syrazo.nestle.ui.user.RegisterStatusActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Jobs A2-A10 (account and session) played through the app's screens against the backend stand-in.
 * Jobs that change an account's data use their own seed accounts: 13800000008 (password reset),
 * 13800000007 (agreements, the home notice), 13800000009 (log off), and the licence of a new store
 * (registration, 13800000010).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public class AccountJobsTest {
    private static String baseUrl;
    private static JsonObject seed;
    /** What the phone printed: screens, and the intents that leave the app. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Phone phone = new Phone(new PrintStream(new Tee(System.out, printed), true));

    @BeforeClass
    public static void backend() throws IOException {
        baseUrl = Phone.backend();
        seed = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("data", "stubs/server/seed.json")))).getAsJsonObject();
    }

    @After
    public void close() {
        phone.close();
    }

    // ---- A2 forgot password

    @Test
    public void forgotPasswordResetsWithTheSmsCodeAndTheNewPasswordLogsIn() {
        start();
        step("click tv_findPwd");
        step("type edit_phone 13800000008");
        String code = sms("13800000008", "click tv_getCode");
        step("type edit_code " + code);
        step("type edit_pwd Yueyue2024x");
        step("type edit_pwd2 Yueyue2024x");
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof LoginActivity);
        logIn("13800000008", "Yueyue2024x");
        assertTrue(phone.screen(), phone.activity() instanceof MainActivity);
    }

    // ---- A3 visitor browse

    @Test
    public void visitorBrowsesTheHomeAndIsSentBackToLogInForTheRest() {
        start();
        step("click iv_check");
        step("click tv_visitor");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof TempMainActivity);
        assertEquals("游客状态，请先登录", text("tv_name"));
        for (String control : new String[]{"tv_qrcode", "tv_more"}) {   // these too ask the visitor to log in
            step("click " + control);
            assertNotNull(phone.screen(), phone.dialog());
            step("back");
        }
        step("click tab_goods");
        assertNotNull(phone.screen(), phone.dialog());
        step("click tv_confirm");
        assertTrue(phone.screen(), phone.activity() instanceof LoginActivity);
    }

    // ---- A4 start-up checks

    @Test
    public void mainKeepsTheServicePhoneAndTheStoreAndAsksNoUpdateOfTheCurrentVersion() {
        logIn("13800000001", "abc123456");
        assertTrue(phone.screen(), phone.activity() instanceof MainActivity);
        assertEquals(seed.getAsJsonObject("systemConfig").get("serviceTelShop").getAsString(), UserInfoManager.INSTANCE.getServiceTel());
        assertEquals("1001", UserInfoManager.INSTANCE.getStore().getId());
        for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            assertFalse("update dialog for the current version", d.isShowing() && d.findViewById(id("tv_update")) != null);
    }

    @Test
    public void anOlderAppGetsTheUpdateDialogAndTheDownloadedPackageGoesToTheInstaller() throws IOException {
        start();
        JsonObject answer = post("wyethwin-misc/misc/appVersion/newest/detail", "{\"appVersion\":\"0.9.0\",\"os\":\"ANDROID\"}", null);
        VersionEntity version = new Gson().fromJson(answer.get("data"), VersionEntity.class);
        Dialog update = DialogUtils.INSTANCE.getAppUpdate(phone.activity(), version);
        assertNotNull(update);
        update.show();
        step("wait");
        assertEquals("V" + seed.getAsJsonObject("version").get("appVersion").getAsString(), text("tv_version"));
        step("click tv_update");
        for (int i = 0; i < 50 && !outside().contains("application/vnd.android.package-archive"); i++) step("wait 0.2");
        assertTrue(outside(), outside().contains(version.getAppVersion() + ".apk#Intent;type=application/vnd.android.package-archive"));
    }

    // ---- A5 sign operator agreements

    @Test
    public void homeAsksForTheOperatorAgreementsAndEachIsSignedAfterReading() throws IOException {
        logIn("13800000007", "abc123456");
        Dialog sign = phone.dialog();
        assertNotNull(phone.screen(), sign);
        int rows = ((androidx.recyclerview.widget.RecyclerView) phone.find("recyclerView")).getAdapter().getItemCount();
        assertEquals(2, rows);
        for (int row = 0; row < rows; row++) {
            step("row recyclerView " + row);
            step("wait");
            pageLoaded();
            for (int i = 0; i < 10 && !phone.find("tv_confirm").isEnabled(); i++) step("wait");
            step("click tv_confirm");
            step("wait");
            assertTrue(phone.screen(), phone.activity() instanceof MainActivity);
        }
        step("click tv_confirm");
        assertFalse(phone.screen(), sign.isShowing());
        assertEquals(0, post("wyethwin-misc/agreement/getOperatorAgreementList", "{}", token()).getAsJsonArray("data").size());
    }

    // ---- A6 register a store

    @Test
    public void aNewStoreRegistersFromItsLicenceAndEndsOnTheStatusScreen() throws IOException {
        start();
        step("click iv_check");
        step("click tv_register");
        step("click iv_business");
        pick("licence3.jpg");
        step("wait");
        assertEquals("深圳小海豚母婴用品有限公司", text("edit_businessName"));
        step("click tv_verify");
        step("wait");
        String code = sms("13800000010", "click tv_getCode");
        step("type edit_code " + code);
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof RegisterActivity);
        assertEquals("13800000010", text("tv_phone"));
        step("type edit_name 郭静");
        step("type edit_pwd Haitun2024x");
        step("type edit_pwd2 Haitun2024x");
        step("type edit_storeName 小海豚母婴店");
        step("click tv_area");
        step("wait");
        clickText("确定");
        step("click tv_address");
        step("result address=粤海街道科技南路18号 lat=22.54 lon=113.95");
        step("click iv_storeHeader");
        pick("front.png");
        step("wait");
        step("click iv_store");
        pick("inside.png");
        step("wait");
        step("click iv_foodLicenseImage");
        pick("food.png");
        step("wait");
        step("click tv_service");
        step("wait");
        step("row recyclerView 0");
        step("click tv_submit");   // the provider picker's 确定
        step("click tv_close");
        for (int i = 1; i <= 4; i++) step("click tv_agree_" + i);
        step("click tv_submit");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof RegisterStatusActivity);
        JsonObject login = post("wyethwin-user/account/loginShop", "{\"userName\":\"13800000010\",\"password\":\"Haitun2024x\"}", null);
        assertEquals("2", login.getAsJsonObject("data").get("status").getAsString());
    }

    @Test
    public void aStoreUnderReviewLogsInToItsRegistration() {
        logIn("13800000005", "abc123456");
        assertTrue(phone.screen(), phone.activity() instanceof RegisterActivity);
        assertEquals("平台审核中，请耐心等待", text("tv_errorMessage"));
        JsonObject shop = null;
        for (JsonElement e : seed.getAsJsonArray("shops"))
            if (e.getAsJsonObject().get("id").getAsString().equals("1003")) shop = e.getAsJsonObject();
        assertEquals(shop.getAsJsonObject("reg").get("shopName").getAsString(), text("edit_storeName"));
    }

    // ---- A7 log off

    @Test
    public void theMainAccountLogsOffWithAnSmsCodeAndIsBackAtLogIn() throws IOException {
        logIn("13800000009", "abc123456");
        closeHomeDialogs();
        String token = token();
        step("click tab_mine");
        step("wait");
        step("row recyclerView2 3");
        step("wait");
        step("click tv_destroy");
        step("click tv_confirm");
        step("type edit_phone 13800000007");   // another store's phone and its code close nothing
        step("type edit_code " + sms("13800000007", "click tv_getCode"));
        step("click tv_confirm");
        step("click tv_confirm");
        step("wait");
        assertEquals(phone.screen(), "请输入当前账号绑定的手机号", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));   // the resend countdown passes
        step("type edit_phone 13800000009");
        String code = sms("13800000009", "click tv_getCode");
        step("type edit_code " + code);
        step("click tv_confirm");
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof LoginActivity);
        assertFalse(UserInfoManager.INSTANCE.isLogin());
        assertEquals("401", post("wyethwin-user/fore/shop/info", "{}", token).get("code").getAsString());
        assertFalse(post("wyethwin-user/account/loginShop", "{\"userName\":\"13800000009\",\"password\":\"abc123456\"}", null).get("success").getAsBoolean());
    }

    // ---- A8 settings, log out, help centre

    @Test
    public void helpDialsTheServicePhoneAndOpensTheChatThenSettingsLogsOut() throws IOException {
        logIn("13800000007", "abc123456");
        closeHomeDialogs();
        String token = token();
        step("click tab_mine");
        step("wait");
        step("row recyclerView2 4");
        String tel = seed.getAsJsonObject("systemConfig").get("serviceTelShop").getAsString();
        assertEquals(tel, text("tv_phone"));
        step("click layout_phone");
        step("click tv_call");
        assertTrue(outside(), outside().contains("tel:" + tel) && outside().contains("action.DIAL"));
        step("back");
        step("click layout_service");
        assertEquals("帮助中心", Unicorn.consultSource.title);
        step("back");
        step("row recyclerView2 5");
        assertEquals("13800000007", text("tv_account"));
        step("click tv_logout");
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof LoginActivity);
        assertFalse(UserInfoManager.INSTANCE.isLogin());
        assertEquals("401", post("wyethwin-user/fore/shop/info", "{}", token).get("code").getAsString());
    }

    // ---- A9 customer service chat

    @Test
    @SuppressWarnings("unchecked")
    public void mineAndTheStoreToolsOpenTheCustomerServiceChats() {
        logIn("13800000007", "abc123456");
        closeHomeDialogs();
        step("click tab_mine");
        step("wait");
        Unicorn.consultSource = null;
        step("click tv_service");
        assertEquals("联系客服", Unicorn.consultTitle);
        assertEquals("我的页面", Unicorn.consultSource.title);
        // the store tools' 专属客服: the web chat
        step("click tab_store");
        step("wait");
        androidx.recyclerview.widget.RecyclerView tools = (androidx.recyclerview.widget.RecyclerView) phone.find("recyclerView");
        int row = 0;
        while (!((_BaseRecyclerAdapter<ItemClass>) tools.getAdapter()).getItem(row).getName().equals("专属客服")) row++;
        step("row recyclerView " + row);
        assertTrue(phone.screen(), phone.activity() instanceof KefuActivity);
        assertEquals(Constant.SERVICE_LINK, shadowOf((WebView) phone.find("webView")).getLastLoadedUrl());
    }

    // ---- A10 messages

    @Test
    public void messagesListTheServersNoticesPageByPageAndOpeningOneReadsIt() throws IOException {
        logIn("13800000007", "abc123456");
        closeHomeDialogs();
        step("click tab_mine");
        step("wait");
        step("row recyclerView2 2");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof MessageActivity);
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) phone.find("recyclerView");
        int all = seed.getAsJsonArray("messages").size();
        assertEquals(20, list.getAdapter().getItemCount());
        ((SmartRefreshLayout) phone.find("smartRefreshLayout")).autoLoadMore();
        step("wait");
        assertEquals(all, list.getAdapter().getItemCount());
        step("row recyclerView 1");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof WebInfoActivity);
        assertEquals("春节物流安排通知", text("tv_title"));
        JsonObject page = post("wyethwin-misc/sysMessage/appMsgPage", "{\"pageCurrent\":1,\"pageSize\":20}", token()).getAsJsonObject("data");
        for (JsonElement m : page.getAsJsonArray("pageList"))
            if (m.getAsJsonObject().get("msgTitle").getAsString().equals("春节物流安排通知"))
                assertEquals("0", m.getAsJsonObject().get("isUnReadMsg").getAsString());
    }

    // ---- the user's part

    private void step(String line) {
        phone.step(line);
    }

    /** Starts the app; agrees to the privacy policy if asked. */
    private void start() {
        phone.start();
        if (phone.dialog() != null) {
            step("click iv_select");
            step("click tv_confirm");
        }
    }

    /** Logs in from the login screen (starting the app when nothing is open); ticks the terms box if not ticked. */
    private void logIn(String account, String password) {
        if (!(phone.activity() instanceof LoginActivity)) start();
        step("type edit_account " + account);
        step("type edit_pwd " + password);
        if (!phone.find("iv_check").isSelected()) step("click iv_check");
        step("click tv_login");
        step("wait");
    }

    /** Home's sign-agreements and notice dialogs, put off for now. */
    private void closeHomeDialogs() {
        for (int i = 0; i < 3 && phone.dialog() != null; i++) {
            step(phone.dialog().findViewById(id("tv_cancel")) != null ? "click tv_cancel" : "click tv_confirm");
            step("wait");
        }
    }

    /** Taps the text the stand-in's picker shows on a view without an id (its 确定). */
    private void clickText(String label) {
        View v = findText(phone.dialog().getWindow().getDecorView(), label);
        assertNotNull(label, v);
        v.performClick();
        step("wait");
    }

    private static View findText(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * The user picks a photo in PictureSelector's gallery (a copy of a seed file under the given name):
     * the gallery hands it to the result listener the app gave it and closes.
     */
    private void pick(String name) {
        try {
            File f = new File(Files.createTempDirectory("picked").toFile(), name);
            Files.copy(Paths.get("stubs/server/files/licence.jpg"), f.toPath());
            LocalMedia media = LocalMedia.create();
            media.setPath(f.getPath());
            media.setRealPath(f.getPath());
            ArrayList<LocalMedia> list = new ArrayList<>();
            list.add(media);
            Activity gallery = phone.activity();
            SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(list);
            if (gallery.getClass().getName().startsWith("com.luck.")) gallery.finish();
            step("wait");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The web view tells its client the page has loaded, as a device's would (Robolectric's does not). */
    private void pageLoaded() {
        WebView web = (WebView) phone.find("webView");
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
    }

    /** Does the step and answers the SMS code the stand-in sent to the phone (it prints each one). */
    private String sms(String to, String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new Tee(out, log), true));
        try {
            step(line);
            step("wait");
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("SMS code for " + to + ": (\\d+)").matcher(log.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        assertNotNull("no SMS code sent to " + to + "\n" + phone.screen(), code);
        return code;
    }

    private String outside() {
        StringBuilder sb = new StringBuilder();
        for (String line : printed.toString(StandardCharsets.UTF_8).split("\n"))
            if (line.contains("-> outside the app:")) sb.append(line).append('\n');
        return sb.toString();
    }

    private String text(String name) {
        return ((TextView) phone.find(name)).getText().toString();
    }

    private int id(String name) {
        return phone.activity().getResources().getIdentifier(name, "id", "com.syrazo.nestle");
    }

    private static String token() {
        return UserInfoManager.INSTANCE.getUser().getToken();
    }

    /** Asks the stand-in directly, as the app would (with the session's token). */
    private static JsonObject post(String path, String body, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Writes to two streams. */
    private static class Tee extends OutputStream {
        private final OutputStream a, b;

        Tee(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public void write(byte[] buf, int off, int len) throws IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
