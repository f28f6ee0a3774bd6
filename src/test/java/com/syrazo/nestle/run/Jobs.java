package com.syrazo.nestle.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrazo.nestle.manager.UserInfoManager;
import com.syrazo.nestle.ui.user.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What every job test shares: the backend stand-in and its seed, the phone, and the user's ways through the app
 * (starting it, logging in, putting off the home tab's dialogs) as steps of the runner; what the screen shows; what
 * the stand-in holds, asked as the app asks. A job test class extends it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public abstract class Jobs {
    protected static String baseUrl;
    protected static JsonObject seed;
    protected final Phone phone = new Phone(System.out);

    @BeforeClass
    public static void backend() throws IOException {
        baseUrl = Phone.backend();
        seed = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("data", "stubs/server/seed.json")))).getAsJsonObject();
    }

    @After
    public void close() {
        phone.close();
    }

    protected void step(String line) {
        phone.step(line);
    }

    /** Does each step, then waits until the phone settles (the network answered, the screen drawn). */
    protected void stepAndWait(String... lines) {
        for (String line : lines) {
            step(line);
            step("wait");
        }
    }

    /** Starts the app; agrees to the privacy policy if asked. */
    protected void start() {
        phone.start();
        if (phone.dialog() != null) {
            step("click iv_select");
            step("click tv_confirm");
        }
    }

    /** Logs in from the login screen (starting the app when it is not open); ticks the terms box if it is not ticked. */
    protected void logIn(String account, String password) {
        if (!(phone.activity() instanceof LoginActivity)) start();
        step("type edit_account " + account);
        step("type edit_pwd " + password);
        if (!phone.find("iv_check").isSelected()) step("click iv_check");
        step("click tv_login");
        step("wait");
    }

    /** Logs in with the seed's password of the account and puts off the home tab's dialogs. */
    protected void logIn(String account) {
        logIn(account, find("users", "userName", account).get("password").getAsString());
        closeDialogs();
    }

    /** Closes the dialogs the home tab opens, the way each offers: later (agreements), close (adverts), got it (notices). */
    protected void closeDialogs() {
        step("wait");
        for (int i = 0; i < 5 && phone.dialog() != null; i++)
            for (String close : new String[]{"tv_cancel", "iv_close", "tv_confirm"})
                try {
                    step("click " + close);
                    step("wait");
                    break;
                } catch (RuntimeException notThere) {
                    // the next way
                }
    }

    /** Goods tab → the first goods → 立即购买 → the spec dialog's 确定: on the order confirmation. */
    protected void buyFirstGoods() {
        stepAndWait("click tab_goods", "row recyclerView 0");
        step("click tv_right");
        stepAndWait("click tv_confirm");
    }

    // ---- what the screen shows

    /** Asserts a value the screen shows (or the stand-in holds); a failure prints the screen. */
    protected void assertShows(Object expected, Object actual) {
        assertEquals(phone.screen(), expected, actual);
    }

    /** The phone shows this screen. */
    protected void assertOn(Class<?> screen) {
        assertTrue(phone.screen(), screen.isInstance(phone.activity()));
    }

    /** The text of the view a step names (`<id>`, `<id> <list id> <N>` ...). */
    protected String text(String target) {
        return ((TextView) phone.target(target)).getText().toString();
    }

    protected int rows(String list) {
        return ((RecyclerView) phone.find(list)).getAdapter().getItemCount();
    }

    /** The first row of the list whose view `id` shows this text. */
    protected int rowWith(String list, String id, String shown) {
        for (int n = 0; n < rows(list); n++) if (text(id + " " + list + " " + n).equals(shown)) return n;
        throw new AssertionError("no row of " + list + " shows " + shown + "\n" + phone.screen());
    }

    /** Does the step and answers the SMS code the stand-in sent to this phone number (it prints each one). */
    protected String sms(String to, String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            step(line);
            step("wait");
        } finally {
            System.setOut(out);
            out.print(log.toString(StandardCharsets.UTF_8));
        }
        Matcher m = Pattern.compile("SMS code for " + to + ": (\\d+)").matcher(log.toString(StandardCharsets.UTF_8));
        String code = null;
        while (m.find()) code = m.group(1);
        if (code == null) throw new AssertionError("no SMS code sent to " + to + "\n" + phone.screen());
        return code;
    }

    // ---- the stand-in's data

    /** The seed's record of this list with this field. */
    protected static JsonObject find(String list, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(list))
            if (e.getAsJsonObject().has(key) && value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        throw new AssertionError("no " + list + " with " + key + " " + value + " in the seed");
    }

    /** The seed's records of this list that belong to store 1001 (the main account's), in the seed's order. */
    protected static List<JsonObject> ofStore(String list) {
        List<JsonObject> of = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(list))
            if ("1001".equals(e.getAsJsonObject().get("shopId").getAsString())) of.add(e.getAsJsonObject());
        return of;
    }

    /** A seed time in days from now: the seed writes times as {time:-N}, N days ago. */
    protected static double days(String time) {
        return Double.parseDouble(time.replaceAll("[^-.\\d]", ""));
    }

    /** Asks the stand-in directly, as the app does, with the logged-in session; answers the whole answer. */
    protected static JsonObject post(String path, String body) throws IOException {
        return post(path, body, UserInfoManager.INSTANCE.isLogin() ? UserInfoManager.INSTANCE.getUser().getToken() : null);
    }

    protected static JsonObject post(String path, String body, String token) throws IOException {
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
}
