// Stand-in for the app's backend: the routes that compute (session, SMS codes, cart, orders and pay,
// after-sales, points, QR-code stock moves, vouchers, activities). Each method is one "@name" route.
package backend;

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

import static backend.Ctx.*;

/**
 * Each static method serves one route: it reads request values through the Ctx it is given, looks
 * up and changes records in named collections reached through that context, and returns a JSON
 * answer or null, sometimes after setting c.msg for the reply text. Refusals are raised by
 * throwing err with a Chinese message for the user. Server state on c.srv is shared across routes:
 * sessions maps login tokens to user ids, and smsCodes holds the last six-digit code per phone,
 * which sms writes and checkCode compares. For purchases, create re-runs preview, then takes
 * stock, coupons, cart lines and purchase quota. Every status change goes through status, which
 * logs the old and new status before it overwrites the order's status. Scanned cans move from
 * state 0 or 1 into this store (inbound), to 2 when sold (outbound) and to 3 when written off
 * (inventorySubmit), always checked against c.shopId().
 */
final class Handlers {
    static final Random RND = new Random();
    static final Map<String, String> STATUS = Map.of("10", "已关闭", "20", "待支付", "21", "待上传", "22", "待确认",
            "30", "待发货", "40", "待收货", "100", "已完成");

    static JsonObject first(List<JsonObject> l) {
        return l.isEmpty() ? null : l.get(0);
    }

    static JsonArray arr(List<JsonObject> l) {
        return Routes.shape(l, List.of());
    }

    static Object done(Ctx c, String msg) {
        c.msg = msg;
        return null;
    }

    static JsonObject mine(Ctx c, JsonObject r) {
        return put(r, "shopId", c.shopId(), "shopName", s(c.shop(), "shopName"));
    }

    static JsonObject byOp(Ctx c, JsonObject r) {
        return put(mine(c, r), "operatorId", c.uid(), "operatorName", name(c), "operatorType", c.isMain() ? "003" : "004");
    }

    static String name(Ctx c) {
        return s(c.user(), "realName");
    }

    static void need(Ctx c, String... keyMsg) {
        for (int k = 0; k < keyMsg.length; k += 2) if (!c.has(keyMsg[k])) throw err(keyMsg[k + 1]);
    }

    static String rnd6() {
        return String.format("%06d", RND.nextInt(1000000));
    }

    static List<JsonObject> own(Ctx c, String col) {
        return c.all(col, r -> s(r, "shopId").equals(c.shopId()) && Routes.ofAccount(c, col, r));
    }

    // ================= account =================
    static JsonObject userByPhone(Ctx c, String phone) {
        return first(c.all("users", r -> !s(r, "status").equals("3") && (phone.equals(s(r, "userName")) || phone.equals(s(r, "phone")))));
    }

    static Object sms(Ctx c, String phone) {
        String code = rnd6();
        c.srv.smsCodes.put(phone, c.srv.lastSms = code);
        c.srv.log("SMS code for " + phone + ": " + code);
        return done(c, "验证码已发送");
    }

    static void checkCode(Ctx c, String phone) {
        String code = c.p("smsCode", c.p("code", ""));
        if (code.isEmpty()) throw err("请输入验证码");
        if (!code.equals(c.srv.smsCodes.get(phone))) throw err("验证码错误或已失效");
    }

    static Object login(Ctx c) {
        need(c, "userName", "请输入账号或手机号", "password", "请输入密码");
        JsonObject u = userByPhone(c, c.p("userName"));
        if (u == null) throw err("账号不存在");
        if (!c.p("password").equals(s(u, "password"))) throw err("账号或密码错误");
        if (!"003".equals(s(u, "roleCode")) && !"1".equals(s(u, "status"))) throw err("账号已停用，请联系店主");
        c.token = UUID.randomUUID().toString().replace("-", "");
        c.srv.sessions.put(c.token, s(u, "id"));
        c.srv.log("login " + c.p("userName"));
        return put(pick(u, "roleCode realName status"), "token", c.token);
    }

    static Object logout(Ctx c) {
        if (c.token != null) c.srv.sessions.remove(c.token);
        return null;
    }

    static Object logoff(Ctx c) {
        if (!c.isMain()) throw err("仅门店主账号可注销");
        String id = c.uid();
        put(c.user(), "status", "3");
        put(c.shop(), "status", "3");
        c.srv.sessions.values().removeIf(id::equals);
        return done(c, "账号已注销");
    }

    static Object sendSms(Ctx c) {
        String phone = c.p("phone", c.p("userName", ""));
        if (!phone.matches("1\\d{10}")) throw err("请输入正确的手机号");
        boolean reg = c.p("scene", "").contains("REGISTER"), exists = userByPhone(c, phone) != null;
        if (reg == exists) throw err(reg ? "该手机号已注册" : "该手机号未注册");
        return sms(c, phone);
    }

    static Object checkSms(Ctx c) {
        String phone = c.p("userName", c.p("phone", ""));
        if ("CANCELLATION".equals(c.p("scene")) && !phone.equals(s(c.user(), "phone"))) throw err("请输入当前账号绑定的手机号");
        checkCode(c, phone);
        return null;
    }

    static Object checkAuthCode(Ctx c) {
        checkCode(c, c.p("userName", ""));
        // a new store's phone has no registration yet for RegisterActivity to carry on (it fills the form from its params)
        return null;
    }

    static Object resetPwd(Ctx c) {
        String phone = c.p("phone", c.p("userName", "")), pwd = c.p("password", c.p("newPassword", ""));
        JsonObject u = userByPhone(c, phone);
        if (u == null) throw err("该手机号未注册");
        checkCode(c, phone);
        if (pwd.length() < 6) throw err("密码长度不能少于6位");
        if (!pwd.equals(c.p("confirmPassword", pwd))) throw err("两次输入的密码不一致");
        put(u, "password", pwd, "pwdPlain", pwd);
        c.srv.smsCodes.remove(phone);
        return done(c, "密码已重置，请重新登录");
    }

    /** A new store's registration, or a logged-in main account's corrected one; both wait for review. */
    static Object register(Ctx c) {
        JsonObject u = c.user(), ri = new JsonObject();
        String phone = c.p("userName", "");
        if (u == null) {
            if (userByPhone(c, phone) != null) throw err("该手机号已注册");
            checkCode(c, phone);
            if (c.p("password", "").length() < 6) throw err("密码长度不能少于6位");
            if (!c.p("password").equals(c.p("confirmPassword", c.p("password")))) throw err("两次输入的密码不一致");
        } else if (!c.isMain()) throw err("仅门店主账号可提交注册信息");
        need(c, "shopName", "请填写门店名称", "contacts", "请填写联系人", "address", "请填写门店地址");
        JsonObject shop = u == null ? c.add("shops", o("shopTag", "1", "isProcure", "1", "isOldSystem", false)) : c.shop(), reg = c.p.deepCopy();
        for (String k : new String[]{"password", "confirmPassword", "smsCode", "id"}) reg.remove(k);
        JsonObject provider = c.find("serviceProviders", "id", c.p("serviceId", null));   // the form sends the provider's id only
        if (provider != null) reg.addProperty("serviceName", s(provider, "serviceName"));
        JsonObject invoice = c.obj("invoice");   // a stored invoice answers with its id
        if (invoice.size() > 0) reg.add("invoice", put(invoice, "id", c.newId()));
        for (String k : reg.keySet()) if (reg.get(k).isJsonPrimitive()) shop.add(k, reg.get(k));
        for (String k : "contacts foodLicenseImage idCardBackImage idCardFrontImage idCardNumber personCardImage shopHeaderImg shopInsideImg shopLicenseImg legalPersonName userName".split(" "))
            ri.addProperty(k, c.p(k, ""));
        put(shop, "registerInfo", ri, "reg", reg, "status", "2", "auditMsg", "", "shopId", s(shop, "id"));
        if (u == null) c.add("users", o("userName", phone, "phone", phone, "password", c.p("password"), "roleCode", "003",
                "realName", c.p("contacts"), "status", "2", "shopId", s(shop, "id")));
        else put(u, "status", "2");
        return done(c, "提交成功，请等待审核");
    }

    static Object registerInfo(Ctx c) {
        JsonObject shop = c.shop(), r = shop.has("reg") ? shop.getAsJsonObject("reg").deepCopy() : new JsonObject();
        // the code is not kept; RegisterActivity carries the field on to its resubmission
        return put(r, "id", s(shop, "id"), "status", i(shop, "status"), "message", s(shop, "auditMsg"), "smsCode", s(r, "smsCode"));
    }

    /** The session's store; a staff session sees itself as the store's employee. */
    static Object storeInfo(Ctx c) {
        JsonObject r = c.shop().deepCopy(), u = c.user();
        r.remove("reg");
        put(r, "isUnReadMsg", c.find("messages", "isUnReadMsg", "1") == null ? "0" : "1", "invoiceInfo", c.find("invoices", "shopId", c.shopId()));
        return c.isMain() ? r : put(r, "employeeId", c.uid(), "employeeName", name(c), "employeeNickname", s(u, "nickName"));
    }

    static Object nick(Ctx c) {
        need(c, "nickName", "请输入昵称");
        put(c.path.contains("employee") ? c.need("users", "id", c.p("id", c.uid())) : c.shop(), c.path.contains("employee") ? "nickName" : "shopNickname", c.p("nickName"));
        return null;
    }

    static Object memberCount(Ctx c) {
        String f = "1".equals(c.p("updateType")) ? "memberNum" : "milkNum", n = String.valueOf(c.pi("count", -1));
        if (n.startsWith("-")) throw err("请输入正确的数量");
        JsonObject l = c.find("shopLevels", "shopId", c.shopId());
        if (l != null) put(l, f, n);
        return put(c.shop(), f, n);
    }

    static Object verify(Ctx c) {
        JsonObject l = c.find("licences", "unifiedSocialCreditCode", c.p("code", ""));
        if (l == null) throw err("未查询到该企业信息，请核对统一社会信用代码");
        boolean ok = s(l, "companyName").equals(c.p("name", "")) && s(l, "legalPerson").equals(c.p("legalPersonName", ""));
        return o("phone", s(l, "phone"), "status", ok ? "1" : "0", "success", ok);
    }

    /** Recognises a licence photo the data knows: by its URL or its original file name, else by the licence image it shows. */
    static Object ocr(Ctx c) {
        String url = c.p("imageUrl", c.p("shopLicenseImg", "-")), stored = url.replaceFirst(".*/", ""), file = stored.replaceFirst("^\\d+_", "");
        JsonObject l = first(c.all("licences", r -> url.equals(s(r, "imageUrl")) || file.equals(s(r, "fileName"))));
        int[] seen = l == null ? colour(c.srv.files.resolve(stored)) : null;
        int best = 24;   // else the licence whose image's mean colour is nearest, within a small distance
        for (JsonObject r : seen == null ? List.<JsonObject>of() : c.all("licences", null)) {
            int[] known = colour(c.srv.files.resolve(s(r, "fileName")));
            int d = known == null ? best : Math.abs(known[0] - seen[0]) + Math.abs(known[1] - seen[1]) + Math.abs(known[2] - seen[2]);
            if (d < best) {
                best = d;
                l = r;
            }
        }
        if (l == null) throw err("营业执照识别失败，请上传清晰的营业执照照片");
        return put(pick(l, "companyName legalPerson unifiedSocialCreditCode"), "companyCode", s(l, "unifiedSocialCreditCode"), "legalName", s(l, "legalPerson"));
    }

    /** The mean colour (r, g, b) of a picture file, or null when it is none. */
    static int[] colour(java.nio.file.Path f) {
        try {
            java.awt.image.BufferedImage im = javax.imageio.ImageIO.read(f.toFile());
            if (im == null) return null;
            long[] sum = new long[3];
            for (int y = 0; y < im.getHeight(); y++)
                for (int x = 0; x < im.getWidth(); x++)
                    for (int k = 0; k < 3; k++) sum[k] += im.getRGB(x, y) >> (16 - 8 * k) & 255;
            long n = (long) im.getWidth() * im.getHeight();
            return new int[]{(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
        } catch (java.io.IOException e) {
            return null;
        }
    }

    static Object upload(Ctx c) {
        if (c.upload == null) throw err("请选择要上传的文件");
        return o("fileUrl", "{base}files/" + c.upload, "fileName", c.upload);
    }

    // ================= system =================
    static Object version(Ctx c) {
        JsonObject v = c.conf("version").deepCopy();
        String[] a = s(v, "appVersion").split("\\."), b = c.p("appVersion", "0").split("\\.");
        int cmp = 0;
        for (int k = 0; k < Math.max(a.length, b.length) && cmp == 0; k++)
            cmp = Integer.compare(k < a.length ? Integer.parseInt(a[k]) : 0, k < b.length ? Integer.parseInt(b[k]) : 0);
        return put(v, "isNeedUpdate", cmp > 0, "isForceUpdate", cmp > 0 && v.get("isForceUpdate").getAsBoolean());
    }

    /** Home banners, the open adverts the store has not confirmed, and the latest message titles. */
    static Object home(Ctx c) {
        JsonArray msgs = new JsonArray();
        c.all("messages", null).stream().sorted((x, y) -> s(y, "showTime").compareTo(s(x, "showTime"))).limit(5)
                .forEach(m -> msgs.add(o("id", s(m, "id"), "title", s(m, "msgTitle"))));
        return o("messageList", msgs, "bannerAdvertList", arr(c.all("adverts", r -> "home".equals(s(r, "position")))),
                "openAdvertList", arr(c.all("adverts", r -> "open".equals(s(r, "position")) && c.all("confirms",
                        x -> s(x, "advId").equals(s(r, "id")) && s(x, "shopId").equals(c.shopId())).isEmpty())));
    }

    static boolean signed(Ctx c, String id) {
        return !c.all("signs", r -> s(r, "articleId").equals(id) && s(r, "shopId").equals(c.shopId())).isEmpty();
    }

    static Object agreements(Ctx c) {
        return arr(c.all("articles", r -> "1".equals(s(r, "operator")) && !signed(c, s(r, "id"))).stream()
                .map(r -> put(pick(r, "id title content contentType sysType readTime"), "isSign", false)).collect(Collectors.toList()));
    }

    static Object sign(Ctx c) {
        c.need("articles", "id", c.p("id"));
        if (!signed(c, c.p("id"))) c.add("signs", o("articleId", c.p("id"), "shopId", c.shopId(), "userId", c.uid()));
        return done(c, "签署成功");
    }

    static Object areaTree(Ctx c) {
        return children(c, "0");
    }

    static JsonArray children(Ctx c, String parent) {
        return arr(c.all("areas", r -> parent.equals(s(r, "parentCode"))).stream()
                .map(r -> put(r.deepCopy(), "childList", children(c, s(r, "code")))).collect(Collectors.toList()));
    }

    static Object encrypt(Ctx c) {
        String json = o("accountId", c.uid(), "shopId", c.shopId(), "phone", s(c.user(), "phone"), "time", now()).toString();
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    // ================= staff, members, addresses =================
    static Object staffSave(Ctx c) {
        if (!c.isMain()) throw err("仅门店主账号可管理店员");
        String phone = c.p("phone", ""), id = c.p("id", "");
        if (!phone.matches("1\\d{10}")) throw err("请输入正确的手机号");
        need(c, "realName", "请输入店员姓名");
        JsonObject dup = userByPhone(c, phone);
        if (dup != null && !s(dup, "id").equals(id)) throw err("该手机号已被使用");
        JsonObject u = id.isEmpty() ? c.add("users", mine(c, o("roleCode", "004", "commissionRate", "0", "status", "1", "password", "123456")))
                : c.need("users", "id", id);
        put(u, "userName", phone, "phone", phone, "realName", c.p("realName"), "nickName", c.p("nickName", s(u, "nickName")),
                "status", c.p("status", s(u, "status")), "password", c.p("pwd", s(u, "password")), "pwdPlain", c.p("pwd", s(u, "password")));
        return null;
    }

    static Object staffReset(Ctx c) {
        JsonObject u = c.need("users", "id", c.p("id"));
        if (!"004".equals(s(u, "roleCode")) || !s(u, "shopId").equals(c.shopId())) throw err("只能重置本店店员的密码");
        String pwd = rnd6();
        return put(u, "password", pwd, "pwdPlain", pwd);
    }

    static Object staffSales(Ctx c) {
        return arr(own(c, "users").stream().filter(u -> "004".equals(s(u, "roleCode"))).map(u -> {
            List<JsonObject> outs = c.all("outbounds", r -> s(r, "operatorId").equals(s(u, "id")));
            return put(pick(u, "id realName phone"), "saleOrderCount", outs.size(), "saleSkuCount", outs.stream().mapToInt(Handlers::cans).sum(),
                    "memberCount", outs.stream().map(r -> s(r, "memberId")).distinct().count(), "saleOrderAmount", "0.00", "incomeAmount", "0.00");
        }).collect(Collectors.toList()));
    }

    static JsonObject member(Ctx c, String v) {
        JsonObject m = first(c.all("members", r -> v.equals(s(r, "qrCode")) || v.equals(s(r, "id")) || v.equals(s(r, "wyethUnionId"))));
        if (m == null) throw err("未查询到会员信息，请确认会员码是否正确");
        return m;
    }

    static Object memberByCode(Ctx c) {
        return member(c, c.p("code", c.p("id", "-")));
    }

    /** Whether the phone (sent as "code") belongs to no member yet. */
    static Object isNewUser(Ctx c) {
        return c.find("members", "phone", c.p("code", "-")) == null;
    }

    static Object actCard(Ctx c) {
        JsonObject m = member(c, c.p("wyethUnionId", "-"));
        return o("actList", arr(c.all("activities", null)), "cardList", arr(c.all("cards", r -> s(r, "wyethUnionId").equals(s(m, "wyethUnionId")))));
    }

    static Object addressSave(Ctx c) {
        need(c, "contact", "请填写收货人", "phone", "请填写联系电话", "address", "请填写详细地址");
        JsonObject a = c.merge(c.has("id") ? c.need("addresses", "id", c.p("id")) : c.add("addresses", new JsonObject()));
        mine(c, a).addProperty("shopType", s(c.shop(), "shopType"));
        if (!c.has("areaNames")) put(a, "areaNames", s(a, "areaName1") + s(a, "areaName2") + s(a, "areaName3"));
        return i(a, "isDefault") == 1 || own(c, "addresses").size() == 1 ? setDefault(c, s(a, "id")) : null;
    }

    static Object addressDefault(Ctx c) {
        return setDefault(c, s(c.need("addresses", "id", c.p("id")), "id"));
    }

    static Object setDefault(Ctx c, String id) {
        for (JsonObject r : own(c, "addresses")) put(r, "isDefault", s(r, "id").equals(id) ? 1 : 0);
        return null;
    }

    // ================= goods and cart =================
    static Object goodsList(Ctx c) {
        List<JsonObject> l = Routes.select(c, "goods", Routes.opts("status:1", "goodsName*goodsName", "key*goodsName,attrNames,brandName", "-sortType"));
        String t = c.p("sortType", "1"), f = t.equals("3") || t.equals("4") ? "salesVolume" : t.equals("5") || t.equals("6") ? "priceRetail" : null;
        if (f != null) l.sort(Comparator.comparingDouble(r -> (t.equals("4") || t.equals("6") ? -1 : 1) * d(r, f)));
        return Routes.page(c, l, null);
    }

    static JsonObject goods(Ctx c, String id) {
        JsonObject g = c.find("goods", "goodsId", id);
        if (g == null) throw err("商品不存在或已下架");
        return g;
    }

    /** The goods detail with its specs grouped by attribute, its coupons, reviews and packages. */
    static Object goodsInfo(Ctx c) {
        JsonObject g = c.has("goodsId") ? goods(c, c.p("goodsId")) : c.need("goods", "skuId", c.p("skuId"));
        Map<String, JsonArray> attrs = new LinkedHashMap<>();
        for (JsonObject x : c.all("goods", x -> s(x, "spuId").equals(s(g, "spuId"))))
            attrs.computeIfAbsent(s(x, "attrNames"), k -> new JsonArray()).add(put(x.deepCopy(), "isCurrent", x == g ? "1" : "0", "tempCount", s(x, "buyCountLower")));
        JsonArray al = new JsonArray();
        attrs.forEach((k, v) -> al.add(o("attrNames", k, "skuList", v)));
        return put(g.deepCopy(), "attrList", al, "couponList", arr(c.all("coupons", x -> "1".equals(s(x, "status"))).stream()
                        .map(x -> put(x.deepCopy(), "actRule", s(x, "couponName") + "：" + s(x, "couponRemarks"))).collect(Collectors.toList())),
                "goodsReviewList", arr(c.all("comments", x -> s(x, "skuId").equals(s(g, "skuId"))).stream().limit(3).collect(Collectors.toList())),
                "packageRuleList", arr(c.all("packages", x -> x.get("goodsList").toString().contains("\"" + s(g, "goodsId") + "\""))));
    }

    static Object wxGoods(Ctx c) {
        JsonObject g = c.has("goodsId") ? goods(c, c.p("goodsId")) : c.need("goods", "skuId", c.p("skuId"));
        return put(g.deepCopy(), "id", s(g, "goodsId"), "shopQrcodeBase64", s(c.conf("config"), "qrCodeBase64"));
    }

    static void checkCount(JsonObject g, int n) {
        String name = s(g, "goodsName");
        if (!"1".equals(s(g, "status"))) throw err(name + "已下架");
        if (n < i(g, "buyCountLower")) throw err(name + "起购数为" + s(g, "buyCountLower"));
        if (i(g, "buyCountLimit") > 0 && n > i(g, "buyCountLimit")) throw err(name + "限购" + s(g, "buyCountLimit") + "件");
        if ((n - i(g, "buyCountLower")) % Math.max(1, i(g, "buyCountStep")) != 0) throw err("购买数量需按" + s(g, "buyCountStep") + "的倍数累加");
    }

    static Object cartCount(Ctx c) {
        return String.valueOf(own(c, "cart").size());
    }

    static Object cartAdd(Ctx c) {
        if (!c.isMain()) throw err("暂无采购权限");
        if (c.arr("itemList").size() == 0) throw err("请选择商品");
        for (JsonElement e : c.arr("itemList")) {
            JsonObject g = goods(c, s(e.getAsJsonObject(), "d2bGoodsId"));
            JsonObject line = first(c.all("cart", r -> s(r, "shopId").equals(c.shopId()) && s(r, "d2bGoodsId").equals(s(g, "goodsId"))));
            int n = i(e.getAsJsonObject(), "buyCount") + i(line, "buyCount");
            checkCount(g, n);
            put(line != null ? line : c.add("cart", o("d2bGoodsId", s(g, "goodsId"), "shopId", c.shopId())), "buyCount", n);
        }
        return null;
    }

    static Object cartUpdate(Ctx c) {
        JsonObject line = c.need("cart", "id", c.p("id"));
        checkCount(goods(c, s(line, "d2bGoodsId")), c.pi("buyCount", 0));
        return put(line, "buyCount", c.pi("buyCount", 0));
    }

    static Object cartDel(Ctx c) {
        List<String> ids = c.has("id") ? List.of(c.p("id")) : list(c.arr("idList"));
        if (ids.isEmpty()) throw err("请选择要删除的商品");
        for (JsonObject r : own(c, "cart")) if (ids.contains(s(r, "id"))) c.col("cart").remove(r);
        return null;
    }

    /** Cart lines joined with their goods: usable, or invalid with the reason. */
    static Object cartList(Ctx c) {
        JsonArray ok = new JsonArray(), bad = new JsonArray();
        for (JsonObject line : own(c, "cart")) {
            JsonObject g = goods(c, s(line, "d2bGoodsId"));
            String e = !"1".equals(s(g, "status")) ? "商品已下架" : i(g, "inventoryNumber") < i(line, "buyCount") ? "库存不足" : "";
            (e.isEmpty() ? ok : bad).add(put(g.deepCopy(), "id", s(line, "id"), "buyCount", i(line, "buyCount"), "d2bGoodsId", s(g, "goodsId"),
                    "price", s(g, "priceRetail"), "inventoryNum", s(g, "inventoryNumber"), "d2bGoodsStatus", s(g, "status"),
                    "skuStatus", s(g, "status"), "wrSpecQuantity", s(g, "quantity"), "errorMsg", e));
        }
        return o("usableList", ok, "invalidList", bad);
    }

    // ================= purchase orders =================
    static double couponValue(JsonObject cp, double base) {
        if (base <= 0 || base < d(cp, "orderMoneyMin")) return 0;
        double v = "2".equals(s(cp, "couponType")) ? base * (1 - d(cp, "discountMoney") / 10) : d(cp, "discountMoney");
        return Math.round(Math.min(v, base) * 100) / 100.0;
    }

    /** The order the request describes, priced from the data: goods or package, best coupon, freight, address. */
    static Object preview(Ctx c) {
        JsonObject pkg = null, coupon = null, shop = c.shop();
        JsonArray in = c.arr("goodsList"), gl = new JsonArray();
        int pc = 0;
        if ("2".equals(c.p("orderSource"))) {
            pkg = c.need("packages", "packageRuleId", c.p("actRuleId"));
            pc = c.pi("buyCount", i(pkg, "buyCountLower"));
            if (pc < i(pkg, "buyCountLower")) throw err("起购数为" + s(pkg, "buyCountLower"));
            in = new JsonArray();
            for (JsonElement e : arrOf(pkg, "goodsList")) in.add(put(e.getAsJsonObject().deepCopy(), "buyCount", i(e.getAsJsonObject(), "goodsCount") * pc));
        }
        if (in.size() == 0) throw err("请选择商品");
        String error = "";
        double sub = 0, cd = 0;
        for (JsonElement e : in) {
            JsonObject g = goods(c, s(e.getAsJsonObject(), "goodsId"));
            int n = i(e.getAsJsonObject(), "buyCount");
            if (!"1".equals(s(g, "status")) || i(g, "inventoryNumber") < n) error = s(g, "goodsName") + ("1".equals(s(g, "status")) ? "库存不足" : "已下架");
            sub += d(g, "priceRetail") * n;
            gl.add(put(pick(g, "goodsId skuId goodsName goodsImages attrNames quantity termOfValidity priceOriginal brandName"), "buyCount", n,
                    "price", s(g, "priceRetail"), "subTotal", money(d(g, "priceRetail") * n), "d2bGoodsId", s(g, "goodsId"), "goodsArtNo", s(g, "skuId"),
                    "shoppingCartId", s(e.getAsJsonObject(), "shoppingCartId"), "errorMsg", ""));
        }
        double pd = pkg == null ? 0 : sub - d(pkg, "pricePackage") * pc, base = sub - pd;
        if (pkg == null || "1".equals(s(pkg, "allowUseCoupon")))
            for (JsonObject cp : own(c, "myCoupons")) if ("00".equals(s(cp, "isUse") + s(cp, "isTimeOut")) && couponValue(cp, base) > cd) cd = couponValue(coupon = cp, base);
        List<JsonObject> ex = c.all("expresses", null), as = own(c, "addresses");
        JsonObject exp = ex.stream().filter(r -> s(r, "expressCode").equals(c.p("expressCode", ""))).findFirst().orElse(first(ex));
        double fee = exp == null || base >= d(c.conf("config"), "freeShippingAmount") ? 0 : d(exp, "fee");
        JsonObject a = as.stream().filter(r -> s(r, "id").equals(c.p("addressId", ""))).findFirst()
                .orElse(as.stream().filter(r -> i(r, "isDefault") == 1).findFirst().orElse(first(as)));
        JsonObject pi = pkg == null ? null : put(pkg.deepCopy(), "packageActName", s(pkg, "packageName"), "isShopProtocol",
                c.all("packageSigns", r -> s(r, "packageRuleId").equals(c.p("actRuleId")) && s(r, "shopId").equals(c.shopId())).isEmpty() ? "0" : "1");
        return o("address", a, "areaCode1", s(a, "areaCode1"), "canSelectExpress", ex.isEmpty() ? "0" : "1", "couponList", arr(coupon == null ? List.of() : List.of(coupon)),
                "discountCoupon", money(cd), "discountLivestream", "0.00", "discountPackage", money(pd), "discountTotal", money(cd + pd), "errorMsg", error,
                "expressList", arr(ex), "expressCode", s(exp, "expressCode"), "finalTotal", money(base - cd + fee), "goodsList", gl, "orderSource",
                c.p("orderSource", "1"), "orderTotal", money(sub), "subTotal", money(sub), "transFee", money(fee), "shopId", c.shopId(), "shopName",
                s(shop, "shopName"), "terminalCode", s(shop, "terminalCode"), "packageInfo", pi, "isSignBuyAgreement", "1", "isSignSaleAgreement", signed(c, "17") ? "1" : "0");
    }

    static JsonObject quota(Ctx c) {
        JsonObject q = c.find("quotas", "shopId", c.shopId());
        return q != null ? q : c.add("quotas", o("shopId", c.shopId(), "totalQuota", "0", "useQuota", "0", "posTotalQuota", "0", "posUseQuota", "0"));
    }

    /** Moves the purchase quota (money, used by orders) and the outbound quota (cans, used by sales). */
    static void quotaMove(Ctx c, double used, int cans, String sourceType, String sourceNo) {
        JsonObject q = quota(c);
        if (used != 0) c.add("quotaDetails", mine(c, o("monthDate", month(), "quotaName", "进货额度", "shopQuota", money(-used),
                "sourceNo", sourceNo, "sourceType", sourceType)));
        put(q, "useQuota", money(d(q, "useQuota") + used), "posUseQuota", String.valueOf(i(q, "posUseQuota") + cans));
        put(q, "residueQuota", money(d(q, "totalQuota") - d(q, "useQuota")), "posResidueQuota", String.valueOf(i(q, "posTotalQuota") - i(q, "posUseQuota")));
    }

    static void status(Ctx c, JsonObject order, String st, String remarks) {
        arrOf(order, "logList").add(o("id", c.newId(), "createTime", now(), "operator", name(c), "orderCode", s(order, "orderCode"), "remarks", remarks,
                "statusOld", s(order, "status"), "statusOldName", STATUS.get(s(order, "status")), "statusNew", st, "statusNewName", STATUS.get(st)));
        put(order, "status", st, "updateTime", now());
    }

    /** Creates the previewed order: stock and coupon taken, cart lines removed, purchase quota used. */
    static Object create(Ctx c) {
        if (!c.isMain()) throw err("暂无采购权限");
        JsonObject v = (JsonObject) preview(c), a = v.get("address").isJsonObject() ? v.getAsJsonObject("address") : null, q = quota(c);
        if (!s(v, "errorMsg").isEmpty()) throw err(s(v, "errorMsg"));
        if (a == null) throw err("请选择收货地址");
        if (s(v, "isSignSaleAgreement").equals("0")) throw err("请先签署产品销售合同");
        String code = c.code("D");
        for (JsonElement e : v.getAsJsonArray("goodsList")) {
            JsonObject x = e.getAsJsonObject(), g = goods(c, s(x, "goodsId"));
            put(g, "inventoryNumber", i(g, "inventoryNumber") - i(x, "buyCount"), "salesVolume", i(g, "salesVolume") + i(x, "buyCount"));
            c.col("cart").remove(c.find("cart", "id", s(x, "shoppingCartId")));
        }
        JsonArray disc = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("couponList"))
            disc.add(o("actName", s(put(e.getAsJsonObject(), "isUse", "1", "orderCode", code), "couponName"), "actDesc", s(e.getAsJsonObject(), "couponName"),
                    "actId", s(e.getAsJsonObject(), "couponId"), "discountMoney", s(v, "discountCoupon"), "orderCode", code, "type", "1", "id", c.newId()));
        boolean over = d(v, "finalTotal") > d(q, "totalQuota") - d(q, "useQuota");
        JsonObject order = c.add("orders", put(pick(v, "shopId shopName discountCoupon discountPackage discountLivestream discountTotal orderTotal transFee finalTotal expressCode"),
                "orderCode", code, "status", "20", "createName", name(c), "receiver", s(a, "contact"), "phone", s(a, "phone"), "address", s(a, "address"),
                "areaNames", s(a, "areaNames"), "areaCode", s(a, "areaCode3"), "detailList", v.get("goodsList"), "discountList", disc,
                "paymentMoney", s(v, "finalTotal"), "goodsTotal", s(v, "subTotal"), "isPackage", "2".equals(s(v, "orderSource")) ? "1" : "0",
                "paymentType", "", "paymentTypeName", "", "proof", new JsonArray(), "logList", new JsonArray(), "logisticsVoList", new JsonArray(),
                "isQuotaDetermine", over ? "2" : "1", "auditQuotaResult", over ? "0" : "", "placeOrder", "0", "message", c.p("message", ""),
                "d2bOrderAutoCancelCommission", i(c.conf("config"), "orderAutoCancelMinutes"), "isReview", "0", "offlineRejectionReason", ""));
        status(c, put(order, "status", ""), "20", "提交订单");
        quotaMove(c, d(v, "finalTotal"), 0, "3", code);
        c.msg = "下单成功";
        return o("orderCode", code);
    }

    static JsonObject order(Ctx c, String code) {
        JsonObject r = c.find("orders", "orderCode", code);
        if (r == null || !s(r, "shopId").equals(c.shopId())) throw err("订单不存在");
        return r;
    }

    /** A stock correction of one SKU, waiting for review (status 1) with the count the store checked. */
    static Object purchaseCheck(Ctx c) {
        need(c, "skuId", "请选择商品", "inventory", "请输入校正库存");
        c.add("purchaseChecks", mine(c, o("skuId", c.p("skuId"), "skuName", c.p("skuName"), "verifyInventory", c.p("inventory"), "status", "1", "errorMsg", "")));
        return done(c, "提交成功");
    }

    /** The store's purchase orders of a scope (All, this Month, this Day, or dates) with their goods and totals; closed ones are not counted. */
    static Object purchaseOrder(Ctx c) {
        String scope = c.p("timeScope", "All"), day = now().substring(0, scope.equals("Day") ? 10 : 7);
        List<JsonObject> l = Routes.select(c, "orders", Routes.opts("goodsName*detailList", "startDate>createTime", "endDate<createTime", "-timeScope", "^createTime"));
        if (!scope.equals("All")) l.removeIf(r -> !s(r, "createTime").startsWith(day));
        double amount = 0;
        int orders = 0, number = 0;
        for (JsonObject r : l) {
            if (s(r, "status").equals("10")) continue;
            orders++;
            amount += d(r, "finalTotal");
            for (JsonElement g : arrOf(r, "detailList")) number += i(g.getAsJsonObject(), "buyCount");
        }
        List<JsonObject> rows = l.stream().map(r -> put(r.deepCopy(), "goodList", r.get("detailList"))).collect(Collectors.toList());
        return o("orderCount", String.valueOf(orders), "saleAmount", money(amount), "saleNumber", String.valueOf(number), "goodsSalePage", Routes.page(c, rows, null));
    }

    static Object orderCancel(Ctx c) {
        JsonObject r = order(c, c.p("orderCode", c.p("code")));
        if (!s(r, "status").startsWith("2")) throw err("当前订单状态不可取消");
        for (JsonElement e : arrOf(r, "detailList")) {
            JsonObject g = goods(c, s(e.getAsJsonObject(), "d2bGoodsId"));
            put(g, "inventoryNumber", i(g, "inventoryNumber") + i(e.getAsJsonObject(), "buyCount"));
        }
        for (JsonObject cp : c.all("myCoupons", x -> s(x, "orderCode").equals(s(r, "orderCode")))) put(cp, "isUse", "0", "orderCode", "");
        quotaMove(c, -d(r, "finalTotal"), 0, "5", s(r, "orderCode"));
        status(c, put(r, "cancelReason", c.p("cancelReason", "")), "10", "取消订单：" + c.p("cancelReason", ""));
        return done(c, "订单已取消");
    }

    static Object orderTake(Ctx c) {
        JsonObject r = order(c, c.p("code", c.p("orderCode")));
        if (!"40".equals(s(r, "status"))) throw err("当前订单状态不可确认收货");
        for (JsonElement e : arrOf(r, "logisticsVoList")) put(e.getAsJsonObject(), "isReceived", "1");
        status(c, put(r, "completeTime", now()), "100", "确认收货");
        return done(c, "已确认收货");
    }

    static Object orderCount(Ctx c) {
        JsonArray a = new JsonArray();
        for (String st : new String[]{"20", "30", "40", "100"})
            a.add(o("status", st, "orderCount", own(c, "orders").stream().filter(r -> st.equals("20") ? s(r, "status").startsWith("2") : s(r, "status").equals(st)).count()));
        return a;
    }

    static Object logisticsList(Ctx c) {
        String code = c.p("orderCode", "-"), sn = c.p("trackingSn", "-");
        JsonObject after = c.find("afterSales", "refundOrderSn", code);
        if (after == null) return arr(c.all("logistics", r -> code.equals(s(r, "orderCode")) || sn.equals(s(r, "trackingSn"))));
        JsonArray a = new JsonArray();   // an after-sales request: the return parcels entered, with their traces
        for (JsonElement e : arrOf(after, "logisticsList")) {
            JsonObject p = e.getAsJsonObject(), known = c.find("logistics", "trackingSn", s(p, "trackingCode"));
            a.add(o("orderCode", code, "trackingSn", s(p, "trackingCode"), "logisticsCompanyName", s(p, "logisticsCompanyName"),
                    "logisticsCompanyCode", s(p, "logisticsCompanyCode"), "traceList", known == null ? new JsonArray() : arrOf(known, "traceList")));
        }
        return a;
    }

    static Object logistics(Ctx c) {
        JsonArray a = (JsonArray) logisticsList(c);
        if (a.size() == 0) throw err("暂无物流信息");
        return a.get(0);
    }

    // ================= pay =================
    static Object payPreview(Ctx c) {
        JsonObject r = order(c, c.p("orderCode", c.p("code")));
        if (!s(r, "status").startsWith("2")) throw err("订单已支付或已关闭");
        JsonArray pays = new JsonArray();
        for (JsonObject p : c.all("payments", null))
            pays.add(put(p.deepCopy(), "details", "1".equals(s(p, "id")) ? arr(List.of(c.conf("config").getAsJsonObject("offlineAccount")))
                    : arr(own(c, "bankCards").stream().filter(x -> "7".equals(s(p, "id")) && "1".equals(s(x, "isBind"))).collect(Collectors.toList()))));
        long left = 0;
        try {
            left = Math.max(0, i(r, "d2bOrderAutoCancelCommission") - (System.currentTimeMillis()
                    - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s(r, "createTime")).getTime()) / 60000);
        } catch (java.text.ParseException ignored) {
        }
        return put(pick(r, "finalTotal orderTotal"), "createdTime", s(r, "createTime"), "orderAutoCancel", left, "paymentList", pays);
    }

    static boolean paid(JsonObject r) {
        return List.of("30", "40", "100").contains(s(r, "status"));
    }

    static void paid(Ctx c, JsonObject r, String how) {
        status(c, put(r, "paymentTime", now(), "isPayed", true), "30", how + "支付成功");
    }

    /** Offline transfer and on-behalf pay wait for review; online channels answer their pay parameters. */
    static Object payInfo(Ctx c) {
        JsonObject r = order(c, c.p("orderCode", c.p("code"))), conf = c.conf("config"), card = null;
        String t = c.p("paymentType", c.p("payType", "")), doc = c.code("P");
        JsonObject pay = first(c.all("payments", x -> s(x, "id").equals(t)));
        if (pay == null) throw err("请选择支付方式");
        if (!"20".equals(s(r, "status")) && !("21".equals(s(r, "status")) && !"1".equals(t))) throw err("订单状态已变更，请刷新");
        put(r, "paymentType", t, "paymentTypeName", s(pay, "paymentName"), "payDocNo", doc);
        JsonObject info = o("orderCode", s(r, "orderCode"), "payDocNo", doc, "amount", s(r, "finalTotal"));
        if ("1".equals(t)) status(c, r, "21", c.msg = "请转账后上传付款凭证");
        else if ("2".equals(t)) status(c, r, "22", c.msg = "代付申请已提交，等待确认");
        else if ("3".equals(t) || "4".equals(t)) paid(c, r, s(pay, "paymentName"));
        else if ("7".equals(t)) {
            card = bound(c, c.p("bankCardId", c.p("id", "")));
            sms(c, s(put(r, "payMobile", s(card, "mobile")), "payMobile"));
            card = put(card.deepCopy(), "payDocNo", doc);
        } else {
            put(info, "appId", s(conf, "wxAppId"), "gh_appid", s(conf, "payMiniProgramId"), "token", doc, "nonceStr", rnd6(),
                    "timeStamp", System.currentTimeMillis() / 1000, "orderStr", "out_trade_no=" + doc + "&total_amount=" + s(r, "finalTotal"));
            c.msg = "请在" + s(pay, "paymentName") + "中完成支付";
        }
        return o("paymentInfo", info, "jdQuickPayAccount", card);
    }

    static Object payResult(Ctx c) {
        JsonObject r = order(c, c.p("orderCode", c.p("code")));
        return o("orderCode", s(r, "orderCode"), "status", paid(r) ? "1" : "0");
    }

    /** The payment channel's notice that an online payment went through. */
    static Object payNotify(Ctx c) {
        JsonObject r = c.need("orders", "orderCode", c.p("orderCode"));
        if (!"20".equals(s(r, "status")) || s(r, "payDocNo").isEmpty()) throw err("订单不在待支付状态");
        paid(c, r, s(r, "paymentTypeName"));
        return null;
    }

    static JsonObject payOrder(Ctx c) {
        return c.has("payDocNo") ? c.need("orders", "payDocNo", c.p("payDocNo")) : c.has("orderCode") ? order(c, c.p("orderCode")) : null;
    }

    /** A quick-pay card of the store that is bound, or the refusal. */
    static JsonObject bound(Ctx c, String id) {
        JsonObject card = first(own(c, "bankCards").stream().filter(x -> "1".equals(s(x, "isBind")) && (id.isEmpty() || id.equals(s(x, "id")))).collect(Collectors.toList()));
        if (card == null) throw err("请先绑定快捷支付银行卡");
        return card;
    }

    static Object quickSms(Ctx c) {
        JsonObject r = payOrder(c);
        if (r != null) bound(c, c.p("id", ""));
        String phone = c.p("mobile", r != null ? s(r, "payMobile") : s(c.find("bankCards", "id", c.p("id", "-")), "mobile"));
        if (phone.isEmpty()) throw err("缺少手机号");
        return sms(c, phone);
    }

    /** Checks the SMS code of a quick payment (the order is paid) or of a card binding (the card is bound). */
    static Object quickCheck(Ctx c) {
        JsonObject r = payOrder(c);
        if (r == null) {
            JsonObject card = c.need("bankCards", "id", c.p("id"));
            checkCode(c, s(card, "mobile"));
            return put(card, "isBind", "1");
        }
        bound(c, c.p("id", ""));
        checkCode(c, s(r, "payMobile"));
        if (!"20".equals(s(r, "status"))) throw err("订单不在待支付状态");
        paid(c, r, "快捷支付");
        return done(c, "支付成功");
    }

    /** The add screen's bind: the saved card is bound; a default card clears the old default. */
    static Object cardSave(Ctx c) {
        JsonObject card = (JsonObject) Routes.generic(c, "save", Routes.opts("bankCards"));
        if ("1".equals(s(card, "isDefault"))) for (JsonObject r : own(c, "bankCards")) if (r != card) put(r, "isDefault", "0");
        return put(card, "isBind", "1");
    }

    static Object offline(Ctx c) {
        JsonObject r = order(c, c.p("orderCode"));
        if (!"21".equals(s(r, "status")) && !("22".equals(s(r, "status")) && "1".equals(s(r, "paymentType")))) throw err("当前订单状态不可上传凭证");
        if (c.arr("proof").size() == 0) throw err("请上传付款凭证");
        put(r, "payer", c.p("payer", ""), "payRemark", c.p("remark", ""), "proof", c.arr("proof"), "offlineRejectionReason", "");
        status(c, r, "22", c.msg = "凭证已提交，等待审核");
        return null;
    }

    // ================= after-sales =================
    static List<JsonObject> openAfter(Ctx c, JsonObject order) {
        return c.all("afterSales", r -> s(r, "orderSn").equals(s(order, "orderCode")) && !"CLOSE".equals(s(r, "reStatu")));
    }

    static double refundable(Ctx c, JsonObject order) {
        return d(order, "paymentMoney") - openAfter(c, order).stream().mapToDouble(r -> d(r, "refundAmount")).sum();
    }

    static Object afterPre(Ctx c) {
        JsonObject r = order(c, c.p("orderSn"));
        int can = openAfter(c, r).isEmpty() ? 1 : 0;
        JsonArray gl = new JsonArray();
        int n = 0;   // cans left to return: the order's whole count
        for (JsonElement e : arrOf(r, "detailList")) {
            JsonObject x = e.getAsJsonObject();
            n += i(x, "buyCount");
            gl.add(put(x.deepCopy(), "goodsId", s(x, "d2bGoodsId"), "skuId", s(x, "goodsArtNo"), "baseCode", s(x, "goodsArtNo"), "priceOriginal", s(x, "price"),
                    "priceRetail", s(x, "price"), "paymentAmount", s(x, "subTotal"), "refundAmount", s(x, "subTotal"), "canRefundNum", can * i(x, "buyCount"),
                    "refundNum", can * i(x, "buyCount"), "orderStatus", s(r, "status"), "unit", "罐"));
        }
        return put(gl.size() > 0 ? gl.get(0).getAsJsonObject().deepCopy() : new JsonObject(), "goodsList", gl, "paymentAmount",
                s(r, "paymentMoney"), "refundAmount", money(refundable(c, r)), "remainingReturnableNumber", can * n);
    }

    static Object afterCalc(Ctx c) {
        return money(Math.max(0, refundable(c, order(c, c.p("orderSn")))));
    }

    /** One after-sales request a paid order, for what is left to refund. */
    static Object afterCreate(Ctx c) {
        JsonObject r = order(c, c.p("orderSn"));
        if (!paid(r)) throw err("当前订单状态不可申请售后");
        if (!openAfter(c, r).isEmpty()) throw err("该订单已有售后申请");
        if (refundable(c, r) <= 0) throw err("该订单已无可退金额");
        String type = c.p("reType", "1");
        JsonArray goods = new JsonArray(), att = new JsonArray();
        for (JsonElement e : arrOf(r, "detailList")) {
            JsonObject x = put(e.getAsJsonObject().deepCopy(), "goodsType", "1", "unit", "罐", "priceRetail", s(e.getAsJsonObject(), "price"));
            goods.add(o("goodsName", s(x, "goodsName"), "baseCode", s(x, "goodsArtNo"), "refundNum", s(x, "buyCount"), "refundAmount", s(x, "subTotal"),
                    "originalOrderDetail", put(x, "priceOriginal", s(x, "price"))));
        }
        for (String u : list(c.arr("attachments"))) att.add(o("fileUrl", u, "fileName", u.replaceFirst(".*/", ""), "fileType", "image"));
        c.add("afterSales", mine(c, put(pick(c.conf("config"), "returnAddress returnReceiver returnPhone"), "refundOrderSn", c.code("R"),
                "orderSn", s(r, "orderCode"), "orderStatus", s(r, "status"), "orderStatusName", STATUS.get(s(r, "status")), "reType", type,
                "reTypeName", "2".equals(type) ? "退货退款" : "仅退款", "reReason", c.p("reReason", ""), "applicantRemarks", c.p("reNote", ""),
                "refundAmount", money(refundable(c, r)), "refundNum", i((JsonObject) afterPre(c), "remainingReturnableNumber"), "refundGoodsList", goods, "attachments", att, "applyTime", now(),
                "reStatu", "WAIT_AUDIT", "reStatuName", "待审核", "isShowUploadLogistics", false, "logisticsList", new JsonArray(),
                "applyOperatorName", name(c), "remark", "")));
        return done(c, "售后申请已提交");
    }

    static JsonObject after(Ctx c) {
        JsonObject r = c.find("afterSales", "refundOrderSn", c.p("refundOrderSn"));
        if (r == null || !s(r, "shopId").equals(c.shopId())) throw err("售后单不存在");
        return r;
    }

    static Object afterCancel(Ctx c) {
        JsonObject r = after(c);
        if (!"WAIT_AUDIT".equals(s(r, "reStatu"))) throw err("当前售后状态不可撤销");
        put(r, "reStatu", "CLOSE", "reStatuName", "已关闭", "completeTime", now());
        return done(c, "售后申请已撤销");
    }

    static Object afterLogistics(Ctx c) {
        JsonObject r = after(c);
        JsonArray in = c.arr("logisticsInfo");
        if (!r.get("isShowUploadLogistics").getAsBoolean()) throw err("当前售后单无需上传退货物流");
        if (in.size() == 0) in.add(c.obj("logisticsInfo"));
        for (JsonElement x : in) if (s(x.getAsJsonObject(), "trackingCode").isEmpty()) throw err("请填写快递单号");
        arrOf(r, "logisticsList").addAll(in);
        return put(r, "isShowUploadLogistics", false);
    }

    // ================= coupons =================
    static String claimError(Ctx c, JsonObject cp) {
        int got = c.all("myCoupons", r -> s(r, "couponId").equals(s(cp, "id")) && s(r, "shopId").equals(c.shopId())).size();
        put(cp, "shopReceiveNumber", got);
        return !"1".equals(s(cp, "status")) ? "优惠券活动已结束" : i(cp, "limitNumber") > 0 && got >= i(cp, "limitNumber") ? "已达领取上限"
                : i(cp, "receiveTotal") > 0 && i(cp, "receiveNumber") >= i(cp, "receiveTotal") ? "优惠券已领完" : null;
    }

    static Object couponsOpen(Ctx c) {
        return arr(c.all("coupons", r -> claimError(c, r) == null));
    }

    static Object couponClaim(Ctx c) {
        JsonObject cp = c.need("coupons", "id", c.p("id")), x = cp.deepCopy();
        String e = claimError(c, cp);
        if (e != null) throw err(e);
        x.remove("id");
        c.add("myCoupons", put(x, "couponId", s(cp, "id"), "isUse", "0", "isTimeOut", "0", "orderCode", "", "shopId", c.shopId()));
        put(x, "ownId", s(x, "id"));
        put(cp, "receiveNumber", i(cp, "receiveNumber") + 1);
        return done(c, "领取成功");
    }

    /** The store takes one code of a member coupon: the coupon counts it, the code joins the store's codes to share. */
    static Object clientClaim(Ctx c) {
        JsonObject cp = c.need("clientCoupons", "id", c.p("id"));
        if (i(cp, "shopReceiveNumber") >= i(cp, "memberLimitNumber") || i(cp, "receiveTotal") >= i(cp, "limitNumber")) throw err("券码已领完");
        put(cp, "shopReceiveNumber", String.valueOf(i(cp, "shopReceiveNumber") + 1), "receiveTotal", String.valueOf(i(cp, "receiveTotal") + 1));
        JsonObject own = c.add("clientCoupons", put(cp.deepCopy(), "id", c.newId(), "clientState", "1", "redeemCode", c.code("RC")));
        put(own, "ownCouponId", s(own, "id"));
        return done(c, "获取成功");
    }

    // ================= earnings and withdrawal =================
    static double earn(Ctx c, String status) {
        return own(c, "earnings").stream().filter(r -> status == null || status.equals(s(r, "incomeStatus"))).mapToDouble(r -> d(r, "amount")).sum();
    }

    /** The withdrawable balance (earnings ready to withdraw), its tax and the payout account. */
    static Object withPreview(Ctx c) {
        double bal = earn(c, "1"), tax = Math.round(bal * d(c.conf("config"), "withdrawTaxRate") * 100) / 100.0;
        return o("balanceUsable", money(bal), "taxAmount", money(tax), "incomeAmount", money(bal - tax), "remark", "", "bankCard", c.has("id")
                ? c.need("payAccounts", "id", c.p("id")) : first(own(c, "payAccounts").stream().filter(r -> "1".equals(s(r, "isDefault"))).collect(Collectors.toList())));
    }

    /** Applies to withdraw every withdrawable earning to a payout account. */
    static Object withdraw(Ctx c) {
        JsonObject w = (JsonObject) withPreview(c), card = c.obj("bankCard");
        String accId = card.size() > 0 ? s(card, "id") : c.p("bankCard", "-");
        JsonObject acc = first(own(c, "payAccounts").stream().filter(r -> accId.equals(s(r, "id"))).collect(Collectors.toList()));
        if (d(w, "balanceUsable") <= 0) throw err("暂无可提现金额");
        if (acc == null) throw err("请选择收款账户");
        JsonObject rec = c.add("withdraws", put(pick(w, "incomeAmount taxAmount"), "withdrawNo", c.code("TX"), "applyAmount", s(w, "balanceUsable"),
                "status", "1", "statusName", "审核中", "userRemark", c.p("remark", ""), "bankCard", acc, "failReason", "", "rejectReason", "", "shopId", c.shopId()));
        for (JsonObject r : own(c, "earnings")) if ("1".equals(s(r, "incomeStatus"))) put(r, "incomeStatus", "3", "incomeStatusName", "已提现", "withdrawId", s(rec, "id"));
        return done(c, "提现申请已提交");
    }

    // ================= QR-code stock: state 0 not received, 1 in a store, 2 sold, 3 written off =================
    static List<JsonObject> found(Ctx c, String code) {
        String v = code == null ? "" : code.trim();
        List<JsonObject> l = c.all("codes", r -> !v.isEmpty() && (v.equals(s(r, "qrCode")) || v.equals(s(r, "boxCode")) || v.equals(s(r, "traceabilityCode"))));
        if (l.isEmpty()) throw err("未查询到该码信息，请确认是否为正品罐码");
        return l;
    }

    static boolean inStock(Ctx c, JsonObject r) {
        return "1".equals(s(r, "state")) && s(r, "shopId").equals(c.shopId());
    }

    static String stockError(Ctx c, JsonObject r) {
        return inStock(c, r) ? "" : "2".equals(s(r, "state")) ? "该商品已售出" : "该商品不在本店库存";
    }

    static JsonObject qr(JsonObject r, String error) {
        return put(pick(r, "qrCode boxCode"), "isError", error.isEmpty() ? "0" : "1", "errorMsg", error);
    }

    static JsonObject sku(List<JsonObject> l, java.util.function.Function<JsonObject, String> error) {
        return put(pick(l.get(0), "skuId skuName spuId spuName"), "qrCodeList", arr(l.stream().map(r -> qr(r, error.apply(r))).collect(Collectors.toList())));
    }

    static String inboundError(Ctx c, JsonObject r, boolean move) {
        String st = s(r, "state");
        return inStock(c, r) ? "该罐码已在本店入库" : "2".equals(st) ? "该罐码已售出" : move ? ("1".equals(st) ? "" : "该罐码不在其他门店库存，不能调货入库")
                : "1".equals(st) ? "该罐码已被其他门店入库" : "0".equals(st) ? "" : "该罐码已出库";
    }

    static Object inboundCode(Ctx c) {
        return sku(found(c, c.p("qrCode")), r -> inboundError(c, r, "3".equals(c.p("inboundType"))));
    }

    /** Receives (type 1) or takes over from another store (type 3) the scanned cans. */
    static Object inbound(Ctx c) {
        if (c.arr("codeList").size() == 0) throw err("请先扫码");
        boolean move = "3".equals(c.p("inboundType"));
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        Set<String> from = new LinkedHashSet<>();
        for (JsonElement e : c.arr("codeList"))
            for (JsonObject r : found(c, s(e.getAsJsonObject(), s(e.getAsJsonObject(), "qrCode").isEmpty() ? "boxCode" : "qrCode"))) {
                String err = inboundError(c, r, move);
                if (!err.isEmpty()) throw err(s(r, "qrCode") + "：" + err);
                if (move) from.add(s(c.find("shops", "id", s(r, "shopId")), "shopName"));
                JsonObject g = groups.computeIfAbsent(s(put(r, "state", "1", "shopId", c.shopId()), "skuId"),
                        k -> o("goodsName", s(r, "skuName"), "qty", 0, "qrCodeList", new JsonArray()));
                put(g, "qty", i(g, "qty") + 1, "goodsCount", i(g, "qty") + 1).getAsJsonArray("qrCodeList").add(s(r, "qrCode"));
            }
        c.add("inbounds", byOp(c, o("batchNo", c.code("RK"), "goodsList", arr(new ArrayList<>(groups.values())), "inboundType",
                c.p("inboundType", "1"), "fromShopName", String.join("、", from), "latitude", c.p("latitude", ""), "longitude", c.p("longitude", ""))));
        return done(c, "入库成功");
    }

    static Map<String, List<JsonObject>> stockBySku(Ctx c) {
        return c.all("codes", r -> inStock(c, r)).stream().collect(Collectors.groupingBy(r -> s(r, "skuId"), LinkedHashMap::new, Collectors.toList()));
    }

    static JsonArray qrCodes(List<JsonObject> l) {
        return strings(l.stream().map(r -> s(r, "qrCode")).collect(Collectors.toList()));
    }

    static Object inventoryList(Ctx c) {
        JsonArray a = new JsonArray();
        for (List<JsonObject> l : stockBySku(c).values()) a.add(put(pick(l.get(0), "skuId skuName"), "qrCodeList", qrCodes(l), "qty", l.size(), "checkType", "0"));
        return o("skuList", a, "totalQty", c.all("codes", r -> inStock(c, r)).size());
    }

    static Object inventoryCode(Ctx c) {
        return sku(found(c, c.p("code")), r -> stockError(c, r));
    }

    /** A cleared SKU (checkType 1) loses all its cans; otherwise the cans not confirmed are written off. */
    static Object inventorySubmit(Ctx c) {
        Map<String, List<JsonObject>> stock = stockBySku(c);
        int original = stock.values().stream().mapToInt(List::size).sum(), removed = 0;
        for (JsonElement e : c.arr("skuList")) {
            JsonObject x = e.getAsJsonObject();
            List<String> keep = "1".equals(s(x, "checkType")) ? List.of() : list(arrOf(x, "qrCodeList"));
            for (JsonObject r : stock.getOrDefault(s(x, "skuId"), List.of())) if (!keep.contains(s(r, "qrCode")) && put(r, "state", "3") != null) removed++;
        }
        c.add("inventoryChecks", byOp(c, o("originalQty", original, "checkQty", original - removed)));
        return done(c, removed == 0 ? "盘点完成，库存无差异" : "盘点完成，已核减" + removed + "罐");
    }

    static Object stock(Ctx c) {
        List<JsonObject> items = stockBySku(c).values().stream().filter(l -> s(l.get(0), "skuName").contains(c.p("skuName", "")))
                .map(l -> o("skName", s(l.get(0), "skuName"), "skuId", s(l.get(0), "skuId"), "qty", l.size(), "qrCodeList", qrCodes(l))).collect(Collectors.toList());
        return o("pageList", Routes.page(c, items, null), "totalQty", c.all("codes", r -> inStock(c, r)).size());
    }

    static Object codeExist(Ctx c) {
        JsonObject r = c.find("codes", "traceabilityCode", c.p("traceabilityCode", "-"));
        if (r == null) throw err("罐底码不存在");
        if (!inStock(c, r)) throw err(stockError(c, r));
        return put(pick(r, "materialNumber traceabilityCode"), "materialName", s(r, "skuName"));
    }

    static Object billingCode(Ctx c) {
        return arr(found(c, c.p("code")).stream().map(r -> qr(r, stockError(c, r))).collect(Collectors.toList()));
    }

    static JsonObject memberOf(Ctx c) {
        return member(c, c.p("memberWyethUnionId", c.p("memberId", "-")));
    }

    /** The billing's goods by SKU, the member, and whether the chosen activity's quantity is reached. */
    static Object salesPreview(Ctx c) {
        JsonObject m = memberOf(c);
        Map<String, List<JsonObject>> goods = new LinkedHashMap<>();
        for (String q : list(c.arr("qrCodeList"))) for (JsonObject r : found(c, q)) goods.computeIfAbsent(s(r, "skuId"), k -> new ArrayList<>()).add(r);
        JsonArray gl = new JsonArray();
        String error = "";
        int n = 0, need = 0;
        for (List<JsonObject> l : goods.values()) {
            String e = l.stream().map(r -> stockError(c, r).isEmpty() ? "" : s(r, "qrCode") + "：" + stockError(c, r)).filter(x -> !x.isEmpty()).findFirst().orElse("");
            n += l.size();
            error = e.isEmpty() ? error : e;
            gl.add(put(pick(l.get(0), "skuId skuName"), "qrCodeList", qrCodes(l), "isError", e.isEmpty() ? "0" : "1", "errorMsg", e));
        }
        for (JsonObject act : c.all("activities", x -> s(x, "activityCode").equals(c.p("activityCode", "-"))))
            for (JsonElement me : arrOf(act, "mechanisms")) need = Math.max(need, i(me.getAsJsonObject(), "buyQuantity"));
        String prize = need > n ? "还需扫码" + (need - n) + "罐才可参与活动" : "";
        return o("errorMsg", error, "goodsList", gl, "memberInfo", m, "orderCode", "", "isNewMember", c.find("outbounds", "memberId", s(m, "id")) == null ? "1" : "0",
                "prizeInfo", o("recommendActivityList", new JsonArray(), "useActivity", o("activityName", c.p("activityName", ""), "cardName", c.p("cardName", ""),
                        "cardId", c.p("cardId", ""), "errorMsg", prize, "isOutPrize", prize.isEmpty() && need > 0 ? "1" : "0", "activityMechanisms", new JsonArray())));
    }

    static int cans(JsonObject out) {
        int n = 0;
        for (JsonElement e : arrOf(out, "goodsTraceabilityList")) n += i(e.getAsJsonObject(), "qty");
        return n;
    }

    /** Sells scanned cans to a member: by QR codes (billing) or by can-bottom trace codes (outbound). */
    static Object outbound(Ctx c) {
        boolean billing = c.p.has("qrCodeList");
        String key = billing ? "qrCode" : "traceabilityCode";
        JsonObject m = memberOf(c), q = quota(c), gift = c.obj("gift");
        List<JsonObject> sold = new ArrayList<>();
        for (JsonElement e : c.arr(billing ? "qrCodeList" : "goodsTraceabilityList"))
            sold.addAll(found(c, e.isJsonObject() ? s(e.getAsJsonObject(), key) : e.getAsString()));
        if (sold.isEmpty()) throw err("请扫描商品码");
        for (JsonObject r : sold) if (!inStock(c, r)) throw err(s(r, key) + "：" + stockError(c, r));
        if (i(q, "posTotalQuota") > 0 && sold.size() > i(q, "posResidueQuota")) {
            c.msg = "本月出库额度不足，剩余" + s(q, "posResidueQuota") + "罐";
            if (billing) throw err(c.msg);
            return o("message", c.msg, "messageType", "3");
        }
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject r : sold) {
            JsonObject g = groups.computeIfAbsent(s(put(r, "state", "2", "memberId", s(m, "id")), "materialNumber"),
                    k -> put(pick(r, "materialNumber"), "materialName", s(r, "skuName"), "qty", 0, "traceabilityCode", new JsonArray()));
            put(g, "qty", i(g, "qty") + 1).getAsJsonArray("traceabilityCode").add(s(r, key));
        }
        JsonObject receive = s(gift, "giftId").isEmpty() ? null : put(pick(gift, "rewardName"), "name", s(gift, "giftName"), "isReceive", "1",
                "status", "1", "statusDesc", "已领取", "redeemCode", c.code("GV"), "createTime", now(), "rewardRuleType", "1");
        c.add("outbounds", byOp(c, o("orderCode", c.code("CK"), "goodsTraceabilityList", arr(new ArrayList<>(groups.values())), "memberId", s(m, "id"),
                "memberName", s(m, "nickName"), "memberPhone", s(m, "phone"), "materialName", s(sold.get(0), "skuName"), "rewardName",
                c.p("activityName", c.p("cardName", s(gift, "rewardName"))), "rewardRuleId", s(gift, "rewardRuleId"), "memberApplyActName",
                c.p("activityName", ""), "memberApplyActType", c.p("activityType", ""), "memberVerifyCardName", c.p("cardName", ""),
                "isOutPrize", receive == null ? "0" : "1", "receiveVO", receive)));
        quotaMove(c, 0, sold.size(), null, null);
        put(m, "buyOrderCount", i(m, "buyOrderCount") + 1, "buySkuCount", i(m, "buySkuCount") + sold.size(), "latelyOrderTime", now());
        c.msg = (billing ? "开单成功" : "出库成功") + "，共" + sold.size() + "罐";
        return o("message", c.msg, "messageType", "1");
    }

    static Object outHistory(Ctx c) {
        List<JsonObject> l = Routes.select(c, "outbounds", Routes.opts("outboundTime~createTime", "key*memberPhone,orderCode,memberName", "^createTime"));
        return o("page", Routes.page(c, l, null), "outboundCount", l.size(), "outboundGoodCount", l.stream().mapToInt(Handlers::cans).sum());
    }

    /** The gifts of the reward activities whose goods include a scanned material number. */
    static Object outGifts(Ctx c) {
        JsonArray a = new JsonArray();
        for (JsonObject act : c.all("rewardActivities", null))
            for (JsonElement rd : arrOf(act, "ruleDetailList")) {
                JsonObject d = rd.getAsJsonObject();
                if (list(c.arr("materialNumberList")).stream().anyMatch(n -> d.get("skuList").toString().contains("\"nestleSkuCode\":\"" + n + "\"")))
                    for (JsonElement g : arrOf(d, "giftList"))
                        a.add(o("giftId", s(g.getAsJsonObject(), "id"), "giftName", s(g.getAsJsonObject(), "name"), "rewardName", s(act, "rewardName"),
                                "rewardRuleDetailId", s(d, "id"), "rewardRuleId", s(act, "id")));
            }
        return a;
    }

    // ================= gift vouchers, consultation coupons =================
    /** Writes off a member's gift voucher; the answer code says how the gift leaves: 1 at once, 2 by express, 3 picked up. */
    static Object giftWrite(Ctx c) {
        String code = c.p("code", "-");
        JsonObject v = first(c.all("giftVouchers", r -> code.equals(s(r, "redeemCode")) || code.equals(s(r, "qrCode"))));
        if (v == null) throw err("券码不存在，请核对后重新输入");
        if ("2".equals(s(v, "status"))) throw err("该礼品券已核销");
        if ("3".equals(s(v, "status")) || s(v, "useEndTime").compareTo(now()) < 0) throw err("该礼品券已过期");
        JsonObject w = put(v, "status", "2", "verifyStatus", "1", "verifyDate", now(), "verifyName", name(c)).deepCopy();
        for (String k : new String[]{"id", "createTime", "status"}) w.remove(k);
        c.add("writeOffs", mine(c, put(w, "receiveId", s(v, "id"), "sendStatus", "0")));
        arrOf(w, "logList").add(o("id", c.newId(), "createTime", now(), "dataId", s(w, "id"), "logDesc", "核销礼品券", "logType", "1", "operator", name(c)));
        return o("id", s(w, "id"), "code", "1".equals(s(v, "writeOffType")) ? "1" : "1".equals(s(v, "deliveryType")) ? "2" : "3", "msg", s(v, "voucherName"));
    }

    static Object giftDelivery(Ctx c) {
        JsonObject w = c.need("writeOffs", "id", c.p("id")), v = c.find("giftVouchers", "id", s(w, "receiveId"));
        boolean express = "1".equals(s(w, "deliveryType"));
        if (!"0".equals(s(w, "sendStatus"))) throw err("该礼品已发货或已提货");
        if (express) need(c, "expressCode", "请填写快递单号");
        if (express) put(w, "expressCode", c.p("expressCode"), "expressCompany", c.p("expressCompany", ""), "expressCompanyCode", c.p("expressCompanyCode", ""));
        put(w, "sendStatus", express ? "1" : "2", "sendDate", now());
        arrOf(w, "logList").add(o("id", c.newId(), "createTime", now(), "dataId", s(w, "id"), "logDesc", express ? "快递发货" : "会员提货",
                "logType", express ? "2" : "3", "operator", name(c)));
        if (v != null) put(v, "sendStatus", s(w, "sendStatus"));
        return express ? "发货成功" : "提货成功";
    }

    static Object expertShare(Ctx c) {
        JsonObject r = c.need("expertCoupons", "couponCode", c.p("couponCode"));
        if (!"11".equals(s(r, "status"))) throw err("该咨询券已分享或已失效");   // 11 发放中, 21 已分享 (first digit: the list's tab)
        need(c, "phone", "请选择会员");
        put(r, "status", "21", "isShare", "1", "memberId", c.p("memberId", ""), "memberPhone", c.p("phone"), "memberNick", c.p("memberNick", ""), "modifyTime", now());
        return done(c, "分享成功");
    }

    // ================= points: one account per user (a store's points sit with its main account) =================
    static JsonObject account(Ctx c, JsonObject u) {
        JsonObject a = c.find("points", "userId", s(u, "id"));
        return a != null ? a : c.add("points", o("userId", s(u, "id"), "userName", s(u, "realName"), "userScore", "0", "monthExpireScore", "0", "haveMonthExpiredScore", "0"));
    }

    static Object points(Ctx c) {
        return account(c, c.user());
    }

    static void score(Ctx c, JsonObject acc, int delta, String type, String no) {
        if (i(acc, "userScore") + delta < 0) throw err("积分不足");
        put(acc, "userScore", String.valueOf(i(acc, "userScore") + delta));
        c.add("pointsRecords", o("userId", s(acc, "userId"), "changeScore", String.valueOf(delta), "changeType", type,
                "detailType", delta > 0 ? "1" : "2", "monthlyInformation", monthLabel(), "sourceNo", no));
    }

    /** The member's exchange limit for this month, less what the member exchanged already. */
    static Object pointsRule(Ctx c) {
        JsonObject r = c.conf("pointsRule").deepCopy();
        int used = c.all("pointsOrders", x -> s(x, "memberPhone").equals(c.p("memberPhone", "-")) && s(x, "createTime").startsWith(month()))
                .stream().mapToInt(x -> i(x, "buyCount")).sum();
        return put(r, "residueLimit", String.valueOf(Math.max(0, i(r, "totalLimit") - used)));
    }

    static Object exchange(Ctx c) {
        JsonObject g = c.need("integralGoods", "id", c.p("goodsId")), a = c.find("memberAddresses", "id", c.p("memberAddressId", "-"));
        int n = Math.max(1, c.pi("buyCount", 1)), cost = i(g, "exchangeScore") * n;
        if (!"1".equals(s(g, "status"))) throw err("该商品已下架");
        if (i(g, "inventoryNumber") < n || i(g, "residueLimit") < n) throw err(i(g, "inventoryNumber") < n ? "库存不足" : "超出兑换限额");
        if (c.has("memberPhone") && i((JsonObject) pointsRule(c), "residueLimit") < n) throw err("该会员本月兑换次数已用完");
        String code = c.code("JF");
        score(c, account(c, c.user()), -cost, "9", code);   // changeType 9 积分兑换
        put(g, "inventoryNumber", String.valueOf(i(g, "inventoryNumber") - n), "residueLimit", String.valueOf(i(g, "residueLimit") - n));
        c.add("pointsOrders", mine(c, put(pick(g, "goodsName coverImageUrl"), "orderCode", code, "userId", c.uid(), "userName", name(c), "goodsId", s(g, "id"),
                "buyCount", n, "integralUnitPrice", s(g, "exchangeScore"), "paymentIntegral", cost, "status", "0", "monthlyInformation", monthLabel(),
                "memberId", c.p("memberId", ""), "memberName", c.p("memberName", ""), "memberPhone", c.p("memberPhone", ""), "memberAddress",
                c.p("memberAddress", s(a, "address")), "areaNames", s(a, "areaNames"), "dispatchTime", "", "logisticsList", new JsonArray())));
        return done(c, "兑换成功");
    }

    /** Who points can go to: the other stores of the chain (type 1) or the store's staff (type 2). */
    static Object pointsAccounts(Ctx c) {
        JsonObject me = c.shop();
        List<JsonObject> l = "2".equals(c.p("serchType"))
                ? own(c, "users").stream().filter(u -> "004".equals(s(u, "roleCode")) && !s(u, "id").equals(c.uid()))
                .map(u -> put(pick(me, "shopId shopName shopType address"), "empoyeeId", s(u, "id"), "realName", s(u, "realName"))).collect(Collectors.toList())
                : c.all("shops", r -> s(r, "chainId").equals(s(me, "chainId")) && !s(r, "id").equals(c.shopId())).stream()
                .map(r -> put(pick(r, "shopId shopName shopType address areaName1 areaName2 areaName3"), "realName", s(r, "contacts"), "empoyeeId", "")).collect(Collectors.toList());
        l.removeIf(r -> !(s(r, "shopName") + s(r, "realName") + s(r, "shopId") + s(r, "empoyeeId")).contains(c.p("serchName", "")));
        return Routes.page(c, l, null);
    }

    static Object pointsMove(Ctx c) {
        int n = c.pi("changeScore", 0);
        String to = c.p("allotUserId", "-"), no = c.code("ZZ");
        JsonObject target = "1".equals(c.p("allotUserType")) ? first(c.all("users", r -> to.equals(s(r, "shopId")) && "003".equals(s(r, "roleCode")))) : c.find("users", "id", to);
        if (n <= 0) throw err("请输入转赠积分");
        if (target == null || s(target, "id").equals(c.uid())) throw err("请选择转赠对象");
        score(c, account(c, c.user()), -n, "8", no);   // 8 积分转赠减少, 7 积分转赠增加
        score(c, account(c, target), n, "7", no);
        return done(c, "转赠成功");
    }

    // ================= activities, learning, help =================
    static List<JsonObject> ranked(Ctx c) {
        List<JsonObject> l = c.all("topicSignups", r -> s(r, "assistId").equals(c.p("assistId", "")));
        l.sort((a, b) -> Double.compare(d(b, "likes"), d(a, "likes")));
        for (int k = 0; k < l.size(); k++) put(l.get(k), "ranking", String.valueOf(k + 1));
        return l;
    }

    static Object topicRank(Ctx c) {
        return Routes.page(c, ranked(c), null);
    }

    /** The topic with the store's own sign-up merged in. */
    static Object topicInfo(Ctx c) {
        JsonObject t = c.need("topics", "id", c.p("assistId")), r = put(t.deepCopy(), "assistId", s(t, "id"), "id", "", "signUpFlag", "0",
                "memberList", new JsonArray(), "msg", "1".equals(s(t, "status")) ? "" : s(t, "statusDesc"));
        for (JsonObject su : ranked(c))
            if (s(su, "shopId").equals(c.shopId())) for (String k : su.keySet()) r.add(k, su.get(k));
        return put(r, "signUpFlag", r.has("shopId") ? "1" : "0", "assistName", s(t, "assistName"));
    }

    static Object topicUpload(Ctx c) {
        JsonObject t = c.need("topics", "id", c.p("assistId")), sh = c.shop();
        if (!"1".equals(s(t, "status"))) throw err("活动未在进行中");
        need(c, "displayUrl", "请上传陈列照片", "doorHeadUrl", "请上传店头照片", "shelvesUrl", "请上传货架照片");
        JsonObject r = first(c.all("topicSignups", x -> s(x, "assistId").equals(s(t, "id")) && s(x, "shopId").equals(c.shopId())));
        if (r == null) r = c.add("topicSignups", put(pick(sh, "shopId shopName address areaName1 areaName2 areaName3"), "assistId", s(t, "id"), "assistName", s(t, "assistName"),
                "accountId", c.uid(), "accountName", name(c), "accountType", "1", "accountTypeName", "门店", "likes", "0", "views", "0", "boostNum", "0",
                "frontPosterImage", s(t, "frontPosterImage"), "qrCodeBase64", s(c.conf("config"), "qrCodeBase64")));
        put(r, "displayUrl", c.p("displayUrl"), "doorHeadUrl", c.p("doorHeadUrl"), "shelvesUrl", c.p("shelvesUrl"));
        return done(c, "提交成功");
    }

    static JsonArray ranks(Ctx c, String provider, String f) {
        List<JsonObject> l = c.all("study", r -> provider == null || provider.equals(s(r, "serviceProviderId")));
        l.sort((a, b) -> Double.compare(d(b, "courseCompleteTotal"), d(a, "courseCompleteTotal")));
        JsonArray a = new JsonArray();
        for (int k = 0; k < l.size(); k++) a.add(put(l.get(k).deepCopy(), f, String.valueOf(k + 1)));
        return a;
    }

    /** A learning record with its places in the country's and its service provider's ranking. */
    static JsonObject placed(Ctx c, JsonObject r) {
        JsonObject p = r.deepCopy();
        for (String f : new String[]{"rankingInCountry", "rankingInServiceProvider"})
            for (JsonElement e : ranks(c, f.endsWith("Country") ? null : s(r, "serviceProviderId"), f))
                if (s(e.getAsJsonObject(), "id").equals(s(r, "id"))) put(p, f, s(e.getAsJsonObject(), f));
        return p;
    }

    static Object studyInfo(Ctx c) {
        JsonObject me = c.find("study", "accountId", c.uid());
        return me == null ? null : placed(c, me);
    }

    static Object studyStaff(Ctx c) {
        return arr(own(c, "study").stream().filter(r -> "2".equals(s(r, "accountType"))).map(r -> placed(c, r)).collect(Collectors.toList()));
    }

    static Object studyRank(Ctx c) {
        JsonObject me = c.find("study", "accountId", c.uid());
        return o("rankingInCountry", ranks(c, null, "rankingInCountry"), "rankingInServiceProvider", ranks(c, s(me, "serviceProviderId"), "rankingInServiceProvider"));
    }

    static Object helpSubmit(Ctx c) {
        JsonArray in = c.arr("detailsList");
        if (in.size() == 0) throw err("请完成全部题目");
        int score = 0;
        for (JsonElement e : in) score += i(e.getAsJsonObject(), "fraction");
        String msg = "";
        for (JsonObject r : c.all("helpResults", null)) if (score >= i(r, "min")) msg = s(r, "message");
        c.add("helpRecords", o("shopId", c.shopId(), "score", score, "detailsList", in));
        return o("code", String.valueOf(score), "data", "", "message", msg, "success", true);
    }

    /** Compares the height with the standard for the baby's age in months (interpolated from the data). */
    static Object babyCheck(Ctx c) {
        double h = Double.parseDouble(c.p("height", "0")), std = 0;
        long m;
        try {
            m = java.time.Period.between(java.time.LocalDate.parse(c.p("birthDate", ""), java.time.format.DateTimeFormatter.ofPattern("yyyy-M-d")),
                    java.time.LocalDate.now()).toTotalMonths();
        } catch (java.time.format.DateTimeParseException e) {
            throw err("请选择宝宝出生日期");
        }
        if (h <= 0 || m < 0) throw err(h <= 0 ? "请输入宝宝身高" : "出生日期不能晚于今天");
        String f = "1".equals(c.p("sex")) ? "boy" : "girl";
        List<JsonObject> t = c.all("heightStandards", null);
        for (int k = 1; k < t.size() && std == 0; k++) {
            JsonObject a = t.get(k - 1), b = t.get(k);
            if (m <= i(b, "month") || k == t.size() - 1)
                std = d(a, f) + (d(b, f) - d(a, f)) * Math.min(1, (m - i(a, "month")) / (double) (i(b, "month") - i(a, "month")));
        }
        String s = String.format(Locale.ROOT, "%.1f", std), level = h / std < 0.93 ? "偏矮，建议咨询专业医生并关注营养摄入"
                : h / std > 1.07 ? "偏高，生长发育良好" : "处于正常范围，请继续保持";
        return o("code", "1", "data", c.p("height"), "message", "宝宝" + m + "个月，同龄标准身高约" + s + "cm，宝宝身高" + level, "success", true);
    }
}
