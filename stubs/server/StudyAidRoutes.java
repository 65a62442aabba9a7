// Stand-in for the app's REST server: subjects, topics, study aids, pins, ratings, search, suggestions, assessment.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static server.StandInServer.Call;
import static server.StandInServer.Reply;
import static server.StandInServer.failReply;
import static server.StandInServer.ok;
import static server.StandInServer.okReply;
import static server.StandInServer.okWith;
import static server.StandInServer.quotaReached;
import static server.Store.arr;
import static server.Store.bool;
import static server.Store.objects;
import static server.Store.str;
import static server.Store.toArray;
import static server.Store.toInt;

final class StudyAidRoutes {

    private StudyAidRoutes() {
    }

    static void register(StandInServer s) {
        Store st = s.store();

        // #12 subjects with topics and the study aids pinned in them
        s.on("GET", "api/v1/subjects", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonObject subj : st.where("subjects", "user_id", c.userId)) {
                int sid = toInt(subj.get("id"));
                JsonObject o = new JsonObject();
                o.addProperty("subject_id", sid);
                o.addProperty("name", str(subj, "name"));
                o.addProperty("is_default", bool(subj, "is_default"));
                JsonArray folders = new JsonArray();
                for (JsonObject f : st.where("folders", "subject_id", sid)) {
                    int fid = toInt(f.get("id"));
                    JsonObject fo = new JsonObject();
                    fo.addProperty("id", fid);
                    fo.addProperty("name", str(f, "name"));
                    fo.addProperty("is_default", bool(f, "is_default"));
                    fo.addProperty("subject_id", sid);
                    JsonArray aids = new JsonArray();
                    for (JsonObject p : st.where("pins", "folder_id", fid)) {
                        JsonObject aid = st.get("study_aids", toInt(p.get("study_aid_id")));
                        if (aid != null && toInt(p.get("user_id")) == c.userId) {
                            aids.add(st.listing(aid, c.userId));
                        }
                    }
                    fo.add("study_aids", aids);
                    folders.add(fo);
                }
                o.add("folders", folders);
                out.add(o);
            }
            return StandInServer.cacheable(okWith("subjects", out));
        });

        // #13 new subject
        s.on("POST", "api/v1/subjects", true, c -> {
            String name = str(inner(c.body, "subject"), "name").trim();
            if (name.isEmpty()) {
                return failReply(422, "Name can't be blank");
            }
            int quota = toInt(st.profile(c.userId).get("subject_quota"));
            if (quota > 0 && st.where("subjects", "user_id", c.userId).size() >= quota) {
                return quotaReached("You have reached your subject limit");
            }
            JsonObject subj = new JsonObject();
            subj.addProperty("user_id", c.userId);
            subj.addProperty("name", name);
            subj.addProperty("is_default", st.where("subjects", "user_id", c.userId).isEmpty());
            int sid = st.add("subjects", subj);
            st.defaultFolderOf(c.userId, sid);
            JsonObject o = ok();
            o.addProperty("subject_id", sid);
            o.addProperty("name", name);
            return Reply.json(200, o);
        });

        // #14/#15 rename / delete a subject
        s.on("PUT", "api/v1/subjects/{id}", true, c -> {
            JsonObject subj = owned(st, "subjects", c.intParam(0), c.userId);
            String name = str(inner(c.body, "subject"), "name").trim();
            if (subj == null) {
                return failReply(404, "Subject not found");
            }
            if (name.isEmpty()) {
                return failReply(422, "Name can't be blank");
            }
            subj.addProperty("name", name);
            subj.addProperty("updated_at", st.now());
            return okReply();
        });
        s.on("DELETE", "api/v1/subjects/{id}", true, c -> {
            int sid = c.intParam(0);
            if (owned(st, "subjects", sid, c.userId) == null) {
                return failReply(404, "Subject not found");
            }
            st.remove("subjects", sid);
            st.removeWhere("folders", f -> toInt(f.get("subject_id")) == sid);
            st.removeWhere("pins", p -> toInt(p.get("subject_id")) == sid);
            return okReply();
        });

        // #16-#18 topics (folders)
        s.on("POST", "api/v1/subjects/{sid}/folders", true, c -> {
            int sid = c.intParam(0);
            String name = str(inner(c.body, "folder"), "name").trim();
            if (owned(st, "subjects", sid, c.userId) == null) {
                return failReply(404, "Subject not found");
            }
            if (name.isEmpty()) {
                return failReply(422, "Name can't be blank");
            }
            int quota = toInt(st.profile(c.userId).get("topic_quota"));
            if (quota > 0 && st.where("folders", "subject_id", sid).size() >= quota) {
                return quotaReached("You have reached your topic limit");
            }
            int fid = st.addFolder(c.userId, sid, name, false, 0);
            JsonObject o = ok();
            o.addProperty("id", fid);
            o.addProperty("name", name);
            return Reply.json(200, o);
        });
        s.on("PUT", "api/v1/subjects/{sid}/folders/{fid}", true, c -> {
            JsonObject f = owned(st, "folders", c.intParam(1), c.userId);
            String name = str(inner(c.body, "folder"), "name").trim();
            if (f == null || toInt(f.get("subject_id")) != c.intParam(0)) {
                return failReply(404, "Topic not found");
            }
            if (name.isEmpty()) {
                return failReply(422, "Name can't be blank");
            }
            f.addProperty("name", name);
            return okReply();
        });
        s.on("DELETE", "api/v1/subjects/{sid}/folders/{fid}", true, c -> {
            int fid = c.intParam(1);
            JsonObject f = owned(st, "folders", fid, c.userId);
            if (f == null || toInt(f.get("subject_id")) != c.intParam(0)) {
                return failReply(404, "Topic not found");
            }
            st.remove("folders", fid);
            st.removeWhere("pins", p -> toInt(p.get("folder_id")) == fid);
            return okReply();
        });

        // lists before the {id} routes
        // #32 featured
        s.on("GET", "api/v1/study_aids/featured", true, c -> StandInServer.cacheable(okWith("study_aids", toArray(listings(st,
                c.userId, st.where("study_aids", a -> bool(a, "featured") && st.visible(a, c.userId)))))));

        // #33 recently viewed, newest first
        s.on("GET", "api/v1/study_aids/recent", true, c -> {
            List<JsonObject> views = st.where("views", "user_id", c.userId);
            views.sort((a, b) -> toInt(b.get("seq")) - toInt(a.get("seq")));
            List<JsonObject> aids = new ArrayList<>();
            Set<Integer> seen = new HashSet<>();
            for (JsonObject v : views) {
                JsonObject aid = st.get("study_aids", toInt(v.get("study_aid_id")));
                if (aid != null && seen.add(toInt(aid.get("id"))) && canSee(st, aid, c.userId)) {
                    aids.add(aid);
                }
            }
            return StandInServer.cacheable(okWith("recent_study_aids", toArray(listings(st, c.userId, aids))));
        });

        // #24 own study aids and pinned ones
        s.on("GET", "api/v1/study_aids", true, c -> {
            String type = c.q("type", "");
            boolean copyable = c.q("copy_and_editable", "false").matches("true|1");
            List<JsonObject> own = st.where("study_aids", a -> toInt(a.get("author_id")) == c.userId && typeMatches(a, type));
            List<JsonObject> pinned = new ArrayList<>();
            if (c.q("include_pinned", "false").matches("true|1")) {
                for (JsonObject p : st.where("pins", "user_id", c.userId)) {
                    JsonObject a = st.get("study_aids", toInt(p.get("study_aid_id")));
                    if (a != null && toInt(a.get("author_id")) != c.userId && typeMatches(a, type)
                            && (!copyable || bool(a, "copyable"))) {
                        pinned.add(a);
                    }
                }
            }
            JsonObject o = ok();
            o.add("study_aids", toArray(listings(st, c.userId, own)));
            o.add("pinned_study_aids", toArray(listings(st, c.userId, pinned)));
            return Reply.json(200, o);
        });

        // #23 create
        s.on("POST", "api/v1/study_aids", true, c -> {
            JsonObject b = inner(c.body, "study_aid");
            if (str(b, "title").trim().isEmpty() || str(b, "type").isEmpty()) {
                return failReply(422, "Title and type are required");
            }
            boolean priv = bool(b, "private");
            if (overQuota(st, c.userId, priv)) {
                return quotaReached("You have reached your resource limit");
            }
            JsonObject aid = new JsonObject();
            aid.addProperty("clazz", str(b, "type"));
            aid.addProperty("title", str(b, "title").trim());
            aid.addProperty("description", str(b, "description"));
            aid.addProperty("tag_list", str(b, "tag_list"));
            aid.addProperty("private", priv);
            aid.addProperty("public", !priv);
            aid.addProperty("published", bool(b, "published"));
            aid.addProperty("copyable", bool(b, "copyable"));
            aid.addProperty("author_id", c.userId);
            int id = st.addStudyAid(aid);
            st.pin(c.userId, id, st.defaultFolder(c.userId));
            if (!priv && bool(b, "published")) {
                FeedRoutes.publish(st, c.userId, "StatusUpdates::PublishedStatusUpdate", id, 0);
            }
            JsonObject o = ok();
            o.addProperty("status", "created");
            o.addProperty("id", id);
            return Reply.json(200, o);
        });

        // #19 one study aid in full
        s.on("GET", "api/v1/study_aids/{id}", true, c -> {
            JsonObject aid = st.get("study_aids", c.intParam(0));
            if (aid == null || !canSee(st, aid, c.userId)) {
                return failReply(404, "Study aid not found");
            }
            aid.addProperty("view_count", toInt(aid.get("view_count")) + 1);
            JsonObject v = new JsonObject();
            v.addProperty("user_id", c.userId);
            v.addProperty("study_aid_id", toInt(aid.get("id")));
            v.addProperty("seq", st.nextId());
            st.add("views", v);
            return okWith("study_aid", st.studyAid(aid, c.userId));
        });

        // #20 metadata update
        s.on("PUT", "api/v1/study_aids/{id}", true, c -> {
            JsonObject aid = st.get("study_aids", c.intParam(0));
            if (aid == null || toInt(aid.get("author_id")) != c.userId) {
                return failReply(404, "Study aid not found");
            }
            JsonObject b = inner(c.body, "study_aid");
            for (String k : new String[] {"title", "description", "tag_list"}) {
                if (b.has(k)) {
                    aid.addProperty(k, str(b, k));
                }
            }
            if (b.has("tag_list")) {
                aid.remove("tags");
            }
            for (String k : new String[] {"private", "published", "copyable", "alerts_enabled"}) {
                if (b.has(k)) {
                    aid.addProperty(k, bool(b, k));
                }
            }
            if (b.has("private")) {
                aid.addProperty("public", !bool(b, "private"));
            }
            aid.addProperty("updated_at", st.now());
            JsonObject o = ok();
            o.addProperty("id", c.intParam(0));
            return Reply.json(200, o);
        });

        // #21 delete if owner, else unpin
        s.on("DELETE", "api/v1/study_aids/{id}", true, c -> {
            int id = c.intParam(0);
            JsonObject aid = st.get("study_aids", id);
            if (aid == null) {
                return failReply(404, "Study aid not found");
            }
            if (toInt(aid.get("author_id")) == c.userId) {
                st.remove("study_aids", id);
                st.removeWhere("pins", p -> toInt(p.get("study_aid_id")) == id);
                st.removeWhere("ratings", p -> toInt(p.get("study_aid_id")) == id);
                st.removeWhere("group_study_aids", p -> toInt(p.get("study_aid_id")) == id);
                return okReply();
            }
            int before = st.table("pins").size();
            st.removeWhere("pins", p -> toInt(p.get("study_aid_id")) == id && toInt(p.get("user_id")) == c.userId);
            return before == st.table("pins").size() ? failReply(422, "This study aid is not pinned") : okReply();
        });

        // #22 pin or move into a topic
        s.on("POST", "api/v1/study_aids/{id}/move", true, c -> {
            int id = c.intParam(0);
            JsonObject aid = st.get("study_aids", id);
            if (aid == null || !canSee(st, aid, c.userId)) {
                return failReply(404, "Study aid not found");
            }
            int sid = toInt(c.body.get("subject_id"));
            int fid = toInt(c.body.get("folder_id"));
            if (fid == 0 && sid != 0 && owned(st, "subjects", sid, c.userId) != null) {
                fid = st.defaultFolderOf(c.userId, sid);
            } else if (fid == 0 && sid == 0) {
                fid = st.defaultFolder(c.userId);
            }
            JsonObject folder = owned(st, "folders", fid, c.userId);
            if (folder == null || (sid != 0 && toInt(folder.get("subject_id")) != sid)) {
                return failReply(422, "Choose one of your topics");
            }
            boolean already = st.first("pins", p -> toInt(p.get("study_aid_id")) == id
                    && toInt(p.get("user_id")) == c.userId) != null;
            int quota = toInt(st.profile(c.userId).get("pin_quota"));
            if (!already && quota > 0 && st.where("pins", p -> toInt(p.get("user_id")) == c.userId
                    && toInt(st.get("study_aids", toInt(p.get("study_aid_id"))) == null ? null
                    : st.get("study_aids", toInt(p.get("study_aid_id"))).get("author_id")) != c.userId).size() >= quota) {
                return quotaReached("You have reached your pin limit");
            }
            st.pin(c.userId, id, fid);
            return okReply();
        });

        // #25 clone, done at once; #26 reports the job
        s.on("POST", "api/v1/study_aids/{id}/clone", true, c -> {
            JsonObject aid = st.get("study_aids", c.intParam(0));
            if (aid == null || !canSee(st, aid, c.userId)) {
                return failReply(404, "Study aid not found");
            }
            if (!bool(aid, "copyable") && toInt(aid.get("author_id")) != c.userId) {
                return failReply(403, "This study aid can't be copied");
            }
            if (overQuota(st, c.userId, true)) {
                return quotaReached("You have reached your resource limit");
            }
            JsonObject copy = aid.deepCopy();
            for (String k : new String[] {"id", "created_at", "updated_at", "view_count", "featured", "created_by_at"}) {
                copy.remove(k);
            }
            copy.addProperty("author_id", c.userId);
            copy.addProperty("profile_id", c.userId);
            copy.addProperty("private", true);
            copy.addProperty("public", false);
            copy.addProperty("published", false);
            int newId = st.addStudyAid(copy);
            int folder = st.defaultFolder(c.userId);
            st.pin(c.userId, newId, folder);
            JsonObject job = new JsonObject();
            job.addProperty("status", "none");
            job.addProperty("study_aid_id", newId);
            job.addProperty("user_id", c.userId);
            int jobId = st.add("delayed_jobs", job);
            JsonObject o = ok();
            o.addProperty("job_id", jobId);
            o.addProperty("subject_id", toInt(st.get("folders", folder).get("subject_id")));
            return Reply.json(200, o);
        });
        s.on("GET", "api/v1/delayed_jobs/{id}", true, c -> {
            JsonObject job = st.get("delayed_jobs", c.intParam(0));
            JsonObject o = job == null ? StandInServer.fail("Job not found") : ok();
            o.addProperty("job_id", c.intParam(0));
            o.addProperty("status", job == null ? "failed" : str(job, "status"));
            if (job != null) {
                o.addProperty("study_aid_id", toInt(job.get("study_aid_id")));
            }
            return Reply.json(job == null ? 404 : 200, o);
        });

        // #27 newest study aid placed in a subject
        s.on("GET", "api/v1/subjects/{sid}/last_created_study_aid", true, c -> {
            int sid = c.intParam(0);
            int best = 0;
            for (JsonObject p : st.where("pins", p -> toInt(p.get("subject_id")) == sid && toInt(p.get("user_id")) == c.userId)) {
                JsonObject aid = st.get("study_aids", toInt(p.get("study_aid_id")));
                if (aid != null && toInt(aid.get("author_id")) == c.userId) {
                    best = Math.max(best, toInt(aid.get("id")));
                }
            }
            if (best == 0) {
                return failReply(404, "No study aid in this subject");
            }
            JsonObject o = ok();
            o.addProperty("id", best);
            return Reply.json(200, o);
        });

        // #28 rating
        s.on("POST", "api/v1/study_aids/{id}/rating", true, c -> {
            int id = c.intParam(0);
            JsonObject aid = st.get("study_aids", id);
            double rating;
            try {
                rating = Double.parseDouble(str(inner(c.body, "rating").has("rating") ? inner(c.body, "rating") : c.body, "rating"));
            } catch (NumberFormatException e) {
                rating = -1;
            }
            if (aid == null || !canSee(st, aid, c.userId)) {
                return failReply(404, "Study aid not found");
            }
            if (rating < 0 || rating > 5) {
                return failReply(422, "Rating must be between 0 and 5");
            }
            st.removeWhere("ratings", r -> toInt(r.get("study_aid_id")) == id && toInt(r.get("user_id")) == c.userId);
            JsonObject r = new JsonObject();
            r.addProperty("study_aid_id", id);
            r.addProperty("user_id", c.userId);
            r.addProperty("rating", rating);
            st.add("ratings", r);
            JsonObject l = st.listing(aid, c.userId);
            JsonObject o = ok();
            o.add("total_ratings", l.get("total_ratings"));
            o.add("average_rating", l.get("average_rating"));
            return Reply.json(200, o);
        });

        // #29/#30 by the same author, related
        s.on("GET", "api/v1/study_aids/{id}/by_same_author", true, c -> {
            JsonObject aid = st.get("study_aids", c.intParam(0));
            if (aid == null) {
                return failReply(404, "Study aid not found");
            }
            int author = toInt(aid.get("author_id"));
            return okWith("study_aids_by_same_author", toArray(listings(st, c.userId, st.where("study_aids",
                    a -> toInt(a.get("author_id")) == author && toInt(a.get("id")) != c.intParam(0) && st.visible(a, c.userId)))));
        });
        s.on("GET", "api/v1/study_aids/{id}/related", true, c -> {
            JsonObject aid = st.get("study_aids", c.intParam(0));
            if (aid == null) {
                return failReply(404, "Study aid not found");
            }
            List<String> tags = lower(st.tagList(aid));
            List<JsonObject> byTag = new ArrayList<>();
            List<JsonObject> byType = new ArrayList<>();
            for (JsonObject a : st.where("study_aids", a -> toInt(a.get("id")) != c.intParam(0) && st.visible(a, c.userId))) {
                List<String> t = lower(st.tagList(a));
                t.retainAll(tags);
                if (!t.isEmpty()) {
                    byTag.add(a);
                } else if (str(a, "clazz").equals(str(aid, "clazz"))) {
                    byType.add(a);
                }
            }
            byTag.addAll(byType);
            return okWith("related_study_aids", toArray(listings(st, c.userId, byTag.subList(0, Math.min(10, byTag.size())))));
        });

        // #31 search over stored study aids
        s.on("GET", "api/v1/search", true, c -> {
            String q = c.q("q", "").toLowerCase(Locale.ROOT).trim();
            String type = c.q("type", "");
            boolean copyable = c.q("copy_and_editable", "false").matches("true|1");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : st.where("study_aids", a -> st.visible(a, c.userId) && typeMatches(a, type)
                    && (!copyable || bool(a, "copyable") || toInt(a.get("author_id")) == c.userId))) {
                String text = (str(a, "title") + " " + str(a, "description") + " " + String.join(" ", st.tagList(a)) + " "
                        + str(st.userShape(toInt(a.get("author_id"))), "full_name")).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : q.split("\\s+")) {
                    all &= word.isEmpty() || text.contains(word);
                }
                if (all) {
                    found.add(st.listing(a, c.userId));
                }
            }
            int size = st.settings.has("search_page_size") ? toInt(st.settings.get("search_page_size")) : 20;
            return StandInServer.page(c, "study_aids", found, Math.max(1, c.qInt("page", 1)), size, "page", 1);
        });

        // #34 suggestions computed from friends, pins, ratings and groups; #35 dismissal
        s.on("GET", "api/v1/suggestions", true, c -> {
            int limit = c.qInt("limit", 10);
            List<String> types = new ArrayList<>(c.qAll("types[]"));
            types.addAll(c.qAll("types"));
            if (types.isEmpty()) {
                types.add("study_aids");
                types.add("groups");
                types.add("friendship");
            }
            JsonArray lists = new JsonArray();
            for (String type : types) {
                JsonArray acts = suggestions(st, c.userId, type, limit);
                if (acts.size() > 0) {
                    JsonObject l = new JsonObject();
                    l.addProperty("list_type", type);
                    l.add("activities", acts);
                    lists.add(l);
                }
            }
            return okWith("suggestions", lists);
        });
        s.on("POST", "api/v1/suggestions/dismiss", true, c -> {
            String type = str(c.body, "type");
            int id = toInt(c.body.get("id"));
            if (type.isEmpty() || id == 0) {
                return failReply(422, "Type and id are required");
            }
            JsonObject d = new JsonObject();
            d.addProperty("user_id", c.userId);
            d.addProperty("type", type);
            d.addProperty("target_id", id);
            st.add("dismissals", d);
            return okReply();
        });

        // #79 quiz assessment from the answers posted
        s.on("POST", "api/v1/quizzes/{id}/assess", true, c -> assessQuiz(st, c));

        // #80 flashcard assessment
        s.on("POST", "api/v1/flash_card_decks/{id}/assess", true, c -> {
            JsonObject deck = st.get("study_aids", c.intParam(0));
            if (deck == null || !canSee(st, deck, c.userId)) {
                return failReply(404, "Deck not found");
            }
            Set<Integer> cards = new HashSet<>();
            for (JsonObject card : objects(deck.get("flash_cards"))) {
                cards.add(toInt(card.get("id")));
            }
            JsonObject data = c.body.has("fcd_data") && c.body.get("fcd_data").isJsonObject()
                    ? c.body.getAsJsonObject("fcd_data") : new JsonObject();
            int correct = 0;
            int incorrect = 0;
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                if (!cards.contains(toInt(e.getKey()))) {
                    return failReply(422, "Card " + e.getKey() + " is not in this deck");
                }
                String state = e.getValue().isJsonObject() ? str(e.getValue().getAsJsonObject(), "state") : e.getValue().getAsString();
                if (state.equals("correct")) {
                    correct++;
                } else {
                    incorrect++;
                }
            }
            JsonObject attempt = new JsonObject();
            attempt.addProperty("user_id", c.userId);
            attempt.addProperty("study_aid_id", c.intParam(0));
            attempt.addProperty("total_score", correct);
            attempt.addProperty("total_possible", cards.size());
            st.add("attempts", attempt);
            JsonObject o = ok();
            o.addProperty("correct", correct);
            o.addProperty("incorrect", incorrect);
            o.addProperty("total", cards.size());
            return Reply.json(200, o);
        });

        // #97 slide themes stylesheet from the data file's settings
        s.on("GET", "assets/pages/slides/slide_themes.css", false, c ->
                Reply.text("text/css; charset=utf-8", str(st.settings, "slide_themes_css").getBytes(StandardCharsets.UTF_8)));
    }

    static JsonObject inner(JsonObject b, String key) {
        return b.has(key) && b.get(key).isJsonObject() ? b.getAsJsonObject(key) : b;
    }

    static JsonObject owned(Store st, String table, int id, int userId) {
        JsonObject o = st.get(table, id);
        return o != null && toInt(o.get("user_id")) == userId ? o : null;
    }

    /** Owner, public, pinned, or shared with one of the viewer's groups. */
    static boolean canSee(Store st, JsonObject aid, int userId) {
        int id = toInt(aid.get("id"));
        if (st.visible(aid, userId) || st.first("pins", p -> toInt(p.get("study_aid_id")) == id
                && toInt(p.get("user_id")) == userId) != null) {
            return true;
        }
        List<Integer> groups = st.groupsOf(userId);
        return st.first("group_study_aids", g -> toInt(g.get("study_aid_id")) == id && groups.contains(toInt(g.get("group_id")))) != null;
    }

    static List<JsonObject> listings(Store st, int viewer, List<JsonObject> aids) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : aids) {
            out.add(st.listing(a, viewer));
        }
        return out;
    }

    /** type filter: clazz in any spelling (MindMap, mind_map, mindmap); "" or "all" = any. */
    static boolean typeMatches(JsonObject aid, String type) {
        if (type == null || type.isEmpty() || type.equalsIgnoreCase("all")) {
            return true;
        }
        String want = type.replace("_", "").toLowerCase(Locale.ROOT);
        String clazz = str(aid, "clazz").replace("_", "").toLowerCase(Locale.ROOT);
        return clazz.equals(want) || (clazz + "s").equals(want) || clazz.equals(want + "s");
    }

    private static boolean overQuota(Store st, int userId, boolean priv) {
        JsonObject p = st.profile(userId);
        int quota = toInt(p.get(priv ? "private_resource_quota" : "non_private_resource_quota"));
        int count = toInt(p.get(priv ? "private_resource_count" : "non_private_resource_count"));
        return quota > 0 && count >= quota;
    }

    private static List<String> lower(List<String> l) {
        List<String> out = new ArrayList<>();
        for (String s : l) {
            out.add(s.toLowerCase(Locale.ROOT));
        }
        return out;
    }

    private static boolean dismissed(Store st, int userId, String type, int id) {
        return st.first("dismissals", d -> toInt(d.get("user_id")) == userId && str(d, "type").equals(type)
                && toInt(d.get("target_id")) == id) != null;
    }

    private static JsonArray suggestions(Store st, int me, String type, int limit) {
        JsonArray out = new JsonArray();
        List<Integer> friends = st.friends(me);
        if (type.equals("groups")) {
            List<Integer> mine = st.groupsOf(me);
            for (JsonObject g : st.table("groups").values()) {
                int gid = toInt(g.get("id"));
                if (out.size() < limit && !mine.contains(gid) && !dismissed(st, me, "Group", gid) && !bool(g, "secret")) {
                    JsonObject a = new JsonObject();
                    a.addProperty("id", gid);
                    a.addProperty("type", "Group");
                    a.addProperty("name", str(g, "name"));
                    JsonObject logo = new JsonObject();
                    logo.add("logo", st.group(g).get("logo"));
                    a.add("logo", logo);
                    out.add(a);
                }
            }
            return out;
        }
        if (type.equals("friendship")) {
            Set<Integer> seen = new HashSet<>();
            for (int f : friends) {
                for (int ff : st.friends(f)) {
                    boolean invited = st.first("invites", i -> (toInt(i.get("user_id")) == me && toInt(i.get("user_target_id")) == ff)
                            || (toInt(i.get("user_id")) == ff && toInt(i.get("user_target_id")) == me)) != null;
                    if (out.size() < limit && ff != me && !invited && seen.add(ff) && !dismissed(st, me, "User", ff)) {
                        JsonObject a = new JsonObject();
                        a.addProperty("id", ff);
                        a.addProperty("type", "User");
                        a.add("name", st.userShape(ff).get("full_name"));
                        a.add("existing_friend", friend(st, f));
                        a.add("suggested_friend", friend(st, ff));
                        out.add(a);
                    }
                }
            }
            return out;
        }
        Set<Integer> ids = new HashSet<>();
        List<JsonObject> candidates = new ArrayList<>();
        if (type.equals("study_aids")) {
            for (int f : friends) {
                candidates.addAll(st.where("study_aids", "author_id", f));
            }
        } else if (type.equals("pin") || type.equals("rating")) {
            for (JsonObject row : st.where(type.equals("pin") ? "pins" : "ratings", r -> friends.contains(toInt(r.get("user_id")))
                    && (type.equals("pin") || r.get("rating").getAsDouble() >= 4))) {
                JsonObject aid = st.get("study_aids", toInt(row.get("study_aid_id")));
                if (aid != null) {
                    candidates.add(aid);
                }
            }
        }
        for (JsonObject aid : candidates) {
            int id = toInt(aid.get("id"));
            boolean pinned = st.first("pins", p -> toInt(p.get("study_aid_id")) == id && toInt(p.get("user_id")) == me) != null;
            if (out.size() < limit && st.visible(aid, me) && toInt(aid.get("author_id")) != me && !pinned
                    && ids.add(id) && !dismissed(st, me, "StudyAid", id)) {
                JsonObject a = new JsonObject();
                a.addProperty("id", id);
                a.addProperty("type", "StudyAid");
                a.addProperty("title", str(aid, "title"));
                a.addProperty("name", str(aid, "title"));
                a.addProperty("clazz", str(aid, "clazz"));
                out.add(a);
            }
        }
        return out;
    }

    private static JsonObject friend(Store st, int userId) {
        JsonObject u = st.userShape(userId);
        JsonObject f = new JsonObject();
        f.addProperty("profile_id", userId);
        f.add("full_name", u.get("full_name"));
        f.add("avatar_url", u.get("avatar_url"));
        return f;
    }

    /**
     * Scores each question from the posted answers: true/false by the question's true_or_false, choice questions
     * by the set of answer ids marked is_correct,
     * fill-the-blank lists by position, label-image maps ("x_y" keys) by hot spot; typed text obeys case_sensitive.
     */
    private static Reply assessQuiz(Store st, Call c) {
        JsonObject quiz = st.get("study_aids", c.intParam(0));
        if (quiz == null || !canSee(st, quiz, c.userId)) {
            return failReply(404, "Quiz not found");
        }
        JsonObject answers = c.body.has("answers") && c.body.get("answers").isJsonObject()
                ? c.body.getAsJsonObject("answers") : null;
        if (answers == null) {
            return failReply(422, "No answers were sent");
        }
        // limited attempts: the app reads the refusal from a 200 reply (Retrofit body)
        JsonObject impl = quiz.has("quiz_impl") && quiz.get("quiz_impl").isJsonObject() ? quiz.getAsJsonObject("quiz_impl") : null;
        if (impl != null && bool(impl, "limit_attempts") && st.where("attempts", a -> toInt(a.get("user_id")) == c.userId
                && toInt(a.get("study_aid_id")) == c.intParam(0)).size() >= Math.max(1, toInt(impl.get("allowed_attempts")))) {
            return failReply(200, "You have used all your attempts at this quiz");
        }
        int score = 0;
        int possible = 0;
        int right = 0;
        List<JsonObject> questions = objects(quiz.get("questions"));
        JsonObject results = new JsonObject();
        for (JsonObject q : questions) {
            int points = q.has("score") ? toInt(q.get("score")) : 1;
            possible += points;
            JsonElement given = answers.get(String.valueOf(toInt(q.get("id"))));
            boolean correct = given != null && questionCorrect(q, given);
            if (correct) {
                score += points;
                right++;
            }
            results.addProperty(String.valueOf(toInt(q.get("id"))), correct);
        }
        JsonObject attempt = new JsonObject();
        attempt.addProperty("user_id", c.userId);
        attempt.addProperty("study_aid_id", c.intParam(0));
        attempt.addProperty("total_score", score);
        attempt.addProperty("total_possible", possible);
        attempt.addProperty("start_time", str(c.body, "start_time"));
        attempt.addProperty("end_time", str(c.body, "end_time"));
        int attemptId = st.add("attempts", attempt);
        if (st.visible(quiz, c.userId) && !bool(quiz, "private")) {
            FeedRoutes.publish(st, c.userId, "StatusUpdates::AttemptStatusUpdate", c.intParam(0), attemptId);
        }
        JsonObject o = ok();
        o.addProperty("message", right + " of " + questions.size() + " correct");
        o.addProperty("total_score", score);
        o.addProperty("total_possible", possible);
        o.addProperty("correct_count", right);
        o.add("results", results);
        return Reply.json(200, o);
    }

    private static boolean questionCorrect(JsonObject q, JsonElement given) {
        List<JsonObject> options = objects(q.get("answers"));
        String type = str(q, "type");
        if (given.isJsonObject()) {
            // label image: one entry per hot spot, keyed "x_y"
            Set<String> spots = new HashSet<>();
            for (JsonObject a : options) {
                if (bool(a, "is_correct")) {
                    spots.add(spotKey(a));
                }
            }
            JsonObject map = new JsonObject();
            for (Map.Entry<String, JsonElement> e : given.getAsJsonObject().entrySet()) {
                String[] xy = e.getKey().split("_");
                map.add(xy.length == 2 ? num(xy[0]) + "_" + num(xy[1]) : e.getKey(), e.getValue());
            }
            for (String spot : spots) {
                if (!map.has(spot)) {
                    return false;
                }
                String value = map.get(spot).getAsString();
                boolean hit = false;
                for (JsonObject a : options) {
                    hit |= spotKey(a).equals(spot) && bool(a, "is_correct") && matches(a, value);
                }
                if (!hit) {
                    return false;
                }
            }
            return !spots.isEmpty();
        }
        List<String> values = new ArrayList<>();
        for (JsonElement e : arr(given)) {
            values.add(e.getAsString());
        }
        if (type.startsWith("FILL_THE_BLANKS") || type.startsWith("FillTheBlanks") || type.toLowerCase(Locale.ROOT).contains("fill")) {
            // one value per blank, in position order
            List<Integer> positions = new ArrayList<>();
            for (JsonObject a : options) {
                int pos = toInt(a.get("position"));
                if (!positions.contains(pos)) {
                    positions.add(pos);
                }
            }
            positions.sort(Integer::compare);
            if (positions.size() != values.size()) {
                return false;
            }
            for (int i = 0; i < positions.size(); i++) {
                boolean hit = false;
                for (JsonObject a : options) {
                    hit |= toInt(a.get("position")) == positions.get(i) && bool(a, "is_correct") && matches(a, values.get(i));
                }
                if (!hit) {
                    return false;
                }
            }
            return true;
        }
        if (type.equals("TrueOrFalseQuestion")) {
            return values.size() == 1 && Boolean.parseBoolean(values.get(0)) == bool(q, "true_or_false");
        }
        Set<String> want = new HashSet<>();
        for (JsonObject a : options) {
            if (bool(a, "is_correct")) {
                want.add(String.valueOf(toInt(a.get("id"))));
            }
        }
        return !want.isEmpty() && want.equals(new HashSet<>(values));
    }

    private static String spotKey(JsonObject a) {
        return num(str(a, "x")) + "_" + num(str(a, "y"));
    }

    private static String num(String v) {
        try {
            double d = Double.parseDouble(v.trim());
            return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        } catch (NumberFormatException e) {
            return v;
        }
    }

    private static boolean matches(JsonObject a, String value) {
        String text = str(a, "answer").trim();
        String v = value.trim();
        return String.valueOf(toInt(a.get("id"))).equals(v) || (bool(a, "case_sensitive") ? text.equals(v) : text.equalsIgnoreCase(v));
    }
}
