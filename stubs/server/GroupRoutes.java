// Stand-in for the app's REST server: groups (memberships, invites, join requests, topics, resources) and courses.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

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

final class GroupRoutes {

    private GroupRoutes() {
    }

    static void register(StandInServer s) {
        Store st = s.store();

        // #61/#62 memberships
        s.on("GET", "api/v1/group_memberships", true, c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : st.where("group_memberships", "user_id", c.userId)) {
                out.add(st.membership(m));
            }
            return okWith("group_memberships", toArray(out));
        });
        s.on("DELETE", "api/v1/group_memberships/{id}", true, c -> {
            JsonObject m = StudyAidRoutes.owned(st, "group_memberships", c.intParam(0), c.userId);
            if (m == null) {
                return failReply(404, "Membership not found");
            }
            st.remove("group_memberships", c.intParam(0));
            return okReply();
        });

        // #63-#65 group invites
        s.on("GET", "api/v1/group_invites", true, c -> {
            String status = c.q("status", "");
            JsonArray out = new JsonArray();
            for (JsonObject i : st.where("group_invites", i -> toInt(i.get("user_id")) == c.userId
                    && (status.isEmpty() || status.equals(str(i, "status").isEmpty() ? "pending" : str(i, "status"))))) {
                JsonObject g = st.get("groups", toInt(i.get("group_id")));
                if (g != null) {
                    JsonObject o = new JsonObject();
                    o.add("id", i.get("id"));
                    o.addProperty("status", str(i, "status").isEmpty() ? "pending" : str(i, "status"));
                    o.add("group", st.group(g));
                    out.add(o);
                }
            }
            return okWith("group_invites", out);
        });
        s.on("PUT", "api/v1/group_invites/{id}/accept", true, c -> answerInvite(st, c.intParam(0), c.userId, true));
        s.on("PUT", "api/v1/group_invites/{id}/reject", true, c -> answerInvite(st, c.intParam(0), c.userId, false));

        // #67 groups to discover (before the {id} routes)
        s.on("GET", "api/v1/groups/suggestions", true, c -> {
            List<Integer> mine = st.groupsOf(c.userId);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.table("groups").values()) {
                if (!mine.contains(toInt(g.get("id"))) && !bool(g, "secret")) {
                    JsonObject o = st.group(g);
                    o.remove("featured_status_update");
                    out.add(o);
                }
            }
            int size = Math.max(1, c.qInt("per_page", 10));
            return StandInServer.page(c, "groups", out, Math.max(0, c.qInt("page", 0)), size, "page", 0);
        });

        // #66 ask to join
        s.on("POST", "api/v1/groups/{id}/group_requests", true, c -> {
            int gid = c.intParam(0);
            JsonObject g = st.get("groups", gid);
            if (g == null) {
                return failReply(404, "Group not found");
            }
            if (st.groupsOf(c.userId).contains(gid)) {
                return failReply(422, "You are already a member of this group");
            }
            JsonObject r = st.first("group_requests", x -> toInt(x.get("group_id")) == gid && toInt(x.get("user_id")) == c.userId);
            if (r == null) {
                r = new JsonObject();
                r.addProperty("group_id", gid);
                r.addProperty("user_id", c.userId);
                r.addProperty("status", bool(g, "auto_accept") ? "accepted" : "pending");
                st.add("group_requests", r);
                if (bool(g, "auto_accept")) {
                    join(st, gid, c.userId);
                }
            }
            JsonObject o = ok();
            o.addProperty("status", str(r, "status"));
            JsonObject req = new JsonObject();
            req.add("id", r.get("id"));
            req.addProperty("group_id", gid);
            req.add("status", r.get("status"));
            o.add("request", req);
            return Reply.json(200, o);
        });

        // #68 resources shared with a group, by topic
        s.on("GET", "api/v1/groups/{gid}/study_aids", true, c -> {
            int gid = c.intParam(0);
            if (!canRead(st, gid, c.userId)) {
                return failReply(404, "Group not found");
            }
            int topic = c.qInt("group_topic_id", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject gs : st.where("group_study_aids", x -> toInt(x.get("group_id")) == gid
                    && (topic == 0 || toInt(x.get("group_topic_id")) == topic))) {
                JsonObject aid = st.get("study_aids", toInt(gs.get("study_aid_id")));
                if (aid != null) {
                    out.add(st.listing(aid, c.userId));
                }
            }
            return StandInServer.page(c, "study_aids", out, Math.max(1, c.qInt("page", 1)), Math.max(1, c.qInt("limit", 20)), "page", 1);
        });

        // #69 topics of a group
        s.on("GET", "api/v1/groups/{gid}/group_topics", true, c -> {
            if (!canRead(st, c.intParam(0), c.userId)) {
                return failReply(404, "Group not found");
            }
            JsonArray out = new JsonArray();
            for (JsonObject t : st.where("group_topics", "group_id", c.intParam(0))) {
                JsonObject o = new JsonObject();
                o.add("id", t.get("id"));
                o.addProperty("name", str(t, "name"));
                out.add(o);
            }
            return okWith("group_topics", out);
        });

        // #70 courses assigned to a group
        s.on("GET", "api/v1/groups/{gid}/courses", true, c -> {
            if (!canRead(st, c.intParam(0), c.userId)) {
                return failReply(404, "Group not found");
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : st.where("course_assignments", "group_id", c.intParam(0))) {
                JsonObject course = st.get("courses", toInt(a.get("course_id")));
                if (course != null) {
                    out.add(st.course(course, c.userId));
                }
            }
            return okWith("courses", toArray(out));
        });

        // #71 a group, as the caller's membership
        s.on("GET", "api/v1/groups/{id}", true, c -> {
            int gid = c.intParam(0);
            JsonObject m = st.first("group_memberships", x -> toInt(x.get("group_id")) == gid && toInt(x.get("user_id")) == c.userId);
            if (st.get("groups", gid) == null || m == null) {
                return failReply(404, "Group not found");
            }
            return okWith("group_membership", st.membership(m));
        });

        // #72/#73 enrolled (or, with assigned=true, assigned) courses
        s.on("GET", "api/v1/courses", true, c -> {
            boolean assignedOnly = c.q("assigned", "false").matches("true|1");
            List<Integer> groups = st.groupsOf(c.userId);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject course : st.table("courses").values()) {
                int cid = toInt(course.get("id"));
                boolean assigned = st.first("course_assignments", a -> toInt(a.get("course_id")) == cid
                        && groups.contains(toInt(a.get("group_id")))) != null;
                boolean enrolled = enrolled(st, cid, c.userId);
                if (assignedOnly ? assigned : (assigned || enrolled)) {
                    out.add(st.course(course, c.userId));
                }
            }
            return okWith("courses", toArray(out));
        });

        // #74 one course with the caller's completion markers
        s.on("GET", "api/v1/courses/{id}", true, c -> {
            int cid = c.intParam(0);
            JsonObject course = st.get("courses", cid);
            if (course == null || !canSeeCourse(st, course, c.userId)) {
                return failReply(404, "Course not found");
            }
            JsonObject o = ok();
            o.add("course", st.course(course, c.userId));
            o.add("course_completion_markers", toArray(markers(st, cid, c.userId)));
            return Reply.json(200, o);
        });

        // #75 leave a course
        s.on("DELETE", "api/v1/courses/{id}/enrollment", true, c -> {
            int cid = c.intParam(0);
            if (!enrolled(st, cid, c.userId)) {
                return failReply(404, "You are not enrolled in this course");
            }
            st.removeWhere("enrollments", e -> toInt(e.get("course_id")) == cid && toInt(e.get("user_id")) == c.userId);
            JsonObject o = ok();
            o.addProperty("status", "unenrolled");
            return Reply.json(200, o);
        });

        // #76 mark course modules done
        s.on("POST", "api/v1/courses/{id}/create_completion_markers", true, c -> {
            int cid = c.intParam(0);
            JsonObject course = st.get("courses", cid);
            if (course == null || !canSeeCourse(st, course, c.userId)) {
                return failReply(404, "Course not found");
            }
            List<Integer> modules = new ArrayList<>();
            for (JsonObject m : objects(course.get("course_modules"))) {
                modules.add(toInt(m.get("id")));
            }
            JsonObject errors = new JsonObject();
            List<JsonObject> made = new ArrayList<>();
            for (JsonElement e : arr(c.body.get("course_module_ids"))) {
                int mid = toInt(e);
                if (!modules.contains(mid)) {
                    JsonArray msg = new JsonArray();
                    msg.add("Course module not found");
                    errors.add(String.valueOf(mid), msg);
                    continue;
                }
                JsonObject m = st.first("completion_markers", x -> toInt(x.get("course_module_id")) == mid
                        && toInt(x.get("user_id")) == c.userId);
                if (m == null) {
                    m = new JsonObject();
                    m.addProperty("course_id", cid);
                    m.addProperty("course_module_id", mid);
                    m.addProperty("user_id", c.userId);
                    m.addProperty("external_private_share_id", 0);
                    st.add("completion_markers", m);
                }
                made.add(m);
            }
            JsonObject o = errors.size() == 0 ? ok() : StandInServer.fail("Some modules could not be marked");
            o.addProperty("status", errors.size() == 0 ? "created" : "partial");
            o.add("completion_markers", toArray(made));
            o.add("errors", errors);
            return Reply.json(errors.size() == 0 ? 200 : 422, o);
        });

        // #77/#78 node completion markers of a study aid
        s.on("POST", "api/v1/completion_markers/batch_create", true, c -> {
            int aid = toInt(c.body.get("study_aid_id"));
            int n = 0;
            for (JsonObject m : objects(c.body.get("completion_markers"))) {
                String id = str(m, "completable_id");
                String type = str(m, "completable_type");
                if (st.first("node_markers", x -> toInt(x.get("user_id")) == c.userId && toInt(x.get("study_aid_id")) == aid
                        && str(x, "completable_id").equals(id) && str(x, "completable_type").equals(type)) == null) {
                    JsonObject row = new JsonObject();
                    row.addProperty("user_id", c.userId);
                    row.addProperty("study_aid_id", aid);
                    row.addProperty("completable_id", id);
                    row.addProperty("completable_type", type);
                    st.add("node_markers", row);
                    n++;
                }
            }
            JsonObject o = ok();
            o.addProperty("created", n);
            return Reply.json(200, o);
        });
        s.on("DELETE", "api/v1/completion_markers/batch_destroy", true, c -> {
            int aid = toInt(c.body.get("study_aid_id"));
            int before = st.table("node_markers").size();
            for (JsonObject m : objects(c.body.get("completion_markers"))) {
                String id = str(m, "completable_id");
                String type = str(m, "completable_type");
                st.removeWhere("node_markers", x -> toInt(x.get("user_id")) == c.userId && toInt(x.get("study_aid_id")) == aid
                        && str(x, "completable_id").equals(id) && (type.isEmpty() || str(x, "completable_type").equals(type)));
            }
            JsonObject o = ok();
            o.addProperty("destroyed", before - st.table("node_markers").size());
            return Reply.json(200, o);
        });
    }

    private static Reply answerInvite(Store st, int id, int userId, boolean accept) {
        JsonObject i = StudyAidRoutes.owned(st, "group_invites", id, userId);
        if (i == null || !(str(i, "status").isEmpty() || str(i, "status").equals("pending"))) {
            return failReply(404, "Invite not found");
        }
        i.addProperty("status", accept ? "accepted" : "rejected");
        i.addProperty("updated_at", st.now());
        if (accept) {
            join(st, toInt(i.get("group_id")), userId);
        }
        return okReply();
    }

    static void join(Store st, int gid, int userId) {
        if (!st.groupsOf(userId).contains(gid)) {
            JsonObject m = new JsonObject();
            m.addProperty("group_id", gid);
            m.addProperty("user_id", userId);
            m.addProperty("administrator", false);
            m.addProperty("alerts_enabled", true);
            m.addProperty("notifications", true);
            st.add("group_memberships", m);
        }
    }

    private static boolean canRead(Store st, int gid, int userId) {
        JsonObject g = st.get("groups", gid);
        return g != null && (st.groupsOf(userId).contains(gid) || (!bool(g, "private") && !bool(g, "secret")));
    }

    private static boolean enrolled(Store st, int cid, int userId) {
        return st.first("enrollments", e -> toInt(e.get("course_id")) == cid && toInt(e.get("user_id")) == userId) != null;
    }

    private static boolean canSeeCourse(Store st, JsonObject course, int userId) {
        int cid = toInt(course.get("id"));
        List<Integer> groups = st.groupsOf(userId);
        return !bool(course, "private") || toInt(course.get("author_id")) == userId || enrolled(st, cid, userId)
                || st.first("course_assignments", a -> toInt(a.get("course_id")) == cid && groups.contains(toInt(a.get("group_id")))) != null;
    }

    private static List<JsonObject> markers(Store st, int cid, int userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : st.where("completion_markers", x -> toInt(x.get("course_id")) == cid && toInt(x.get("user_id")) == userId)) {
            JsonObject o = m.deepCopy();
            o.remove("course_id");
            out.add(o);
        }
        return out;
    }
}
