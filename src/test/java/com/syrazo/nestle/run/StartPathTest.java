package com.syrazo.nestle.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.syrazo.nestle.ui.main.MainActivity;
import com.syrazo.nestle.ui.user.LoginActivity;

import org.junit.Test;

import java.io.IOException;

/**
 * The start path as the runner plays it: AppApplication and the launcher SplashActivity, which routes by
 * itself; logging in against the backend stand-in. Native graphics as in PlaySteps (the job tests' base), which
 * also gives these tests their own sandbox: the app reads its base URL once per sandbox.
 */
public class StartPathTest extends Jobs {

    @Test
    public void splashWithNoUserRoutesToLogin() {
        phone.start();
        assertTrue(phone.screen(), phone.activity() instanceof LoginActivity);
    }

    @Test
    public void mainAccountLogsInToMainAndHomeShowsItsStore() {
        logIn("13800000001");
        assertTrue(phone.screen(), phone.activity() instanceof MainActivity);
        String shopId = find("users", "userName", "13800000001").get("shopId").getAsString();
        JsonObject shop = find("shops", "id", shopId), quota = find("quotas", "shopId", shopId);
        assertEquals(phone.screen(), shop.get("shopNickname").getAsString(), text("tv_name"));
        assertEquals(phone.screen(), shop.get("levelName").getAsString(), text("tv_level"));
        assertEquals(phone.screen(), quota.get("posTotalQuota").getAsString() + "罐", text("tv_outTotalQuota"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws IOException {
        String message = post("wyethwin-user/account/loginShop", "{\"userName\":\"13800000001\",\"password\":\"abc000000\"}", null).get("message").getAsString();
        logIn("13800000001", "abc000000");
        assertTrue(phone.screen(), phone.activity() instanceof LoginActivity);
        assertEquals(phone.screen(), message, text("tv_hint"));
    }
}
