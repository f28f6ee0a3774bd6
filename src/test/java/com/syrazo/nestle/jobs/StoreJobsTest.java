package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/**
 * Store management (jobs 31-33, 37): the store profile, its level, its staff and the selling materials, played
 * through the app's own screens against the backend stand-in. Each test changes records of its own (store 1002's
 * nickname and logo, its counts, its staff; staff 13800000003's nickname) or asserts relative changes (material
 * counts), so none depends on another's state. Jobs 34-36 are not here: nothing in the app starts their screens
 * (ClientDetailActivity, the earnings/withdrawal screens, the member order and refund lists).
 */
public class StoreJobsTest extends Jobs {

    /** Job 31: Mine → store profile; the nickname, the logo (a photo from the gallery) and the store card. */
    @Test
    public void storeProfileKeepsNicknameAndLogoAndSharesItsCard() {
        step("photo stubs/server/files/logo.png logo-1002.png");
        logIn("13800000004");
        open("tab_mine", "layout_store");
        assertTrue(phone.screen(), phone.activity() instanceof StoreManagerActivity);
        assertEquals(phone.screen(), "爱婴坊母婴店(福田店)", text("tv_name"));

        open("iv_QRCode");
        assertEquals(phone.screen(), "福田爱婴坊(ID:1002)", text("tv_name"));
        step("click tv_save");
        assertEquals(phone.screen(), "已保存到相册", ShadowToast.getTextOfLatestToast());

        step("click tv_nickName");
        step("type edit_nickName 福田小店");
        step("click tv_confirm");
        step("wait");
        open("iv_header");
        step("click btnCheck recycler 1");   // the gallery: 拍摄, then the photo
        step("click ps_complete_select");
        step("wait");
        step("click tv_store");
        assertTrue(phone.screen(), phone.activity() instanceof StoreInfoActivity);
        step("back");
        step("back");

        // the store as the server now has it
        open("layout_store");
        assertEquals(phone.screen(), "福田小店", text("tv_nickName"));
        String logo = UserInfoManager.INSTANCE.getStore().getShopLogo();   // the cropped photo the upload answered
        assertTrue(logo, logo.matches(".*/files/.*crop_\\d+\\.jpg"));
        step("back");
        open("tab_home");
        closeDialogs();
        assertEquals(phone.screen(), "福田小店", text("tv_name"));
    }

    /** Job 31, a staff account: Mine → its own nickname; Home → 分享门店 shows the staff member's card. */
    @Test
    public void staffSetsOwnNicknameAndSharesItsCard() {
        logIn("13800000003");
        open("tab_mine");
        step("click layout_nickName");
        assertEquals(phone.screen(), "修改店员昵称", text("tv_title"));
        step("type edit_nickName 娜娜店员");
        step("click tv_confirm");
        step("wait");
        assertEquals(phone.screen(), "娜娜店员", text("tv_nickName"));
        open("tab_home");
        closeDialogs();
        open("tv_share");
        assertEquals(phone.screen(), "娜娜店员(ID:U3)", text("tv_name"));
    }

    /** Job 32: Home → store level; the member and milk counts entered are kept. */
    @Test
    public void levelShowsScoresAndKeepsTheMemberCount() {
        logIn("13800000004");
        open("tv_level");
        assertTrue(phone.screen(), phone.activity() instanceof LevelInfoActivity);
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
        open("tv_level");
        assertEquals(phone.screen(), "奶粉会员数: " + count, text("tv_userCount"));
        assertEquals(phone.screen(), "奶粉年容量: 1" + count, text("tv_stockCount"));
    }

    /** Job 33 (issue 8): Mine → 店员管理; add a staff member, reset the password (shown), edit the name. */
    @Test
    public void staffManagerListsAddsResetsAndEdits() throws IOException {
        logIn("13800000004");
        open("tab_mine", "店员管理");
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

        open("tv_edit");
        step("type edit_name 周大川");
        step("click tv_confirm");
        step("wait");
        assertEquals(phone.screen(), "周大川", text("tv_name"));

        // the new password is the one the server now takes
        assertEquals(true, post("wyethwin-user/account/loginShop", "{\"userName\":\"13900000401\",\"password\":\"" + pwd + "\"}", null).get("success").getAsBoolean());
    }

    /** Job 37: Mine → 卖货素材; a download saves the posters and counts, a WeChat share counts on the server. */
    @Test
    public void materialsDownloadAndShareAreCounted() {
        logIn("13800000001");
        open("tab_mine", "卖货素材");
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
        open("卖货素材");
        assertEquals(phone.screen(), shared + 2, shareCount());
    }

    /** Taps each target in turn, waiting each time for what it opens. */
    private void open(String... targets) {
        for (String target : targets) {
            step("click " + target);
            step("wait");
        }
    }

    /** The share count of the first material row (分享次数：N ...). */
    private int shareCount() {
        return Integer.parseInt(text("tv_data").replaceAll("^分享次数：(\\d+).*", "$1"));
    }
}
