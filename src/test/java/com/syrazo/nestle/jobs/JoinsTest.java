package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.syrazo.nestle.run.Jobs;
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

import org.junit.Test;

/**
 * Jobs that run across screens (the store tools tab, the points exchange, order cancel, address default, the contract
 * sign, the points logistics), played as the user from the start against the backend stand-in.
 */
public class JoinsTest extends Jobs {

    @Test
    public void storeTabShowsTheToolsAndHomeReachesScanOutbound() {
        logIn("13800000001");
        step("click tab_store");
        step("wait");
        step("click 扫码出库");
        assertTrue(phone.screen(), phone.activity() instanceof ScanOutboundActivity);
        step("back");
        home();
        step("click tv_more");
        assertTrue(phone.screen(), rowWith("recyclerView", "tv_name", "积分商城") >= 0);
        home();
        step("click tv_qrcode");
        assertTrue(phone.screen(), phone.activity() instanceof ScanOutboundActivity);
    }

    @Test
    public void pointsExchangeForAMemberReachesTheSuccessScreen() {
        logIn("13800000001");
        step("click tab_store");
        step("wait");
        step("row recyclerView " + rowWith("recyclerView", "tv_name", "积分商城"));   // the tile, not the header's 积分商城
        step("wait");
        step("row recyclerView 0");
        step("wait");
        step("click tv_confirm");
        step("wait");
        // a phone of no member: the store's code to register comes up, no address
        step("type edit_query 13912349999");
        step("click tv_search");
        step("wait");
        assertNotNull(phone.screen(), phone.dialog());
        assertEquals(phone.screen(), "海岸城爱婴坊(ID:1001)", text("tv_name"));
        step("click iv_close");
        assertEquals(phone.screen(), View.VISIBLE, phone.find("tv_empty").getVisibility());
        // a member with no address after one with addresses: the exchange waits for an address of its own
        step("type edit_query 13912340001");
        step("click tv_search");
        step("wait");
        step("type edit_query 13912340002");
        step("click tv_search");
        step("wait");
        step("click tv_confirm");
        step("wait");
        assertFalse(phone.screen(), phone.activity() instanceof IntegralExchangeSuccessActivity);
        // a member: the address shows and the exchange goes through
        step("type edit_query 13912340001");
        step("click tv_search");
        step("wait");
        assertTrue(phone.screen(), text("tv_name").endsWith("13912340001"));
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof IntegralExchangeSuccessActivity);
        // the exchange records: the new one waits for shipping, a shipped one shows its parcel
        step("click tv_history");
        step("wait");
        assertEquals(phone.screen(), "待发货", text("tv_status recyclerView 0"));
        step("row recyclerView " + rowWith("recyclerView", "tv_status", "已发货"));
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof IntegralExchangeInfoActivity);
        step("click tv_logistics");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof IntegralLogisticsActivity);
        assertEquals(phone.screen(), "快递单号：SF1300112233", text("tv_code"));
    }

    @Test
    public void cancellingFromTheDetailClosesTheOrderAndOpenListsRefresh() {
        logIn("13800000001");
        step("click tab_mine");
        step("wait");
        step("click tv_unPay");
        step("wait");
        int n = rowWith("recyclerView", "tv_orderStatus", "待支付");
        String code = text("tv_orderCode recyclerView " + n);
        step("row recyclerView " + n);
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderDetailActivity);
        step("click tv_cancel");
        step("click 不想要了");   // the reasons are RadioButtons without ids
        step("click tv_submit");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AppOrderListActivity);
        // the "全部" page, kept beside the open one, is refreshed only by the order-change event
        step("row tabLayout 0");
        step("wait");
        assertEquals(phone.screen(), "已关闭", text("tv_orderStatus recyclerView " + rowWith("recyclerView", "tv_orderCode", code)));
    }

    @Test
    public void anAddressBecomesTheDefault() {
        logIn("13800000001");
        step("click tab_mine");
        step("wait");
        step("click 收货地址");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof AddressActivity);
        int other = phone.target("tv_select recyclerView 0").isSelected() ? 1 : 0;
        step("click tv_select recyclerView " + other);
        step("wait");
        assertTrue(phone.screen(), phone.target("tv_select recyclerView " + other).isSelected());
        assertFalse(phone.screen(), phone.target("tv_select recyclerView " + (1 - other)).isSelected());
    }

    @Test
    public void theSalesContractIsSignedAtSubmitAndTheOrderGoesToPay() {
        logIn("13800000001");
        buyFirstGoods();
        assertTrue(phone.screen(), phone.activity() instanceof OrderConfirmActivity);
        step("click tv_cancel");   // the prompt of the first preview: later
        step("click tv_submit");
        step("row recyclerView 0");
        step("wait");   // the page loads in the phone's browser
        assertTrue(phone.screen(), phone.activity() instanceof WebSignActivity);
        step("wait 10");   // the user reads for the agreement's time
        step("click tv_confirm");
        step("wait");
        step("click tv_confirm");
        step("click tv_submit");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof OrderPayActivity);
    }

    /** The home tab, which asks again for the agreements not signed yet. */
    private void home() {
        step("click tab_home");
        step("wait");
        closeDialogs();
        assertNull(phone.screen(), phone.dialog());
    }
}
