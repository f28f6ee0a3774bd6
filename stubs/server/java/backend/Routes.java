// Stand-in for the app's backend: the route table (route -> operation, collection, options) and the
// operations shared by routes of one shape (page, list, info, one, save, add, del, set, inc).
package backend;

import com.google.gson.*;

import java.lang.reflect.Method;
import java.util.*;
import java.util.function.Predicate;

import static backend.Ctx.*;

final class Routes {
    /*
     * One line a route: "path op [collection] [options]". Path prefixes: u/ m/ o/ g/ a/ s/ stand for
     * wyethwin-user/ -misc/ -order/ -goods/ -activity/ -system3rd/. An op "@name" is a method of
     * Handlers. Options: f:v fixed filter (for set: field to set), k~f param k is a prefix of
     * field f, k*f1,f2 param k is contained in a field, k=f param k matches field f, k>f / k<f field
     * at least / at most param k, k% status group (0 = all, 20 = 20..29), f@ / f# field f is the
     * session's user / store id, -k ignore param k, ^f newest/largest f first, >name wrap the answer under name, |f list
     * of field f, + open without login. Ops: page, list, one (the first match or null, or a config object),
     * info / set / inc / edit (one record by a param, edit merges the params), save (by id) / add, del. Other params filter by equality on fields records carry.
     */
    static final String[] TABLE = {
            "u/account/loginShop @login +", "u/account/logout @logout +", "u/fore/shop/leave_from_platform @logoff",
            "u/account/sendSmsCode @sendSms +", "mmtv2-user/account/checkSmsCode @checkSms +",
            "u/account/phoneSmsResetPwdForApp @resetPwd +", "u/fore/shop/invite_code_check info shops inviteCode +",
            "u/fore/shop/checkSmsCode @checkAuthCode +", "u/fore/shop/register @register +",
            "u/fore/shop/register_info @registerInfo", "u/fore/shop/info @storeInfo",
            "u/fore/shop/rate_info one shopLevels", "u/user/level/getSetLevelList list levels +",
            "u/fore/shop/update/memberOrMilkCount @memberCount", "u/fore/shop/logo_update edit shops id#",
            "u/shop/updateNickName @nick", "u/employee/updateNickName @nick",
            "u/fore/shop/data_statistics one storeStats", "u/fore/shop/icVerify @verify +",
            "u/shop/getShopListForSelect list shops +", "u/serviceProvider/list list serviceProviders +",
            "u/fore/salesman/searchList page salesmen +", "s/wyeth/data/sfa/banner/list list banners +",
            "s/wyeth/data/sfa/banner/details list banners |retailerGroupTypeDetailName +",
            "s/file/getOcrBusiness @ocr +", "s/file/fileUpload @upload +",
            "m/area/getAreaByPCode list areas +", "m/area/tree @areaTree +",
            "m/misc/appVersion/newest/detail @version +", "m/misc/appVersion/app_version_statistics add appStats +",
            "m/systemConfig/getSystemConfig one systemConfig +", "m/fore/home/aggregation @home +",
            "m/advertNoticeConfirm/confirmNotice add confirms", "m/sysMessage/appMsgPage page messages ^showTime",
            "m/sysMessage/getInfo set messages id isUnReadMsg:0", "m/agreement/getInfo info articles id +", "m/agreement/getList list articles +",
            "m/agreement/getOperatorAgreementList @agreements", "m/agreement/sign @sign",
            "m/materialAdvert/getInfo info materialAdverts id", "m/articleCategory/getMaterialCategoryList list materialCategories",
            "m/article/getMaterialArticleList page materials", "m/article/getShareQrCode info materials articleId=id",
            "m/article/downLoadArticle inc materials id downloadTimes", "m/article/shareArticle inc materials id downloadTimes",
            "m/advert/appletAppScanCodeAdvList list adverts position:outbound",
            "m/advert/appletAppMallAdvList list adverts position:mall +",
            "s/feign/link_doo/logistics/list_all_company list logisticsCompanies +",
            // staff, members, store
            "u/fore/employee/page_list page users roleCode:004", "u/fore/employee/info info users id",
            "u/fore/employee/save @staffSave", "u/fore/employee/reset_pwd @staffReset", "u/fore/employee/sale_statistics @staffSales",
            "u/fore/member/page_list page members", "u/fore/member/info info members id",
            "u/user/member/getInfo @memberByCode", "u/user/member/judgeMemberInfo @isNewUser",
            "u/shop/getShopShareInfo one shops id#", "u/shop/invoice/getShopInvoice one invoices", "u/shop/invoice/create save invoices",
            "u/shopAddress/page page addresses", "u/shopAddress/getInfo info addresses id", "u/shopAddress/edit @addressSave",
            "u/shopAddress/delete del addresses", "u/shopAddress/setDefault @addressDefault",
            // earnings and payout accounts
            "u/fore/account/income_detail @withPreview", "u/fore/account/apply_preview @withPreview", "u/fore/account/apply @withdraw",
            "u/fore/account/earning_order_pages page earnings ^createTime",
            "u/fore/account/apply_preview_orders page earnings incomeStatus:1 -id",
            "u/fore/account/apply_orders page earnings id=withdrawId", "u/fore/account/apply_pages page withdraws ^createTime",
            "u/fore/account/bank_card_list list payAccounts", "u/fore/account/bank_card_info info payAccounts id",
            "u/fore/account/bank_card_save save payAccounts", "u/fore/account/bank_card_delete del payAccounts",
            // quick pay cards
            "u/fore/shop/pay/bank/card/list list bankCards", "u/fore/shop/pay/bank/card/info info bankCards id",
            "u/fore/shop/pay/bank/card/save @cardSave", "u/fore/shop/pay/bank/card/unBind del bankCards",
            "u/fore/shop/pay/bank/card/verify @quickCheck", "u/fore/shop/pay/bank/card/jdBankList list banks +",
            "s/feign/ccloud/jd_quick_pay_resend_sms @quickSms",
            // goods and cart
            "g/d2b/mall/getAppCategoryList list categories +", "g/d2b/mall/skuSearch @goodsList +",
            "g/d2b/mall/goodsDetail @goodsInfo +", "g/retailGoods/getSpuLabelList one goodsLabels +",
            "g/reviews/pageForGoodsDetail page comments ^createTime +",
            "a/memberApplet/getAppCouponPackageForGoodsDetail list coupons status:1 >couponList",
            "g/retailGoods/getAppSkuShareInfo @wxGoods", "g/retailGoods/getAppGoodsShareInfo @wxGoods",
            "g/d2b/mall/d2bShoppingCart/getCartCount @cartCount", "g/d2b/mall/d2bShoppingCart/cartList @cartList",
            "g/d2b/mall/d2bShoppingCart/addShoppingCart @cartAdd", "g/d2b/mall/d2bShoppingCart/modifyShoppingCart @cartUpdate",
            "g/d2b/mall/d2bShoppingCart/deleteShoppingCart @cartDel",
            "a/d2bShopPackageAct/appShopPackagePage list packages key*packageName status:1",
            "a/d2bShopPackageAct/appShoPackageInfo info packages id=packageRuleId", "a/d2bShopPackageActSign/edit add packageSigns",
            "g/d2b/data/shopGoodsAppDetail one purchaseData", "g/goods/d2bSkuVerifyStock/shopSkuList list goods goodsType:1",
            "g/goods/d2bSkuVerifyStock/checkInventory @purchaseCheck",
            "g/goods/d2bSkuVerifyStock/checkInventoryRecord page purchaseChecks ^createTime",
            // purchase orders, pay, after-sales
            "g/d2b/mall/preview @preview", "o/d2b/order/d2bOrder/createOrder @create",
            "o/d2b/order/d2bOrder/getAppOrderPage page orders status% orderCode*orderCode ^createTime",
            "o/d2b/order/d2bOrder/getAppOrderInfo info orders code=orderCode", "o/d2b/order/d2bOrder/orderCountStatus @orderCount",
            "o/d2b/order/d2bOrder/orderCancel @orderCancel", "o/d2b/order/d2bOrder/confirmReceipt @orderTake",
            "o/d2b/order/d2bOrder/logisticsRraceInfo @logisticsList", "o/d2b/order/d2bOrder/getPayBeforeInfo @payPreview",
            "o/d2b/order/d2bOrder/paymentInfo @payInfo", "o/d2b/order/d2bOrder/paymentResult @payResult",
            "o/d2b/order/d2bOrder/uploadVoucher @offline", "stand-in/payNotify @payNotify +",
            "o/d2b/order/d2bOrder/stock/goods/statistics @purchaseOrder",
            "o/order/d2bOrderRefund/appPageList page afterSales ^applyTime", "o/order/d2bOrderRefund/info info afterSales refundOrderSn",
            "o/order/d2bOrderRefund/aftersalerelist @afterPre", "o/order/d2bOrderRefund/aftersalererefund @afterCalc",
            "o/order/d2bOrderRefund/createMaker @afterCreate", "o/order/d2bOrderRefund/cancel_order_refund @afterCancel",
            "o/order/d2bOrderRefund/return_logistics_upload @afterLogistics",
            // member (consumer) orders
            "o/memberOrder/orderPage page memberOrders status% orderCode*orderCode ^createTime",
            "o/memberOrder/orderInfo info memberOrders orderCode", "o/memberOrder/paidOrderPages page memberOrders isPayed:true ^createTime",
            "o/memberOrder/logistics_trace_info @logistics", "o/memberDataOrder/sale_data_statistics one salesStats",
            "o/order/memberOrderRefund/appPageList page memberRefunds ^applyTime",
            "o/order/memberOrderRefund/info info memberRefunds refundOrderSn",
            // coupons
            "a/act/mall/shopWaitReceiveCouponList @couponsOpen", "a/act/mall/receiveD2bCoupon @couponClaim",
            "a/act/mall/appShopOwnCanUseCouponPage page myCoupons isUse:0 isTimeOut:0",
            "a/act/mall/appShopOwnUsedCouponPage page myCoupons isUse:1",
            "a/memberCoupon/shopWaitReceiveCoupon page clientCoupons clientState:0",
            "a/memberCoupon/shopWaitShareCoupon page clientCoupons clientState:1",
            "a/memberCoupon/shopCouponReceivedByMember page clientCoupons clientState:2",
            "a/memberCoupon/shopReceiveCoupon @clientClaim",
            "a/memberCoupon/takeBackMemberCoupon set clientCoupons id=ownCouponId clientState:1",
            // quota
            "u/user/shopQuota/getTotalQuota one quotas", "u/user/shopQuotaRule/getShopQuotaRule one quotaRules",
            "u/user/shopQuotaDetail/getQuotaDetailPage page quotaDetails ^createTime",
            // stock by QR code
            "u/shop/scanCode/inbound/queryQrCodeForScanInbound @inboundCode", "u/shop/scanCode/inbound/inbound @inbound",
            "u/shop/scanCode/inbound/appPage page inbounds inboundTime~createTime ^createTime",
            "u/shop/scanCode/inbound/appDetail info inbounds id",
            "u/shop/scanCode/inboundCheck/appInboundCheckList @inventoryList",
            "u/shop/scanCode/inboundCheck/scanQrCodeForCheck @inventoryCode",
            "u/shop/scanCode/inboundCheck/appInboundCheck @inventorySubmit",
            "u/shop/scanCode/inboundCheck/appPage page inventoryChecks checkTime~createTime ^createTime",
            "u/shop/scanCode/inventory/appPageList @stock",
            "u/shop/scanCode/outbound/getMemberInfoByQrCode @memberByCode",
            "u/shop/scanCode/outbound/appMemberPageList page members phone*phone,nickName",
            "u/shop/scanCode/outbound/getMemberDetails info members phone", "u/shop/scanCode/outbound/getMemberActCard @actCard",
            "u/shop/scanCode/outbound/scanQrCode @billingCode", "u/shop/scanCode/outbound/preview @salesPreview",
            "u/shop/scanCode/outbound/create @outbound", "u/shop/scanCode/outbound/isExistCode @codeExist",
            "u/shop/scanCode/outbound/appPage @outHistory", "u/shop/scanCode/outbound/appDetail info outbounds id",
            "u/shop/scanCode/outbound/getShopEmployeeList list users roleCode:004",
            "a/scan/code/reward/getShopScanCodeReward one outboundRule", "a/scan/code/reward/getHaveActivity @outGifts",
            "a/scan/code/reward/getRewardActivityPage page rewardActivities",
            "a/scan/code/reward/getRewardRuleDetail info rewardActivities id",
            // gift vouchers
            "a/activity/giftVoucherReceive/queryByShopPage page giftVouchers ^createTime",
            "a/activity/giftVoucherReceive/writeOff @giftWrite", "a/activity/giftVoucherReceive/delivery @giftDelivery",
            "a/activity/giftVoucherReceive/getShopWriteOffList page writeOffs ^createTime",
            "a/activity/giftVoucherReceive/getInfo info writeOffs id",
            // points
            "u/user/scoreRecord/getShopOrEmployeeScore @points",
            "u/user/scoreRecordDetail/sourceDetailsPage page pointsRecords userId@ ^createTime",
            "u/user/scoreRecordDetail/contributeUser @pointsAccounts", "u/user/scoreRecordDetail/contribute @pointsMove",
            "g/integralGoods/page page integralGoods integralRangeStart>exchangeScore integralRangeEnd<exchangeScore",
            "g/integralGoods/getInfo info integralGoods id", "g/integralLabel/page page integralLabels",
            "a/integralExchangeRule/getMemberExchangeLimit @pointsRule", "a/activity/integralJob/page page integralTasks",
            "u/memberAddress/queryAddress list memberAddresses", "o/integralOrder/exchangeGoods @exchange",
            "o/integralOrder/myOrderPage page pointsOrders userId@ ^createTime", "o/integralOrder/orderDetails info pointsOrders id",
            "o/integralOrder/logisticsTraceInfo @logisticsList",
            // activities, learning, help
            "a/display/assist/appPage page topics", "a/activity/displayAssistSignUp/getAppInfo @topicInfo",
            "a/activity/displayAssistSignUp/edit @topicUpload", "a/activity/displayAssistSignUp/page @topicRank",
            "a/activity/displayAssistSignUp/getInfo info topicSignups id",
            "u/user/courseLearning/queryByLoginUser @studyInfo", "u/user/courseLearning/queryByEmployee @studyStaff",
            "u/user/courseLearning/ranking @studyRank", "u/user/courseLearning/getEncryptData @encrypt",
            "a/consultationCoupon/getShopCouponPage page expertCoupons status~status", "a/consultationCoupon/shareCouponForMember @expertShare",
            "m/shop/doctor/help/list list helpQuestions", "m/shop/doctor/help/submit @helpSubmit",
            "m/shop/doctor/help/babyEvaluating @babyCheck",
            // the old system
            "m/fore/order/oldsys/order_page_list page oldOrders", "m/fore/order/oldsys/order_info info oldOrders orderCode",
            "m/fore/order/oldsys/return_page_list page oldAfterOrders", "m/fore/order/oldsys/account_info one oldAccounts",
            "m/fore/order/oldsys/earning_page_list page oldEarnings", "m/fore/order/oldsys/withdraw_page_list page oldWithdraws",
            "m/fore/order/oldsys/withdraw_apply add oldWithdraws",
    };

    /** Collections whose records belong to one store: a session sees its own store's only. */
    static final Set<String> SCOPED = new HashSet<>(Arrays.asList("addresses", "orders", "afterSales", "cart", "myCoupons",
            "clientCoupons", "inbounds", "outbounds", "inventoryChecks", "quotas", "quotaDetails", "invoices", "shopLevels",
            "payAccounts", "bankCards", "withdraws", "earnings", "memberOrders", "memberRefunds", "users", "members",
            "writeOffs", "giftVouchers", "expertCoupons", "purchaseChecks", "confirms", "study", "packageSigns"));

    /** Collections whose records belong to one account of a store: userId names a staff member's own, none the store's. */
    static final Set<String> PERSONAL = new HashSet<>(Arrays.asList("payAccounts", "withdraws", "earnings"));

    static boolean ofAccount(Ctx c, String col, JsonObject r) {
        return !PERSONAL.contains(col) || s(r, "userId").equals(c.isMain() ? "" : c.uid());
    }

    private static final Map<String, String[]> MAP = new HashMap<>();

    static {
        String[][] pre = {{"u/", "wyethwin-user/"}, {"m/", "wyethwin-misc/"}, {"o/", "wyethwin-order/"},
                {"g/", "wyethwin-goods/"}, {"a/", "wyethwin-activity/"}, {"s/", "wyethwin-system3rd/"}};
        for (String line : TABLE) {
            String[] t = line.split(" ");
            String path = t[0];
            for (String[] p : pre) if (path.startsWith(p[0])) path = p[1] + path.substring(2);
            MAP.put(path, Arrays.copyOfRange(t, 1, t.length));
        }
    }

    static JsonObject result(boolean ok, String code, String msg, JsonElement data) {
        return o("success", ok, "code", code, "message", msg, "data", data);
    }

    static JsonObject call(Ctx c) {
        String[] spec = MAP.get(c.path);
        if (spec == null) return result(false, "404", "接口不存在：" + c.path, JsonNull.INSTANCE);
        List<String> opts = new ArrayList<>(Arrays.asList(spec));
        boolean open = opts.remove("+");
        if (!open && (c.badToken || c.user() == null))
            return result(false, "401", "登录已失效，请重新登录", JsonNull.INSTANCE);
        try {
            String op = opts.remove(0);
            Object d;
            if (op.startsWith("@")) {
                Method m = Handlers.class.getDeclaredMethod(op.substring(1), Ctx.class);
                try {
                    d = m.invoke(null, c);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause();
                }
            } else d = generic(c, op, opts);
            JsonElement data = d == null ? JsonNull.INSTANCE : d instanceof JsonElement ? (JsonElement) d
                    : d instanceof Boolean ? new JsonPrimitive((Boolean) d) : new JsonPrimitive(String.valueOf(d));
            return result(true, "200", c.msg == null ? "操作成功" : c.msg, data);
        } catch (Biz b) {
            return result(false, "500", b.getMessage(), JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    static Object generic(Ctx c, String op, List<String> opts) {
        String col = opts.remove(0);
        JsonElement e = c.srv.data.get(col);
        if (op.equals("page") || op.equals("list")) {
            JsonElement a = op.equals("page") ? page(c, select(c, col, opts), opts) : shape(select(c, col, opts), opts);
            for (String o : opts) if (o.startsWith(">")) return o(o.substring(1), a);
            return a;
        }
        if (op.equals("one") && e != null && e.isJsonObject()) return e;
        if (op.equals("one")) {
            List<JsonObject> l = select(c, col, opts);
            return l.isEmpty() ? null : l.get(0);
        }
        if (op.equals("del")) {
            List<String> ids = c.has("id") ? Collections.singletonList(c.p("id")) : list(c.arr("idList"));
            if (ids.isEmpty() || !ids.stream().allMatch(id -> c.find(col, "id", id) != null)) throw err("数据不存在或已删除");
            for (String id : ids) c.col(col).remove(c.find(col, "id", id));
            return null;
        }
        if (op.equals("save") || op.equals("add")) {
            JsonObject r = op.equals("save") && c.has("id") ? c.find(col, "id", c.p("id")) : null;
            if (r == null) r = c.add(col, SCOPED.contains(col) && c.user() != null ? o("shopId", c.shopId()) : new JsonObject());
            return c.merge(r);
        }
        // info, set, inc, edit: one record found by a parameter
        String[] k = opts.remove(0).split("=");
        JsonObject r = k[0].endsWith("#") ? c.need(col, k[0].replace("#", ""), c.shopId()) : c.need(col, k.length > 1 ? k[1] : k[0], c.p(k[0]));
        if (op.equals("inc")) r.addProperty(opts.get(0), i(r, opts.get(0)) + 1);
        if (op.equals("set")) for (String f : opts) r.addProperty(f.split(":")[0], f.split(":", 2)[1]);
        return op.equals("edit") ? c.merge(r) : r;
    }

    /** Records of a collection matching the options, the params and the session's store. */
    static List<JsonObject> select(Ctx c, String col, List<String> opts) {
        Set<String> used = new HashSet<>(Arrays.asList("pageCurrent", "pageSize", "token"));
        List<Predicate<JsonObject>> preds = new ArrayList<>();
        for (String o : opts) {
            String[] t = o.split("[:~*=><%@#]", 2);
            if (o.startsWith("-")) used.add(o.substring(1));
            if (t.length < 2) continue;
            char op = o.charAt(t[0].length());
            String k = t[0], f = t[1], v = c.p(k, "");
            if (op == ':') preds.add(r -> f.equals(s(r, k)));
            if (op == '@') preds.add(r -> c.uid().equals(s(r, k)));
            if (op == '#') preds.add(r -> c.shopId().equals(s(r, k)));
            if (op == ':' || op == '@' || op == '#') continue;
            used.add(k);
            if (v.isEmpty() || op == '%' && v.equals("0")) continue;
            if (op == '~') preds.add(r -> s(r, f).startsWith(v));
            if (op == '*') preds.add(r -> Arrays.stream(f.split(",")).anyMatch(x -> s(r, x).contains(v)));
            if (op == '=') preds.add(r -> v.equals(s(r, f)));
            if (op == '>') preds.add(r -> cmp(s(r, f), v) >= 0);
            if (op == '<') preds.add(r -> cmp(s(r, f), v) <= 0 || s(r, f).startsWith(v));
            if (op == '%') preds.add(r -> s(r, k).equals(v) || v.endsWith("0") && s(r, k).length() == v.length()
                    && s(r, k).startsWith(v.substring(0, v.length() - 1)));
        }
        for (Map.Entry<String, JsonElement> e : c.p.entrySet()) {
            String k = e.getKey(), v = c.p(k, "");
            if (!used.contains(k) && !v.isEmpty() && e.getValue().isJsonPrimitive())
                preds.add(r -> !r.has(k) || v.equals(s(r, k)));
        }
        if (SCOPED.contains(col) && c.user() != null) preds.add(r -> (!r.has("shopId") || c.shopId().equals(s(r, "shopId"))) && ofAccount(c, col, r));
        List<JsonObject> l = c.all(col, r -> preds.stream().allMatch(p -> p.test(r)));
        for (String o : opts)
            if (o.startsWith("^")) {
                String f = o.substring(1);
                l.sort((a, b) -> d(a, f) != d(b, f) ? Double.compare(d(b, f), d(a, f)) : s(b, f).compareTo(s(a, f)));
            }
        return l;
    }

    static JsonArray shape(List<JsonObject> l, List<String> opts) {
        JsonArray a = new JsonArray();
        String pluck = opts.stream().filter(o -> o.startsWith("|")).map(o -> o.substring(1)).findFirst().orElse(null);
        for (JsonObject r : l) if (pluck == null) a.add(r);
        else a.add(s(r, pluck));
        return a;
    }

    static int cmp(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** The page shape of BasePageEntity: total, pages, current and pageList. */
    static JsonObject page(Ctx c, List<?> l, List<String> opts) {
        int size = Math.max(1, c.pi("pageSize", 20)), cur = Math.max(1, c.pi("pageCurrent", 1));
        int from = Math.min(l.size(), (cur - 1) * size), to = Math.min(l.size(), from + size);
        JsonArray a = new JsonArray();
        for (Object r : l.subList(from, to)) a.add((JsonElement) r);
        return o("total", l.size(), "pages", (l.size() + size - 1) / size, "current", cur, "size", size, "pageList", a);
    }

    static List<String> opts(String... o) {
        return new ArrayList<>(Arrays.asList(o));
    }
}
