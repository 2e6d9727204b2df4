package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.list;
import static backend.BackendServer.ok;
import static backend.Db.s;

/**
 * Login_Webapi, User_Webapi, Customer_Webapi and Cms_Webapi: sign-in, the user's own data
 * (members, points, messages, own cases), customers with their store visits, and the brand
 * article centre.
 */
class PeopleApi {

    private static final String V2 = "smi/v2/";
    private final BackendServer server;
    private final Db db;

    PeopleApi(BackendServer server, Db db) {
        this.server = server;
        this.db = db;
    }

    void register() {
        server.on(V2 + "Login_Webapi/login", false, this::login);
        server.on(V2 + "Login_Webapi/sms", false, this::sms);
        // This stub ignores the request and refuses every WeCom sign-in, so only the
        // account-and-password login above can produce a token here.
        server.on(V2 + "Login_Webapi/workWXLogin", false, r -> fail("企业微信授权无效，请使用账号密码登录"));

        server.on("smi/v1/User_Webapi/up_login_log", true, r -> log(r, "login_logs", "time"));
        server.on(V2 + "User_Webapi/setAlias", true, r -> {
            r.user.addProperty("alias", r.str("alias"));
            return ok("设置成功", "");
        });
        server.on(V2 + "User_Webapi/getUserInfo", true, r -> ok(userInfo(r.user)));
        server.on(V2 + "User_Webapi/editHeadImg", true, r -> {
            if (r.str("headimg").isEmpty()) return fail("请上传头像");
            r.user.addProperty("headimg", r.str("headimg"));
            return ok("修改成功", "");
        });
        server.on(V2 + "User_Webapi/getMemberList", true, this::memberList);
        server.on(V2 + "User_Webapi/getMemberInfo", true, r -> {
            JsonObject u = db.find("users", "id", r.str("tag_user_id"));
            return u == null ? fail("成员不存在") : ok(userInfo(u));
        });
        server.on(V2 + "User_Webapi/getIntegralRanking", true, this::integralRanking);
        server.on(V2 + "User_Webapi/getMyMsg", true, this::myMsg);
        server.on(V2 + "User_Webapi/delMyMsg", true, this::delMyMsg);
        server.on(V2 + "User_Webapi/getUnreadMsgCount", true, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("count", db.where("messages", m -> s(m, "user_id").equals(r.userId())
                    && "2".equals(s(m, "isreaded"))).size());
            return ok(o);
        });
        server.on(V2 + "User_Webapi/getMyCaseList", true, this::myCaseList);

        server.on(V2 + "Customer_Webapi/getCustomerList", true, this::customerList);
        server.on(V2 + "Customer_Webapi/addCustomer", true, this::addCustomer);
        server.on(V2 + "Customer_Webapi/editCustomer", true, this::editCustomer);
        server.on(V2 + "Customer_Webapi/delCustomer", true, this::delCustomer);
        server.on(V2 + "Customer_Webapi/getCustomerInfo", true, this::customerInfo);
        server.on(V2 + "Customer_Webapi/checkCustomer", true, this::checkCustomer);
        server.on(V2 + "Customer_Webapi/getRecordItem", true, r -> ok(list(db.table("record_items"))));
        server.on(V2 + "Customer_Webapi/getCustomerRecord", true, this::customerRecord);
        server.on(V2 + "Customer_Webapi/editCustomerRecord", true, this::editCustomerRecord);
        server.on(V2 + "Customer_Webapi/getCustomerRecordList", true, this::customerRecordList);
        server.on(V2 + "Customer_Webapi/addOfflineRecordList", true, this::addOfflineRecordList);
        server.on(V2 + "Customer_Webapi/customerRecordStart", true, this::recordStart);
        server.on(V2 + "Customer_Webapi/customerRecordEnd", true, this::recordEnd);
        server.on(V2 + "Customer_Webapi/customerRecordQuit", true, r -> {
            boolean gone = db.remove("records", x -> s(x, "id").equals(r.str("record_id"))
                    && s(x, "user_id").equals(r.userId()) && s(x, "end_time").isEmpty());
            return gone ? ok("已退出", "") : fail("记录不存在");
        });
        server.on(V2 + "Customer_Webapi/addCustomerFooter", true, this::addCustomerFooter);

        server.on(V2 + "Cms_Webapi/getCmsTypeList", true, r -> ok(list(db.table("cms_types"))));
        server.on(V2 + "Cms_Webapi/getCmsList", true, r -> ok(list(db.where("cms",
                c -> s(c, "type_id").equals(r.str("type_id"))))));
    }

    // ---- login ----

    private JsonObject login(BackendServer.Req r) {
        JsonObject user = db.find("users", "user_name", r.str("user_name").trim());
        // The stub compares the password as plain text with the seed row's password field and
        // gives one message for both an unknown account and a wrong password.
        if (user == null || !s(user, "password").equals(r.str("password"))) return fail("账号或密码错误");
        user.addProperty("alias", r.str("alias"));
        JsonObject bean = userInfo(user);
        bean.addProperty("access_user_token", db.login(user));
        return ok("登录成功", bean);
    }

    private JsonObject sms(BackendServer.Req r) {
        String tel = r.str("tel").trim();
        if (!tel.matches("1\\d{10}")) return fail("请输入正确的手机号");
        JsonObject row = new JsonObject();
        row.addProperty("tel", tel);
        row.addProperty("type", r.str("type"));
        // The six-digit code is only written to the sms_codes table and no text message goes to
        // the phone, although the reply says the code was sent.
        row.addProperty("code", String.format("%06d", (int) (Math.random() * 1000000)));
        row.addProperty("create_time", BackendServer.now());
        db.insert("sms_codes", row);
        return ok("验证码已发送", "");
    }

    /** LoginBean / UserBean fields of a user; the password stays out. */
    private JsonObject userInfo(JsonObject user) {
        JsonObject o = Db.copy(user);
        o.remove("password");
        o.addProperty("integral_ranking", String.valueOf(ranking().indexOf(s(user, "id")) + 1));
        return o;
    }

    /** User ids by points, highest first. */
    private List<String> ranking() {
        List<JsonObject> users = new ArrayList<>();
        db.table("users").forEach(e -> users.add(e.getAsJsonObject()));
        users.sort(Comparator.comparingLong((JsonObject u) -> -Db.num(s(u, "integral"))).thenComparing(u -> Db.num(s(u, "id"))));
        List<String> ids = new ArrayList<>();
        users.forEach(u -> ids.add(s(u, "id")));
        return ids;
    }

    private JsonObject log(BackendServer.Req r, String table, String... keys) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", r.userId());
        for (String k : keys) row.addProperty(k, r.str(k));
        row.addProperty("create_time", BackendServer.now());
        db.insert(table, row);
        return ok("提交成功", "");
    }

    // ---- members, points, messages, own cases ----

    /** Groups (types 1) and people (types 2) in one list, joined by level_id / plevel_id. */
    private JsonObject memberList(BackendServer.Req r) {
        String search = r.str("searchtxt");
        JsonArray out = new JsonArray();
        for (JsonElement g : db.table("member_groups")) {
            if (Db.has(g.getAsJsonObject(), "name", search)) out.add(g);
        }
        for (JsonElement e : db.table("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!Db.has(u, "realname", search) && !Db.has(u, "tel", search)) continue;
            JsonObject m = new JsonObject();
            m.addProperty("id", s(u, "id"));
            m.addProperty("name", s(u, "realname"));
            m.addProperty("types", 2);
            m.addProperty("level_id", "u" + s(u, "id"));
            m.addProperty("plevel_id", s(u, "group_level_id"));
            m.addProperty("jobtitle", s(u, "jobtitle"));
            m.addProperty("headimg", s(u, "headimg"));
            m.addProperty("tel", s(u, "tel"));
            out.add(m);
        }
        return ok(list(out));
    }

    private JsonObject integralRanking(BackendServer.Req r) {
        List<String> ids = ranking();
        JsonArray rows = new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            JsonObject u = db.find("users", "id", ids.get(i));
            JsonObject o = new JsonObject();
            o.addProperty("ranking", i + 1);
            o.addProperty("user_id", s(u, "id"));
            o.addProperty("realname", s(u, "realname"));
            o.addProperty("headimg", s(u, "headimg"));
            o.addProperty("shopAndTypeName", (s(u, "shop_name") + " " + s(u, "type_name")).trim());
            o.addProperty("integral", s(u, "integral"));
            rows.add(o);
        }
        JsonObject o = list(rows);
        o.addProperty("my_integral", s(r.user, "integral"));
        o.addProperty("my_ranking", ids.indexOf(r.userId()) + 1);
        return ok(o);
    }

    /** msg_type "1" 总部通知, "2" 站内通知, "3" 评论与赞; empty or "0" gives all. */
    private JsonObject myMsg(BackendServer.Req r) {
        String type = r.str("msg_type");
        JsonArray rows = db.where("messages", m -> s(m, "user_id").equals(r.userId())
                && (type.isEmpty() || "0".equals(type) || s(m, "msg_type").equals(type)));
        return ok(list(rows));
    }

    private JsonObject delMyMsg(BackendServer.Req r) {
        List<String> links = Arrays.asList(r.str("link_id").split(","));
        boolean gone = db.remove("messages", m -> s(m, "user_id").equals(r.userId()) && links.contains(s(m, "link_id")));
        return gone ? ok("删除成功", "") : fail("消息不存在");
    }

    /** The caller's cases by review state: "1" published, "2" in review, "3" refused, "" all. */
    private JsonObject myCaseList(BackendServer.Req r) {
        String status = r.str("status");
        List<String> states = "1".equals(status) ? Arrays.asList("1", "6")
                : "2".equals(status) ? Arrays.asList("2", "3")
                : "3".equals(status) ? Arrays.asList("5") : null;
        JsonArray out = new JsonArray();
        for (JsonElement e : db.where("cases", c -> s(c, "user_id").equals(r.userId()) && "1".equals(s(c, "status"))
                && (states == null || states.contains(s(c, "ischeck"))))) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = CatalogApi.shortRow(c);
            o.addProperty("ischeck", s(c, "ischeck"));
            o.addProperty("reason", s(c, "reason"));
            out.add(o);
        }
        return ok(list(out));
    }

    // ---- customers ----

    private JsonObject ownCustomer(BackendServer.Req r, String id) {
        JsonObject c = db.find("customers", "id", id);
        return c != null && s(c, "user_id").equals(r.userId()) ? c : null;
    }

    private JsonObject customerList(BackendServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.where("customers", c -> s(c, "user_id").equals(r.userId()))) {
            JsonObject o = Db.copy(e.getAsJsonObject());
            o.addProperty("realname", s(r.user, "realname"));
            o.addProperty("jobtitle", s(r.user, "jobtitle"));
            out.add(o);
        }
        return ok(list(out));
    }

    private String checkFields(BackendServer.Req r) {
        if (!r.str("customer_tel").matches("1\\d{10}")) return "请填写11位联系方式";
        if (r.str("customer_name").trim().isEmpty()) return "请填写客户姓名";
        return null;
    }

    private JsonObject addCustomer(BackendServer.Req r) {
        String bad = checkFields(r);
        if (bad != null) return fail(bad);
        if (customerByTel(r.userId(), r.str("customer_tel")) != null) return fail("该客户已存在");
        JsonObject c = newCustomer(r.userId(), r.str("customer_tel"), r.str("customer_name"), r.str("customer_sex"));
        return ok("添加成功", c);
    }

    private JsonObject newCustomer(String userId, String tel, String name, String sex) {
        JsonObject c = new JsonObject();
        c.addProperty("user_id", userId);
        c.addProperty("customer_tel", tel);
        c.addProperty("customer_name", name);
        c.addProperty("customer_sex", "2".equals(sex) ? "2" : "1");
        c.addProperty("create_time", BackendServer.now());
        return db.insert("customers", c);
    }

    private JsonObject customerByTel(String userId, String tel) {
        for (JsonElement e : db.table("customers")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "user_id").equals(userId) && s(c, "customer_tel").equals(tel)) return c;
        }
        return null;
    }

    private JsonObject editCustomer(BackendServer.Req r) {
        JsonObject c = ownCustomer(r, r.str("customer_id"));
        if (c == null) return fail("客户不存在");
        String bad = checkFields(r);
        if (bad != null) return fail(bad);
        JsonObject other = customerByTel(r.userId(), r.str("customer_tel"));
        if (other != null && other != c) return fail("该电话已属于其他客户");
        c.addProperty("customer_tel", r.str("customer_tel"));
        c.addProperty("customer_name", r.str("customer_name"));
        c.addProperty("customer_sex", "2".equals(r.str("customer_sex")) ? "2" : "1");
        return ok("修改成功", list(new JsonArray()));
    }

    private JsonObject delCustomer(BackendServer.Req r) {
        JsonObject c = ownCustomer(r, r.str("customer_id"));
        if (c == null) return fail("客户不存在");
        db.remove("customers", x -> x == c);
        db.remove("records", x -> s(x, "customer_id").equals(s(c, "id")));
        return ok("删除成功", "");
    }

    /** The customer with its visits (CustomerRecodInfo: id, datetime, num, time in seconds). */
    private JsonObject customerInfo(BackendServer.Req r) {
        JsonObject c = ownCustomer(r, r.str("customer_id"));
        if (c == null) return fail("客户不存在");
        JsonObject o = Db.copy(c);
        o.addProperty("sex", sexText(s(c, "customer_sex")));
        JsonArray visits = new JsonArray();
        for (JsonElement e : visits(r.userId())) {
            JsonObject v = e.getAsJsonObject();
            if (!s(v, "customer_id").equals(s(c, "id"))) continue;
            JsonObject info = new JsonObject();
            info.addProperty("id", s(v, "id"));
            info.addProperty("datetime", s(v, "start_time"));
            info.addProperty("num", s(v, "num"));
            info.addProperty("time", stay(v));
            visits.add(info);
        }
        o.add("list", visits);
        return ok(o);
    }

    private static String sexText(String sex) {
        return "2".equals(sex) ? "女士" : "先生";
    }

    private static String newText(String isNew) {
        return "2".equals(isNew) ? "老客户" : "新客户";
    }

    /** The caller's finished visits, newest first. */
    private JsonArray visits(String userId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : db.table("records")) {
            JsonObject v = e.getAsJsonObject();
            if (s(v, "user_id").equals(userId) && !s(v, "end_time").isEmpty()) rows.add(v);
        }
        rows.sort(Comparator.comparing((JsonObject v) -> s(v, "start_time")).reversed());
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    /** Stay in seconds, from start_time to end_time. */
    private static long stay(JsonObject v) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return Math.max(0, (f.parse(s(v, "end_time")).getTime() - f.parse(s(v, "start_time")).getTime()) / 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** is_new "2" with the customer's data for a known phone, "1" for a new one. */
    private JsonObject checkCustomer(BackendServer.Req r) {
        String tel = r.str("customer_tel");
        if (tel.isEmpty()) return fail("请输入手机号");
        JsonObject c = customerByTel(r.userId(), tel);
        JsonObject o = new JsonObject();
        o.addProperty("is_new", c == null ? "1" : "2");
        if (c != null) {
            o.addProperty("customer_id", s(c, "id"));
            o.addProperty("customer_name", s(c, "customer_name"));
            o.addProperty("customer_sex", s(c, "customer_sex"));
            o.addProperty("customer_tel", tel);
        }
        return ok(o);
    }

    private JsonObject ownRecord(BackendServer.Req r) {
        JsonObject v = db.find("records", "id", r.str("record_id"));
        return v != null && s(v, "user_id").equals(r.userId()) ? v : null;
    }

    /** One visit: its numbers, the chosen record items and the products and cases shown. */
    private JsonObject customerRecord(BackendServer.Req r) {
        JsonObject v = ownRecord(r);
        if (v == null) return fail("记录不存在");
        JsonObject o = new JsonObject();
        o.addProperty("id", s(v, "id"));
        o.addProperty("customer_id", s(v, "customer_id"));
        o.addProperty("num", s(v, "num"));
        o.addProperty("is_new_customer", newText(s(v, "is_new_customer")));
        o.addProperty("record_remark", s(v, "record_remark"));
        o.addProperty("start_time", s(v, "start_time"));
        o.addProperty("end_time", s(v, "end_time"));
        List<String> chosen = Arrays.asList(s(v, "item_attr_id").split(","));
        JsonArray items = new JsonArray();
        for (JsonElement e : db.table("record_items")) {
            JsonObject item = Db.copy(e.getAsJsonObject());
            JsonArray picked = new JsonArray();
            for (JsonElement a : Db.arr(item, "item_attrs")) {
                if (chosen.contains(s(a.getAsJsonObject(), "id"))) picked.add(a);
            }
            if (picked.size() == 0) continue;
            item.add("item_attrs", picked);
            items.add(item);
        }
        o.add("item_arr", items);
        o.add("product_list", footprints(v, "product_ids", "products"));
        o.add("case_list", footprints(v, "case_ids", "cases"));
        return ok(o);
    }

    private JsonArray footprints(JsonObject v, String key, String table) {
        JsonArray out = new JsonArray();
        for (JsonElement id : Db.arr(v, key)) {
            JsonObject row = db.find(table, "id", id.getAsString());
            if (row != null) out.add(CatalogApi.shortRow(row));
        }
        return out;
    }

    private JsonObject editCustomerRecord(BackendServer.Req r) {
        JsonObject v = ownRecord(r);
        if (v == null) return fail("记录不存在");
        if (!r.str("customer_id").isEmpty()) {
            if (ownCustomer(r, r.str("customer_id")) == null) return fail("客户不存在");
            v.addProperty("customer_id", r.str("customer_id"));
        }
        v.addProperty("num", r.str("num"));
        v.addProperty("is_new_customer", "2".equals(r.str("is_new_customer")) ? "2" : "1");
        v.addProperty("item_attr_id", r.str("item_attr_id"));
        v.addProperty("record_remark", r.str("record_remark"));
        return ok("修改成功", "");
    }

    /** Visits grouped by month (VisitingRecordBean), filtered by searchtxt on name or phone. */
    private JsonObject customerRecordList(BackendServer.Req r) {
        String search = r.str("searchtxt");
        String isNew = r.str("is_new_customer");
        Map<String, JsonArray> months = new LinkedHashMap<>();
        for (JsonElement e : visits(r.userId())) {
            JsonObject v = e.getAsJsonObject();
            JsonObject c = db.find("customers", "id", s(v, "customer_id"));
            if (c == null) continue;
            if (!search.isEmpty() && !s(c, "customer_name").contains(search) && !s(c, "customer_tel").contains(search)) continue;
            if (!isNew.isEmpty() && !isNew.equals(s(v, "is_new_customer"))) continue;
            JsonObject m = new JsonObject();
            m.addProperty("id", s(v, "id"));
            m.addProperty("customer_id", s(c, "id"));
            m.addProperty("customer_name", s(c, "customer_name"));
            m.addProperty("sexString", sexText(s(c, "customer_sex")));
            m.addProperty("customer_tel", s(c, "customer_tel"));
            m.addProperty("isNewCustomer", newText(s(v, "is_new_customer")));
            m.addProperty("datetime", s(v, "start_time"));
            m.addProperty("num", s(v, "num"));
            m.addProperty("time", String.valueOf((stay(v) + 59) / 60));
            months.computeIfAbsent(s(v, "start_time").substring(0, 7), k -> new JsonArray()).add(m);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : months.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("months", e.getKey());
            o.add("months_data", e.getValue());
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", out);
        return ok(o);
    }

    /**
     * record_list is a JSON string of the app's OfflineRecord rows; each becomes a finished visit
     * of the user its token names, with the customer found or added by phone, and its footprints
     * (footer_list, itself a JSON string: type "1" product, "2" case).
     */
    private JsonObject addOfflineRecordList(BackendServer.Req r) {
        String text = r.str("record_list");
        if (!text.startsWith("[")) return fail("记录数据格式错误");
        int added = 0;
        for (JsonElement e : BackendServer.parse(new StringReader(text)).getAsJsonArray()) {
            JsonObject rec = e.getAsJsonObject();
            JsonObject user = db.userByToken(s(rec, "token"));
            String userId = user == null ? r.userId() : s(user, "id");
            String tel = s(rec, "customer_tel");
            JsonObject c = customerByTel(userId, tel);
            // the app's forms decide what a phone may be: every record it sends is kept
            if (c == null) c = newCustomer(userId, tel, s(rec, "customer_name"), s(rec, "customer_sex"));
            JsonObject v = new JsonObject();
            v.addProperty("user_id", userId);
            v.addProperty("customer_id", s(c, "id"));
            v.addProperty("num", s(rec, "people_num"));
            v.addProperty("is_new_customer", "2".equals(s(rec, "is_new_customer")) ? "2" : "1");
            v.addProperty("item_attr_id", s(rec, "item_attr_id"));
            v.addProperty("record_remark", s(rec, "record_remark"));
            v.addProperty("start_time", s(rec, "start_time"));
            v.addProperty("end_time", s(rec, "end_time").isEmpty() ? BackendServer.now() : s(rec, "end_time"));
            addFooters(v, s(rec, "footer_list"));
            db.insert("records", v);
            added++;
        }
        return ok("已提交" + added + "条记录", "");
    }

    /** footers: a JSON string of {type, <id>}; type "1" adds a product id, "2" a case id. */
    private static void addFooters(JsonObject v, String footers) {
        if (!footers.startsWith("[")) return;
        for (JsonElement f : BackendServer.parse(new StringReader(footers)).getAsJsonArray()) {
            JsonObject foot = f.getAsJsonObject();
            String id = "";
            for (Map.Entry<String, JsonElement> field : foot.entrySet()) {
                if (!field.getKey().equals("type") && field.getValue().isJsonPrimitive()) id = field.getValue().getAsString();
            }
            JsonArray ids = Db.arr(v, "2".equals(s(foot, "type")) ? "case_ids" : "product_ids");
            boolean seen = false;
            for (JsonElement x : ids) seen |= x.getAsString().equals(id);
            if (!id.isEmpty() && !seen) ids.add(id);
        }
    }

    private JsonObject recordStart(BackendServer.Req r) {
        JsonObject v = new JsonObject();
        v.addProperty("user_id", r.userId());
        v.addProperty("num", r.str("num"));
        v.addProperty("start_time", BackendServer.now());
        v.addProperty("end_time", "");
        db.insert("records", v);
        JsonObject o = new JsonObject();
        o.addProperty("record_id", s(v, "id"));
        return ok("开始服务", o);
    }

    private JsonObject recordEnd(BackendServer.Req r) {
        JsonObject v = ownRecord(r);
        if (v == null) return fail("记录不存在");
        if (ownCustomer(r, r.str("customer_id")) == null) return fail("客户不存在");
        v.addProperty("customer_id", r.str("customer_id"));
        v.addProperty("is_new_customer", "2".equals(r.str("is_new_customer")) ? "2" : "1");
        v.addProperty("item_attr_id", r.str("item_attr_id"));
        v.addProperty("record_remark", r.str("record_remark"));
        v.addProperty("end_time", BackendServer.now());
        return ok("服务已结束", "");
    }

    private JsonObject addCustomerFooter(BackendServer.Req r) {
        JsonObject v = ownRecord(r);
        if (v == null) return fail("记录不存在");
        addFooters(v, r.str("footers"));
        return ok("提交成功", "");
    }
}
