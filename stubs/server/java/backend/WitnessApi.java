/*
 * Serves the community-feed routes under smi/v2/Witness_Webapi/ by registering one handler per
 * route with the server; each handler reads request fields and works on the tables held in the
 * shared Db. List routes filter the witness table with a predicate and sort newest first, by
 * create_time and then by numeric id. Each row becomes a response object that joins the author's
 * name and avatar, the topic rows, like and favourite counts with the caller's own flags ("1" yes,
 * "2" no), and the comments. Likes and favourites toggle one row per user and post, and a new
 * like, favourite or comment writes a message for the post's author unless the author is the
 * caller. Only its author can delete a post, which also removes its comments, likes and
 * favourites, and only the writer can delete a comment.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import static backend.BackendServer.fail;
import static backend.BackendServer.list;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.BackendServer.reply;
import static backend.Db.s;

/**
 * Witness_Webapi: the community feed. Posts with images or a video and topics, per-user likes
 * (giveup) and favourites, shares, comments, reports.
 */
class WitnessApi {

    private static final String W = "smi/v2/Witness_Webapi/";
    private final BackendServer server;
    private final Db db;

    WitnessApi(BackendServer server, Db db) {
        this.server = server;
        this.db = db;
    }

    void register() {
        server.on(W + "getWitnessList", true, r -> paged(r, w -> matches(w, r.str("search_title"))));
        server.on(W + "topicGetWitnessList", true, r -> paged(r, w -> hasTopic(w, r.str("topic_id"))));
        server.on(W + "getMyWitnessList", true, r -> paged(r, w -> s(w, "user_id").equals(r.userId())
                && matches(w, r.str("search_title"))));
        server.on(W + "getTagWitnessList", true, r -> paged(r, w -> s(w, "user_id").equals(r.str("tag_user_id"))
                && matches(w, r.str("search_title"))));
        server.on(W + "getWitnessFavList", true, r -> ok(list(posts(r, w -> marked("witness_favs", w, r.userId())
                && matches(w, r.str("search_title"))))));
        server.on(W + "getWitnessTopicList", true, r -> {
            JsonObject topics = list(db.where("witness_topics", t -> Db.has(t, "title", r.str("keyword"))));
            // No topic found: the list comes as null.
            if (topics.getAsJsonArray("list").size() == 0) topics.add("list", JsonNull.INSTANCE);
            return ok(topics);
        });
        server.on(W + "addWitnessTopic", true, this::addTopic);
        server.on(W + "addWitness", true, this::addWitness);
        server.on(W + "witnessGiveUp", true, r -> toggle(r, "witness_likes", "is_giveup", "点赞成功", "已取消点赞", "赞了你的见证"));
        server.on(W + "witnessFav", true, r -> toggle(r, "witness_favs", "is_fav", "收藏成功", "已取消收藏", "收藏了你的见证"));
        server.on(W + "shareWitness", true, this::share);
        server.on(W + "WitnessComment", true, this::comment);
        server.on(W + "delComment", true, this::delComment);
        server.on(W + "delWitness", true, this::delWitness);
        server.on(W + "reportWitness", true, this::report);
    }

    private boolean matches(JsonObject w, String search) {
        if (search == null || search.isEmpty()) return true;
        if (s(w, "content").contains(search) || s(w, "address").contains(search)) return true;
        for (JsonElement id : Db.arr(w, "topic_ids")) {
            JsonObject t = db.find("witness_topics", "id", id.getAsString());
            if (t != null && s(t, "title").contains(search)) return true;
        }
        JsonObject u = db.find("users", "id", s(w, "user_id"));
        return u != null && s(u, "realname").contains(search);
    }

    private static boolean hasTopic(JsonObject w, String topicId) {
        for (JsonElement id : Db.arr(w, "topic_ids")) if (id.getAsString().equals(topicId)) return true;
        return false;
    }

    private boolean marked(String table, JsonObject w, String userId) {
        return !db.where(table, m -> s(m, "witness_id").equals(s(w, "id")) && s(m, "user_id").equals(userId)).isEmpty();
    }

    private JsonObject paged(BackendServer.Req r, Predicate<JsonObject> test) {
        return ok(page(posts(r, test), r.num("page", 1), r.num("limit", 10)));
    }

    /** The matching posts, newest first, as the app's WitnessBean for the caller. */
    private JsonArray posts(BackendServer.Req r, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : db.table("witness")) {
            JsonObject w = e.getAsJsonObject();
            if (test.test(w)) rows.add(w);
        }
        rows.sort((a, b) -> {
            int c = s(b, "create_time").compareTo(s(a, "create_time"));
            return c != 0 ? c : Long.compare(Db.num(s(b, "id")), Db.num(s(a, "id")));
        });
        JsonArray out = new JsonArray();
        for (JsonObject w : rows) out.add(bean(w, r.userId()));
        return out;
    }

    private JsonObject bean(JsonObject w, String me) {
        JsonObject o = new JsonObject();
        String id = s(w, "id");
        JsonObject author = db.find("users", "id", s(w, "user_id"));
        o.addProperty("id", id);
        o.addProperty("user_id", s(w, "user_id"));
        o.addProperty("realname", s(author, "realname"));
        o.addProperty("headimg", s(author, "headimg"));
        o.addProperty("content", s(w, "content"));
        o.addProperty("address", s(w, "address"));
        o.addProperty("video_url", s(w, "video_url"));
        o.addProperty("video_img", s(w, "video_img"));
        o.add("img_list", Db.arr(w, "img_list").deepCopy());
        o.addProperty("create_time", s(w, "create_time"));
        JsonArray topics = new JsonArray();
        for (JsonElement t : Db.arr(w, "topic_ids")) {
            JsonObject topic = db.find("witness_topics", "id", t.getAsString());
            if (topic != null) topics.add(topic);
        }
        o.add("topic_list", topics);
        o.addProperty("is_mine", s(w, "user_id").equals(me) ? "1" : "2");
        o.addProperty("is_giveup", marked("witness_likes", w, me) ? "1" : "2");
        o.addProperty("giveup_count", db.where("witness_likes", m -> s(m, "witness_id").equals(id)).size());
        o.addProperty("is_fav", marked("witness_favs", w, me) ? "1" : "2");
        o.addProperty("fav_count", db.where("witness_favs", m -> s(m, "witness_id").equals(id)).size());
        o.addProperty("share_count", Db.num(s(w, "share_count")));
        JsonArray comments = new JsonArray();
        for (JsonElement e : db.where("witness_comments", c -> s(c, "witness_id").equals(id))) {
            JsonObject c = Db.copy(e.getAsJsonObject());
            c.addProperty("realname", s(db.find("users", "id", s(c, "user_id")), "realname"));
            c.addProperty("is_mine", s(c, "user_id").equals(me) ? "1" : "2");
            comments.add(c);
        }
        o.add("comment_list", comments);
        o.addProperty("comment_count", comments.size());
        return o;
    }

    private JsonObject addTopic(BackendServer.Req r) {
        String title = r.str("title").trim();
        if (title.isEmpty()) return fail("请输入话题");
        JsonObject t = db.find("witness_topics", "title", title);
        if (t != null) return ok("话题已存在", t);
        t = new JsonObject();
        t.addProperty("title", title);
        return ok("创建成功", db.insert("witness_topics", t));
    }

    /** img_list is a JSON string of {path}; topic_list is topic ids joined by commas. */
    private JsonObject addWitness(BackendServer.Req r) {
        JsonArray images = new JsonArray();
        String imgs = r.str("img_list");
        if (imgs.startsWith("[")) {
            for (JsonElement e : BackendServer.parse(new StringReader(imgs)).getAsJsonArray()) {
                String path = e.isJsonObject() ? s(e.getAsJsonObject(), "path") : e.getAsString();
                if (!path.isEmpty()) images.add(path);
            }
        }
        if (r.str("content").trim().isEmpty() && images.size() == 0 && r.str("video_url").isEmpty()) {
            return fail("请输入内容或添加图片、视频");
        }
        JsonArray topics = new JsonArray();
        for (String id : r.str("topic_list").split(",")) {
            if (db.find("witness_topics", "id", id.trim()) != null) topics.add(id.trim());
        }
        JsonObject w = new JsonObject();
        w.addProperty("user_id", r.userId());
        w.addProperty("content", r.str("content"));
        w.addProperty("address", r.str("address"));
        w.addProperty("video_url", r.str("video_url"));
        w.addProperty("video_img", r.str("video_img"));
        w.add("img_list", images);
        w.add("topic_ids", topics);
        w.addProperty("share_count", 0);
        w.addProperty("create_time", BackendServer.now());
        db.insert("witness", w);
        return ok("发布成功", bean(w, r.userId()));
    }

    private JsonObject post(BackendServer.Req r) {
        return db.find("witness", "id", r.str("witness_id"));
    }

    /** Likes and favourites toggle per user; the answer is top-level, with the new state. */
    private JsonObject toggle(BackendServer.Req r, String table, String field, String on, String off, String notice) {
        JsonObject w = post(r);
        if (w == null) return fail("见证不存在");
        String id = s(w, "id");
        boolean was = marked(table, w, r.userId());
        if (was) {
            db.remove(table, m -> s(m, "witness_id").equals(id) && s(m, "user_id").equals(r.userId()));
        } else {
            JsonObject m = new JsonObject();
            m.addProperty("witness_id", id);
            m.addProperty("user_id", r.userId());
            m.addProperty("create_time", BackendServer.now());
            db.insert(table, m);
            notify(w, r, notice);
        }
        JsonObject o = reply("200", was ? off : on);
        o.addProperty(field, was ? "2" : "1");
        return o;
    }

    /** A 评论与赞 message (msg_type "3") to the post's author, unless it is the caller. */
    private void notify(JsonObject w, BackendServer.Req r, String what) {
        if (s(w, "user_id").equals(r.userId())) return;
        JsonObject m = new JsonObject();
        m.addProperty("user_id", s(w, "user_id"));
        m.addProperty("msg_type", "3");
        m.addProperty("title", s(r.user, "realname") + what);
        m.addProperty("content", s(w, "content"));
        m.addProperty("time", BackendServer.now());
        m.addProperty("isreaded", "2");
        db.insert("messages", m);
        m.addProperty("link_id", "m" + s(m, "id"));
    }

    private JsonObject share(BackendServer.Req r) {
        JsonObject w = post(r);
        if (w == null) return fail("见证不存在");
        int count = (int) Db.num(s(w, "share_count")) + 1;
        w.addProperty("share_count", count);
        return ok(server.shareBean("witness", s(w, "id"), count));
    }

    private JsonObject comment(BackendServer.Req r) {
        JsonObject w = post(r);
        if (w == null) return fail("见证不存在");
        if (r.str("comment").trim().isEmpty()) return fail("请输入评论内容");
        JsonObject c = new JsonObject();
        c.addProperty("witness_id", s(w, "id"));
        c.addProperty("user_id", r.userId());
        c.addProperty("comment", r.str("comment").trim());
        c.addProperty("create_time", BackendServer.now());
        db.insert("witness_comments", c);
        notify(w, r, "评论了你的见证");
        return ok("评论成功", c);
    }

    private JsonObject delComment(BackendServer.Req r) {
        boolean gone = db.remove("witness_comments", c -> s(c, "id").equals(r.str("id")) && s(c, "user_id").equals(r.userId()));
        return gone ? ok("删除成功", "") : fail("只能删除自己的评论");
    }

    private JsonObject delWitness(BackendServer.Req r) {
        JsonObject w = post(r);
        if (w == null || !s(w, "user_id").equals(r.userId())) return fail("只能删除自己的见证");
        String id = s(w, "id");
        db.remove("witness", x -> x == w);
        for (String t : Arrays.asList("witness_comments", "witness_likes", "witness_favs")) {
            db.remove(t, x -> s(x, "witness_id").equals(id));
        }
        return ok("删除成功", "");
    }

    private JsonObject report(BackendServer.Req r) {
        JsonObject w = post(r);
        if (w == null) return fail("见证不存在");
        if (marked("witness_reports", w, r.userId())) return ok("已举报，请等待处理", "");
        JsonObject m = new JsonObject();
        m.addProperty("witness_id", s(w, "id"));
        m.addProperty("user_id", r.userId());
        m.addProperty("create_time", BackendServer.now());
        db.insert("witness_reports", m);
        return ok("举报成功", "");
    }
}
