/*
 * Drives the stock-buying flows of the main account through the goods list, search, detail, cart,
 * order confirmation and pay screens, and reads the server's cart and order records with post() to
 * confirm each result. Counts are taken before an action and compared after, because the server's
 * cart and orders carry over between tests. placeOrder() logs in and calls buy(), which goes
 * through buyFirstGoods(), the contract dialog and submit, and returns the order code read off the
 * pay screen; pay() then picks a pay type by its label. The static helpers cartCount(), cartLine()
 * and order() read the cart list and an order by its code.
 */
package com.syrazo.nestle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syrazo.nestle.R;
import com.syrazo.nestle.run.Jobs;
import com.syrazo.nestle.ui.goods.GoodsCommentListActivity;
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

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Buying stock from the platform and the goods comments, played by the main account 13800000001
 * through the app's screens against the backend stand-in. The backend is shared by the JVM: each test places its own
 * order and asserts changes relative to what it found; the comments are only read.
 */
public class BuyingJobsTest extends Jobs {

    // ---- browse goods, search, goods detail with the spec dialog

    @Test
    public void goodsTabAndSearchListTheServersGoodsAndTheSpecPickedInTheDetailGoesToTheCart() throws IOException {
        logIn("13800000001");
        step("click tab_goods");
        step("wait");
        // Only seed goods with status 1 count as on sale; the goods tab must list exactly those,
        // and the search must return those whose name holds 铂臻.
        int onSale = 0, found = 0;
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (!g.get("status").getAsString().equals("1")) continue;
            onSale++;
            if (g.get("goodsName").getAsString().contains("铂臻")) found++;
        }
        assertEquals(phone.screen(), onSale, rows("recyclerView"));
        step("click layout_search");
        assertTrue(phone.screen(), phone.activity() instanceof GoodsSearchActivity);
        step("type edit_query 铂臻");
        step("click tv_search");
        step("wait");
        assertEquals(phone.screen(), found, rows("recyclerView"));
        assertTrue(phone.screen(), text("tv_name recyclerView 0").contains("铂臻"));
        step("back");
        step("wait");
        // Back on the goods tab, row 0 opens the first goods, whose detail must name 启赋蕴淳婴儿配方奶粉
        // 1段.
        step("row recyclerView 0");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof GoodsDetailActivity);
        assertEquals("启赋蕴淳婴儿配方奶粉 1段", text("tv_name"));
        // The server count of goods 20003 is read before adding, so whatever earlier tests left in
        // the cart does not matter.
        int before = cartCount("20003");
        step("click tv_left");
        assertTrue(phone.screen(), phone.dialog() instanceof GoodsAttrDialog);
        // Picking the spec at row 2 must add to goods 20003, and tv_date then starts with that
        // spec while the server count grows by exactly one.
        step("click layout_name recyclerView 2");   // 3段
        step("click tv_confirm");
        step("wait");
        assertTrue(phone.screen(), text("tv_date").startsWith("3段"));
        assertEquals(before + 1, cartCount("20003"));
    }

    // ---- goods comments: the goods detail's 评论 lists the comments of the SKU shown, newest first

    @Test
    public void theCommentsOfTheGoodsShownAreItsSkusNewestFirst() {
        logIn("13800000001");
        step("click tab_goods");
        step("wait");
        step("row recyclerView 0");
        step("wait");
        // The SKU of the goods shown is looked up in the seed by its name, and only that SKU's
        // comments are expected.
        String sku = find("goods", "goodsName", text("tv_name")).get("skuId").getAsString();
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("comments"))
            if (e.getAsJsonObject().get("skuId").getAsString().equals(sku)) comments.add(e.getAsJsonObject());
        // Sorting by the negated day value puts the newest first: comments on days 10 and 12 give
        // keys -10 and -12, so day 12 leads.
        comments.sort(Comparator.comparingDouble(c -> -days(c.get("createTime").getAsString())));
        step("click tv_comment");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof GoodsCommentListActivity);
        // The title counts the comments, so three comments read 评论（3）; the listed texts must then
        // match the sorted seed texts one for one.
        assertEquals("评论（" + comments.size() + "）", text("tv_titleBar_title"));
        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();   // no other SKU's (CM4 is SKU1004's)
        for (JsonObject c : comments) expected.add(c.get("reviewsContent").getAsString());
        for (int n = 0; n < rows("recyclerView"); n++) shown.add(text("tv_message recyclerView " + n));
        assertEquals(phone.screen(), expected, shown);
    }

    // ---- shopping cart

    @Test
    public void theCartChangesCountsOnTheServerRemovesInvalidGoodsAndSettlesTheCheckedOnes() throws IOException {
        logIn("13800000001");
        step("click tab_goods");
        step("wait");
        step("row recyclerView 4");   // 启赋儿童成长配方奶粉 4段: no stock, so its cart line is invalid
        step("wait");
        String invalid = text("tv_name");
        // Even without stock, adding the goods creates a cart line, which the cart shows among the
        // invalid lines in recyclerView2.
        assertEquals("缺货", text("tv_right"));
        step("click tv_left");
        step("click tv_confirm");
        step("wait");
        step("click layout_car");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof ShopCarActivity);
        String name = text("tv_name recyclerView 0");
        int count = Integer.parseInt(text("edit_count recyclerView 0"));
        // Adding one in the cart must raise the count both on screen and in the server's line for
        // that name.
        step("click tv_add recyclerView 0");
        step("wait");
        int now = Integer.parseInt(text("edit_count recyclerView 0"));
        assertTrue(now > count);
        assertEquals(now, cartLine(name).get("buyCount").getAsInt());
        int n = rowWith("recyclerView2", "tv_name", invalid);
        step("press recyclerView2 " + n);   // a long press shows the row's 删除
        step("click tv_remove recyclerView2 " + n);
        step("wait");
        // cartLine() searches both the usable and the invalid lists, so null means the line is
        // gone from the server entirely.
        assertEquals(null, cartLine(invalid));
        step("click iv_check recyclerView 0");
        // Only row 0 is checked, so the settle button counts its pieces: a count of 3 reads 结算(3).
        assertEquals("结算(" + now + ")", text("tv_submit"));
        step("click tv_submit");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof OrderConfirmActivity);
        // The contract dialog can cover the confirm screen, so it is handled before the order
        // lines are read.
        signContractIfAsked();
        assertEquals(phone.screen(), name, text("tv_name recyclerView 0"));
        assertEquals("x" + now, text("tv_count recyclerView 0"));
    }

    // ---- package goods

    @Test
    public void aPackageFromTheMineTabIsOrderedAtItsPackagePriceAfterSigningItsProtocol() throws IOException {
        logIn("13800000001");
        step("click tab_mine");
        step("wait");
        step("row recyclerView1 2");   // 套餐专区
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof GoodsGroupActivity);
        // The first seed package must be the first row of the package list and the name on its
        // detail.
        JsonObject pkg = seed.getAsJsonArray("packages").get(0).getAsJsonObject();
        assertEquals(pkg.get("packageName").getAsString(), text("tv_name recyclerView 0"));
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
        assertEquals(phone.screen(), pkg.get("packageName").getAsString(), text("tv_name recyclerView 0"));
        // The confirm screen shows the package discount as a negative amount: a discount of 20
        // reads -¥20.
        assertEquals("-¥" + pkg.get("packageDiscount").getAsString(), text("tv_groupGoods"));
        step("click tv_submit");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof OrderPayActivity);
        // The server's order, found by the code on the pay screen, must be marked isPackage 1.
        assertEquals("1", order(orderCode()).get("isPackage").getAsString());
    }

    // ---- place an order and pay (an offline order reaches the success screen)

    @Test
    public void anOrderPaidByOfflineTransferReachesTheSuccessScreenAndWaitsForItsVoucher() throws IOException {
        String code = placeOrder();
        pay("线下转账");
        assertTrue(phone.screen(), phone.activity() instanceof OrderPaySuccessActivity);
        assertEquals("订单提交完成", text("tv_title"));
        assertEquals("上传凭证", text("tv_upload"));
        // After an offline transfer the server must hold the order at status 21; the voucher test
        // below then sees it move to 22.
        assertEquals("21", order(code).get("status").getAsString());
    }

    // ---- quick pay: the card manager, then paying with the bound card's SMS code

    @Test
    public void aQuickPayCardIsAddedAndUnboundAndTheBoundCardPaysTheOrderWithItsSmsCode() throws IOException {
        String code = placeOrder();
        pay("快捷支付");
        assertTrue(phone.screen(), phone.dialog() instanceof QuickPaymentDialog);
        // The cards shown in the pay dialog give the baseline; the manager must list the same
        // number, and a new card lands in the last row, index cards.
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
        // The new card is recognised by the last four digits of the number typed, 3456.
        assertTrue(phone.screen(), text("tv_name recyclerView " + cards).endsWith("3456"));
        int defaults = 0;   // the saved card is bound and the only default
        // Across the server's card list, the card ending 3456 must be bound and the isDefault
        // values must sum to 1, so tv_default leaves a single default.
        for (JsonElement e : post("wyethwin-user/fore/shop/pay/bank/card/list", "{}").getAsJsonArray("data")) {
            JsonObject card = e.getAsJsonObject();
            if (card.get("bankAccountCode").getAsString().endsWith("3456")) assertEquals("1", card.get("isBind").getAsString());
            defaults += card.get("isDefault").getAsInt();
        }
        assertEquals(1, defaults);
        // Deleting the last row removes the new card, and both the screen and the server must be
        // back at the baseline count.
        step("click tv_del recyclerView " + cards);
        step("click tv_confirm");
        step("wait");
        assertEquals(cards, rows("recyclerView"));
        assertEquals(cards, post("wyethwin-user/fore/shop/pay/bank/card/list", "{}").getAsJsonArray("data").size());
        step("back");
        step("click tv_pay");
        step("wait");
        // Paying with the bound card asks for an SMS code for the account's phone; a successful
        // pay takes the order to status 30.
        step("type edit_code " + sms("13800000001", "click tv_getCode"));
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
        // Deleting row 0 leaves no bound card, so tv_pay must only raise the toast asking to bind
        // one, with no dialog left open.
        step("click tv_del recyclerView 0");
        step("click tv_confirm");
        step("wait");
        step("back");
        step("click tv_pay");
        step("wait");
        assertEquals(phone.screen(), "请先绑定快捷支付银行卡", ShadowToast.getTextOfLatestToast());
        assertNull(phone.screen(), phone.dialog());
    }

    // ---- upload the offline-payment voucher

    @Test
    public void theVoucherPhotoOfAnOfflineOrderIsUploadedAndTheOrderWaitsForReview() throws IOException {
        String code = placeOrder();
        pay("线下转账");
        step("photo stubs/server/files/licence.jpg voucher.jpg");   // the phone holds a photo of the transfer slip
        step("click tv_upload");
        assertTrue(phone.screen(), phone.activity() instanceof OrderOfflineUploadActivity);
        step("row recyclerView 0");   // 请上传: the gallery, where the user ticks the photo
        step("wait");
        // btnCheck without a row ticks the photo put on the phone above; after completing, the
        // upload list must hold two rows.
        step("click btnCheck");
        step("click ps_complete_select");
        step("wait");
        assertEquals(phone.screen(), 2, rows("recyclerView"));
        step("type edit_name 林晓梅");
        step("click tv_submit");
        step("wait");
        // Submitting leaves the upload screen, and the server's order moves to status 22, keeps
        // the payer typed and holds one proof image.
        assertFalse(phone.screen(), phone.activity() instanceof OrderOfflineUploadActivity);
        JsonObject o = order(code);
        assertEquals("22", o.get("status").getAsString());
        assertEquals("林晓梅", o.get("payer").getAsString());
        assertEquals(1, o.getAsJsonArray("proof").size());
    }

    // ---- the user's part

    /** Goods tab → the first goods → 立即购买 → 提交订单: answers the new order's code, on the pay screen. */
    private String placeOrder() {
        // Signing in is kept here so buy() alone can place a second order while already signed in,
        // as the quick-pay test does.
        logIn("13800000001");
        return buy();
    }

    private String buy() {
        // The contract check sits between buyFirstGoods() and submit because the dialog can appear
        // on the confirm screen before tv_submit.
        buyFirstGoods();
        signContractIfAsked();
        step("click tv_submit");
        step("wait");
        assertTrue(phone.screen(), phone.activity() instanceof OrderPayActivity);
        return orderCode();
    }

    /** Picks the pay type with this name and pays. */
    private void pay(String name) {
        // The pay type is clicked by its visible label text, not by an id.
        step("click " + name);
        step("click tv_pay");
        step("wait");
    }

    private String orderCode() {
        // The pay screen shows the code after the 订单编号： label; removing the label leaves only the
        // code.
        return text("tv_orderCode").replace("订单编号：", "");
    }

    /** The sales contract the first order asks for (协议签约): read it (the page loads, its countdown runs), sign, confirm. */
    private void signContractIfAsked() {
        Dialog d = phone.dialog();
        // Only a dialog with tv_cancel and without iv_select counts as the sales contract; a
        // package protocol dialog, which has iv_select, is left to the caller, and with no dialog
        // the method returns at once.
        if (d == null || d.findViewById(R.id.tv_cancel) == null || d.findViewById(R.id.iv_select) != null) return;
        // Row 0 opens the contract page; the ten-second wait lets its reading countdown end before
        // the first tv_confirm signs, and the second tv_confirm answers the dialog.
        step("row recyclerView 0");
        step("wait");
        step("wait 10");
        step("click tv_confirm");
        step("wait");
        step("click tv_confirm");
        step("wait");
    }


    // ---- the server's side

    private static int cartCount(String goodsId) throws IOException {
        // Answers the buyCount of the usable cart line with this goods id, or 0 when no usable
        // line has it, so a goods never added reads 0.
        for (JsonElement e : post("wyethwin-goods/d2b/mall/d2bShoppingCart/cartList", "{}").getAsJsonObject("data").getAsJsonArray("usableList"))
            if (e.getAsJsonObject().get("d2bGoodsId").getAsString().equals(goodsId)) return e.getAsJsonObject().get("buyCount").getAsInt();
        return 0;
    }

    private static JsonObject cartLine(String name) throws IOException {
        // Usable lines are searched before invalid ones; the first line whose goods name matches
        // exactly is returned, and null means neither list has it.
        JsonObject cart = post("wyethwin-goods/d2b/mall/d2bShoppingCart/cartList", "{}").getAsJsonObject("data");
        for (String list : new String[]{"usableList", "invalidList"})
            for (JsonElement e : cart.getAsJsonArray(list))
                if (e.getAsJsonObject().get("goodsName").getAsString().equals(name)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject order(String code) throws IOException {
        // The code is placed in the JSON body as it stands, and the data object of the answer is
        // the order record.
        return post("wyethwin-order/d2b/order/d2bOrder/getAppOrderInfo", "{\"code\":\"" + code + "\"}").getAsJsonObject("data");
    }
}
