package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrazo.nestle.manager.UserInfoManager;
import com.syrazo.nestle.run.Phone;
import com.syrazo.nestle.ui.order.AddressActivity;
import com.syrazo.nestle.ui.order.AddressAppendActivity;
import com.syrazo.nestle.ui.order.AppAfterOrderDetailActivity;
import com.syrazo.nestle.ui.order.AppAfterOrderListActivity;
import com.syrazo.nestle.ui.order.AppAfterRequestActivity;
import com.syrazo.nestle.ui.order.AppOrderDetailActivity;
import com.syrazo.nestle.ui.order.AppOrderListActivity;
import com.syrazo.nestle.ui.order.AppOrderLogisticsActivity;
import com.syrazo.nestle.ui.order.CouponActivity;
import com.syrazo.nestle.ui.store.InvoiceAddActivity;
import com.syrazo.nestle.ui.store.InvoiceInfoActivity;
import com.syrazo.nestle.ui.store.InvoiceSuccessActivity;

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
import java.time.Duration;

/**
 * Jobs B17-B22 (orders, after-sales, addresses, invoice data, coupons) played from the mine tab against the
 * backend stand-in. The backend is shared by the JVM: each test works on records no other test changes (the
 * addresses on a store of its own) and asserts what the server holds afterwards. B23 (member coupons) is not
 * tested: no screen hosts CouponClientFragment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public class OrdersJobsTest {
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

    // ---- B17 an order shipped: its logistics, then taking delivery

    @Test
    public void aShippedOrderShowsItsParcelTraceAndTakingDeliveryCompletesIt() throws IOException {
        mine("13800000001");
        step("click tv_unGet");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderListActivity);
        String code = inRow("recyclerView", 0, "tv_orderCode").replace("订单编号：", "");
        step("row recyclerView 0");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderDetailActivity);
        step("click tv_logistics2");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderLogisticsActivity);
        JsonObject parcel = find("logistics", "orderCode", code);
        assertEquals(phone.screen(), "快递单号：" + parcel.get("trackingSn").getAsString(), text("tv_code"));
        assertEquals(parcel.getAsJsonArray("traceList").size(), rows("recyclerView"));
        step("back");
        step("click tv_take");
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderListActivity);
        assertEquals("100", post("wyethwin-order/d2b/order/d2bOrder/getAppOrderInfo", "{\"code\":\"" + code + "\"}")
                .getAsJsonObject("data").get("status").getAsString());
    }

    // ---- B18 after-sales request on a paid order

    @Test
    public void anAfterSalesRequestOnAPaidOrderReachesTheServerForTheOrdersCans() throws IOException {
        mine("13800000001");
        step("click tv_unSend");
        step("wait");
        String code = inRow("recyclerView", 0, "tv_orderCode").replace("订单编号：", "");
        clickInRow("recyclerView", 0, "tv_after");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppAfterRequestActivity);
        String cans = text("tv_refundNum");
        step("type edit_note 客人退订");
        step("click tv_submit");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderListActivity);
        JsonObject after = null;   // the newest request of the order
        for (JsonElement e : afterSales())
            if (after == null && e.getAsJsonObject().get("orderSn").getAsString().equals(code)) after = e.getAsJsonObject();
        assertNotNull("no after-sales request for " + code, after);
        assertEquals("WAIT_AUDIT", after.get("reStatu").getAsString());
        assertEquals("客人退订", after.get("applicantRemarks").getAsString());
        assertEquals(cans, after.get("refundNum").getAsString());
    }

    // ---- B19 after-sales list, detail, cancel, return shipping

    @Test
    public void anAfterSalesRequestIsCancelledFromItsDetailAndAReturnGetsItsShipping() throws IOException {
        mine("13800000001");
        step("click tv_after");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppAfterOrderListActivity);
        int n = rowWith("recyclerView", "tv_status", "待审核");
        String sn = inRow("recyclerView", n, "tv_afterCode").replace("退单编号：", "");
        step("row recyclerView " + n);
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppAfterOrderDetailActivity);
        assertEquals(sn, text("tv_code"));
        step("click tv_cancel");
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppAfterOrderListActivity);
        assertEquals("CLOSE", afterSale(sn).get("reStatu").getAsString());

        n = rowWith("recyclerView", "tv_status", "待退货");
        sn = inRow("recyclerView", n, "tv_afterCode").replace("退单编号：", "");
        clickInRow("recyclerView", n, "tv_return");
        step("click tv_name");
        step("wait");
        step("row recyclerView 0");
        step("click tv_submit");
        step("type edit_code SF9990001");
        step("click tv_confirm");
        step("wait");
        assertEquals(phone.screen(), "待退款", inRow("recyclerView", n, "tv_status"));
        JsonObject shipped = afterSale(sn).getAsJsonArray("logisticsList").get(0).getAsJsonObject();
        assertEquals("SF9990001", shipped.get("trackingCode").getAsString());
        assertEquals(seed.getAsJsonArray("logisticsCompanies").get(0).getAsJsonObject().get("name").getAsString(),
                shipped.get("logisticsCompanyName").getAsString());
        step("row recyclerView " + n);   // 退货物流 shows the parcel entered
        step("wait");
        step("click tv_logistics");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderLogisticsActivity);
        assertEquals(phone.screen(), "快递单号：SF9990001", text("tv_code"));
    }

    // ---- B20 shipping addresses (a store with none of its own: 13800000007)

    @Test
    public void anAddressIsAddedEditedAndDeletedAndTheAddButtonComesBack() throws IOException {
        mine("13800000007");
        step("row recyclerView2 0");   // 收货地址
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AddressActivity);
        step("click tv_append");
        assertTrue(phone.screen(), phone.activity() instanceof AddressAppendActivity);
        assertEquals("广东省-深圳市-福田区", text("tv_area"));   // the store's own area
        step("type edit_name 周小敏");
        step("type edit_phone 13900000007");
        step("click tv_submit");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AddressActivity);
        assertEquals(phone.screen(), "周*敏  139****0007", inRow("recyclerView", 0, "tv_name"));
        assertEquals(View.GONE, phone.activity().findViewById(id("tv_append")).getVisibility());
        clickInRow("recyclerView", 0, "tv_edit");
        step("wait");
        assertEquals("周小敏", text("edit_name"));
        step("type edit_phone 13900000008");
        step("click tv_submit");
        step("wait");
        JsonElement list = addresses();
        assertEquals(1, list.getAsJsonArray().size());
        assertEquals("13900000008", list.getAsJsonArray().get(0).getAsJsonObject().get("phone").getAsString());
        clickInRow("recyclerView", 0, "tv_delete");
        step("wait");
        assertEquals(0, addresses().getAsJsonArray().size());
        assertEquals(phone.screen(), View.VISIBLE, phone.activity().findViewById(id("tv_append")).getVisibility());
    }

    // ---- B21 invoice data: edit, success screen, the data shown again

    @Test
    public void editedInvoiceDataIsSubmittedAndShownAfterTheSuccessScreen() throws IOException {
        mine("13800000001");
        step("row recyclerView2 1");   // 开票信息
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof InvoiceInfoActivity);
        step("click tv_confirm");
        assertTrue(phone.screen(), phone.activity() instanceof InvoiceAddActivity);
        String email = "bill" + System.nanoTime() % 100000 + "@aiyingfang.example";
        step("type edit_email " + email);
        step("type edit_invoiceContacts 林晓梅财务");
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof InvoiceSuccessActivity);
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof InvoiceInfoActivity);
        assertEquals(email, text("tv_email"));
        assertEquals("林晓梅财务", text("tv_invoiceContacts"));
        assertEquals(email, post("wyethwin-user/shop/invoice/getShopInvoice", "{}").getAsJsonObject("data").get("email").getAsString());
    }

    // ---- B22 store coupons: claim, usable, used

    @Test
    public void aClaimedCouponMovesToTheUsableTabAndTheUsedTabListsTheServersUsedOnes() throws IOException {
        mine("13800000001");
        step("row recyclerView1 3");   // 优惠券
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof CouponActivity);
        String name = inRow("recyclerView", 0, "tv_name");
        int usable = coupons("appShopOwnCanUseCouponPage");
        clickInRow("recyclerView", 0, "tv_confirm");
        step("wait");
        assertEquals(usable + 1, coupons("appShopOwnCanUseCouponPage"));
        tab(1);
        assertEquals(phone.screen(), usable + 1, rows("recyclerView"));
        assertEquals(name, inRow("recyclerView", rowWith("recyclerView", "tv_name", name), "tv_name"));
        assertEquals("去使用", inRow("recyclerView", 0, "tv_confirm"));
        tab(2);
        assertEquals(phone.screen(), coupons("appShopOwnUsedCouponPage"), rows("recyclerView"));
        assertFalse(phone.screen(), row("recyclerView", 0).findViewById(id("tv_confirm")).isShown());
    }

    // ---- the user's side

    /** Logs in (agreeing to the privacy policy if asked), closes what the home tab opens and goes to the mine tab. */
    private void mine(String account) {
        phone.start();
        if (phone.dialog() != null) {
            step("click iv_select");
            step("click tv_confirm");
        }
        step("type edit_account " + account);
        step("type edit_pwd abc123456");
        step("click iv_check");
        step("click tv_login");
        step("wait");
        for (int i = 0; i < 5 && phone.dialog() != null; i++) {
            try {
                step("click tv_cancel");
            } catch (RuntimeException e) {
                step("click tv_confirm");
            }
        }
        step("click tab_mine");
        step("wait");
    }

    private void step(String line) {
        phone.step(line);
    }

    /** Taps a tab of the pager and lets its page scroll in (the pager scrolls as it is drawn). */
    private void tab(int n) {
        step("row tabLayout " + n);
        ViewPager pager = (ViewPager) phone.find("viewPager");
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
        step("wait");
    }

    private View row(String list, int n) {
        RecyclerView rv = (RecyclerView) phone.find(list);
        rv.scrollToPosition(n);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

    /** The first row of a list whose view `name` shows `text`. */
    private int rowWith(String list, String name, String text) {
        for (int n = 0; n < rows(list); n++) if (inRow(list, n, name).equals(text)) return n;
        throw new AssertionError("no row of " + list + " shows " + text + "\n" + phone.screen());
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

    private static JsonObject find(String list, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(list))
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        throw new AssertionError("no " + list + " with " + key + " " + value + " in the seed");
    }

    private static Iterable<JsonElement> afterSales() throws IOException {
        return post("wyethwin-order/order/d2bOrderRefund/appPageList", "{\"pageSize\":100}").getAsJsonObject("data").getAsJsonArray("pageList");
    }

    private static JsonObject afterSale(String sn) throws IOException {
        return post("wyethwin-order/order/d2bOrderRefund/info", "{\"refundOrderSn\":\"" + sn + "\"}").getAsJsonObject("data");
    }

    private static JsonElement addresses() throws IOException {
        return post("wyethwin-user/shopAddress/page", "{\"pageSize\":100}").getAsJsonObject("data").get("pageList");
    }

    private static int coupons(String page) throws IOException {
        return post("wyethwin-activity/act/mall/" + page, "{\"pageSize\":100}").getAsJsonObject("data").get("total").getAsInt();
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
