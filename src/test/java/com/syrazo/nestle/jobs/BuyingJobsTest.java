package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.syrazo.nestle.manager.UserInfoManager;
import com.syrazo.nestle.run.Phone;
import com.syrazo.nestle.ui.goods.GoodsDetailActivity;
import com.syrazo.nestle.ui.goods.GoodsGroupActivity;
import com.syrazo.nestle.ui.goods.GoodsSearchActivity;
import com.syrazo.nestle.ui.order.OrderConfirmActivity;
import com.syrazo.nestle.ui.order.OrderOfflineUploadActivity;
import com.syrazo.nestle.ui.order.OrderPayActivity;
import com.syrazo.nestle.ui.order.OrderPaySuccessActivity;
import com.syrazo.nestle.ui.order.QuickPaymentAccountActivity;
import com.syrazo.nestle.ui.order.ShopCarActivity;
import com.syrazo.nestle.widget.dialog.GoodsAttrDialog;
import com.syrazo.nestle.widget.dialog.QuickPaymentDialog;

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
 * Jobs B11-B16 (buying stock from the platform) played by the main account 13800000001 through the app's
 * screens against the backend stand-in. The backend is shared by the JVM: each test places its own order
 * and asserts changes relative to what it found.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public class BuyingJobsTest {
    private static String baseUrl;
    private static JsonObject seed;
    private final Phone phone = new Phone(System.out);

    @BeforeClass
    public static void backend() throws IOException {
        baseUrl = Phone.backend();
        seed = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("data", "stubs/server/seed.json")))).getAsJsonObject();
    }

    @After
    public void close() {
        phone.close();
    }

    // ---- B11 browse goods, search, goods detail with the spec dialog

    @Test
    public void goodsTabAndSearchListTheServersGoodsAndTheSpecPickedInTheDetailGoesToTheCart() throws IOException {
        logIn();
        step("click tab_goods");
        step("wait");
        int onSale = 0, found = 0;
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (!g.get("status").getAsString().equals("1")) continue;
            onSale++;
            if (g.get("goodsName").getAsString().contains("铂臻")) found++;
        }
        assertEquals(phone.screen(), onSale, rows("recyclerView"));
        step("click layout_search");
        assertTrue(phone.activity() instanceof GoodsSearchActivity);
        step("type edit_query 铂臻");
        step("click tv_search");
        step("wait");
        assertEquals(phone.screen(), found, rows("recyclerView"));
        assertTrue(phone.screen(), inRow("recyclerView", 0, "tv_name").contains("铂臻"));
        step("back");
        step("wait");
        step("row recyclerView 0");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof GoodsDetailActivity);
        assertEquals("启赋蕴淳婴儿配方奶粉 1段", text("tv_name"));
        int before = cartCount("20003");
        step("click tv_left");
        assertTrue(phone.screen(), phone.dialog() instanceof GoodsAttrDialog);
        clickInRow("recyclerView", 2, "layout_name");   // 3段
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), text("tv_date").startsWith("3段"));
        assertEquals(before + 1, cartCount("20003"));
    }

    // ---- B12 shopping cart

    @Test
    public void theCartChangesCountsOnTheServerRemovesInvalidGoodsAndSettlesTheCheckedOnes() throws IOException {
        logIn();
        step("click tab_goods");
        step("wait");
        step("row recyclerView 4");   // 启赋儿童成长配方奶粉 4段: no stock, so its cart line is invalid
        step("wait");
        String invalid = text("tv_name");
        assertEquals("缺货", text("tv_right"));
        step("click tv_left");
        step("click tv_confirm");
        step("wait");
        step("click layout_car");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof ShopCarActivity);
        String name = inRow("recyclerView", 0, "tv_name");
        int count = Integer.parseInt(inRow("recyclerView", 0, "edit_count"));
        clickInRow("recyclerView", 0, "tv_add");
        step("wait");
        int now = Integer.parseInt(inRow("recyclerView", 0, "edit_count"));
        assertTrue(now > count);
        assertEquals(now, cartLine(name).get("buyCount").getAsInt());
        int n = 0;
        while (!inRow("recyclerView2", n, "tv_name").equals(invalid)) n++;
        row("recyclerView2", n).performLongClick();
        step("click tv_remove");
        step("wait");
        assertEquals(null, cartLine(invalid));
        clickInRow("recyclerView", 0, "iv_check");
        assertEquals("结算(" + now + ")", text("tv_submit"));
        step("click tv_submit");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof OrderConfirmActivity);
        signContractIfAsked();
        assertEquals(phone.screen(), name, inRow("recyclerView", 0, "tv_name"));
        assertEquals("x" + now, inRow("recyclerView", 0, "tv_count"));
    }

    // ---- B13 package goods

    @Test
    public void aPackageFromTheMineTabIsOrderedAtItsPackagePriceAfterSigningItsProtocol() throws IOException {
        logIn();
        step("click tab_mine");
        step("wait");
        step("row recyclerView1 2");   // 套餐专区
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof GoodsGroupActivity);
        JsonObject pkg = seed.getAsJsonArray("packages").get(0).getAsJsonObject();
        assertEquals(pkg.get("packageName").getAsString(), inRow("recyclerView", 0, "tv_name"));
        step("row recyclerView 0");
        step("wait");
        assertEquals(pkg.get("packageName").getAsString(), text("tv_name"));
        step("click tv_buy");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof OrderConfirmActivity);
        signContractIfAsked();
        if (phone.dialog() != null) {   // the package's own protocol, first time only
            step("click iv_select");
            step("click tv_confirm");
            step("wait");
        }
        assertEquals(phone.screen(), pkg.get("packageName").getAsString(), inRow("recyclerView", 0, "tv_name"));
        assertEquals("-¥" + pkg.get("packageDiscount").getAsString(), text("tv_groupGoods"));
        step("click tv_submit");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof OrderPayActivity);
        assertEquals("1", order(orderCode()).get("isPackage").getAsString());
    }

    // ---- B14 place an order and pay (issue 8: an offline order reaches the success screen)

    @Test
    public void anOrderPaidByOfflineTransferReachesTheSuccessScreenAndWaitsForItsVoucher() throws IOException {
        String code = placeOrder();
        pay("线下转账");
        assertTrue(phone.screen(), phone.activity() instanceof OrderPaySuccessActivity);
        assertEquals("订单提交完成", text("tv_title"));
        assertEquals("上传凭证", text("tv_upload"));
        assertEquals("21", order(code).get("status").getAsString());
    }

    // ---- B15 quick pay: the card manager, then paying with the bound card's SMS code

    @Test
    public void aQuickPayCardIsAddedAndUnboundAndTheBoundCardPaysTheOrderWithItsSmsCode() throws IOException {
        String code = placeOrder();
        pay("快捷支付");
        assertTrue(phone.screen(), phone.dialog() instanceof QuickPaymentDialog);
        int cards = rows("recyclerView");
        step("click tv_manage");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof QuickPaymentAccountActivity);
        assertEquals(cards, rows("recyclerView"));
        step("click layout_submit");
        step("type edit_name 林晓梅");
        step("type edit_idCard 440301198801011234");
        step("click tv_bankName");
        step("wait");
        step("row recyclerView 0");
        step("click tv_submit");
        step("type edit_bankNo 6222020000123456");
        step("type edit_phone 13800000001");
        step("click tv_default");
        step("click tv_check");
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof QuickPaymentAccountActivity);
        assertEquals(cards + 1, rows("recyclerView"));
        assertTrue(phone.screen(), inRow("recyclerView", cards, "tv_name").endsWith("3456"));
        int defaults = 0;   // the saved card is bound and the only default
        for (JsonElement e : post("wyethwin-user/fore/shop/pay/bank/card/list", "{}").getAsJsonArray("data")) {
            JsonObject card = e.getAsJsonObject();
            if (card.get("bankAccountCode").getAsString().endsWith("3456")) assertEquals("1", card.get("isBind").getAsString());
            defaults += card.get("isDefault").getAsInt();
        }
        assertEquals(1, defaults);
        clickInRow("recyclerView", cards, "tv_del");
        step("click tv_confirm");
        step("wait");
        assertEquals(cards, rows("recyclerView"));
        assertEquals(cards, post("wyethwin-user/fore/shop/pay/bank/card/list", "{}").getAsJsonArray("data").size());
        step("back");
        step("click tv_pay");
        step("wait");
        String sms = sms("13800000001", "click tv_getCode");
        step("type edit_code " + sms);
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof OrderPaySuccessActivity);
        assertEquals("30", order(code).get("status").getAsString());

        step("click tv_goShop");   // another order, and its only bound card is unbound before 确认支付
        closeDialogs();
        buy();
        pay("快捷支付");
        step("click tv_manage");
        step("wait");
        clickInRow("recyclerView", 0, "tv_del");
        step("click tv_confirm");
        step("wait");
        step("back");
        step("click tv_pay");
        step("wait");
        assertEquals(phone.screen(), "请先绑定快捷支付银行卡", ShadowToast.getTextOfLatestToast());
        assertNull(phone.screen(), phone.dialog());
    }

    // ---- B16 upload the offline-payment voucher

    @Test
    public void theVoucherPhotoOfAnOfflineOrderIsUploadedAndTheOrderWaitsForReview() throws IOException {
        String code = placeOrder();
        pay("线下转账");
        step("click tv_upload");
        assertTrue(phone.screen(), phone.activity() instanceof OrderOfflineUploadActivity);
        step("row recyclerView 0");
        pick();
        assertEquals(phone.screen(), 2, rows("recyclerView"));
        step("type edit_name 林晓梅");
        step("click tv_submit");
        step("wait");
        assertFalse(phone.screen(), phone.activity() instanceof OrderOfflineUploadActivity);
        JsonObject o = order(code);
        assertEquals("22", o.get("status").getAsString());
        assertEquals("林晓梅", o.get("payer").getAsString());
        assertEquals(1, o.getAsJsonArray("proof").size());
    }



    // ---- the user's part

    private void step(String line) {
        phone.step(line);
    }

    /** Logs in the main account; puts off the home tab's dialogs. */
    private void logIn() {
        phone.start();
        if (phone.dialog() != null) {
            step("click iv_select");
            step("click tv_confirm");
        }
        step("type edit_account 13800000001");
        step("type edit_pwd abc123456");
        step("click iv_check");
        step("click tv_login");
        step("wait");
        closeDialogs();
    }

    private void closeDialogs() {
        for (int i = 0; i < 3 && phone.dialog() != null; i++) {
            step(phone.dialog().findViewById(id("tv_cancel")) != null ? "click tv_cancel" : "click tv_confirm");
            step("wait");
        }
    }

    /** Goods tab → the first goods → 立即购买 → 提交订单: answers the new order's code, on the pay screen. */
    private String placeOrder() {
        logIn();
        return buy();
    }

    private String buy() {
        step("click tab_goods");
        step("wait");
        step("row recyclerView 0");
        step("wait");
        step("click tv_right");
        step("click tv_confirm");
        step("wait");
        signContractIfAsked();
        step("click tv_submit");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof OrderPayActivity);
        return orderCode();
    }

    /** Picks the pay type with this name and pays. */
    private void pay(String name) {
        RecyclerView list = (RecyclerView) phone.find("recyclerView");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (inRow("recyclerView", i, "tv_name").equals(name)) clickInRow("recyclerView", i, "tv_name");
        step("click tv_pay");
        step("wait");
    }

    private String orderCode() {
        return text("tv_orderCode").replace("订单编号：", "");
    }

    /** The sales contract the first order asks for: read it (the page loads, the reading time passes), sign, confirm. */
    private void signContractIfAsked() {
        Dialog d = phone.dialog();
        if (d == null || d.findViewById(id("tv_cancel")) == null || d.findViewById(id("iv_select")) != null) return;
        step("row recyclerView 0");
        step("wait");
        WebView web = (WebView) phone.find("webView");
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // the reading time passes
        step("wait");
        step("click tv_confirm");
        step("wait");
        step("click tv_confirm");
        step("wait");
    }

    /** The user picks a photo in PictureSelector's gallery: it hands it to the app's result listener and closes. */
    private void pick() {
        try {
            File f = new File(Files.createTempDirectory("picked").toFile(), "voucher.jpg");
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

    /** Does the step and answers the SMS code the stand-in sent to the phone (it prints each one). */
    private String sms(String to, String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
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

    private View row(String list, int n) {
        RecyclerView rv = (RecyclerView) phone.find(list);
        rv.scrollToPosition(n);
        step("print");
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
        assertNotNull(list + " shows no row " + n + "\n" + phone.screen(), h);
        return h.itemView;
    }

    private void clickInRow(String list, int n, String name) {
        row(list, n).findViewById(id(name)).performClick();
        step("print");
    }

    private String inRow(String list, int n, String name) {
        return ((TextView) row(list, n).findViewById(id(name))).getText().toString();
    }

    private int rows(String list) {
        return ((RecyclerView) phone.find(list)).getAdapter().getItemCount();
    }

    private String text(String name) {
        return ((TextView) phone.find(name)).getText().toString();
    }

    private int id(String name) {
        return phone.activity().getResources().getIdentifier(name, "id", "com.syrazo.nestle");
    }

    // ---- the server's side

    private static int cartCount(String goodsId) throws IOException {
        for (JsonElement e : post("wyethwin-goods/d2b/mall/d2bShoppingCart/cartList", "{}").getAsJsonObject("data").getAsJsonArray("usableList"))
            if (e.getAsJsonObject().get("d2bGoodsId").getAsString().equals(goodsId)) return e.getAsJsonObject().get("buyCount").getAsInt();
        return 0;
    }

    private static JsonObject cartLine(String name) throws IOException {
        JsonObject cart = post("wyethwin-goods/d2b/mall/d2bShoppingCart/cartList", "{}").getAsJsonObject("data");
        for (String list : new String[]{"usableList", "invalidList"})
            for (JsonElement e : cart.getAsJsonArray(list))
                if (e.getAsJsonObject().get("goodsName").getAsString().equals(name)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject order(String code) throws IOException {
        return post("wyethwin-order/d2b/order/d2bOrder/getAppOrderInfo", "{\"code\":\"" + code + "\"}").getAsJsonObject("data");
    }

    /** Asks the stand-in directly, as the app would, with the session's token. */
    private static JsonObject post(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        c.setRequestProperty("token", UserInfoManager.INSTANCE.getUser().getToken());
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
