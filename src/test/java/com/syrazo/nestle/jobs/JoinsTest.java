package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrazo.nestle.run.Phone;
import com.syrazo.nestle.ui.common.WebSignActivity;
import com.syrazo.nestle.ui.integral.IntegralExchangeInfoActivity;
import com.syrazo.nestle.ui.integral.IntegralExchangeSuccessActivity;
import com.syrazo.nestle.ui.integral.IntegralLogisticsActivity;
import com.syrazo.nestle.ui.order.AddressActivity;
import com.syrazo.nestle.ui.order.AppOrderDetailActivity;
import com.syrazo.nestle.ui.order.AppOrderListActivity;
import com.syrazo.nestle.ui.order.OrderConfirmActivity;
import com.syrazo.nestle.ui.order.OrderPayActivity;
import com.syrazo.nestle.ui.store.ScanOutboundActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.time.Duration;

/**
 * The jobs issue 10 joins (the store tools tab, the points exchange, order cancel, address default, the contract
 * sign, the points logistics), played as the user from the start against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public class JoinsTest {
    private final Phone phone = new Phone(System.out);

    @BeforeClass
    public static void backend() throws IOException {
        Phone.backend();
    }

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void storeTabShowsTheToolsAndHomeReachesScanOutbound() {
        logIn();
        phone.step("click tab_store");
        phone.step("wait");
        phone.step("row recyclerView " + row(list(), "tv_name", "扫码出库"));
        assertTrue(phone.screen(), phone.activity() instanceof ScanOutboundActivity);
        phone.step("back");
        home();
        phone.step("click tv_more");
        assertTrue(phone.screen(), row(list(), "tv_name", "积分商城") >= 0);
        home();
        phone.step("click tv_qrcode");
        assertTrue(phone.screen(), phone.activity() instanceof ScanOutboundActivity);
    }

    @Test
    public void pointsExchangeForAMemberReachesTheSuccessScreen() {
        logIn();
        phone.step("click tab_store");
        phone.step("wait");
        phone.step("row recyclerView " + row(list(), "tv_name", "积分商城"));
        phone.step("wait");
        phone.step("row recyclerView 0");
        phone.step("wait");
        phone.step("click tv_confirm");
        phone.step("wait");
        // a phone of no member: the store's code to register comes up, no address
        phone.step("type edit_query 13912349999");
        phone.step("click tv_search");
        phone.step("wait");
        assertNotNull(phone.screen(), phone.dialog());
        assertEquals(phone.screen(), "海岸城爱婴坊(ID:1001)", text("tv_name"));
        phone.step("click iv_close");
        assertEquals(phone.screen(), View.VISIBLE, phone.find("tv_empty").getVisibility());
        // a member: the address shows and the exchange goes through
        phone.step("type edit_query 13912340001");
        phone.step("click tv_search");
        phone.step("wait");
        assertTrue(phone.screen(), text("tv_name").endsWith("13912340001"));
        phone.step("click tv_confirm");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof IntegralExchangeSuccessActivity);
        // the exchange records: the new one waits for shipping, a shipped one shows its parcel
        phone.step("click tv_history");
        phone.step("wait");
        assertEquals(phone.screen(), "待发货", text(rowView(list(), 0), "tv_status"));
        phone.step("row recyclerView " + row(list(), "tv_status", "已发货"));
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof IntegralExchangeInfoActivity);
        phone.step("click tv_logistics");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof IntegralLogisticsActivity);
        assertEquals(phone.screen(), "快递单号：SF1300112233", text("tv_code"));
    }

    @Test
    public void cancellingFromTheDetailClosesTheOrderAndOpenListsRefresh() {
        logIn();
        phone.step("click tab_mine");
        phone.step("wait");
        phone.step("click tv_unPay");
        phone.step("wait");
        int n = row(list(), "tv_orderStatus", "待支付");
        String code = text(rowView(list(), n), "tv_orderCode");
        phone.step("row recyclerView " + n);
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderDetailActivity);
        phone.step("click tv_cancel");
        ((RadioButton) ((RadioGroup) phone.find("radio")).getChildAt(0)).performClick();
        phone.step("click tv_submit");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderListActivity);
        // the "全部" page was loaded beside the open one and only the order-change event refreshes it (the runner
        // cannot scroll a pager, so its list is read where it lies)
        RecyclerView all = null;
        for (Fragment f : ((AppOrderListActivity) phone.activity()).getSupportFragmentManager().getFragments())
            if (f instanceof AppOrderListActivity.OrderFragment && "0".equals(((AppOrderListActivity.OrderFragment) f).getStatus()))
                all = f.requireView().findViewById(id("recyclerView"));
        assertEquals(phone.screen(), "已关闭", text(rowView(all, row(all, "tv_orderCode", code)), "tv_orderStatus"));
    }

    @Test
    public void anAddressBecomesTheDefault() {
        logIn();
        phone.step("click tab_mine");
        phone.step("wait");
        phone.step("row recyclerView2 " + row((RecyclerView) phone.find("recyclerView2"), "tv_name", "收货地址"));
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AddressActivity);
        int other = rowView(list(), 0).findViewById(id("tv_select")).isSelected() ? 1 : 0;
        rowView(list(), other).findViewById(id("tv_select")).performClick();
        phone.step("wait");
        assertTrue(phone.screen(), rowView(list(), other).findViewById(id("tv_select")).isSelected());
        assertFalse(phone.screen(), rowView(list(), 1 - other).findViewById(id("tv_select")).isSelected());
    }

    @Test
    public void theSalesContractIsSignedAtSubmitAndTheOrderGoesToPay() {
        logIn();
        phone.step("click tab_goods");
        phone.step("wait");
        phone.step("row recyclerView 0");
        phone.step("wait");
        phone.step("click tv_right");
        phone.step("click tv_confirm");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof OrderConfirmActivity);
        phone.step("click tv_cancel");   // the prompt of the first preview: later
        phone.step("click tv_submit");
        phone.step("row recyclerView 0");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof WebSignActivity);
        // the page finishes loading in the phone's browser, and the user reads for the agreement's time
        WebView web = (WebView) phone.find("webView");
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        phone.step("click tv_confirm");
        phone.step("wait");
        phone.step("click tv_confirm");
        phone.step("click tv_submit");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof OrderPayActivity);
    }

    /** Logs the main account in and closes what the home tab opens at first (agreements to sign, notices). */
    private void logIn() {
        phone.start();
        if (phone.dialog() != null) {
            phone.step("click iv_select");
            phone.step("click tv_confirm");
        }
        phone.step("type edit_account 13800000001");
        phone.step("type edit_pwd abc123456");
        phone.step("click iv_check");
        phone.step("click tv_login");
        phone.step("wait");
        closeDialogs();
    }

    /** The home tab, which asks again for the agreements not signed yet. */
    private void home() {
        phone.step("click tab_home");
        phone.step("wait");
        closeDialogs();
    }

    /** Closes the open dialogs the way each offers: later (agreements), close (adverts), got it (notices). */
    private void closeDialogs() {
        for (int i = 0; i < 5 && phone.dialog() != null; i++)
            for (String close : new String[]{"tv_cancel", "iv_close", "tv_confirm"})
                try {
                    phone.step("click " + close);
                    break;
                } catch (RuntimeException notThere) {
                    // the next way
                }
        assertNull(phone.screen(), phone.dialog());
    }

    private int id(String name) {
        return phone.activity().getResources().getIdentifier(name, "id", "com.syrazo.nestle");
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private String text(View row, String id) {
        return ((TextView) row.findViewById(id(id))).getText().toString();
    }

    private RecyclerView list() {
        return (RecyclerView) phone.find("recyclerView");
    }

    /** The row n of a list, scrolled into view. */
    private View rowView(RecyclerView rv, int n) {
        rv.scrollToPosition(n);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
        assertNotNull("the list does not show row " + n + "\n" + phone.screen(), h);
        return h.itemView;
    }

    /** The first row of a list whose view `id` shows `text`. */
    private int row(RecyclerView list, String id, String text) {
        int count = list.getAdapter().getItemCount();
        for (int n = 0; n < count; n++) {
            View v = rowView(list, n).findViewById(id(id));
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return n;
        }
        throw new AssertionError("no row shows " + text + "\n" + phone.screen());
    }
}
