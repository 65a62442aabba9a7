// Stand-in for the app's REST server: accounts, tokens, profile, onboarding, friends, alerts, push and payments.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.StandInServer.Reply;
import static server.StandInServer.fail;
import static server.StandInServer.failReply;
import static server.StandInServer.ok;
import static server.StandInServer.okReply;
import static server.StandInServer.okWith;
import static server.Store.arr;
import static server.Store.bool;
import static server.Store.either;
import static server.Store.objects;
import static server.Store.str;
import static server.Store.toArray;
import static server.Store.toInt;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(StandInServer s) {
        Store st = s.store();

        // #1 sign in / refresh: a new token each time
        s.on("POST", "api/v1/tokens", false, c -> {
            JsonObject b = body(c.body, "user");
            JsonObject user = findForLogin(st, b);
            if (user == null) {
                // 422, not 401: the app's silent re-login runs through a client that answers a 401
                // with another re-login.
                return failReply(422, "Invalid email or password.");
            }
            JsonObject p = user.getAsJsonObject("profile");
            p.addProperty("current_sign_in_at", st.now());
            return Reply.json(200, st.tokenReply(toInt(user.get("id"))));
        });

        // #2 registration (email or social)
        s.on("POST", "api/v1/users", false, c -> {
            JsonObject b = body(c.body, "user");
            String provider = str(b, "provider");
            String email = str(b, "email").trim();
            if (!provider.isEmpty()) {
                String tokenKey = provider.equals("facebook") ? "fb_access_token" : "gp_access_token";
                if (str(b, tokenKey).isEmpty()) {
                    return failReply(422, "Missing " + tokenKey);
                }
                JsonObject user = findForLogin(st, b);
                if (user == null && !email.isEmpty()) {
                    user = st.userByEmail(email);
                }
                if (user == null) {
                    user = newUser(st, email, "", b);
                }
                user.addProperty(tokenKey, str(b, tokenKey));
                user.addProperty("provider", provider);
                JsonObject o = ok();
                o.addProperty("message", "Signed up with " + provider);
                return Reply.json(200, o);
            }
            if (!email.contains("@")) {
                return failReply(422, "Email is invalid");
            }
            if (str(b, "password").length() < 6) {
                return failReply(422, "Password is too short (minimum is 6 characters)");
            }
            if (st.userByEmail(email) != null) {
                return failReply(422, "Email has already been taken");
            }
            JsonObject user = newUser(st, email, str(b, "password"), b);
            user.addProperty("confirmed", false);
            user.addProperty("confirmation_token", st.randomKey());
            JsonObject o = ok();
            o.addProperty("message", "A message with a confirmation link has been sent to your email address.");
            return Reply.json(200, o);
        });

        // #3 password reset request
        s.on("POST", "api/v1/users/password", false, c -> {
            JsonObject b = body(c.body, "user");
            JsonObject user = st.userByEmail(str(b, "email"));
            if (user == null) {
                return failReply(404, "Email not found");
            }
            user.addProperty("reset_password_token", st.randomKey());
            user.addProperty("reset_password_sent_at", st.now());
            JsonObject o = ok();
            o.addProperty("message", "You will receive an email with instructions on how to reset your password.");
            return Reply.json(200, o);
        });

        // #4 supported versions, from the data file's settings
        s.on("GET", "api/v1/version", false, c -> {
            JsonObject o = ok();
            JsonObject v = st.settings.has("version") ? st.settings.getAsJsonObject("version") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : v.entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
            return Reply.json(200, o);
        });

        // #5 e-mail confirmation link
        s.on("GET", "users/confirmation", false, c -> {
            String token = c.q("confirmation_token", "");
            JsonObject user = st.first("users", u -> !token.isEmpty() && str(u, "confirmation_token").equals(token));
            if (user == null) {
                return failReply(404, "Confirmation token is invalid");
            }
            user.addProperty("confirmed", true);
            user.remove("confirmation_token");
            JsonObject o = ok();
            o.addProperty("message", "Your email address has been successfully confirmed.");
            return Reply.json(200, o);
        });

        // Google sign-in: a one-time server auth code for Google tokens (form body, Google's reply shape)
        s.on("POST", "api/v1/google/token", false, c -> {
            Map<String, List<String>> form = new LinkedHashMap<>();
            StandInServer.parseQuery(new String(c.raw, StandardCharsets.UTF_8), form);
            // Any non-empty code not used before is accepted here, and grant_type, client_id and
            // client_secret are never read, unlike Google's token endpoint, which takes only codes
            // it issued and rejects a request without a valid client and grant type.
            String code = form.containsKey("code") ? form.get("code").get(0) : "";
            if (code.isEmpty() || st.first("google_codes", g -> str(g, "code").equals(code)) != null) {
                JsonObject o = new JsonObject();
                o.addProperty("error", "invalid_grant");
                return Reply.json(400, o);
            }
            JsonObject used = new JsonObject();
            used.addProperty("code", code);
            st.add("google_codes", used);
            JsonObject o = new JsonObject();
            o.addProperty("access_token", "gat-" + st.randomKey());
            o.addProperty("refresh_token", "grt-" + st.randomKey());
            // The id_token is a random string, not the signed JWT carrying the user's identity
            // that Google returns, so nothing can be decoded or verified from it.
            o.addProperty("id_token", "gid-" + st.randomKey());
            o.addProperty("token_type", "Bearer");
            o.addProperty("expires_in", 3600);
            return Reply.json(200, o);
        });

        // #6 own profile
        s.on("GET", "api/v1/profile", true, c -> okWith("profile", st.profile(c.userId)));

        // #7 onboarding steps
        s.on("PUT", "api/v1/profile/onboarding", true, c -> {
            JsonObject stored = c.user.getAsJsonObject("profile");
            JsonObject p = c.body.has("profile") && c.body.get("profile").isJsonObject()
                    ? c.body.getAsJsonObject("profile") : new JsonObject();
            int step = toInt(c.body.get("step"));
            copy(p, stored, "first_name");
            copy(p, stored, "last_name");
            copy(p, stored, "country_code");
            JsonElement typeId = either(p, "user_type_id");
            if (typeId != null) {
                JsonObject type = null;
                for (JsonObject t : objects(st.onboarding.get("user_types"))) {
                    if (toInt(t.get("id")) == toInt(typeId)) {
                        type = t;
                    }
                }
                if (type == null) {
                    return failReply(422, "Unknown user type");
                }
                stored.addProperty("user_type_id", toInt(typeId));
                stored.addProperty("user_type", str(type, "name"));
                stored.addProperty("user_classification", str(type, "classification").isEmpty()
                        ? str(type, "name") : str(type, "classification"));
            }
            for (String list : new String[] {"levels", "interests"}) {
                if (p.has(list)) {
                    stored.add(list, p.get(list));
                }
            }
            JsonElement place = either(p, "place_attributes");
            if (place != null && place.isJsonObject()) {
                stored.addProperty("place", str(place.getAsJsonObject(), "name"));
            }
            for (JsonObject subj : objects(c.body.get("subjects"))) {
                String name = str(subj, "name");
                if (!name.isEmpty() && st.first("subjects", x -> toInt(x.get("user_id")) == c.userId
                        && str(x, "name").equalsIgnoreCase(name)) == null) {
                    JsonObject row = new JsonObject();
                    row.addProperty("user_id", c.userId);
                    row.addProperty("name", name);
                    row.addProperty("is_default", false);
                    JsonElement level = either(subj, "exam_level");
                    row.addProperty("exam_level", level == null || level.isJsonNull() ? "" : level.getAsString());
                    int sid = st.add("subjects", row);
                    st.defaultFolderOf(c.userId, sid);
                }
            }
            // registration_step is the last completed step: naming leaves it, step N sets it to N
            stored.addProperty("registration_step", Math.max(toInt(stored.get("registration_step")), step));
            return okWith("profile", st.profile(c.userId));
        });

        // #8-#10 onboarding reads
        s.on("GET", "api/v1/profile/onboarding", true, c -> {
            JsonObject p = st.profile(c.userId);
            JsonObject stored = c.user.getAsJsonObject("profile");
            JsonObject o = ok();
            switch (c.qInt("step", 1)) {
                case 2:
                    o.add("levels", choiceList(st.onboarding.get("levels"), stored.get("levels")));
                    o.add("interests", choiceList(st.onboarding.get("interests"), stored.get("interests")));
                    break;
                case 3:
                    JsonArray existing = new JsonArray();
                    List<String> names = new ArrayList<>();
                    for (JsonObject subj : st.where("subjects", "user_id", c.userId)) {
                        existing.add(onboardingSubject(subj, true));
                        names.add(str(subj, "name").toLowerCase());
                    }
                    JsonArray suggested = new JsonArray();
                    for (JsonObject subj : objects(st.onboarding.get("subjects"))) {
                        if (!names.contains(str(subj, "name").toLowerCase())) {
                            suggested.add(onboardingSubject(subj, false));
                        }
                    }
                    o.addProperty("suggested_exam_level", str(stored, "exam_level").isEmpty()
                            ? str(st.onboarding, "suggested_exam_level") : str(stored, "exam_level"));
                    o.addProperty("subject_quota", toInt(p.get("subject_quota")));
                    o.addProperty("exam_level_required", bool(st.onboarding, "exam_level_required"));
                    o.add("existing_subjects", existing);
                    o.add("suggested_subjects", suggested);
                    break;
                default:
                    o.addProperty("requires_naming", str(stored, "first_name").isEmpty() || str(stored, "last_name").isEmpty());
                    o.addProperty("selected_country_code", str(p, "country_code"));
                    o.add("countries", arr(st.onboarding.get("countries")));
            }
            return Reply.json(200, o);
        });

        // #11 user types of a country
        s.on("GET", "api/v1/user_types", true, c -> {
            String country = c.q("country_code", "");
            JsonArray out = new JsonArray();
            for (JsonObject t : objects(st.onboarding.get("user_types"))) {
                if (country.isEmpty() || !t.has("country_code") || str(t, "country_code").equalsIgnoreCase(country)) {
                    JsonObject o = new JsonObject();
                    o.add("id", t.get("id"));
                    o.add("name", t.get("name"));
                    o.add("classification", t.get("classification"));
                    out.add(o);
                }
            }
            return okWith("user_types", out);
        });

        // #55 another profile
        s.on("GET", "api/v1/profiles/{id}", false, c -> {
            JsonObject p = st.profile(c.intParam(0));
            return p == null ? failReply(404, "Profile not found") : okWith("profile", p);
        });

        // #56 own invites
        s.on("GET", "api/v1/profile/invites", true, c -> {
            boolean pending = c.q("include_pending", "false").matches("true|1");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject i : st.where("invites", i -> toInt(i.get("user_id")) == c.userId
                    || toInt(i.get("user_target_id")) == c.userId)) {
                if (pending || bool(i, "is_accepted")) {
                    out.add(st.invite(i));
                }
            }
            return invitesReply(out);
        });

        // #57 another user's friends
        s.on("GET", "api/v1/profiles/{id}/invites", true, c -> {
            int id = c.intParam(0);
            if (st.get("users", id) == null) {
                return failReply(404, "Profile not found");
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject i : st.where("invites", i -> bool(i, "is_accepted") && (toInt(i.get("user_id")) == id
                    || toInt(i.get("user_target_id")) == id))) {
                out.add(st.invite(i));
            }
            return invitesReply(out);
        });

        // #58 send a friend invite
        s.on("POST", "api/v1/profile/invites", true, c -> {
            int target = toInt(either(c.body, "target_profile_id"));
            if (target == c.userId || st.get("users", target) == null) {
                return failReply(422, "This person can't be invited");
            }
            if (st.first("invites", i -> (toInt(i.get("user_id")) == c.userId && toInt(i.get("user_target_id")) == target)
                    || (toInt(i.get("user_id")) == target && toInt(i.get("user_target_id")) == c.userId)) != null) {
                return failReply(422, "An invite already exists");
            }
            JsonObject i = new JsonObject();
            i.addProperty("user_id", c.userId);
            i.addProperty("user_target_id", target);
            i.addProperty("message", str(c.body, "message"));
            i.addProperty("is_accepted", false);
            int id = st.add("invites", i);
            st.alert(target, "FriendInviteAction", id, c.userId, "sent you a friend request");
            return okWith("invite", st.invite(i));
        });

        // #59 accept an invite
        s.on("PUT", "api/v1/profile/invites/{id}", true, c -> {
            JsonObject i = st.get("invites", c.intParam(0));
            if (i == null || toInt(i.get("user_target_id")) != c.userId) {
                return failReply(404, "Invite not found");
            }
            if (!str(c.body, "invite_action").isEmpty() && !str(c.body, "invite_action").equals("accept")) {
                return failReply(422, "Unknown invite action");
            }
            i.addProperty("is_accepted", true);
            i.addProperty("updated_at", st.now());
            st.alert(toInt(i.get("user_id")), "FriendAcceptAction", c.intParam(0), c.userId, "accepted your friend request");
            return okWith("invite", st.invite(i));
        });

        // #60 decline, cancel or unfriend
        s.on("DELETE", "api/v1/profile/invites/{id}", true, c -> {
            JsonObject i = st.get("invites", c.intParam(0));
            if (i == null || (toInt(i.get("user_target_id")) != c.userId && toInt(i.get("user_id")) != c.userId)) {
                return failReply(404, "Invite not found");
            }
            st.remove("invites", c.intParam(0));
            return okReply();
        });

        // #89 unread alerts
        s.on("GET", "api/v1/alert/actions/unread", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : st.where("alerts", a -> toInt(a.get("user_id")) == c.userId && !bool(a, "is_read"))) {
                JsonObject o = new JsonObject();
                o.add("id", a.get("id"));
                o.add("type", a.get("type"));
                out.add(o);
            }
            return okWith("unread_alerts", out);
        });

        // #90 alerts, grouped by type and action, newest first, before date_time
        s.on("GET", "api/v1/alert/actions", true, c -> {
            String before = c.q("date_time", "");
            int limit = c.qInt("limit", 20);
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            List<JsonObject> mine = st.where("alerts", a -> toInt(a.get("user_id")) == c.userId
                    && (before.isEmpty() || str(a, "created_at").compareTo(before) < 0));
            mine.sort((a, b) -> str(b, "created_at").compareTo(str(a, "created_at")) != 0
                    ? str(b, "created_at").compareTo(str(a, "created_at")) : toInt(b.get("id")) - toInt(a.get("id")));
            for (JsonObject a : mine) {
                groups.computeIfAbsent(str(a, "type") + "/" + toInt(a.get("action_id")), k -> new ArrayList<>()).add(a);
            }
            JsonArray out = new JsonArray();
            String last = "";
            for (List<JsonObject> g : groups.values()) {
                if (out.size() == limit) {
                    break;
                }
                JsonObject head = g.get(0);
                JsonObject performer = st.userShape(toInt(head.get("performer_id")));
                JsonObject o = new JsonObject();
                o.add("type", head.get("type"));
                o.add("created_at", head.get("created_at"));
                o.add("content", head.get("content"));
                boolean read = true;
                JsonArray items = new JsonArray();
                for (JsonObject a : g) {
                    read &= bool(a, "is_read");
                    JsonObject item = a.deepCopy();
                    JsonObject who = st.userShape(toInt(a.get("performer_id")));
                    item.add("performer_name", who.get("full_name"));
                    item.add("performer_avatar", who.get("avatar_url"));
                    items.add(item);
                }
                o.addProperty("is_read", read);
                o.add("performer_name", performer.get("full_name"));
                o.add("performer_avatar", performer.get("avatar_url"));
                o.addProperty("count", g.size());
                o.add("action_items", items);
                out.add(o);
                last = str(g.get(g.size() - 1), "created_at");
            }
            JsonObject o = ok();
            o.addProperty("next", out.size() < groups.size() ? StandInServer.nextPath(c, "date_time", last) : "");
            o.add("alerts", out);
            return Reply.json(200, o);
        });

        // #91 mark alerts read: {"mark_as_read":{"<type>":["<id>"]}}
        s.on("POST", "api/v1/alert/actions/mark_as_read", true, c -> {
            JsonObject marks = c.body.has("mark_as_read") ? c.body.getAsJsonObject("mark_as_read") : new JsonObject();
            int count = 0;
            for (Map.Entry<String, JsonElement> e : marks.entrySet()) {
                for (JsonElement id : arr(e.getValue())) {
                    JsonObject a = st.get("alerts", toInt(id));
                    if (a != null && toInt(a.get("user_id")) == c.userId) {
                        a.addProperty("is_read", true);
                        count++;
                    }
                }
            }
            JsonObject o = ok();
            o.addProperty("count", count);
            return Reply.json(200, o);
        });

        // #92/#93 push notification settings
        s.on("GET", "api/v1/push_notification_config", true, c -> okWith("push_notification_config", pushConfig(st, c.userId)));
        s.on("PUT", "api/v1/push_notification_config", true, c -> {
            JsonObject cfg = pushConfig(st, c.userId);
            JsonObject in = c.body.has("push_notification_config") ? c.body.getAsJsonObject("push_notification_config") : c.body;
            for (String k : PUSH_KEYS) {
                if (in.has(k)) {
                    cfg.addProperty(k, bool(in, k));
                }
            }
            cfg.addProperty("updated_at", st.now());
            return okWith("push_notification_config", cfg);
        });

        // #94/#95 push registrations
        s.on("POST", "api/v1/devices", true, c -> {
            String token = str(c.body, "token");
            if (token.isEmpty()) {
                return failReply(422, "Token can't be blank");
            }
            st.removeWhere("devices", d -> str(d, "token").equals(token));
            JsonObject d = new JsonObject();
            d.addProperty("user_id", c.userId);
            d.addProperty("token", token);
            d.addProperty("platform", str(c.body, "platform"));
            st.add("devices", d);
            return okWith("device", d);
        });
        s.on("DELETE", "api/v1/device/remove", false, c -> {
            String token = str(c.body, "token");
            int before = st.table("devices").size();
            st.removeWhere("devices", d -> str(d, "token").equals(token));
            JsonObject o = ok();
            o.addProperty("removed", before - st.table("devices").size());
            return Reply.json(200, o);
        });

        // #96 payments
        s.on("POST", "api/v1/payments", true, c -> {
            String receipt = str(c.body, "receipt");
            if (receipt.isEmpty() || str(c.body, "product_id").isEmpty()) {
                return failReply(422, "Receipt and product are required");
            }
            if (st.first("payments", p -> str(p, "receipt").equals(receipt)) != null) {
                return failReply(422, "This receipt has already been used");
            }
            JsonObject p = c.body.deepCopy();
            p.addProperty("user_id", c.userId);
            st.add("payments", p);
            JsonObject profile = c.user.getAsJsonObject("profile");
            // the app sells one product, the premium subscription: it buys the premium plan, by the
            // name the Upgrade screen sells it under
            profile.addProperty("plan", "premium");
            profile.addProperty("plan_name", "Premium");
            return okWith("payment", p);
        });
    }

    static final String[] PUSH_KEYS = {"enabled", "comment_like", "friend_accepted", "friend_request",
            "group_request_accepted", "status_comment", "status_like"};

    private static JsonObject pushConfig(Store st, int userId) {
        JsonObject cfg = st.first("push_configs", p -> toInt(p.get("user_id")) == userId);
        if (cfg == null) {
            cfg = new JsonObject();
            cfg.addProperty("user_id", userId);
            for (String k : PUSH_KEYS) {
                cfg.addProperty(k, true);
            }
            st.add("push_configs", cfg);
        }
        return cfg;
    }

    private static JsonObject findForLogin(Store st, JsonObject b) {
        String provider = str(b, "provider");
        if (provider.equals("facebook")) {
            String t = str(b, "fb_access_token");
            return t.isEmpty() ? null : st.first("users", u -> str(u, "fb_access_token").equals(t));
        }
        if (!provider.isEmpty()) {
            String t = str(b, "gp_access_token");
            return t.isEmpty() ? null : st.first("users", u -> str(u, "gp_access_token").equals(t));
        }
        JsonObject user = st.userByEmail(str(b, "email"));
        if (user == null || str(user, "password").isEmpty() || !str(user, "password").equals(str(b, "password"))) {
            return null;
        }
        return user;
    }

    private static JsonObject newUser(Store st, String email, String password, JsonObject b) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", password);
        JsonObject p = new JsonObject();
        p.addProperty("first_name", str(b, "first_name"));
        p.addProperty("last_name", str(b, "last_name"));
        p.addProperty("registration_step", 0);
        user.add("profile", p);
        st.insertUser(user);
        return user;
    }

    private static JsonObject body(JsonObject b, String wrapper) {
        return b.has(wrapper) && b.get(wrapper).isJsonObject() ? b.getAsJsonObject(wrapper) : b;
    }

    private static void copy(JsonObject from, JsonObject to, String snake) {
        JsonElement v = either(from, snake);
        if (v != null && !v.isJsonNull()) {
            to.add(snake, v);
        }
    }

    private static Reply invitesReply(List<JsonObject> invites) {
        JsonObject o = ok();
        o.addProperty("status", "ok");
        o.add("invites", toArray(invites));
        return Reply.json(200, o);
    }

    private static JsonObject onboardingSubject(JsonObject subj, boolean existing) {
        JsonObject o = new JsonObject();
        o.add("id", subj.get("id"));
        o.addProperty("name", str(subj, "name"));
        o.addProperty("exam_level", str(subj, "exam_level"));
        o.addProperty("existing", existing);
        return o;
    }

    /** An onboarding list (levels or interests) with the user's picks marked and the user's own additions appended. */
    private static JsonObject choiceList(JsonElement template, JsonElement picked) {
        JsonObject l = template != null && template.isJsonObject() ? template.getAsJsonObject().deepCopy() : new JsonObject();
        List<String> picks = new ArrayList<>();
        for (JsonElement e : arr(picked)) {
            picks.add(e.getAsString());
        }
        JsonArray list = new JsonArray();
        List<String> known = new ArrayList<>();
        for (JsonElement e : arr(l.get("list"))) {
            String name = e.isJsonObject() ? str(e.getAsJsonObject(), "name") : e.getAsString();
            known.add(name);
            list.add(choice(name, picks.contains(name), false));
        }
        for (String p : picks) {
            if (!known.contains(p)) {
                list.add(choice(p, true, true));
            }
        }
        l.add("list", list);
        for (String k : new String[] {"label", "title", "add_label", "tooltip"}) {
            Store.setIfAbsent(l, k, "");
        }
        if (!l.has("show")) {
            l.addProperty("show", list.size() > 0);
        }
        if (!l.has("additional")) {
            l.add("additional", new JsonArray());
        }
        return l;
    }

    private static JsonObject choice(String name, boolean selected, boolean byUser) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("selected", selected);
        o.addProperty("created_by_user", byUser);
        return o;
    }
}
