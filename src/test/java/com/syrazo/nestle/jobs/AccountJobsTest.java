/*
 * Drives account and session flows end to end through the app's screens. Each test starts from
 * start() or logIn() of the inherited Jobs base, issues scripted step commands and checks the
 * foreground activity, dialogs, toasts and texts. Beside the screen checks, several tests call
 * post() on the server endpoints themselves to confirm what the server now holds, such as an old
 * token answering 401 or an emptied agreement list. Tests that change an account each use a phone
 * number that no other test in this class touches. The private helpers pick() and outside() wrap
 * the gallery selection and the record of intents that left the app.
 */
package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qiyukf.unicorn.api.Unicorn;
import com.syrazo.nestle.Constant;
import com.syrazo.nestle.R;
import com.syrazo.nestle.entity.VersionEntity;
import com.syrazo.nestle.manager.UserInfoManager;
import com.syrazo.nestle.run.Jobs;
import com.syrazo.nestle.tools.DialogUtils;
import com.syrazo.nestle.ui.common.WebInfoActivity;
import com.syrazo.nestle.ui.main.MainActivity;
import com.syrazo.nestle.ui.main.temp.TempMainActivity;
import com.syrazo.nestle.ui.user.KefuActivity;
import com.syrazo.nestle.ui.user.LoginActivity;
import com.syrazo.nestle.ui.user.MessageActivity;
import com.syrazo.nestle.ui.user.RegisterActivity;
import com.syrazo.nestle.ui.user.RegisterStatusActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * The account and session jobs, played through the app's screens against the backend stand-in.
 * Jobs that change an account's data use their own seed accounts: 13800000008 (password reset),
 * 13800000007 (agreements, the home notice), 13800000009 (log off), and the licence of a new store
 * (registration, 13800000010).
 */
public class AccountJobsTest extends Jobs {

    // ---- forgot password

    @Test
    public void forgotPasswordResetsWithTheSmsCodeAndTheNewPasswordLogsIn() {
        // The reset begins on the log-in screen, so start() comes first; 13800000008 appears in no
        // other test here, so its changed password cannot break another job.
        start();
        step("click tv_findPwd");
        step("type edit_phone 13800000008");
        // The verification code comes back from sms(), given the number and the tap that asks for
        // it, and is typed into edit_code next.
        String code = sms("13800000008", "click tv_getCode");
        step("type edit_code " + code);
        step("type edit_pwd Yueyue2024x");
        step("type edit_pwd2 Yueyue2024x");
        step("click tv_confirm");
        // The wait lets the reset request finish before the screen is checked; a reset that worked
        // returns to LoginActivity, and logging in with the new password then proves the server
        // stored it.
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof LoginActivity);
        logIn("13800000008", "Yueyue2024x");
        assertTrue(phone.screen(), phone.activity() instanceof MainActivity);
    }

    // ---- visitor browse

    @Test
    public void visitorBrowsesTheHomeAndIsSentBackToLogInForTheRest() {
        start();
        // iv_check is ticked before tv_visitor, as the registration job also does before
        // tv_register.
        step("click iv_check");
        step("click tv_visitor");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof TempMainActivity);
        assertEquals("游客状态，请先登录", text("tv_name"));
        for (String control : new String[]{"tv_qrcode", "tv_more"}) {   // these too ask the visitor to log in
            step("click " + control);
            // Each control must raise a dialog, and back closes it before the next control is
            // tried, so the loop leaves the home as it found it.
            assertNotNull(phone.screen(), phone.dialog());
            step("back");
        }
        step("click tab_goods");
        // The goods tab also raises a dialog, and its tv_confirm is the path that must land on
        // LoginActivity.
        assertNotNull(phone.screen(), phone.dialog());
        step("click tv_confirm");
        assertTrue(phone.screen(), phone.activity() instanceof LoginActivity);
    }

    // ---- start-up checks

    @Test
    public void mainKeepsTheServicePhoneAndTheStoreAndAsksNoUpdateOfTheCurrentVersion() {
        // The main account is only read here, so the state after log-in can be compared with the
        // seed: the service phone from systemConfig.serviceTelShop and the store id 1001.
        logIn("13800000001", "abc123456");
        assertTrue(phone.screen(), phone.activity() instanceof MainActivity);
        assertEquals(seed.getAsJsonObject("systemConfig").get("serviceTelShop").getAsString(), UserInfoManager.INSTANCE.getServiceTel());
        assertEquals("1001", UserInfoManager.INSTANCE.getStore().getId());
        // A dialog that is still showing and holds tv_update would be the update prompt; dialogs
        // already dismissed pass the check through isShowing.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse("update dialog for the current version", d.isShowing() && d.findViewById(R.id.tv_update) != null);
    }

    @Test
    public void anOlderAppGetsTheUpdateDialogAndTheDownloadedPackageGoesToTheInstaller() throws IOException {
        start();
        // The test asks the newest-version endpoint itself, posing as version 0.9.0, and builds
        // the dialog with DialogUtils from the answer's data instead of waiting for the app to
        // ask.
        JsonObject answer = post("wyethwin-misc/misc/appVersion/newest/detail", "{\"appVersion\":\"0.9.0\",\"os\":\"ANDROID\"}", null);
        VersionEntity version = new Gson().fromJson(answer.get("data"), VersionEntity.class);
        Dialog update = DialogUtils.INSTANCE.getAppUpdate(phone.activity(), version);
        assertNotNull(update);
        update.show();
        step("wait");
        // The dialog's text is the seed's appVersion with a V in front, so it follows the seed
        // rather than the installed app.
        assertEquals("V" + seed.getAsJsonObject("version").get("appVersion").getAsString(), text("tv_version"));
        step("click tv_update");
        // The download runs in the background, so the loop makes at most 50 waits of 0.2 until an
        // outgoing intent carries the APK mime type; the assertion then expects the file named
        // after version.getAppVersion() with .apk and that type in the intent's URI form.
        for (int i = 0; i < 50 && !outside().contains("application/vnd.android.package-archive"); i++) step("wait 0.2");
        assertTrue(outside(), outside().contains(version.getAppVersion() + ".apk#Intent;type=application/vnd.android.package-archive"));
    }

    // ---- sign operator agreements

    @Test
    public void homeAsksForTheOperatorAgreementsAndEachIsSignedAfterReading() throws IOException {
        // Account 13800000007 must get the sign dialog right after log-in, listing two unsigned
        // operator agreements.
        logIn("13800000007", "abc123456");
        Dialog sign = phone.dialog();
        assertNotNull(phone.screen(), sign);
        assertEquals(2, rows("recyclerView"));
        // Each row opens its agreement page; after it loads, the ten-second wait lets the reading
        // countdown end before tv_confirm signs, and the app must be back on MainActivity before
        // the next row.
        for (int row = 0; row < 2; row++) {
            step("row recyclerView " + row);
            step("wait");
            step("wait 10");   // reading: the page's countdown runs out
            step("click tv_confirm");
            step("wait");
            assertTrue(phone.screen(), phone.activity() instanceof MainActivity);
        }
        // With both signed, the dialog's own tv_confirm closes it, and the server's operator
        // agreement list must then be empty.
        step("click tv_confirm");
        assertFalse(phone.screen(), sign.isShowing());
        assertEquals(0, post("wyethwin-misc/agreement/getOperatorAgreementList", "{}").getAsJsonArray("data").size());
    }

    // ---- register a store

    @Test
    public void aNewStoreRegistersFromItsLicenceAndEndsOnTheStatusScreen() throws IOException {
        // The photos go onto the phone before start(), so the gallery opened later lists them:
        // with 拍摄 at row 0 and the newest first, food.jpg is row 1, inside.jpg 2, front.jpg 3 and
        // the licence 4, which is why pick(4) takes the licence.
        step("photo stubs/server/files/licence3.jpg");   // the new store's licence; the gallery lists the newest first
        for (String photo : new String[]{"front.jpg", "inside.jpg", "food.jpg"}) step("photo stubs/server/files/banner.png " + photo);
        start();
        step("click iv_check");
        step("click tv_register");
        step("click iv_business");
        step("wait");
        pick(4);
        // Recognising the licence must fill edit_businessName with the company name printed on it.
        assertEquals("深圳小海豚母婴用品有限公司", text("edit_businessName"));
        step("click tv_verify");
        step("wait");
        // The code is requested for 13800000010, and after confirming it the app must be on
        // RegisterActivity with that number in tv_phone.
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
        step("click 确定");   // the area picker's
        stepAndWait("click tv_address");   // the map picker finds 深圳市 and searches the store name
        // Row 1 of the map search results is the place whose address and position the later checks
        // expect.
        step("row recyclerView 1");
        step("click tv_confirm");
        assertEquals("福田区福华三路116号", text("tv_address"));
        String[] photos = {"iv_storeHeader", "iv_store", "iv_foodLicenseImage"};
        // pick(3 - i) gives rows 3, 2 and 1, so the header, store and food licence images take
        // front.jpg, inside.jpg and food.jpg in turn.
        for (int i = 0; i < 3; i++) {
            step("click " + photos[i]);
            step("wait");
            pick(3 - i);
        }
        step("click tv_service");
        step("wait");
        step("row recyclerView 0");
        step("click tv_submit");   // the provider picker's 确定
        step("click iv_invoiceLicenseImg");   // invoicing is on by default; the invoice's licence is recognised too
        step("wait");
        // Row 4 is the licence again, since the gallery order has not changed since the first
        // pick.
        pick(4);
        step("type edit_invoiceContacts 郭静");
        step("type edit_invoicePhone 13800000010");
        step("click tv_invoiceAddress");
        step("wait");
        step("click 确定");
        step("type edit_invoiceAddress 福华三路116号");
        // All four agreement boxes, tv_agree_1 to tv_agree_4, are ticked before tv_submit.
        for (int i = 1; i <= 4; i++) step("click tv_agree_" + i);
        step("click tv_submit");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof RegisterStatusActivity);
        // After submit the server is checked directly: a password log-in for the new store must
        // answer status 2, and its token reads back the register info.
        JsonObject login = post("wyethwin-user/account/loginShop", "{\"userName\":\"13800000010\",\"password\":\"Haitun2024x\"}", null);
        assertEquals("2", login.getAsJsonObject("data").get("status").getAsString());
        JsonObject reg = post("wyethwin-user/fore/shop/register_info", "{}", login.getAsJsonObject("data").get("token").getAsString()).getAsJsonObject("data");
        assertEquals("22.5347 114.0559", reg.get("lat").getAsString() + " " + reg.get("lng").getAsString());   // the picked place's position
        assertEquals("深圳优品服务商", reg.get("serviceName").getAsString());   // the chosen provider, named by its id
        JsonObject invoice = reg.getAsJsonObject("invoice");   // kept under an id, so the form reads it back
        assertTrue(invoice.has("id"));
        assertEquals("郭静", invoice.get("contacts").getAsString());
        stepAndWait("click tv_confirm");   // 返回登录
        assertOn(LoginActivity.class);
    }

    @Test
    public void aStoreUnderReviewLogsInToItsRegistration() {
        // Account 13800000005 must land on RegisterActivity with the review message, and
        // edit_storeName must equal the reg.shopName of seed shop 1003.
        logIn("13800000005", "abc123456");
        assertTrue(phone.screen(), phone.activity() instanceof RegisterActivity);
        assertEquals("平台审核中，请耐心等待", text("tv_errorMessage"));
        assertEquals(find("shops", "id", "1003").getAsJsonObject("reg").get("shopName").getAsString(), text("edit_storeName"));
    }

    // ---- log off

    @Test
    public void theMainAccountLogsOffWithAnSmsCodeAndIsBackAtLogIn() throws IOException {
        // The token is kept before logging off so the server can be asked afterwards whether it
        // still works.
        logIn("13800000009");
        String token = UserInfoManager.INSTANCE.getUser().getToken();
        step("click tab_mine");
        step("wait");
        // Row 3 of the mine tab's recyclerView2 opens the screen that holds tv_destroy.
        step("row recyclerView2 3");
        step("wait");
        step("click tv_destroy");
        step("click tv_confirm");
        step("type edit_phone 13800000007");   // another store's phone and its code close nothing
        step("type edit_code " + sms("13800000007", "click tv_getCode"));
        step("click tv_confirm");
        step("click tv_confirm");
        step("wait");
        // A phone that is not the account's own only raises this toast and closes nothing.
        assertEquals(phone.screen(), "请输入当前账号绑定的手机号", ShadowToast.getTextOfLatestToast());
        step("wait 60");   // the resend countdown passes
        step("type edit_phone 13800000009");
        String code = sms("13800000009", "click tv_getCode");
        step("type edit_code " + code);
        step("click tv_confirm");
        step("click tv_confirm");
        step("wait");
        // A finished log-off returns to LoginActivity, clears the local session, makes the old
        // token answer 401 and makes the password log-in fail.
        assertTrue(phone.screen(), phone.activity() instanceof LoginActivity);
        assertFalse(UserInfoManager.INSTANCE.isLogin());
        assertEquals("401", post("wyethwin-user/fore/shop/info", "{}", token).get("code").getAsString());
        assertFalse(post("wyethwin-user/account/loginShop", "{\"userName\":\"13800000009\",\"password\":\"abc123456\"}", null).get("success").getAsBoolean());
    }

    // ---- settings, log out, help centre

    @Test
    public void helpDialsTheServicePhoneAndOpensTheChatThenSettingsLogsOut() throws IOException {
        logIn("13800000007");
        String token = UserInfoManager.INSTANCE.getUser().getToken();
        step("click tab_mine");
        step("wait");
        // Row 4 of recyclerView2 opens help, whose tv_phone must show the seed's service phone.
        step("row recyclerView2 4");
        String tel = seed.getAsJsonObject("systemConfig").get("serviceTelShop").getAsString();
        assertEquals(tel, text("tv_phone"));
        step("click layout_phone");
        step("click tv_call");
        // The dial leaves the app as an intent, so outside() must hold both the tel: URI and the
        // DIAL action.
        assertTrue(outside(), outside().contains("tel:" + tel) && outside().contains("action.DIAL"));
        step("back");
        step("click layout_service");
        // The chat opens through Unicorn, and the source title it was given tells which entry
        // opened it.
        assertEquals("帮助中心", Unicorn.consultSource.title);
        step("back");
        // Row 5 of recyclerView2 opens settings, which shows the signed-in phone in tv_account.
        step("row recyclerView2 5");
        assertEquals("13800000007", text("tv_account"));
        step("click tv_logout");
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof LoginActivity);
        assertFalse(UserInfoManager.INSTANCE.isLogin());
        // Logging out must revoke the token on the server too, not only clear the local session.
        assertEquals("401", post("wyethwin-user/fore/shop/info", "{}", token).get("code").getAsString());
    }

    // ---- customer service chat

    @Test
    public void mineAndTheStoreToolsOpenTheCustomerServiceChats() {
        logIn("13800000007");
        step("click tab_mine");
        step("wait");
        // consultSource is cleared first so the check below sees only the source set by this tap.
        Unicorn.consultSource = null;
        step("click tv_service");
        assertEquals("联系客服", Unicorn.consultTitle);
        assertEquals("我的页面", Unicorn.consultSource.title);
        // the store tools' 专属客服: the web chat
        step("click tab_store");
        step("wait");
        step("click 专属客服");
        assertTrue(phone.screen(), phone.activity() instanceof KefuActivity);
        // The store tools' entry opens KefuActivity, whose WebView must last have loaded
        // Constant.SERVICE_LINK.
        assertEquals(Constant.SERVICE_LINK, shadowOf((WebView) phone.find("webView")).getLastLoadedUrl());
    }

    // ---- messages

    @Test
    public void messagesListTheServersNoticesPageByPageAndOpeningOneReadsIt() throws IOException {
        logIn("13800000007");
        step("click tab_mine");
        step("wait");
        step("row recyclerView2 2");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof MessageActivity);
        // The first page shows 20 rows; scrolling to row 20 loads the next page, after which the
        // list must hold every seed message.
        assertEquals(20, rows("recyclerView"));
        step("scroll recyclerView 20");   // past the first page: the user pulls up for more
        step("wait");
        assertEquals(seed.getAsJsonArray("messages").size(), rows("recyclerView"));
        step("row recyclerView 1");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof WebInfoActivity);
        assertEquals("春节物流安排通知", text("tv_title"));
        // Opening a message marks it read on the server, so in the first page of 20 its
        // isUnReadMsg must be 0.
        JsonObject page = post("wyethwin-misc/sysMessage/appMsgPage", "{\"pageCurrent\":1,\"pageSize\":20}").getAsJsonObject("data");
        for (JsonElement m : page.getAsJsonArray("pageList"))
            if (m.getAsJsonObject().get("msgTitle").getAsString().equals("春节物流安排通知"))
                assertEquals("0", m.getAsJsonObject().get("isUnReadMsg").getAsString());
    }

    /** In the open gallery (拍摄 is row 0, then the phone's pictures), the user ticks row N and taps 完成. */
    private void pick(int row) {
        // The row's btnCheck ticks the photo, ps_complete_select confirms the choice, and the wait
        // lets the picked photo reach the calling screen.
        step("click btnCheck recycler " + row);
        step("click ps_complete_select");
        step("wait");
    }

    /** The intents that left the app (the dialer, the installer ...). */
    private String outside() {
        // Joins phone.outside with newlines so a test can search every outgoing intent with a
        // single contains call.
        return String.join("\n", phone.outside);
    }
}
