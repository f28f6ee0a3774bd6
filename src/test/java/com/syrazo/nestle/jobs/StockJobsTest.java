package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syrazo.nestle.run.Jobs;
import com.syrazo.nestle.ui.inventory.InventoryCheckActivity;
import com.syrazo.nestle.ui.inventory.OutQuotaActivity;
import com.syrazo.nestle.ui.inventory.QrCodeBillingActivity;
import com.syrazo.nestle.ui.inventory.QrCodeBillingActivesActivity;
import com.syrazo.nestle.ui.inventory.QrCodeBillingSaleActivity;
import com.syrazo.nestle.ui.inventory.QrCodeReceiveActivity;
import com.syrazo.nestle.ui.inventory.StoreInventoryActivity;
import com.syrazo.nestle.ui.main.MainActivity;
import com.syrazo.nestle.ui.store.QuotaInfoActivity;
import com.syrazo.nestle.ui.store.ScanOutboundActivity;
import com.syrazo.nestle.ui.store.ScanOutboundDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stock, QR codes and sales at the store, played as the main account of store 1001 through the app's
 * own screens against the backend stand-in. A scan is answered as the scanner would (`result SCAN_RESULT=...`),
 * a location as the phone's GPS would (`location ...`). Each test spends its own seed codes: inbound Q…014 (and tries
 * Q…001), inventory check SKU1002 (Q…007 counted, the rest written off), billing Q…035/036 to member M2, outbound
 * 12100024.000037 to member M3.
 */
public class StockJobsTest extends Jobs {

    /** Mine → 门店库存 lists the store's stock by goods as the server counts it, and searches by name. */
    @Test
    public void storeStockShowsTheServersStockAndSearches() throws IOException {
        logIn("13800000001");
        stepAndWait("click tab_mine");
        stepAndWait("row recyclerView1 0");
        assertOn(StoreInventoryActivity.class);
        JsonObject stock = data("wyethwin-user/shop/scanCode/inventory/appPageList", "{\"pageCurrent\":1,\"pageSize\":20}");
        assertShows("商品总数：" + stock.get("totalQty").getAsString(), text("tv_count"));
        assertRows(stock.getAsJsonObject("pageList").getAsJsonArray("pageList"));

        step("type edit_query 铂臻");
        stepAndWait("click tv_search");
        assertRows(data("wyethwin-user/shop/scanCode/inventory/appPageList", "{\"pageCurrent\":1,\"pageSize\":20,\"skuName\":\"铂臻\"}")
                .getAsJsonObject("pageList").getAsJsonArray("pageList"));
    }

    /** Home → 扫码收货; a can already in the store is refused, a new can is received and shows in 入库记录. */
    @Test
    public void receivingByScanAddsTheCanToTheInboundRecords() {
        logIn("13800000001");
        stepAndWait("click layout_qrcodeGet");
        assertOn(QrCodeReceiveActivity.class);
        scan("layout_scan", "Q0000000052000000001");   // already in this store
        assertShows("Q0000000052000000001:该罐码已在本店入库", ShadowToast.getTextOfLatestToast());
        assertShows("已扫码 0 件商品", text("tv_count"));
        scan("layout_scan", "Q0000000052000000014");
        scan("layout_scan", "Q0000000052000000015");
        assertShows("已扫码 2 件商品", text("tv_count"));
        stepAndWait("click iv_del recyclerView 0 recyclerView 1");   // 删除 the second can: it leaves the count and the receiving
        assertShows("已扫码 1 件商品", text("tv_count"));

        step("location 22.52 113.93");   // near the store
        stepAndWait("click layout_confirm");
        assertShows("入库成功", ShadowToast.getTextOfLatestToast());
        assertShows("已扫码 0 件商品", text("tv_count"));
        stepAndWait("row tabLayout 1");
        assertShows("操作人员：[门店] 林晓梅", text("tv_name recyclerView 0"));
        assertShows("启赋蕴淳婴儿配方奶粉 1段", text("tv_name recyclerView 0 recyclerView 0"));   // its goods
        assertShows("*1", text("tv_count recyclerView 0 recyclerView 0"));
    }

    /** Mine → 库存盘点; one can of 2段 is counted and submitted, so that goods' stock goes to 1. */
    @Test
    public void inventoryCheckSetsTheStockToTheCountedCans() {
        logIn("13800000001");
        stepAndWait("click tab_mine");
        stepAndWait("row recyclerView1 1");
        assertOn(InventoryCheckActivity.class);
        scan("tv_qrcode", "Q0000000052000000007");
        assertShows("已盘点：1", text("tv_status recyclerView " + rowWith("recyclerView", "tv_name", "启赋蕴淳较大婴儿配方奶粉 2段")));

        // 提交盘点 (the bar's button, found before the rows' 一键盘空), then the warning's 确认
        stepAndWait("click tv_confirm");
        stepAndWait("click tv_confirm");
        assertShows("库存：1", text("tv_count recyclerView " + rowWith("recyclerView", "tv_name", "启赋蕴淳较大婴儿配方奶粉 2段")));
    }

    /** Home → 扫码开单; the member's code, the first activity, two cans scanned: the sale is made. */
    @Test
    public void billingSellsTheScannedCansToTheMember() {
        logIn("13800000001");
        stepAndWait("click layout_qrcodeOpen");
        assertOn(QrCodeBillingActivity.class);
        scan("layout_scan", "MEM0000000000007302");
        assertOn(QrCodeBillingActivesActivity.class);

        step("location 22.52 113.93");   // near the store
        stepAndWait("click tv_confirm");
        assertOn(QrCodeBillingSaleActivity.class);
        scan("layout_scan", "Q0000000052000000035");
        scan("layout_scan", "Q0000000052000000036");
        assertShows("总数：2", text("tv_count"));
        stepAndWait("click tv_confirm");
        assertShows("开单成功，共2罐", ShadowToast.getTextOfLatestToast());
        assertOn(QrCodeBillingActivity.class);
    }

    /** 管家 → 扫码出库; the member's code, a can's bottom code, a gift: the outbound is made. */
    @Test
    public void scanOutboundSellsTheCanWithAGift() {
        logIn("13800000001");
        stepAndWait("click tab_store");
        stepAndWait("row recyclerView 1");   // 扫码出库
        assertOn(ScanOutboundActivity.class);
        scan("tv_scan", "MEM0000000000007303");
        assertOn(ScanOutboundDetailActivity.class);
        scan("tv_qrcode", "12100024.000037");
        scan("tv_qrcode", "12100024.000038");
        assertShows("已扫 2 件商品", text("tv_count"));
        stepAndWait("click iv_del recyclerView 0 recyclerView 1");   // 删除 the second can: the outbound sells the first alone

        stepAndWait("click tv_gift");
        step("row recyclerView 1");
        step("click tv_submit");
        stepAndWait("click layout_submit");
        assertShows("出库成功，共1罐", text("tv_message"));
        assertShows(1, ((TextView) phone.find("tv_message")).getLineCount());   // the whole message shows
        step("click tv_confirm");
        assertOn(MainActivity.class);
    }

    /** Home → 出库额度 and 进货额度 show this month's quotas and their records as the server has them. */
    @Test
    public void quotasShowTheServersQuotaAndRecords() throws IOException {
        logIn("13800000001");
        JsonObject quota = data("wyethwin-user/user/shopQuota/getTotalQuota", "{\"shopId\":\"1001\"}");
        stepAndWait("click layout_11");
        assertOn(OutQuotaActivity.class);
        assertShows(quota.get("posTotalQuota").getAsString(), text("tv_totalQuota"));
        assertShows(quota.get("posResidueQuota").getAsString(), text("tv_surplusQuota"));
        JsonArray out = data("wyethwin-user/shop/scanCode/outbound/appPage", "{\"pageCurrent\":1,\"pageSize\":20}")
                .getAsJsonObject("page").getAsJsonArray("pageList");
        assertShows(out.size(), rows("recyclerView"));
        assertShows("订单号：" + out.get(0).getAsJsonObject().get("orderCode").getAsString(), text("tv_code recyclerView 0"));
        step("back");
        closeDialogs();

        stepAndWait("click layout_21");
        assertOn(QuotaInfoActivity.class);
        assertShows(quota.get("totalQuota").getAsString(), text("tv_totalQuota"));
        assertShows(quota.get("residueQuota").getAsString(), text("tv_surplusQuota"));
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        JsonArray in = data("wyethwin-user/user/shopQuotaDetail/getQuotaDetailPage", "{\"pageCurrent\":1,\"pageSize\":20,\"shopId\":\"1001\",\"monthDate\":\"" + month + "\"}")
                .getAsJsonArray("pageList");
        assertShows(in.size(), rows("recyclerView"));
        assertShows(in.get(0).getAsJsonObject().get("shopQuota").getAsString(), text("tv_value recyclerView 0"));
    }

    // ---- the user's part, and what the screen and the stand-in show

    /** Taps the scan button, and the scanner reads this code. */
    private void scan(String button, String code) {
        stepAndWait("click " + button);
        stepAndWait("result SCAN_RESULT=" + code);
    }

    /** The rows of the list show these stock items: name and count. */
    private void assertRows(JsonArray items) {
        assertShows(items.size(), rows("recyclerView"));
        for (int i = 0; i < items.size(); i++) {
            JsonObject it = items.get(i).getAsJsonObject();
            assertShows(it.get("skName").getAsString(), text("tv_name recyclerView " + i));
            assertShows("库存：" + it.get("qty").getAsString(), text("tv_count recyclerView " + i));
        }
    }

    /** Asks the stand-in directly, as the logged-in app, and answers its data. */
    private static JsonObject data(String path, String body) throws IOException {
        return post(path, body).getAsJsonObject("data");
    }
}
