package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static backend.BackendServer.fail;
import static backend.BackendServer.list;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.Db.s;

/**
 * Product_Webapi, Case_Webapi, Template_Webapi and Public_Webapi (plus Temp_Webapi/getAddCaseSite):
 * the catalogues the app syncs for offline use, their favourites, shares, clicks and the public
 * pick lists.
 */
class CatalogApi {

    private static final String V2 = "smi/v2/";
    private final BackendServer server;
    private final Db db;

    CatalogApi(BackendServer server, Db db) {
        this.server = server;
        this.db = db;
    }

    void register() {
        // Public lists: the app sends no token for these.
        server.on(V2 + "Public_Webapi/getJobTitle", false, r -> ok(list(db.table("job_titles"))));
        server.on(V2 + "Public_Webapi/getLevelList", false, r -> ok(list(db.table("levels"))));
        server.on(V2 + "Public_Webapi/getCityCode", false, r -> ok(list(db.table("cities"))));
        server.on(V2 + "Public_Webapi/getADList", false, r -> ok(list(db.table("ads"))));
        server.on(V2 + "Public_Webapi/checkVersion", false, r -> ok(db.table("versions").get(0)));
        server.on(V2 + "Temp_Webapi/getAddCaseSite", false, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("site", server.url() + "share/addcase.html");
            return ok(o);
        });

        // Products
        server.on(V2 + "Product_Webapi/getProductUpdate", true, r -> ok(page(
                withFav(db.changedAfter("products", "otime", r.str("otime")), "product", r), r.num("page", 1), r.num("limit", 300))));
        server.on(V2 + "Product_Webapi/getProductAttr", true, r -> ok(list(db.table("product_attrs"))));
        server.on(V2 + "Product_Webapi/getProductType", true, r -> ok(list(db.table("product_types"))));
        server.on(V2 + "Product_Webapi/getProductImgUpdate", true, r -> ok(list(images("products", "otime", r.str("otime"),
                "preview", "product_img"))));
        server.on(V2 + "Product_Webapi/getProductFav", true, r -> ok(list(favs("products", "product", r,
                "product_name", "product_name_en", "model_number"))));
        server.on(V2 + "Product_Webapi/productFavOffLine", true, r -> favOffLine(r, "productfav_list", "product_id", "products", "product"));
        server.on(V2 + "Product_Webapi/productShare", true, r -> share(r, "products", "product_id", "product"));
        server.on(V2 + "Product_Webapi/sendProductCAD", true, r -> sendCad(r, "products", "product_id"));
        server.on(V2 + "Product_Webapi/addProductClick", true, r -> click(r, "products", "product_id"));
        server.on(V2 + "Product_Webapi/saveProductSearchtxt", true, r -> log(r, "product_search", "searchtxt"));
        server.on(V2 + "Product_Webapi/saveProductAttr", true, r -> log(r, "product_attr_search", "attr_id_str"));
        server.on(V2 + "Product_Webapi/getShoppingQuestion", true, r -> ok(list(db.table("shopping_questions"))));
        server.on(V2 + "Product_Webapi/getPushProduct", true, this::pushProduct);

        // Cases
        server.on(V2 + "Case_Webapi/getCaseUpdate", true, r -> ok(page(
                withFav(db.changedAfter("cases", "otime", r.str("otime")), "case", r), r.num("page", 1), r.num("limit", 300))));
        server.on(V2 + "Case_Webapi/getCaseAttr", true, r -> ok(list(db.table("case_attrs"))));
        server.on(V2 + "Case_Webapi/getCaseImgUpdate", true, r -> ok(list(images("cases", "otime", r.str("otime"),
                "preview", "case_img"))));
        server.on(V2 + "Case_Webapi/getCaseFav", true, r -> ok(list(favs("cases", "case", r, "case_name"))));
        server.on(V2 + "Case_Webapi/caseFavOffLine", true, r -> favOffLine(r, "casefav_list", "case_id", "cases", "case"));
        server.on(V2 + "Case_Webapi/caseShare", true, r -> share(r, "cases", "case_id", "case"));
        server.on(V2 + "Case_Webapi/sendCaseCAD", true, r -> sendCad(r, "cases", "case_id"));
        server.on(V2 + "Case_Webapi/addCaseClick", true, r -> click(r, "cases", "case_id"));
        server.on(V2 + "Case_Webapi/saveCaseSearchtxt", true, r -> log(r, "case_search", "searchtxt"));
        server.on(V2 + "Case_Webapi/saveCaseAttr", true, r -> log(r, "case_attr_search", "attr_id_str"));
        server.on(V2 + "Case_Webapi/backCase", true, this::backCase);
        server.on(V2 + "Case_Webapi/delCase", true, this::delCase);

        // Templates
        server.on(V2 + "Template_Webapi/getTemplateUpdate", true, r -> {
            JsonArray rows = db.changedAfter("templates", "updatetime", r.str("updatetime"));
            JsonObject o = new JsonObject();
            o.addProperty("count", rows.size());
            o.add("template_list", rows);
            return ok(o);
        });
        server.on(V2 + "Template_Webapi/getTemplateImgUpdate", true, r -> ok(list(templateImages(r.str("updatetime")))));
        server.on(V2 + "Template_Webapi/saveTemplateCollocation", true, r -> {
            if (db.find("templates", "id", r.str("template_id")) == null) return fail("样板间不存在");
            return log(r, "collocations", "template_id", "product_id_str");
        });
        server.on(V2 + "Template_Webapi/shareCollocation", true, r -> ok(""));
    }

    /** Copies of the rows with is_fav set for the caller: "1" in their favourites, else "2". */
    private JsonArray withFav(JsonArray rows, String kind, BackendServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject o = Db.copy(e.getAsJsonObject());
            o.addProperty("is_fav", isFav(r.userId(), kind, s(o, "id")) ? "1" : "2");
            out.add(o);
        }
        return out;
    }

    private boolean isFav(String userId, String kind, String id) {
        return !db.where("favs", f -> s(f, "user_id").equals(userId) && s(f, "kind").equals(kind)
                && s(f, "item_id").equals(id)).isEmpty();
    }

    /** The caller's favourites of one kind, as the short ProductFav / CaseFav rows. */
    private JsonArray favs(String table, String kind, BackendServer.Req r, String... searchFields) {
        String search = r.str("searchtxt");
        JsonArray out = new JsonArray();
        for (JsonElement f : db.where("favs", f -> s(f, "user_id").equals(r.userId()) && s(f, "kind").equals(kind))) {
            JsonObject row = db.find(table, "id", s(f.getAsJsonObject(), "item_id"));
            if (row == null) continue;
            boolean match = search.isEmpty();
            for (String field : searchFields) match |= s(row, field).toLowerCase().contains(search.toLowerCase());
            if (match) out.add(shortRow(row));
        }
        return out;
    }

    /** ProductFav / CaseFav shape of a product or case row. */
    static JsonObject shortRow(JsonObject row) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "product_name", "model_number", "case_name", "star", "preview", "isVR", "isCAD"}) {
            if (row.has(k)) o.add(k, row.get(k));
        }
        return o;
    }

    /** The list is a JSON string of {product_id|case_id, token, state}: state "1" adds, "2" removes. */
    private JsonObject favOffLine(BackendServer.Req r, String listKey, String idKey, String table, String kind) {
        String text = r.str(listKey);
        if (!text.startsWith("[")) return fail("收藏数据格式错误");
        int done = 0;
        for (JsonElement e : BackendServer.parse(new java.io.StringReader(text)).getAsJsonArray()) {
            JsonObject fav = e.getAsJsonObject();
            JsonObject user = fav.has("token") ? db.userByToken(s(fav, "token")) : r.user;
            if (user == null) user = r.user;
            String userId = s(user, "id");
            String id = s(fav, idKey);
            if (db.find(table, "id", id) == null) continue;
            db.remove("favs", f -> s(f, "user_id").equals(userId) && s(f, "kind").equals(kind) && s(f, "item_id").equals(id));
            if ("1".equals(s(fav, "state"))) {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", userId);
                row.addProperty("kind", kind);
                row.addProperty("item_id", id);
                row.addProperty("create_time", BackendServer.now());
                db.insert("favs", row);
            }
            done++;
        }
        return ok("收藏已同步" + done + "条", "");
    }

    private JsonObject share(BackendServer.Req r, String table, String idKey, String kind) {
        JsonObject row = db.find(table, "id", r.str(idKey));
        if (row == null) return fail("内容不存在");
        int count = (int) Db.num(s(row, "share_count")) + 1;
        row.addProperty("share_count", count);
        return ok(server.shareBean(kind, s(row, "id"), count));
    }

    private JsonObject sendCad(BackendServer.Req r, String table, String idKey) {
        String mail = r.str("mail").trim();
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("邮箱格式不正确");
        JsonObject row = db.find(table, "id", r.str(idKey));
        if (row == null) return fail("内容不存在");
        if (!"1".equals(s(row, "isCAD"))) return fail("暂无设计稿");
        return log(r, "cad_mails", "mail", idKey);
    }

    private JsonObject click(BackendServer.Req r, String table, String idKey) {
        JsonObject row = db.find(table, "id", r.str(idKey));
        if (row == null) return fail("内容不存在");
        row.addProperty("click_num", Db.num(s(row, "click_num")) + 1);
        row.addProperty("otime", db.tick());
        return ok("");
    }

    /** Stores the named body fields with the caller and time, as the app's logging calls ask. */
    private JsonObject log(BackendServer.Req r, String table, String... keys) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", r.userId());
        for (String k : keys) row.addProperty(k, r.str(k));
        row.addProperty("create_time", BackendServer.now());
        db.insert(table, row);
        return ok("提交成功", "");
    }

    /** Products having any of the chosen attribute values, most matches first. */
    private JsonObject pushProduct(BackendServer.Req r) {
        Set<String> chosen = new HashSet<>(Arrays.asList(r.str("attrs").split(",")));
        chosen.remove("");
        List<JsonObject> hits = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        for (JsonElement e : db.table("products")) {
            JsonObject p = e.getAsJsonObject();
            if (!"1".equals(s(p, "status")) || !"1".equals(s(p, "isback"))) continue;
            int score = 0;
            for (JsonElement a : Db.arr(p, "attrs")) {
                for (JsonElement sa : Db.arr(a.getAsJsonObject(), "sattrs")) {
                    if (chosen.contains(s(sa.getAsJsonObject(), "id"))) score++;
                }
            }
            if (score == 0) continue;
            int at = 0;
            while (at < scores.size() && scores.get(at) >= score) at++;
            hits.add(at, shortRow(p));
            scores.add(at, score);
        }
        JsonArray out = new JsonArray();
        hits.forEach(out::add);
        return ok(list(out));
    }

    /** Withdrawal request of the caller's own case: it waits for review ("3", 待撤回). */
    private JsonObject backCase(BackendServer.Req r) {
        JsonObject row = db.find("cases", "id", r.str("case_id"));
        if (row == null || !s(row, "user_id").equals(r.userId())) return fail("只能撤回自己的案例");
        String state = s(row, "ischeck");
        if (!Arrays.asList("1", "2", "3", "6").contains(state)) return fail("当前状态不能撤回");
        row.addProperty("ischeck", "3");
        row.addProperty("reason", r.str("reason"));
        row.addProperty("otime", db.tick());
        return ok("撤回申请已提交", "");
    }

    private JsonObject delCase(BackendServer.Req r) {
        JsonObject row = db.find("cases", "id", r.str("case_id"));
        if (row == null || !s(row, "user_id").equals(r.userId())) return fail("只能删除自己的案例");
        row.addProperty("status", "2");
        row.addProperty("otime", db.tick());
        return ok("删除成功", "");
    }

    /**
     * The image files of rows changed after the given time, as ImageUpdate rows: type "1" is the
     * cover (loaded as /t), "2" a detail image (/fit). Each image gets its own time (the row's time
     * plus an index), so a download stopped part-way resumes at the next image.
     */
    private JsonArray images(String table, String timeField, String after, String coverField, String imgListField) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.changedAfter(table, timeField, "")) {
            JsonObject row = e.getAsJsonObject();
            List<String[]> files = new ArrayList<>();
            if (!s(row, coverField).isEmpty()) files.add(new String[]{s(row, coverField), "1"});
            for (JsonElement img : Db.arr(row, imgListField)) {
                String path = s(img.getAsJsonObject(), "img_path");
                if (!path.isEmpty()) files.add(new String[]{path, "2"});
            }
            addImages(out, files, s(row, timeField), after, timeField);
        }
        return out;
    }

    private JsonArray templateImages(String after) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.changedAfter("templates", "updatetime", "")) {
            JsonObject t = e.getAsJsonObject();
            List<String[]> files = new ArrayList<>();
            files.add(new String[]{s(t, "nav_preview"), "1"});
            files.add(new String[]{s(t, "back_preview"), "2"});
            for (JsonElement l : Db.arr(t, "template_layer_list")) {
                JsonObject layer = l.getAsJsonObject();
                List<JsonElement> products = new ArrayList<>();
                Db.arr(layer, "template_product_no_attr_list").forEach(products::add);
                for (JsonElement a : Db.arr(layer, "template_attr_list")) {
                    Db.arr(a.getAsJsonObject(), "template_product_list").forEach(products::add);
                }
                for (JsonElement p : products) {
                    files.add(new String[]{s(p.getAsJsonObject(), "preview"), "1"});
                    files.add(new String[]{s(p.getAsJsonObject(), "back_preview"), "2"});
                }
            }
            files.removeIf(f -> f[0].isEmpty());
            addImages(out, files, s(t, "updatetime"), after, "updatetime");
        }
        return out;
    }

    private static void addImages(JsonArray out, List<String[]> files, String rowTime, String after, String timeField) {
        for (int i = 0; i < files.size(); i++) {
            String time = rowTime + String.format(".%03d", i + 1);
            if (after != null && !after.isEmpty() && time.compareTo(after) <= 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("path", files.get(i)[0]);
            o.addProperty("type", files.get(i)[1]);
            o.addProperty(timeField, time);
            out.add(o);
        }
    }
}
