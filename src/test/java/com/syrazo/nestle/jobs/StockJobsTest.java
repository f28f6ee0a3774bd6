package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrazo.nestle.run.Phone;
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

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stock, QR codes and sales at the store (jobs 24-29), played as the main account of store 1001 through the app's
 * own screens against the backend stand-in. A scan is answered as the scanner would (`result SCAN_RESULT=...`),
 * a location as the phone's GPS would. Each test spends its own seed codes: inbound Q…014 (and tries Q…001),
 * inventory check SKU1002 (Q…007 counted, the rest written off), billing Q…035/036 to member M2, outbound
 * 12100024.000037 to member M3.
 * Job 30 (purchase statistics / stock self-check) has no test: nothing hosts PurchaseTotalFragment or
 * PurchaseHistoryFragment, and nothing starts PurchaseDetailActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public class StockJobsTest {
    private static String baseUrl, token;
    private final Phone phone = new Phone(System.out);

    @BeforeClass
    public static void backend() throws IOException {
        baseUrl = Phone.backend();
    }

    @After
    public void close() {
        phone.close();
    }

    /** Job 24: Mine → 门店库存 lists the store's stock by goods as the server counts it, and searches by name. */
    @Test
    public void storeStockShowsTheServersStockAndSearches() throws IOException {
        logIn();
        phone.step("click tab_mine");
        phone.step("wait");
        phone.step("row recyclerView1 0");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof StoreInventoryActivity);
        JsonObject stock = server("wyethwin-user/shop/scanCode/inventory/appPageList", "{\"pageCurrent\":1,\"pageSize\":20}");
        assertEquals(phone.screen(), "商品总数：" + stock.get("totalQty").getAsString(), text("tv_count"));
        assertRows(stock.getAsJsonObject("pageList").getAsJsonArray("pageList"));

        phone.step("type edit_query 铂臻");
        phone.step("click tv_search");
        phone.step("wait");
        assertRows(server("wyethwin-user/shop/scanCode/inventory/appPageList", "{\"pageCurrent\":1,\"pageSize\":20,\"skuName\":\"铂臻\"}")
                .getAsJsonObject("pageList").getAsJsonArray("pageList"));
    }

    /** Job 25: Home → 扫码收货; a can already in the store is refused, a new can is received and shows in 入库记录. */
    @Test
    public void receivingByScanAddsTheCanToTheInboundRecords() {
        logIn();
        phone.step("click layout_qrcodeGet");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof QrCodeReceiveActivity);
        scan("layout_scan", "Q0000000052000000001");   // already in this store
        assertEquals(phone.screen(), "Q0000000052000000001:该罐码已在本店入库", ShadowToast.getTextOfLatestToast());
        assertEquals(phone.screen(), "已扫码 0 件商品", text("tv_count"));
        scan("layout_scan", "Q0000000052000000014");
        scan("layout_scan", "Q0000000052000000015");
        assertEquals(phone.screen(), "已扫码 2 件商品", text("tv_count"));
        deleteCode(1);   // 删除 the second can: it leaves the count and the receiving
        assertEquals(phone.screen(), "已扫码 1 件商品", text("tv_count"));

        gpsFix();
        phone.step("click layout_confirm");
        phone.step("wait");
        assertEquals(phone.screen(), "入库成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone.screen(), "已扫码 0 件商品", text("tv_count"));
        phone.step("row tabLayout 1");
        phone.step("wait");
        drawFrames();
        View first = row("recyclerView", 0);
        assertEquals(phone.screen(), "操作人员：[门店] 林晓梅", text(first, "tv_name"));
        View goods = ((RecyclerView) first.findViewById(id("recyclerView"))).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(phone.screen(), "启赋蕴淳婴儿配方奶粉 1段", text(goods, "tv_name"));
        assertEquals(phone.screen(), "*1", text(goods, "tv_count"));
    }

    /** Job 26: Mine → 库存盘点; one can of 2段 is counted and submitted, so that goods' stock goes to 1. */
    @Test
    public void inventoryCheckSetsTheStockToTheCountedCans() {
        logIn();
        phone.step("click tab_mine");
        phone.step("wait");
        phone.step("row recyclerView1 1");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof InventoryCheckActivity);
        scan("tv_qrcode", "Q0000000052000000007");
        assertEquals(phone.screen(), "已盘点：1", text(rowNamed("启赋蕴淳较大婴儿配方奶粉 2段"), "tv_status"));

        // 提交盘点 (the bar's button, found before the rows' 一键盘空), then the warning's 确认
        phone.step("click tv_confirm");
        phone.step("wait");
        phone.step("click tv_confirm");
        phone.step("wait");
        assertEquals(phone.screen(), "库存：1", text(rowNamed("启赋蕴淳较大婴儿配方奶粉 2段"), "tv_count"));
    }

    /** Job 27: Home → 扫码开单; the member's code, the first activity, two cans scanned: the sale is made. */
    @Test
    public void billingSellsTheScannedCansToTheMember() {
        logIn();
        phone.step("click layout_qrcodeOpen");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof QrCodeBillingActivity);
        scan("layout_scan", "MEM0000000000007302");
        assertTrue(phone.screen(), phone.activity() instanceof QrCodeBillingActivesActivity);

        gpsFix();
        phone.step("click tv_confirm");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof QrCodeBillingSaleActivity);
        scan("layout_scan", "Q0000000052000000035");
        scan("layout_scan", "Q0000000052000000036");
        assertEquals(phone.screen(), "总数：2", text("tv_count"));
        phone.step("click tv_confirm");
        phone.step("wait");
        assertEquals(phone.screen(), "开单成功，共2罐", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.screen(), phone.activity() instanceof QrCodeBillingActivity);
    }

    /** Job 28: 管家 → 扫码出库; the member's code, a can's bottom code, a gift: the outbound is made. */
    @Test
    public void scanOutboundSellsTheCanWithAGift() {
        logIn();
        phone.step("click tab_store");
        phone.step("wait");
        phone.step("row recyclerView 1");   // 扫码出库
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof ScanOutboundActivity);
        scan("tv_scan", "MEM0000000000007303");
        assertTrue(phone.screen(), phone.activity() instanceof ScanOutboundDetailActivity);
        scan("tv_qrcode", "12100024.000037");
        scan("tv_qrcode", "12100024.000038");
        assertEquals(phone.screen(), "已扫 2 件商品", text("tv_count"));
        deleteCode(1);   // 删除 the second can: the outbound sells the first alone

        phone.step("click tv_gift");
        phone.step("wait");
        phone.step("row recyclerView 1");
        phone.step("click tv_submit");
        phone.step("click layout_submit");
        phone.step("wait");
        assertEquals(phone.screen(), "出库成功，共1罐", text("tv_message"));
        assertEquals(phone.screen(), 1, ((TextView) phone.find("tv_message")).getLineCount());   // the whole message shows
        phone.step("click tv_confirm");
        assertTrue(phone.screen(), phone.activity() instanceof MainActivity);
    }

    /** Job 29: Home → 出库额度 and 进货额度 show this month's quotas and their records as the server has them. */
    @Test
    public void quotasShowTheServersQuotaAndRecords() throws IOException {
        logIn();
        JsonObject quota = server("wyethwin-user/user/shopQuota/getTotalQuota", "{\"shopId\":\"1001\"}");
        phone.step("click layout_11");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof OutQuotaActivity);
        assertEquals(phone.screen(), quota.get("posTotalQuota").getAsString(), text("tv_totalQuota"));
        assertEquals(phone.screen(), quota.get("posResidueQuota").getAsString(), text("tv_surplusQuota"));
        JsonArray out = server("wyethwin-user/shop/scanCode/outbound/appPage", "{\"pageCurrent\":1,\"pageSize\":20}")
                .getAsJsonObject("page").getAsJsonArray("pageList");
        assertEquals(phone.screen(), out.size(), rows("recyclerView"));
        assertEquals(phone.screen(), "订单号：" + out.get(0).getAsJsonObject().get("orderCode").getAsString(), text(row("recyclerView", 0), "tv_code"));
        phone.step("back");
        closeDialogs();

        phone.step("click layout_21");
        phone.step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof QuotaInfoActivity);
        assertEquals(phone.screen(), quota.get("totalQuota").getAsString(), text("tv_totalQuota"));
        assertEquals(phone.screen(), quota.get("residueQuota").getAsString(), text("tv_surplusQuota"));
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        JsonArray in = server("wyethwin-user/user/shopQuotaDetail/getQuotaDetailPage", "{\"pageCurrent\":1,\"pageSize\":20,\"shopId\":\"1001\",\"monthDate\":\"" + month + "\"}")
                .getAsJsonArray("pageList");
        assertEquals(phone.screen(), in.size(), rows("recyclerView"));
        assertEquals(phone.screen(), in.get(0).getAsJsonObject().get("shopQuota").getAsString(), text(row("recyclerView", 0), "tv_value"));
    }

    // ---- the user's and the phone's part

    /** Starts the app and logs in as the main account of store 1001; the home tab's first dialogs are closed. */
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

    /** 协议签约: 取消; the notice: 我知道了. */
    private void closeDialogs() {
        for (int i = 0; i < 5 && phone.dialog() != null; i++)
            try {
                phone.step("click tv_cancel");
            } catch (RuntimeException e) {
                phone.step("click tv_confirm");
            }
    }

    /** Taps the scan button, and the scanner reads this code. */
    private void scan(String button, String code) {
        phone.step("click " + button);
        phone.step("wait");
        phone.step("result SCAN_RESULT=" + code);
        phone.step("wait");
    }

    /** Taps 删除 on code row n of the first goods row. */
    private void deleteCode(int n) {
        RecyclerView codes = row("recyclerView", 0).findViewById(id("recyclerView"));
        codes.findViewHolderForAdapterPosition(n).itemView.findViewById(id("iv_del")).performClick();
        phone.step("wait");
    }

    /** The phone draws the screen: a pager moves to a tapped tab's page only as frames are drawn. */
    private void drawFrames() {
        View root = phone.activity().getWindow().getDecorView();
        Canvas c = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 2; i++) root.draw(c);
        phone.step("wait");
    }

    /** The phone's GPS has a fix near the store. */
    private static void gpsFix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(22.5200);
        l.setLongitude(113.9300);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** The rows of the list show these stock items: name and count. */
    private void assertRows(JsonArray items) {
        assertEquals(phone.screen(), items.size(), rows("recyclerView"));
        for (int i = 0; i < items.size(); i++) {
            JsonObject it = items.get(i).getAsJsonObject();
            assertEquals(phone.screen(), it.get("skName").getAsString(), text(row("recyclerView", i), "tv_name"));
            assertEquals(phone.screen(), "库存：" + it.get("qty").getAsString(), text(row("recyclerView", i), "tv_count"));
        }
    }

    private int rows(String list) {
        return ((RecyclerView) phone.find(list)).getAdapter().getItemCount();
    }

    private View row(String list, int n) {
        RecyclerView rv = (RecyclerView) phone.find(list);
        rv.scrollToPosition(n);
        phone.step("wait 1");
        return rv.findViewHolderForAdapterPosition(n).itemView;
    }

    private View rowNamed(String name) {
        for (int i = 0; i < rows("recyclerView"); i++)
            if (name.equals(text(row("recyclerView", i), "tv_name"))) return row("recyclerView", i);
        throw new AssertionError("no row " + name + "\n" + phone.screen());
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.syrazo.nestle");
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private static String text(View in, String id) {
        return ((TextView) in.findViewById(id(id))).getText().toString();
    }

    /** Asks the stand-in directly, as the main account, and answers its data. */
    private static JsonObject server(String path, String body) throws IOException {
        if (token == null)
            token = post("wyethwin-user/account/loginShop", "{\"userName\":\"13800000001\",\"password\":\"abc123456\"}", null).get("token").getAsString();
        return post(path, body, token);
    }

    private static JsonObject post(String path, String body, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
