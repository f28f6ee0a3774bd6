package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.basic.PictureCommonFragment;
import com.luck.picture.lib.entity.LocalMedia;
import com.syrazo.nestle.manager.UserInfoManager;
import com.syrazo.nestle.run.Phone;
import com.syrazo.nestle.ui.goods.MaterialActivity;
import com.syrazo.nestle.ui.store.LevelInfoActivity;
import com.syrazo.nestle.ui.store.StaffManagerActivity;
import com.syrazo.nestle.ui.store.StoreInfoActivity;
import com.syrazo.nestle.ui.store.StoreManagerActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Store management (jobs 31-33, 37): the store profile, its level, its staff and the selling materials, played
 * through the app's own screens against the backend stand-in. Each test changes records of its own (store 1002's
 * nickname and logo, its counts, its staff; staff 13800000003's nickname) or asserts relative changes (material
 * counts), so none depends on another's state. Jobs 34-36 are not here: nothing in the app starts their screens
 * (ClientDetailActivity, the earnings/withdrawal screens, the member order and refund lists).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public class StoreJobsTest {
    private static String baseUrl;
    private final Phone phone = new Phone(System.out);

    @BeforeClass
    public static void backend() throws IOException {
        baseUrl = Phone.backend();
    }

    @After
    public void close() {
        phone.close();
    }

    /** Job 31: Mine → store profile; the nickname, the logo (a photo from the gallery) and the store card. */
    @Test
    public void storeProfileKeepsNicknameAndLogoAndSharesItsCard() throws IOException {
        logIn("13800000004", "abc123456");
        phone.step("click tab_mine");
        phone.step("wait");
        phone.step("click layout_store");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof StoreManagerActivity);
        assertEquals(phone.screen(), "爱婴坊母婴店(福田店)", text("tv_name"));

        phone.step("click iv_QRCode");
        phone.step("wait");
        assertEquals(phone.screen(), "福田爱婴坊(ID:1002)", text("tv_name"));
        phone.step("click tv_save");
        assertEquals(phone.screen(), "已保存到相册", ShadowToast.getTextOfLatestToast());

        phone.step("click tv_nickName");
        phone.step("type edit_nickName 福田小店");
        phone.step("click tv_confirm");
        phone.step("wait");
        phone.step("click iv_header");
        pickPhoto("logo-1002.png");
        phone.step("wait");
        phone.step("click tv_store");
        assertTrue(phone.screen(), phone.activity() instanceof StoreInfoActivity);
        phone.step("back");
        phone.step("back");

        // the store as the server now has it
        phone.step("click layout_store");
        phone.step("wait");
        assertEquals(phone.screen(), "福田小店", text("tv_nickName"));
        String logo = UserInfoManager.INSTANCE.getStore().getShopLogo();   // the cropped photo the upload answered
        assertTrue(logo, logo.matches(".*/files/.*crop_\\d+\\.jpg"));
        phone.step("back");
        phone.step("click tab_home");
        closeHomeDialogs();
        assertEquals(phone.screen(), "福田小店", text("tv_name"));
    }

    /** Job 31, a staff account: Mine → its own nickname; Home → 分享门店 shows the staff member's card. */
    @Test
    public void staffSetsOwnNicknameAndSharesItsCard() {
        logIn("13800000003", "staff456");
        phone.step("click tab_mine");
        phone.step("wait");
        phone.step("click layout_nickName");
        assertEquals(phone.screen(), "修改店员昵称", text("tv_title"));
        phone.step("type edit_nickName 娜娜店员");
        phone.step("click tv_confirm");
        phone.step("wait");
        assertEquals(phone.screen(), "娜娜店员", text("tv_nickName"));
        phone.step("click tab_home");
        closeHomeDialogs();
        phone.step("click tv_share");
        phone.step("wait");
        assertEquals(phone.screen(), "娜娜店员(ID:U3)", text("tv_name"));
    }

    /** Job 32: Home → store level; the member and milk counts entered are kept. */
    @Test
    public void levelShowsScoresAndKeepsTheMemberCount() {
        logIn("13800000004", "abc123456");
        phone.step("click tv_level");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof LevelInfoActivity);
        for (int i = 1; i <= 6; i++) assertTrue(phone.screen(), text("tv_" + i + i).matches("上月 \\d.*"));   // a rule for each score
        String shown = text("tv_userCount"), count = shown.endsWith(": 456") ? "457" : "456";
        phone.step("click tv_userUpdate");
        phone.step("type edit_value " + count);
        phone.step("click tv_confirm");
        phone.step("wait");
        phone.step("click tv_stockUpdate");   // the other count goes to its own field
        phone.step("type edit_value 1" + count);
        phone.step("click tv_confirm");
        phone.step("wait");
        phone.step("back");
        closeHomeDialogs();
        phone.step("click tv_level");
        phone.step("wait");
        assertEquals(phone.screen(), "奶粉会员数: " + count, text("tv_userCount"));
        assertEquals(phone.screen(), "奶粉年容量: 1" + count, text("tv_stockCount"));
    }

    /** Job 33 (issue 8): Mine → 店员管理; add a staff member, reset the password (shown), edit the name. */
    @Test
    public void staffManagerListsAddsResetsAndEdits() throws IOException {
        logIn("13800000004", "abc123456");
        phone.step("click tab_mine");
        phone.step("wait");
        phone.step("click 店员管理");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof StaffManagerActivity);
        phone.step("click tv_append");
        phone.step("type edit_name 周小川");
        phone.step("type edit_phone 13900000401");
        phone.step("type edit_pwd Abcde12345x");
        phone.step("type edit_pwd2 Abcde12345x");
        phone.step("click tv_confirm");
        phone.step("wait");
        assertEquals(phone.screen(), "周小川", text("tv_name"));

        phone.step("click tv_reset");
        phone.step("click tv_confirm");
        phone.step("wait");
        assertEquals(phone.screen(), "账号：13900000401", text("tv_account"));
        String pwd = text("tv_pwd").replace("密码：", "");
        assertTrue(phone.screen(), pwd.length() > 0 && !pwd.equals("Abcde12345x"));
        phone.step("back");

        phone.step("click tv_edit");
        phone.step("wait");
        phone.step("type edit_name 周大川");
        phone.step("click tv_confirm");
        phone.step("wait");
        assertEquals(phone.screen(), "周大川", text("tv_name"));

        // the new password is the one the server now takes
        assertEquals(true, post("wyethwin-user/account/loginShop", "{\"userName\":\"13900000401\",\"password\":\"" + pwd + "\"}").get("success").getAsBoolean());
    }

    /** Job 37: Mine → 卖货素材; a download saves the posters and counts, a WeChat share counts on the server. */
    @Test
    public void materialsDownloadAndShareAreCounted() {
        logIn("13800000001", "abc123456");
        phone.step("click tab_mine");
        phone.step("wait");
        phone.step("click 卖货素材");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof MaterialActivity);
        int shared = shareCount();
        phone.step("click tv_download");
        for (int i = 0; i < 10 && phone.dialog() != null && !phone.screen().contains("素材已保存到相册"); i++) phone.step("wait 1");
        assertTrue(phone.screen(), phone.screen().contains("素材已保存到相册"));
        phone.step("click tv_confirm");
        assertEquals(phone.screen(), shared + 1, shareCount());

        phone.step("click tv_share");
        phone.step("click tv_shareWx");
        phone.step("wait");
        phone.step("back");
        phone.step("click 卖货素材");
        phone.step("wait");
        assertEquals(phone.screen(), shared + 2, shareCount());
    }

    // ---- the user's and the phone's part

    /** The share count of the first material row (分享次数：N ...). */
    private int shareCount() {
        return Integer.parseInt(text("tv_data").replaceAll("^分享次数：(\\d+).*", "$1"));
    }

    /** Starts the app and logs in as a user does; the home tab's first dialogs are closed. */
    private void logIn(String account, String password) {
        phone.start();
        if (phone.dialog() != null) {
            phone.step("click iv_select");
            phone.step("click tv_confirm");
        }
        phone.step("type edit_account " + account);
        phone.step("type edit_pwd " + password);
        phone.step("click iv_check");
        phone.step("click tv_login");
        phone.step("wait");
        closeHomeDialogs();
    }

    /** The home tab asks to sign the operator agreements (取消 for now) and shows the notice (我知道了). */
    private void closeHomeDialogs() {
        for (int i = 0; i < 5 && phone.dialog() != null; i++)
            try {
                phone.step("click tv_cancel");
            } catch (RuntimeException e) {
                phone.step("click tv_confirm");
            }
    }

    /** The text of a view on the screen (the open dialog first). */
    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /** Asks the stand-in directly, as the app would. */
    private static JsonObject post(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * The phone's gallery holds one photo (this file); the user ticks it in the open picker and taps 完成.
     * The gallery of this host is empty, so the tick is the picker's own confirmSelect on that photo.
     */
    private void pickPhoto(String name) throws IOException {
        Activity picker = phone.activity();
        File file = new File(picker.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff5a3b9e);
        try (OutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        PictureCommonFragment f = null;
        for (Fragment x : ((FragmentActivity) picker).getSupportFragmentManager().getFragments())
            if (x instanceof PictureCommonFragment) f = (PictureCommonFragment) x;
        assertNotNull(phone.screen(), f);
        f.confirmSelect(LocalMedia.generateLocalMedia(picker, file.getPath()), false);
        phone.step("click ps_complete_select");
    }
}
