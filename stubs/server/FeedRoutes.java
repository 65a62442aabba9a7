// Stand-in for the app's REST server: activity feed, status updates, comments, replies, likes, discussions and polls.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.StandInServer.Call;
import static server.StandInServer.Reply;
import static server.StandInServer.failReply;
import static server.StandInServer.ok;
import static server.StandInServer.okReply;
import static server.StandInServer.okWith;
import static server.Store.arr;
import static server.Store.bool;
import static server.Store.objects;
import static server.Store.str;
import static server.Store.toArray;
import static server.Store.toInt;

final class FeedRoutes {

    private FeedRoutes() {
    }

    static final String SU = "api/v1/status_updates/{id}";

    static void register(StandInServer s) {
        Store st = s.store();

        // #36 the feed
        s.on("GET", "api/v1/status_updates", true, c -> {
            String view = c.q("view_mode", "all");
            String filter = c.q("filter_by", "activity");
            String sort = c.q("sort_column", "created_at");
            int groupId = c.qInt("group_id", 0);
            int beforeId = c.qInt("before_id", 0);
            int limit = Math.max(1, c.qInt("limit", 20));
            List<Integer> exclude = new ArrayList<>();
            for (String x : c.qAll("exclude_activities[]")) {
                exclude.add(toInt(x));
            }
            for (String x : c.qAll("exclude_activities")) {
                exclude.add(toInt(x));
            }
            List<Integer> friends = st.friends(c.userId);
            List<Integer> groups = st.groupsOf(c.userId);
            List<JsonObject> all = st.where("status_updates", u -> {
                int owner = toInt(u.get("user_id"));
                int gid = toInt(u.get("group_id"));
                if (exclude.contains(toInt(u.get("id"))) || bool(u, "aggregated_member")) {
                    return false;
                }
                if (gid > 0 && !groups.contains(gid)) {
                    JsonObject g = st.get("groups", gid);
                    if (!(view.equals("single_group") && g != null && !bool(g, "private") && !bool(g, "secret"))) {
                        return false;
                    }
                }
                boolean shown;
                switch (view) {
                    case "you":
                        shown = owner == c.userId;
                        break;
                    case "friends":
                        shown = friends.contains(owner);
                        break;
                    case "groups":
                        shown = gid > 0;
                        break;
                    case "single_group":
                        shown = gid > 0 && gid == groupId;
                        break;
                    default:
                        shown = gid > 0 || owner == c.userId || friends.contains(owner);
                }
                String type = str(u, "type");
                if (filter.equals("discussions")) {
                    shown &= type.contains("Discussion");
                } else if (filter.equals("shares")) {
                    shown &= type.contains("Share") || type.contains("Published");
                }
                return shown;
            });
            all.sort((a, b) -> {
                int cmp = sortKey(b, sort).compareTo(sortKey(a, sort));
                return cmp != 0 ? cmp : toInt(b.get("id")) - toInt(a.get("id"));
            });
            int from = 0;
            if (beforeId > 0) {
                for (int i = 0; i < all.size(); i++) {
                    if (toInt(all.get(i).get("id")) == beforeId) {
                        from = i + 1;
                    }
                }
            }
            JsonArray out = new JsonArray();
            int last = 0;
            for (int i = from; i < Math.min(all.size(), from + limit); i++) {
                out.add(statusUpdate(st, all.get(i), c.userId));
                last = toInt(all.get(i).get("id"));
            }
            JsonObject o = ok();
            o.add("updates", out);
            o.addProperty("next", from + limit < all.size() ? StandInServer.nextPath(c, "before_id", String.valueOf(last)) : "");
            return Reply.json(200, o);
        });

        // #37 one status update
        s.on("GET", SU, true, c -> {
            JsonObject u = st.get("status_updates", c.intParam(0));
            return u == null ? failReply(404, "Status update not found") : okWith("status_update", statusUpdate(st, u, c.userId));
        });

        // #38/#39 comments
        s.on("GET", SU + "/comments", true, c -> {
            if (st.get("status_updates", c.intParam(0)) == null) {
                return failReply(404, "Status update not found");
            }
            return commentPage(st, c, "comments", st.where("comments", x -> toInt(x.get("status_update_id")) == c.intParam(0)
                    && toInt(x.get("parent_id")) == 0));
        });
        s.on("POST", SU + "/comments", true, c -> {
            JsonObject u = st.get("status_updates", c.intParam(0));
            JsonObject b = StudyAidRoutes.inner(c.body, "comment");
            if (u == null) {
                return failReply(404, "Status update not found");
            }
            if (str(b, "body").trim().isEmpty()) {
                return failReply(422, "Comment can't be blank");
            }
            int parent = toInt(b.get("parent_id"));
            JsonObject parentComment = parent == 0 ? null : st.get("comments", parent);
            if (parent != 0 && (parentComment == null || toInt(parentComment.get("status_update_id")) != c.intParam(0))) {
                return failReply(404, "Comment not found");
            }
            JsonObject cm = new JsonObject();
            cm.addProperty("status_update_id", c.intParam(0));
            cm.addProperty("parent_id", parent);
            cm.addProperty("body", str(b, "body").trim());
            cm.addProperty("user_id", c.userId);
            int id = st.add("comments", cm);
            u.addProperty("last_comment_at", st.now());
            st.alert(toInt(u.get("user_id")), "StatusUpdateCommentAction", c.intParam(0), c.userId, "commented on your post");
            if (parentComment != null) {
                st.alert(toInt(parentComment.get("user_id")), "StatusUpdateCommentReplyAction", c.intParam(0), c.userId,
                        "replied to your comment");
            }
            JsonObject o = ok();
            o.addProperty("id", id);
            o.add("comment", comment(st, cm, c.userId));
            return Reply.json(200, o);
        });

        // #40 delete a comment (its author or the post's owner)
        s.on("DELETE", SU + "/comments/{cid}", true, c -> {
            JsonObject cm = st.get("comments", c.intParam(1));
            JsonObject u = st.get("status_updates", c.intParam(0));
            if (cm == null || u == null || toInt(cm.get("status_update_id")) != c.intParam(0)) {
                return failReply(404, "Comment not found");
            }
            if (toInt(cm.get("user_id")) != c.userId && toInt(u.get("user_id")) != c.userId) {
                return failReply(403, "You can't delete this comment");
            }
            int cid = c.intParam(1);
            List<Integer> gone = new ArrayList<>();
            gone.add(cid);
            for (JsonObject r : st.where("comments", "parent_id", cid)) {
                gone.add(toInt(r.get("id")));
            }
            st.removeWhere("comments", x -> gone.contains(toInt(x.get("id"))));
            st.removeWhere("likes", l -> str(l, "likeable_type").equals("Comment") && gone.contains(toInt(l.get("likeable_id"))));
            return okReply();
        });

        // #41 replies
        s.on("GET", SU + "/comments/{cid}/replies", true, c -> {
            JsonObject cm = st.get("comments", c.intParam(1));
            if (cm == null || toInt(cm.get("status_update_id")) != c.intParam(0)) {
                return failReply(404, "Comment not found");
            }
            return commentPage(st, c, "replies", st.where("comments", "parent_id", c.intParam(1)));
        });

        // #42-#50 likes on posts, comments and replies
        likes(s, st, SU + "/likes", "StatusUpdate", 0);
        likes(s, st, SU + "/comments/{cid}/likes", "Comment", 1);
        likes(s, st, SU + "/comments/{cid}/replies/{rid}/likes", "Comment", 2);

        // #51-#53 group discussions
        s.on("POST", "api/v1/groups/{gid}/discussions", true, c -> {
            int gid = c.intParam(0);
            if (st.get("groups", gid) == null) {
                return failReply(404, "Group not found");
            }
            if (!st.groupsOf(c.userId).contains(gid)) {
                return failReply(403, "Only members can post in this group");
            }
            JsonObject b = StudyAidRoutes.inner(c.body, "status_update");
            if (str(b, "title").trim().isEmpty() && str(b, "body").trim().isEmpty()) {
                return failReply(422, "Title or body required");
            }
            JsonObject u = new JsonObject();
            u.addProperty("type", "StatusUpdates::GroupDiscussionStatusUpdate");
            u.addProperty("user_id", c.userId);
            u.addProperty("group_id", gid);
            u.addProperty("asset_type", "Group");
            u.addProperty("asset_id", gid);
            int id = st.add("status_updates", u);
            String error = applyDiscussion(st, u, b);
            if (error != null) {
                st.remove("status_updates", id);
                return failReply(422, error);
            }
            u.addProperty("edited", false);
            return okWith("status_update", statusUpdate(st, u, c.userId));
        });
        s.on("PUT", "api/v1/groups/{gid}/discussions/{did}", true, c -> {
            JsonObject u = st.get("status_updates", c.intParam(1));
            if (u == null || toInt(u.get("group_id")) != c.intParam(0)) {
                return failReply(404, "Discussion not found");
            }
            if (toInt(u.get("user_id")) != c.userId) {
                return failReply(403, "You can't edit this discussion");
            }
            String error = applyDiscussion(st, u, StudyAidRoutes.inner(c.body, "status_update"));
            if (error != null) {
                return failReply(422, error);
            }
            u.addProperty("edited", true);
            u.addProperty("updated_at", st.now());
            return okWith("status_update", statusUpdate(st, u, c.userId));
        });
        s.on("DELETE", "api/v1/groups/{gid}/discussions/{did}", true, c -> {
            int did = c.intParam(1);
            JsonObject u = st.get("status_updates", did);
            if (u == null || toInt(u.get("group_id")) != c.intParam(0)) {
                return failReply(404, "Discussion not found");
            }
            JsonObject m = st.first("group_memberships", x -> toInt(x.get("group_id")) == c.intParam(0)
                    && toInt(x.get("user_id")) == c.userId);
            if (toInt(u.get("user_id")) != c.userId && (m == null || !bool(m, "administrator"))) {
                return failReply(403, "You can't delete this discussion");
            }
            deleteStatusUpdate(st, did);
            return okReply();
        });

        // #54 vote in a poll (a new vote replaces the old one)
        s.on("POST", "api/v1/polls/{pid}/poll_choices/{cid}/vote", true, c -> {
            int pid = c.intParam(0);
            JsonObject poll = st.get("polls", pid);
            JsonObject choice = st.get("poll_choices", c.intParam(1));
            if (poll == null || choice == null || toInt(choice.get("poll_id")) != pid) {
                return failReply(404, "Poll choice not found");
            }
            if (!bool(poll, "active") || bool(poll, "closed") || (!str(poll, "runtime").isEmpty()
                    && str(poll, "runtime").compareTo(st.now()) < 0)) {
                return failReply(422, "This poll is closed");
            }
            st.removeWhere("poll_votes", v -> toInt(v.get("poll_id")) == pid && toInt(v.get("user_id")) == c.userId);
            JsonObject v = new JsonObject();
            v.addProperty("poll_id", pid);
            v.addProperty("poll_choice_id", c.intParam(1));
            v.addProperty("user_id", c.userId);
            st.add("poll_votes", v);
            return okWith("poll", poll(st, poll, c.userId));
        });
    }

    private static String sortKey(JsonObject u, String sort) {
        String v = str(u, sort);
        return v.isEmpty() ? str(u, "created_at") : v;
    }

    /** Adds a status update for something a user did (published a study aid, took a quiz). */
    static int publish(Store st, int userId, String type, int studyAidId, int attemptId) {
        JsonObject u = new JsonObject();
        u.addProperty("type", type);
        u.addProperty("user_id", userId);
        u.addProperty("asset_type", "StudyAid");
        u.addProperty("asset_id", studyAidId);
        if (attemptId > 0) {
            u.addProperty("attempt_id", attemptId);
        }
        return st.add("status_updates", u);
    }

    static void deleteStatusUpdate(Store st, int id) {
        st.remove("status_updates", id);
        List<Integer> comments = new ArrayList<>();
        for (JsonObject cm : st.where("comments", "status_update_id", id)) {
            comments.add(toInt(cm.get("id")));
        }
        st.removeWhere("comments", x -> comments.contains(toInt(x.get("id"))));
        st.removeWhere("likes", l -> (str(l, "likeable_type").equals("StatusUpdate") && toInt(l.get("likeable_id")) == id)
                || (str(l, "likeable_type").equals("Comment") && comments.contains(toInt(l.get("likeable_id")))));
        for (JsonObject p : st.where("polls", "status_update_id", id)) {
            removePoll(st, toInt(p.get("id")));
        }
    }

    private static void removePoll(Store st, int pid) {
        st.remove("polls", pid);
        st.removeWhere("poll_choices", x -> toInt(x.get("poll_id")) == pid);
        st.removeWhere("poll_votes", x -> toInt(x.get("poll_id")) == pid);
    }

    /** An attached image in the shape AttachedImage parses: {"id", "image": {"url"}}. */
    private static JsonObject attachedImage(int id, String url) {
        JsonObject image = new JsonObject();
        image.addProperty("url", url);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("image", image);
        return o;
    }

    /** Writes title, body, attachments and poll of a discussion; returns an error text or null. */
    private static String applyDiscussion(Store st, JsonObject u, JsonObject b) {
        int id = toInt(u.get("id"));
        if (b.has("title")) {
            u.addProperty("title", str(b, "title"));
        }
        if (b.has("body")) {
            u.addProperty("body", str(b, "body"));
        }
        if (b.has("attached_resource_id")) {
            int rid = toInt(b.get("attached_resource_id"));
            if (rid != 0 && st.get("study_aids", rid) == null) {
                return "Attached study aid not found";
            }
            u.addProperty("attached_resource_id", rid);
        }
        if (b.has("media_id")) {
            int mid = toInt(b.get("media_id"));
            if (mid != 0 && st.get("media", mid) == null) {
                return "Attached media not found";
            }
            u.addProperty("media_id", mid);
            // the app shows a discussion's image from attached_images, and sends back the first one's id as media_id
            JsonArray out = new JsonArray();
            if (mid != 0) {
                out.add(attachedImage(mid, str(st.get("media", mid), "url")));
            }
            u.add("attached_images", out);
        }
        JsonElement images = b.get("attached_images_attributes");
        if (images != null && !images.isJsonNull()) {
            JsonArray out = new JsonArray();
            List<JsonElement> entries = new ArrayList<>();
            if (images.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : images.getAsJsonObject().entrySet()) {
                    entries.add(e.getValue());
                }
            } else {
                for (JsonElement e : arr(images)) {
                    entries.add(e);
                }
            }
            for (JsonElement e : entries) {
                if (!e.isJsonObject() || bool(e.getAsJsonObject(), "_destroy")) {
                    continue;
                }
                JsonObject in = e.getAsJsonObject();
                String url = str(in, "url").isEmpty() ? str(in, "image_url") : str(in, "url");
                JsonObject media = st.get("media", toInt(in.get("media_id")));
                if (url.isEmpty() && media != null) {
                    url = str(media, "url");
                }
                if (!url.isEmpty()) {
                    out.add(attachedImage(media != null ? toInt(in.get("media_id")) : st.nextId(), url));
                }
            }
            u.add("attached_images", out);
        }
        JsonElement pa = b.get("poll_attributes");
        if (pa != null && pa.isJsonObject()) {
            JsonObject p = pa.getAsJsonObject();
            JsonObject existing = st.first("polls", x -> toInt(x.get("status_update_id")) == id);
            if (bool(p, "_destroy")) {
                if (existing != null) {
                    removePoll(st, toInt(existing.get("id")));
                }
                return null;
            }
            JsonObject poll = existing == null ? new JsonObject() : existing;
            poll.addProperty("status_update_id", id);
            poll.addProperty("pollable_type", "StatusUpdate");
            poll.addProperty("pollable_id", id);
            if (p.has("description")) {
                poll.addProperty("description", str(p, "description"));
            }
            poll.addProperty("active", p.has("active") ? bool(p, "active") : existing == null || bool(existing, "active"));
            poll.addProperty("closed", false);
            if (p.has("runtime(1i)")) {
                poll.addProperty("runtime", String.format("%04d-%02d-%02dT23:59:59Z", toInt(p.get("runtime(1i)")),
                        toInt(p.get("runtime(2i)")), toInt(p.get("runtime(3i)"))));
            }
            List<JsonObject> choices = objects(p.get("poll_choices_attributes"));
            if (existing == null && choices.size() < 2) {
                return "A poll needs at least two choices";
            }
            int pid = existing == null ? st.add("polls", poll) : toInt(existing.get("id"));
            if (!choices.isEmpty()) {
                if (existing != null) {
                    st.removeWhere("poll_choices", x -> toInt(x.get("poll_id")) == pid);
                    st.removeWhere("poll_votes", x -> toInt(x.get("poll_id")) == pid);
                }
                int pos = 0;
                for (JsonObject ch : choices) {
                    JsonObject row = new JsonObject();
                    row.addProperty("poll_id", pid);
                    row.addProperty("choice_text", str(ch, "choice_text"));
                    row.addProperty("position", ch.has("position") ? toInt(ch.get("position")) : pos);
                    st.add("poll_choices", row);
                    pos++;
                }
            }
        }
        return null;
    }

    static JsonObject poll(Store st, JsonObject p, int viewer) {
        int pid = toInt(p.get("id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", pid);
        o.addProperty("description", str(p, "description"));
        o.addProperty("active", bool(p, "active"));
        boolean expired = !str(p, "runtime").isEmpty() && str(p, "runtime").compareTo(st.now()) < 0;
        o.addProperty("closed", bool(p, "closed") || expired);
        o.addProperty("runtime", str(p, "runtime"));
        o.addProperty("pollable_type", str(p, "pollable_type"));
        o.addProperty("pollable_id", toInt(p.get("pollable_id")));
        List<JsonObject> choices = st.where("poll_choices", "poll_id", pid);
        choices.sort((a, b) -> toInt(a.get("position")) - toInt(b.get("position")));
        JsonArray out = new JsonArray();
        for (JsonObject ch : choices) {
            int cid = toInt(ch.get("id"));
            JsonObject co = new JsonObject();
            co.addProperty("id", cid);
            co.addProperty("choice_text", str(ch, "choice_text"));
            co.addProperty("position", toInt(ch.get("position")));
            co.addProperty("choice_votes", st.where("poll_votes", "poll_choice_id", cid).size());
            out.add(co);
        }
        o.add("poll_choices", out);
        JsonObject vote = st.first("poll_votes", v -> toInt(v.get("poll_id")) == pid && toInt(v.get("user_id")) == viewer);
        if (vote != null) {
            JsonObject vo = new JsonObject();
            vo.add("id", vote.get("id"));
            vo.add("user_id", vote.get("user_id"));
            vo.add("poll_choice_id", vote.get("poll_choice_id"));
            o.add("poll_vote", vo);
        }
        return o;
    }

    static JsonObject resource(Store st, JsonObject aid) {
        JsonObject o = new JsonObject();
        JsonObject author = st.userShape(toInt(aid.get("author_id")));
        o.addProperty("id", toInt(aid.get("id")));
        o.addProperty("clazz", str(aid, "clazz"));
        o.addProperty("type", str(aid, "clazz"));
        o.addProperty("title", str(aid, "title"));
        o.add("author_name", author.get("name"));
        o.add("author_full_name", author.get("full_name"));
        JsonObject a = new JsonObject();
        a.add("name", author.get("full_name"));
        o.add("author", a);
        return o;
    }

    static JsonObject statusUpdate(Store st, JsonObject u, int viewer) {
        int id = toInt(u.get("id"));
        JsonObject o = new JsonObject();
        for (String k : new String[] {"type", "title", "body", "asset_type", "created_at", "updated_at", "last_comment_at"}) {
            o.addProperty(k, str(u, k));
        }
        o.addProperty("id", id);
        o.addProperty("user_id", toInt(u.get("user_id")));
        o.addProperty("asset_id", toInt(u.get("asset_id")));
        o.addProperty("edited", bool(u, "edited"));
        o.add("user", st.userShape(toInt(u.get("user_id"))));
        List<JsonObject> likes = st.where("likes", l -> str(l, "likeable_type").equals("StatusUpdate") && toInt(l.get("likeable_id")) == id);
        JsonObject mine = null;
        for (JsonObject l : likes) {
            if (toInt(l.get("user_id")) == viewer) {
                mine = l;
            }
        }
        o.addProperty("like_count", likes.size());
        o.addProperty("like_id", mine == null ? 0 : toInt(mine.get("id")));
        o.addProperty("viewer_has_liked", mine != null);
        o.addProperty("viewer_is_owner", toInt(u.get("user_id")) == viewer);
        o.addProperty("comment_count", st.where("comments", "status_update_id", id).size());
        o.add("attached_images", u.has("attached_images") ? u.get("attached_images") : new JsonArray());
        if (u.has("link_preview")) {
            o.add("link_preview", u.get("link_preview"));
        }
        JsonObject poll = st.first("polls", p -> toInt(p.get("status_update_id")) == id);
        if (poll != null) {
            o.add("attached_poll", poll(st, poll, viewer));
        }
        JsonArray resources = new JsonArray();
        JsonObject attached = st.get("study_aids", toInt(u.get("attached_resource_id")));
        if (attached != null) {
            resources.add(resource(st, attached));
        }
        o.add("attached_resources", resources);
        JsonObject media = st.get("media", toInt(u.get("media_id")));
        if (media != null) {
            o.add("media", media);
        }
        int gid = toInt(u.get("group_id"));
        if (gid > 0) {
            o.addProperty("group_id", gid);
            JsonObject g = st.get("groups", gid);
            if (g != null) {
                o.add("group", st.group(g));
            }
        }
        String type = str(u, "type");
        JsonObject asset = st.get("study_aids", toInt(u.get("asset_id")));
        if ((type.contains("Published") || type.contains("Share")) && str(u, "asset_type").equals("StudyAid") && asset != null) {
            o.add("parent_resource", resource(st, asset));
        }
        if (type.contains("Attempt")) {
            JsonObject attempt = st.get("attempts", toInt(u.get("attempt_id")));
            JsonObject a = new JsonObject();
            a.add("resource", asset == null ? new JsonObject() : resource(st, asset));
            a.addProperty("total_score", attempt == null ? toInt(u.get("total_score")) : toInt(attempt.get("total_score")));
            a.addProperty("total_possible", attempt == null ? toInt(u.get("total_possible")) : toInt(attempt.get("total_possible")));
            o.add("attempt", a);
        }
        if (type.contains("CourseAssignment")) {
            JsonObject course = st.get("courses", toInt(u.get("asset_id")));
            if (course != null) {
                o.add("course", st.course(course, viewer));
            }
        }
        if (u.has("update_ids")) {
            JsonArray updates = new JsonArray();
            for (JsonElement e : arr(u.get("update_ids"))) {
                JsonObject inner = st.get("status_updates", toInt(e));
                if (inner != null) {
                    updates.add(statusUpdate(st, inner, viewer));
                }
            }
            o.add("updates", updates);
        }
        return o;
    }

    static JsonObject comment(Store st, JsonObject cm, int viewer) {
        int id = toInt(cm.get("id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("body", str(cm, "body"));
        o.addProperty("created_at", str(cm, "created_at"));
        o.addProperty("parent_id", toInt(cm.get("parent_id")));
        List<JsonObject> likes = st.where("likes", l -> str(l, "likeable_type").equals("Comment") && toInt(l.get("likeable_id")) == id);
        int likeId = 0;
        for (JsonObject l : likes) {
            if (toInt(l.get("user_id")) == viewer) {
                likeId = toInt(l.get("id"));
            }
        }
        o.addProperty("like_count", likes.size());
        o.addProperty("like_id", likeId);
        o.addProperty("reply_count", st.where("comments", "parent_id", id).size());
        o.add("user", st.userShape(toInt(cm.get("user_id"))));
        return o;
    }

    /** The newest page first, newest first within it (BaseCommentsFragment reverses it); before_id pages back. */
    private static Reply commentPage(Store st, Call c, String key, List<JsonObject> all) {
        int before = c.qInt("before_id", 0);
        int limit = Math.max(1, c.qInt("limit", 20));
        List<JsonObject> older = new ArrayList<>();
        for (JsonObject cm : all) {
            if (before == 0 || toInt(cm.get("id")) < before) {
                older.add(cm);
            }
        }
        older.sort((a, b) -> toInt(a.get("id")) - toInt(b.get("id")));
        int from = Math.max(0, older.size() - limit);
        List<JsonObject> page = new ArrayList<>();
        for (int i = older.size() - 1; i >= from; i--) {
            page.add(comment(st, older.get(i), c.userId));
        }
        JsonObject o = ok();
        o.add(key, toArray(page));
        o.addProperty("next", from > 0 ? StandInServer.nextPath(c, "before_id", String.valueOf(toInt(older.get(from).get("id")))) : "");
        return Reply.json(200, o);
    }

    /** POST = like, DELETE …/{likeId} = unlike, GET = likers (paged). depth 0 post, 1 comment, 2 reply. */
    private static void likes(StandInServer s, Store st, String path, String type, int depth) {
        s.on("GET", path, true, c -> {
            int target = likeTarget(st, c, depth);
            if (target < 0) {
                return failReply(404, "Not found");
            }
            List<JsonObject> likers = new ArrayList<>();
            for (JsonObject l : st.where("likes", l -> str(l, "likeable_type").equals(type) && toInt(l.get("likeable_id")) == target)) {
                likers.add(like(st, l));
            }
            return StandInServer.page(c, "likes", likers, Math.max(1, c.qInt("page", 1)), Math.max(1, c.qInt("limit", 20)), "page", 1);
        });
        s.on("POST", path, true, c -> {
            int target = likeTarget(st, c, depth);
            if (target < 0) {
                return failReply(404, "Not found");
            }
            JsonObject l = st.first("likes", x -> str(x, "likeable_type").equals(type) && toInt(x.get("likeable_id")) == target
                    && toInt(x.get("user_id")) == c.userId);
            if (l == null) {
                l = new JsonObject();
                l.addProperty("likeable_type", type);
                l.addProperty("likeable_id", target);
                l.addProperty("user_id", c.userId);
                st.add("likes", l);
                if (depth == 0) {
                    st.alert(toInt(st.get("status_updates", target).get("user_id")), "StatusUpdateLikeAction", target, c.userId,
                            "liked your post");
                } else {
                    st.alert(toInt(st.get("comments", target).get("user_id")), "StatusUpdateCommentLikeAction", c.intParam(0),
                            c.userId, "liked your comment");
                }
            }
            return okWith("like", like(st, l));
        });
        s.on("DELETE", path + "/{like}", true, c -> {
            int target = likeTarget(st, c, depth);
            JsonObject l = st.get("likes", c.intParam(depth + 1));
            if (target < 0 || l == null || toInt(l.get("likeable_id")) != target || toInt(l.get("user_id")) != c.userId) {
                return failReply(404, "Like not found");
            }
            st.remove("likes", toInt(l.get("id")));
            return okWith("like", like(st, l));
        });
    }

    private static int likeTarget(Store st, Call c, int depth) {
        JsonObject u = st.get("status_updates", c.intParam(0));
        if (u == null) {
            return -1;
        }
        if (depth == 0) {
            return c.intParam(0);
        }
        JsonObject cm = st.get("comments", c.intParam(depth));
        if (cm == null || toInt(cm.get("status_update_id")) != c.intParam(0)
                || (depth == 2 && toInt(cm.get("parent_id")) != c.intParam(1))) {
            return -1;
        }
        return c.intParam(depth);
    }

    private static JsonObject like(Store st, JsonObject l) {
        JsonObject o = new JsonObject();
        o.add("id", l.get("id"));
        o.add("likeable_id", l.get("likeable_id"));
        o.add("likeable_type", l.get("likeable_type"));
        JsonObject user = st.userShape(toInt(l.get("user_id")));
        JsonObject liker = new JsonObject();
        liker.addProperty("profile_id", toInt(l.get("user_id")));
        liker.add("name", user.get("full_name"));
        liker.add("avatar_url", user.get("avatar_url"));
        o.add("liker", liker);
        return o;
    }
}
