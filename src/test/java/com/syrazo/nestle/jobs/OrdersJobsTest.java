/*
 * Plays order and after-sales flows through the app's screens, then checks the outcome on the
 * backend by posting to its endpoints. After each tap that loads data, the tests issue a "wait"
 * step before they read the screen. mine logs in and opens the mine tab; the member-order test
 * instead enters from the 管家 tab. Helpers at the end wrap each backend query, each with a pageSize
 * of 100 where a list is read. newestFirst orders seed records by their relative times, so the
 * screen's ordering can be checked independently.
 */
package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syrazo.nestle.R;
import com.syrazo.nestle.run.Jobs;
import com.syrazo.nestle.ui.order.AddressActivity;
import com.syrazo.nestle.ui.order.AddressAppendActivity;
import com.syrazo.nestle.ui.order.AfterOrderDetailActivity;
import com.syrazo.nestle.ui.order.AfterOrderListActivity;
import com.syrazo.nestle.ui.order.AppAfterOrderDetailActivity;
import com.syrazo.nestle.ui.order.AppAfterOrderListActivity;
import com.syrazo.nestle.ui.order.AppAfterRequestActivity;
import com.syrazo.nestle.ui.order.AppOrderDetailActivity;
import com.syrazo.nestle.ui.order.AppOrderListActivity;
import com.syrazo.nestle.ui.order.AppOrderLogisticsActivity;
import com.syrazo.nestle.ui.order.CouponActivity;
import com.syrazo.nestle.ui.order.OrderDetailActivity;
import com.syrazo.nestle.ui.order.OrderListActivity;
import com.syrazo.nestle.ui.store.InvoiceAddActivity;
import com.syrazo.nestle.ui.store.InvoiceInfoActivity;
import com.syrazo.nestle.ui.store.InvoiceSuccessActivity;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Orders, after-sales, addresses, invoice data and coupons played from the mine tab, and the member orders (the
 * orders members placed with store 1001 and their refunds, from the 管家 tab), against the backend stand-in. The
 * backend is shared by the JVM: each test works on records no other test changes (the addresses on a store of its
 * own; the member orders and refunds are only read) and asserts what the server holds afterwards. Member coupons
 * are not here.
 */
public class OrdersJobsTest extends Jobs {

    // ---- an order shipped: its logistics, then taking delivery

    @Test
    public void aShippedOrderShowsItsParcelTraceAndTakingDeliveryCompletesIt() throws IOException {
        mine("13800000001");
        step("click tv_unGet");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderListActivity);
        // The row shows the code after a label, which is stripped so the code can be used to look
        // up seed and server data.
        String code = text("tv_orderCode recyclerView 0").replace("订单编号：", "");
        step("row recyclerView 0");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderDetailActivity);
        step("click tv_logistics2");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderLogisticsActivity);
        // The parcel is found in the seed by the order's code. Its tracking number and trace
        // length are what the logistics screen must show.
        JsonObject parcel = find("logistics", "orderCode", code);
        assertEquals(phone.screen(), "快递单号：" + parcel.get("trackingSn").getAsString(), text("tv_code"));
        // One list row is expected for each trace entry.
        assertEquals(parcel.getAsJsonArray("traceList").size(), rows("recyclerView"));
        step("back");
        step("click tv_take");
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderListActivity);
        // After delivery is taken, the server's record of this order must report status "100".
        assertEquals("100", post("wyethwin-order/d2b/order/d2bOrder/getAppOrderInfo", "{\"code\":\"" + code + "\"}")
                .getAsJsonObject("data").get("status").getAsString());
    }

    // ---- after-sales request on a paid order

    @Test
    public void anAfterSalesRequestOnAPaidOrderReachesTheServerForTheOrdersCans() throws IOException {
        mine("13800000001");
        step("click tv_unSend");
        step("wait");
        String code = text("tv_orderCode recyclerView 0").replace("订单编号：", "");
        step("click tv_after recyclerView 0");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppAfterRequestActivity);
        // The can count offered on the request screen is kept, so it can be compared with the
        // refundNum the server stored.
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

    // ---- after-sales list, detail, cancel, return shipping

    @Test
    public void anAfterSalesRequestIsCancelledFromItsDetailAndAReturnGetsItsShipping() throws IOException {
        mine("13800000001");
        step("click tv_after");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppAfterOrderListActivity);
        // Picks the first row still awaiting audit, so only a request that can still be cancelled
        // is used.
        int n = rowWith("recyclerView", "tv_status", "待审核");
        String sn = text("tv_afterCode recyclerView " + n).replace("退单编号：", "");
        step("row recyclerView " + n);
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppAfterOrderDetailActivity);
        assertEquals(sn, text("tv_code"));
        step("click tv_cancel");
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppAfterOrderListActivity);
        // The cancellation is checked on the server by refund number: its reStatu must be CLOSE.
        assertEquals("CLOSE", afterSale(sn).get("reStatu").getAsString());

        // n is reused for a row awaiting return, found in the list that reloaded after the cancel.
        n = rowWith("recyclerView", "tv_status", "待退货");
        sn = text("tv_afterCode recyclerView " + n).replace("退单编号：", "");
        step("click tv_return recyclerView " + n);
        step("click tv_name");
        step("wait");
        step("row recyclerView 0");
        step("click tv_submit");
        step("type edit_code SF9990001");
        // Places a photo on the phone, which the gallery opened by iv_upload then offers for
        // selection.
        step("photo stubs/server/files/licence.jpg slip.jpg");   // the phone holds a photo of the parcel's slip
        step("click iv_upload");
        step("wait");
        step("click btnCheck");
        step("click ps_complete_select");
        step("wait");
        step("click tv_confirm");
        step("wait");
        // Once the shipping is sent, the same row position must show the awaiting-refund status.
        assertEquals(phone.screen(), "待退款", text("tv_status recyclerView " + n));
        // Only the first logistics entry is checked. It must carry the typed tracking code, a slip
        // photo field and the chosen company.
        JsonObject shipped = afterSale(sn).getAsJsonArray("logisticsList").get(0).getAsJsonObject();
        assertEquals("SF9990001", shipped.get("trackingCode").getAsString());
        assertTrue(shipped.toString(), shipped.has("returnLogisticsSnPhoto"));
        assertEquals(seed.getAsJsonArray("logisticsCompanies").get(0).getAsJsonObject().get("name").getAsString(),
                shipped.get("logisticsCompanyName").getAsString());
        step("row recyclerView " + n);   // 退货物流 shows the parcel entered
        step("wait");
        step("click tv_logistics");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderLogisticsActivity);
        assertEquals(phone.screen(), "快递单号：SF9990001", text("tv_code"));
    }

    // ---- shipping addresses (a store with none of its own: 13800000007)

    @Test
    public void anAddressIsAddedEditedAndDeletedAndTheAddButtonComesBack() throws IOException {
        // This account's store starts without addresses, so the list holds only what this test
        // adds and the counts below are exact.
        mine("13800000007");
        step("row recyclerView2 0");   // 收货地址
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AddressActivity);
        step("click tv_append");
        assertTrue(phone.screen(), phone.activity() instanceof AddressAppendActivity);
        // The new address form is prefilled with the store's own area.
        assertEquals("广东省-深圳市-福田区", text("tv_area"));   // the store's own area
        step("type edit_name 周小敏");
        step("type edit_phone 13900000007");
        step("click tv_submit");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AddressActivity);
        // The list masks the middle of the name and of the phone number, as this example shows.
        assertEquals(phone.screen(), "周*敏  139****0007", text("tv_name recyclerView 0"));
        // With one address present the add button is hidden. It must come back once the list is
        // empty again.
        assertEquals(View.GONE, phone.activity().findViewById(R.id.tv_append).getVisibility());
        step("click tv_edit recyclerView 0");
        step("wait");
        assertEquals("周小敏", text("edit_name"));
        step("type edit_phone 13900000008");
        step("click tv_submit");
        step("wait");
        JsonElement list = addresses();
        // The server must hold exactly one address, carrying the edited phone and not the first
        // one.
        assertEquals(1, list.getAsJsonArray().size());
        assertEquals("13900000008", list.getAsJsonArray().get(0).getAsJsonObject().get("phone").getAsString());
        step("click tv_delete recyclerView 0");
        step("wait");
        assertEquals(0, addresses().getAsJsonArray().size());
        assertEquals(phone.screen(), View.VISIBLE, phone.activity().findViewById(R.id.tv_append).getVisibility());
    }

    // ---- invoice data: edit, success screen, the data shown again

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
        // The submitted email must also be what the server returns for the store's invoice data.
        assertEquals(email, post("wyethwin-user/shop/invoice/getShopInvoice", "{}").getAsJsonObject("data").get("email").getAsString());
    }

    // ---- store coupons: claim, usable, used

    @Test
    public void aClaimedCouponMovesToTheUsableTabAndTheUsedTabListsTheServersUsedOnes() throws IOException {
        mine("13800000001");
        step("row recyclerView1 3");   // 优惠券
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof CouponActivity);
        String name = text("tv_name recyclerView 0");
        // The usable count is taken from the server before the claim, so the claim can be checked
        // as exactly one more.
        int usable = coupons("appShopOwnCanUseCouponPage");
        step("click tv_confirm recyclerView 0");
        step("wait");
        assertEquals(usable + 1, coupons("appShopOwnCanUseCouponPage"));
        step("row tabLayout 1");
        step("wait");
        // The usable tab must list as many rows as the server's total, and the claimed coupon is
        // found by name, not position.
        assertEquals(phone.screen(), usable + 1, rows("recyclerView"));
        assertEquals(name, text("tv_name recyclerView " + rowWith("recyclerView", "tv_name", name)));
        assertEquals("去使用", text("tv_confirm recyclerView 0"));
        step("row tabLayout 2");
        step("wait");
        // The used tab's row count must equal the server's used total, and the first used row
        // hides its action.
        assertEquals(phone.screen(), coupons("appShopOwnUsedCouponPage"), rows("recyclerView"));
        assertFalse(phone.screen(), phone.target("recyclerView 0").findViewById(R.id.tv_confirm).isShown());
    }

    // ---- member orders and their refunds: 会员订单 and 会员售后, tiles of the 管家 tab

    @Test
    public void theMembersOrdersAreListedNewestFirstAndAnOrderAndARefundShowTheirDetails() {
        logIn("13800000001");
        step("click tab_store");
        step("wait");
        step("click 会员订单");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof OrderListActivity);
        assertEquals("会员订单", text("tv_titleBar_title"));
        // Sorts store 1001's seed orders by createTime, newest first, and expects the list rows in
        // exactly that order under the 全部 tab.
        List<JsonObject> orders = newestFirst("memberOrders", "createTime");   // 全部
        assertEquals(phone.screen(), orders.size(), rows("recyclerView"));
        for (int n = 0; n < orders.size(); n++)
            assertEquals("订单编号：" + orders.get(n).get("orderCode").getAsString(), text("tv_orderCode recyclerView " + n));
        step("row recyclerView 0");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof OrderDetailActivity);
        assertEquals(orders.get(0).get("orderCode").getAsString(), text("tv_orderSn"));
        assertEquals("待支付", text("tv_status"));   // status 20
        assertEquals("¥" + orders.get(0).get("orderTotal").getAsString(), text("tv_orderAmount"));

        // Two backs go from the order detail to the order list and then to the 管家 tab, where the
        // 会员售后 tile is tapped.
        step("back");
        step("back");
        step("wait");
        step("click 会员售后");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AfterOrderListActivity);
        // The first list row must be the refund with the newest applyTime.
        JsonObject refund = newestFirst("memberRefunds", "applyTime").get(0);
        assertEquals(phone.screen(), "退单编号：" + refund.get("refundOrderSn").getAsString(), text("tv_afterCode recyclerView 0"));
        step("row recyclerView 0");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AfterOrderDetailActivity);
        assertEquals(refund.get("refundOrderSn").getAsString(), text("tv_code"));
        assertEquals(refund.get("orderSn").getAsString(), text("tv_orderSn"));
        assertEquals("¥" + refund.get("refundAmount").getAsString(), text("tv_price"));
        // The detail lists one row for each refunded good.
        assertEquals(refund.getAsJsonArray("refundGoodsList").size(), rows("recyclerView"));
    }

    // ---- the user's side

    /** Logs in, closes what the home tab opens and goes to the mine tab. */
    private void mine(String account) {
        // Each test passes the account it needs, so the address test can use a store that no other
        // test changes.
        logIn(account);
        step("click tab_mine");
        step("wait");
    }

    // ---- the server's side

    /** Store 1001's records of a seed list, the newest first by a seed time ({time:-N}: N days ago). */
    private static List<JsonObject> newestFirst(String list, String time) {
        List<JsonObject> records = ofStore(list);
        // Sorts by the negated day offset, so a record at {time:-1} comes before one at {time:-5}.
        records.sort(Comparator.comparingDouble(r -> -days(r.get(time).getAsString())));
        return records;
    }

    private static Iterable<JsonElement> afterSales() throws IOException {
        // Reads a single page of up to 100 after-sales requests, in the order the server returns
        // them.
        return post("wyethwin-order/order/d2bOrderRefund/appPageList", "{\"pageSize\":100}").getAsJsonObject("data").getAsJsonArray("pageList");
    }

    private static JsonObject afterSale(String sn) throws IOException {
        // Fetches one after-sales request by its refund number, and returns its data object.
        return post("wyethwin-order/order/d2bOrderRefund/info", "{\"refundOrderSn\":\"" + sn + "\"}").getAsJsonObject("data");
    }

    private static JsonElement addresses() throws IOException {
        // Returns the pageList element of the address page, which callers read as an array.
        return post("wyethwin-user/shopAddress/page", "{\"pageSize\":100}").getAsJsonObject("data").get("pageList");
    }

    private static int coupons(String page) throws IOException {
        // Returns the server's total for the named coupon page, not the number of entries on one
        // page.
        return post("wyethwin-activity/act/mall/" + page, "{\"pageSize\":100}").getAsJsonObject("data").get("total").getAsInt();
    }
}
