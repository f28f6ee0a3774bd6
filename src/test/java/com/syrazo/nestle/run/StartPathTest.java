package com.syrazo.nestle.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrazo.nestle.ui.main.MainActivity;
import com.syrazo.nestle.ui.user.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start path as the runner plays it: AppApplication and the launcher SplashActivity, which routes by
 * itself; logging in against the backend stand-in. Native graphics as in PlaySteps, which also gives these
 * tests their own sandbox: the app reads its base URL once per sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public class StartPathTest {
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

    @Test
    public void splashWithNoUserRoutesToLogin() {
        phone.start();
        assertTrue(phone.screen(), phone.activity() instanceof LoginActivity);
    }

    @Test
    public void mainAccountLogsInToMainAndHomeShowsItsStore() throws IOException {
        logIn("13800000001", "abc123456");
        assertTrue(phone.screen(), phone.activity() instanceof MainActivity);
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("data", "stubs/server/seed.json")))).getAsJsonObject();
        String shopId = find(seed, "users", "userName", "13800000001").get("shopId").getAsString();
        JsonObject shop = find(seed, "shops", "id", shopId), quota = find(seed, "quotas", "shopId", shopId);
        assertEquals(phone.screen(), shop.get("shopNickname").getAsString(), text("tv_name"));
        assertEquals(phone.screen(), shop.get("levelName").getAsString(), text("tv_level"));
        assertEquals(phone.screen(), quota.get("posTotalQuota").getAsString() + "罐", text("tv_outTotalQuota"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws IOException {
        String message = post("wyethwin-user/account/loginShop", "{\"userName\":\"13800000001\",\"password\":\"abc000000\"}").get("message").getAsString();
        logIn("13800000001", "abc000000");
        assertTrue(phone.screen(), phone.activity() instanceof LoginActivity);
        assertEquals(phone.screen(), message, text("tv_hint"));
    }

    /** The login screen as a user fills it: agree to the privacy policy if asked, account, password, the terms box. */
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
    }

    /** The text of a view of the activity (under a dialog the home tab may open). */
    private String text(String id) {
        int res = phone.activity().getResources().getIdentifier(id, "id", Phone.PKG);
        return ((TextView) phone.activity().findViewById(res)).getText().toString();
    }

    private static JsonObject find(JsonObject seed, String list, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(list))
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        throw new AssertionError("no " + list + " with " + key + " " + value + " in the seed");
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
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
