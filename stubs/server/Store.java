// Stand-in for the app's REST server: the in-memory store behind StandInServer, with plain Java seeding methods.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

public class Store {

    private final Map<String, LinkedHashMap<Integer, JsonObject>> tables = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastId;
    private long clockOffset;
    private String baseUrl = "";
    /** Settings from the data file: "token_ttl", "version", "media_quota", "slide_themes_css", ... */
    JsonObject settings = new JsonObject();
    /** Onboarding lists from the data file: "countries", "user_types", "levels", "interests", "subjects". */
    JsonObject onboarding = new JsonObject();

    // ---- seeding (tests and the data file) ----

    /** Adds an account that can sign in; the profile JSON may be null. Returns the user id (also the profile id). */
    public synchronized int addAccount(String email, String password, JsonObject profile) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("confirmed", true);
        JsonObject p = profile == null ? new JsonObject() : profile.deepCopy();
        if (p.has("id")) {
            user.addProperty("id", toInt(p.get("id")));
        }
        if (!p.has("registration_step")) {
            p.addProperty("registration_step", 99);
        }
        user.add("profile", p);
        return insertUser(user);
    }

    public int addAccount(String email, String password, String profileJson) {
        return addAccount(email, password, profileJson == null ? null : JsonParser.parseString(profileJson).getAsJsonObject());
    }

    /** Adds a study aid in its full JSON (clazz, title, content...); author_id names its owner. Returns its id. */
    public synchronized int addStudyAid(JsonObject json) {
        JsonObject s = json.deepCopy();
        if (!s.has("author_id") && s.has("profile_id")) {
            s.add("author_id", s.get("profile_id"));
        }
        stamp(s);
        return add("study_aids", s);
    }

    public int addStudyAid(String json) {
        return addStudyAid(JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * Adds a subject for a user: {"name","is_default","folders":[{"name","is_default","study_aid_ids":[..]}]}.
     * Each listed study aid is pinned into its folder. Returns the subject id.
     */
    public synchronized int addSubject(int userId, JsonObject json) {
        JsonObject s = new JsonObject();
        if (json.has("id") || json.has("subject_id")) {
            s.addProperty("id", toInt(json.has("id") ? json.get("id") : json.get("subject_id")));
        }
        s.addProperty("user_id", userId);
        s.addProperty("name", str(json, "name"));
        s.addProperty("is_default", bool(json, "is_default"));
        int sid = add("subjects", s);
        for (JsonObject f : objects(json.get("folders"))) {
            int fid = addFolder(userId, sid, str(f, "name"), bool(f, "is_default"), f.has("id") ? toInt(f.get("id")) : 0);
            for (JsonElement said : arr(f.get("study_aid_ids"))) {
                pin(userId, toInt(said), fid);
            }
        }
        return sid;
    }

    public int addSubject(int userId, String json) {
        return addSubject(userId, JsonParser.parseString(json).getAsJsonObject());
    }

    /** Adds a row to any table (groups, group_memberships, status_updates, courses, media, alerts, ...). */
    public synchronized int add(String table, JsonObject row) {
        JsonObject r = row;
        int id = r.has("id") ? toInt(r.get("id")) : 0;
        if (id <= 0) {
            id = nextId();
        }
        lastId = Math.max(lastId, id);
        r.addProperty("id", id);
        if (!r.has("created_at")) {
            r.addProperty("created_at", now());
        }
        if (!r.has("updated_at")) {
            r.add("updated_at", r.get("created_at"));
        }
        table(table).put(id, r);
        return id;
    }

    public int add(String table, String json) {
        return add(table, JsonParser.parseString(json).getAsJsonObject());
    }

    /** Signs a user in without the login call; returns the new token. */
    public synchronized String mintToken(int userId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        JsonObject t = new JsonObject();
        t.addProperty("token", sb.toString());
        t.addProperty("user_id", userId);
        t.addProperty("expires", System.currentTimeMillis() + clockOffset + ttl() * 1000L);
        add("tokens", t);
        return sb.toString();
    }

    /** Moves the store's clock on (token expiry), for tests. */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** Loads a data file: {"settings","onboarding","accounts":[{"email","password","profile","subjects"}], "study_aids",
     *  and any other table as an array of rows}. */
    public synchronized void load(File file) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        lastId = Math.max(lastId, maxId(data));
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            String key = e.getKey();
            if (key.equals("settings")) {
                settings = e.getValue().getAsJsonObject();
            } else if (key.equals("onboarding")) {
                onboarding = e.getValue().getAsJsonObject();
            } else if (!key.equals("accounts") && !key.equals("study_aids") && !key.startsWith("_")) {
                for (JsonObject row : objects(e.getValue())) {
                    add(key, row);
                }
            }
        }
        for (JsonObject a : objects(data.get("study_aids"))) {
            addStudyAid(a);
        }
        List<Object[]> subjects = new ArrayList<>();
        for (JsonObject a : objects(data.get("accounts"))) {
            JsonObject profile = a.has("profile") ? a.getAsJsonObject("profile") : new JsonObject();
            if (a.has("id")) {
                profile.add("id", a.get("id"));
            }
            int uid = addAccount(str(a, "email"), str(a, "password"), profile);
            for (JsonObject s : objects(a.get("subjects"))) {
                subjects.add(new Object[] {uid, s});
            }
        }
        for (Object[] s : subjects) {
            addSubject((Integer) s[0], (JsonObject) s[1]);
        }
    }

    private static int maxId(JsonElement e) {
        int max = 0;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                max = Math.max(max, maxId(x));
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                max = Math.max(max, x.getKey().equals("id") ? toInt(x.getValue()) : maxId(x.getValue()));
            }
        }
        return max;
    }

    // ---- tables and rows ----

    /** Copies of a table's rows, for tests to check what was stored. */
    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(table).values()) {
            out.add(o.deepCopy());
        }
        return out;
    }

    LinkedHashMap<Integer, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    JsonObject get(String table, int id) {
        return table(table).get(id);
    }

    JsonObject remove(String table, int id) {
        return table(table).remove(id);
    }

    public List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(table).values()) {
            if (p.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    List<JsonObject> where(String table, String key, int value) {
        return where(table, o -> toInt(o.get(key)) == value);
    }

    JsonObject first(String table, Predicate<JsonObject> p) {
        List<JsonObject> l = where(table, p);
        return l.isEmpty() ? null : l.get(0);
    }

    void removeWhere(String table, Predicate<JsonObject> p) {
        table(table).values().removeIf(p);
    }

    int nextId() {
        return ++lastId;
    }

    void setBaseUrl(String url) {
        baseUrl = url;
    }

    String baseUrl() {
        return baseUrl;
    }

    Map<String, byte[]> uploads() {
        return uploads;
    }

    String now() {
        return format(new Date(System.currentTimeMillis() + clockOffset));
    }

    static String format(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    void stamp(JsonObject o) {
        if (!o.has("created_at")) {
            o.addProperty("created_at", now());
        }
        o.addProperty("updated_at", now());
    }

    String randomKey() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    // ---- accounts and tokens ----

    int insertUser(JsonObject user) {
        int id = add("users", user);
        JsonObject p = user.getAsJsonObject("profile");
        p.addProperty("id", id);
        p.addProperty("user_id", id);
        p.addProperty("email", str(user, "email"));
        if (!p.has("created_at")) {
            p.addProperty("created_at", now());
        }
        return id;
    }

    JsonObject userByEmail(String email) {
        return first("users", u -> str(u, "email").equalsIgnoreCase(email == null ? "" : email.trim()));
    }

    int ttl() {
        return settings.has("token_ttl") ? toInt(settings.get("token_ttl")) : 7200;
    }

    /** Finds the caller from the authentication-token (or uid) header. */
    void identify(StandInServer.Call call) {
        String token = call.header("authentication-token");
        if (token != null && !token.isEmpty()) {
            JsonObject t = first("tokens", o -> str(o, "token").equals(token));
            if (t != null && t.get("expires").getAsLong() > System.currentTimeMillis() + clockOffset) {
                setCaller(call, toInt(t.get("user_id")));
            }
            return;
        }
        String uid = call.header("uid");
        if (uid != null && !uid.isEmpty()) {
            JsonObject u = first("users", o -> str(o, "uid").equals(uid) || String.valueOf(toInt(o.get("id"))).equals(uid));
            if (u != null) {
                setCaller(call, toInt(u.get("id")));
            }
        }
    }

    private void setCaller(StandInServer.Call call, int userId) {
        call.user = get("users", userId);
        call.userId = call.user == null ? 0 : userId;
    }

    JsonObject tokenReply(int userId) {
        JsonObject o = StandInServer.ok();
        o.addProperty("authentication_token", mintToken(userId));
        o.addProperty("ttl", ttl());
        return o;
    }

    // ---- shapes the app reads ----

    JsonObject profile(int userId) {
        JsonObject u = get("users", userId);
        if (u == null) {
            return null;
        }
        JsonObject p = u.getAsJsonObject("profile").deepCopy();
        String first = str(p, "first_name");
        String last = str(p, "last_name");
        String full = (first + " " + last).trim();
        if (full.isEmpty()) {
            full = str(p, "name").isEmpty() ? str(u, "email") : str(p, "name");
        }
        setIfAbsent(p, "first_name", first);
        setIfAbsent(p, "last_name", last);
        setIfAbsent(p, "full_name", full);
        setIfAbsent(p, "name", full);
        setIfAbsent(p, "avatar_url", baseUrl + "/images/avatar.png");
        setIfAbsent(p, "user_classification", "");
        setIfAbsent(p, "user_type", "");
        setIfAbsent(p, "about", "");
        setIfAbsent(p, "place", "");
        setIfAbsent(p, "country_code", "");
        setIfAbsent(p, "plan", "");
        p.addProperty("subject_count", where("subjects", "user_id", userId).size());
        int priv = 0;
        int open = 0;
        for (JsonObject s : where("study_aids", "author_id", userId)) {
            if (bool(s, "private")) {
                priv++;
            } else {
                open++;
            }
        }
        p.addProperty("private_resource_count", priv);
        p.addProperty("non_private_resource_count", open);
        p.remove("levels");
        p.remove("interests");
        return p;
    }

    /** The small user object of status updates and comments. */
    JsonObject userShape(int userId) {
        JsonObject p = profile(userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", userId);
        o.addProperty("profile_id", userId);
        o.addProperty("name", p == null ? "" : str(p, "name"));
        o.addProperty("full_name", p == null ? "" : str(p, "full_name"));
        o.addProperty("avatar_url", p == null ? "" : str(p, "avatar_url"));
        return o;
    }

    List<Integer> friends(int userId) {
        List<Integer> out = new ArrayList<>();
        for (JsonObject i : where("invites", o -> bool(o, "is_accepted"))) {
            if (toInt(i.get("user_id")) == userId) {
                out.add(toInt(i.get("user_target_id")));
            } else if (toInt(i.get("user_target_id")) == userId) {
                out.add(toInt(i.get("user_id")));
            }
        }
        return out;
    }

    JsonObject invite(JsonObject i) {
        JsonObject o = new JsonObject();
        int from = toInt(i.get("user_id"));
        int to = toInt(i.get("user_target_id"));
        JsonObject a = userShape(from);
        JsonObject b = userShape(to);
        JsonObject target = get("users", to);
        o.add("id", i.get("id"));
        o.addProperty("user_id", from);
        o.addProperty("user_profile_id", from);
        o.add("user_name", a.get("name"));
        o.add("user_full_name", a.get("full_name"));
        o.add("user_avatar_url", a.get("avatar_url"));
        o.addProperty("user_target_id", to);
        o.addProperty("user_target_profile_id", to);
        o.add("user_target_name", b.get("name"));
        o.add("user_target_full_name", b.get("full_name"));
        o.add("user_target_avatar_url", b.get("avatar_url"));
        o.addProperty("user_target_email", target == null ? "" : str(target, "email"));
        o.addProperty("message", str(i, "message"));
        o.addProperty("is_accepted", bool(i, "is_accepted"));
        return o;
    }

    static final String[] LISTING_KEYS = {"id", "clazz", "title", "description", "public", "private", "published",
            "copyable", "created_at", "updated_at", "created_by_at"};

    /** StudyAidListing as one viewer sees it. */
    JsonObject listing(JsonObject s, int viewerId) {
        JsonObject o = new JsonObject();
        for (String k : LISTING_KEYS) {
            if (s.has(k)) {
                o.add(k, s.get(k));
            }
        }
        int id = toInt(s.get("id"));
        int author = toInt(s.get("author_id"));
        JsonObject a = userShape(author);
        o.addProperty("author_id", author);
        o.addProperty("profile_id", author);
        o.add("author_name", a.get("name"));
        o.add("author_full_name", a.get("full_name"));
        o.add("author_avatar_url", a.get("avatar_url"));
        setIfAbsent(o, "title", "");
        setIfAbsent(o, "description", "");
        setIfAbsent(o, "created_by_at", str(s, "created_at"));
        if (!o.has("public")) {
            o.addProperty("public", !bool(s, "private"));
        }
        List<JsonObject> ratings = where("ratings", "study_aid_id", id);
        double sum = 0;
        for (JsonObject r : ratings) {
            sum += r.get("rating").getAsDouble();
        }
        o.addProperty("average_rating", ratings.isEmpty() ? "0.0" : String.format(Locale.US, "%.1f", sum / ratings.size()));
        o.addProperty("total_ratings", ratings.size());
        o.addProperty("pinned_count", where("pins", p -> toInt(p.get("study_aid_id")) == id
                && toInt(p.get("user_id")) != author).size());
        o.addProperty("view_count", toInt(s.get("view_count")));
        JsonObject pin = first("pins", p -> toInt(p.get("study_aid_id")) == id && toInt(p.get("user_id")) == viewerId);
        o.addProperty("folder_id", pin == null ? 0 : toInt(pin.get("folder_id")));
        JsonArray tags = new JsonArray();
        for (String t : tagList(s)) {
            JsonObject tag = new JsonObject();
            tag.addProperty("name", t);
            tags.add(tag);
        }
        o.add("tags", tags);
        JsonObject perms = new JsonObject();
        perms.addProperty("copy", bool(s, "copyable") || author == viewerId);
        o.add("permissions", perms);
        return o;
    }

    List<String> tagList(JsonObject s) {
        List<String> out = new ArrayList<>();
        if (s.has("tags") && s.get("tags").isJsonArray()) {
            for (JsonElement t : s.getAsJsonArray("tags")) {
                out.add(t.isJsonObject() ? str(t.getAsJsonObject(), "name") : t.getAsString());
            }
        } else {
            for (String t : str(s, "tag_list").split(",")) {
                if (!t.trim().isEmpty()) {
                    out.add(t.trim());
                }
            }
        }
        return out;
    }

    /** The full StudyAid JSON for playback: the stored content plus the listing keys. */
    JsonObject studyAid(JsonObject s, int viewerId) {
        JsonObject o = s.deepCopy();
        o.remove("featured");
        for (Map.Entry<String, JsonElement> e : listing(s, viewerId).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        o.addProperty("cached_tag_list", String.join(", ", tagList(s)));
        int author = toInt(s.get("author_id"));
        JsonObject pa = new JsonObject();
        JsonObject prof = profile(author);
        pa.addProperty("id", author);
        pa.addProperty("user_profile_path", "profiles/" + author);
        pa.add("profile", prof == null ? new JsonObject() : prof);
        JsonObject avatar = new JsonObject();
        avatar.addProperty("image_id", 0);
        avatar.addProperty("third_party_image_url", prof == null ? "" : str(prof, "avatar_url"));
        avatar.addProperty("provider", "");
        pa.add("avatar_information", avatar);
        o.add("public_author", pa);
        o.addProperty("author_view", author == viewerId);
        return o;
    }

    boolean visible(JsonObject s, int viewerId) {
        return toInt(s.get("author_id")) == viewerId || (!bool(s, "private") && (!s.has("published") || bool(s, "published")));
    }

    JsonObject group(JsonObject g) {
        JsonObject o = g.deepCopy();
        int gid = toInt(g.get("id"));
        setIfAbsent(o, "description", "");
        if (!o.has("logo")) {
            JsonObject logo = new JsonObject();
            logo.addProperty("url", baseUrl + "/images/group.png");
            o.add("logo", logo);
        }
        o.addProperty("member_count", where("group_memberships", "group_id", gid).size());
        o.addProperty("resource_count", where("group_study_aids", "group_id", gid).size());
        return o;
    }

    JsonObject membership(JsonObject m) {
        JsonObject o = m.deepCopy();
        JsonObject g = get("groups", toInt(m.get("group_id")));
        o.add("group", g == null ? JsonNull.INSTANCE : group(g));
        if (!o.has("administrator")) {
            o.addProperty("administrator", false);
        }
        if (!o.has("alerts_enabled")) {
            o.addProperty("alerts_enabled", true);
        }
        if (!o.has("notifications")) {
            o.addProperty("notifications", true);
        }
        return o;
    }

    List<Integer> groupsOf(int userId) {
        List<Integer> out = new ArrayList<>();
        for (JsonObject m : where("group_memberships", "user_id", userId)) {
            out.add(toInt(m.get("group_id")));
        }
        return out;
    }

    JsonObject course(JsonObject c, int viewerId) {
        JsonObject o = c.deepCopy();
        int cid = toInt(c.get("id"));
        int modules = arr(c.get("course_modules")).size();
        List<JsonObject> markers = where("completion_markers", m -> toInt(m.get("course_id")) == cid
                && toInt(m.get("user_id")) == viewerId);
        o.addProperty("progress", modules == 0 ? 0.0 : Math.min(1.0, markers.size() / (double) modules));
        int author = toInt(c.get("author_id"));
        if (author > 0 && !o.has("author_name")) {
            o.add("author_name", userShape(author).get("full_name"));
        }
        setIfAbsent(o, "description", "");
        List<Integer> mine = groupsOf(viewerId);
        JsonObject assignment = first("course_assignments", a -> toInt(a.get("course_id")) == cid
                && mine.contains(toInt(a.get("group_id"))));
        if (assignment != null) {
            JsonObject ca = new JsonObject();
            ca.add("start_time", assignment.get("start_time") == null ? new JsonPrimitive(str(assignment, "created_at"))
                    : assignment.get("start_time"));
            JsonObject g = get("groups", toInt(assignment.get("group_id")));
            ca.add("group", g == null ? JsonNull.INSTANCE : group(g));
            o.add("course_assignment", ca);
        }
        if (!o.has("course_modules")) {
            o.add("course_modules", new JsonArray());
        }
        return o;
    }

    // ---- subjects, folders, pins ----

    int addFolder(int userId, int subjectId, String name, boolean isDefault, int id) {
        JsonObject f = new JsonObject();
        if (id > 0) {
            f.addProperty("id", id);
        }
        f.addProperty("user_id", userId);
        f.addProperty("subject_id", subjectId);
        f.addProperty("name", name);
        f.addProperty("is_default", isDefault);
        return add("folders", f);
    }

    int pin(int userId, int studyAidId, int folderId) {
        removeWhere("pins", p -> toInt(p.get("user_id")) == userId && toInt(p.get("study_aid_id")) == studyAidId);
        JsonObject f = get("folders", folderId);
        JsonObject p = new JsonObject();
        p.addProperty("user_id", userId);
        p.addProperty("study_aid_id", studyAidId);
        p.addProperty("folder_id", folderId);
        p.addProperty("subject_id", f == null ? 0 : toInt(f.get("subject_id")));
        return add("pins", p);
    }

    /** The user's default folder (the default subject's default topic); made when the user has none. */
    int defaultFolder(int userId) {
        List<JsonObject> subjects = where("subjects", "user_id", userId);
        JsonObject subject = null;
        for (JsonObject s : subjects) {
            if (subject == null || bool(s, "is_default")) {
                subject = s;
            }
        }
        int sid;
        if (subject == null) {
            JsonObject s = new JsonObject();
            s.addProperty("user_id", userId);
            s.addProperty("name", settings.has("default_subject_name") ? str(settings, "default_subject_name") : "My Subject");
            s.addProperty("is_default", true);
            sid = add("subjects", s);
        } else {
            sid = toInt(subject.get("id"));
        }
        return defaultFolderOf(userId, sid);
    }

    int defaultFolderOf(int userId, int subjectId) {
        JsonObject folder = null;
        for (JsonObject f : where("folders", "subject_id", subjectId)) {
            if (folder == null || bool(f, "is_default")) {
                folder = f;
            }
        }
        if (folder != null) {
            return toInt(folder.get("id"));
        }
        return addFolder(userId, subjectId, settings.has("default_topic_name") ? str(settings, "default_topic_name")
                : "General", true, 0);
    }

    // ---- alerts ----

    void alert(int userId, String type, int actionId, int performerId, String content) {
        if (userId == performerId || userId <= 0) {
            return;
        }
        JsonObject a = new JsonObject();
        a.addProperty("user_id", userId);
        a.addProperty("type", "Alert::" + type);
        a.addProperty("action_id", actionId);
        a.addProperty("performer_id", performerId);
        a.addProperty("content", content);
        a.addProperty("is_read", false);
        add("alerts", a);
    }

    // ---- JSON helpers ----

    static int toInt(Object v) {
        if (v == null || v instanceof JsonNull) {
            return 0;
        }
        try {
            if (v instanceof JsonElement) {
                JsonElement e = (JsonElement) v;
                if (!e.isJsonPrimitive()) {
                    return 0;
                }
                v = e.getAsString();
            }
            String s = v.toString().trim();
            return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s.equals("true") || s.equals("1");
    }

    static JsonArray arr(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static List<JsonObject> objects(JsonElement e) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement x : arr(e)) {
            if (x.isJsonObject()) {
                out.add(x.getAsJsonObject());
            }
        }
        return out;
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    static void setIfAbsent(JsonObject o, String key, String value) {
        if (!o.has(key) || o.get(key).isJsonNull()) {
            o.addProperty(key, value);
        }
    }

    /** Reads a key in snake_case or camelCase (Retrofit bodies may come either way). */
    static JsonElement either(JsonObject o, String snake) {
        if (o == null) {
            return null;
        }
        if (o.has(snake)) {
            return o.get(snake);
        }
        StringBuilder camel = new StringBuilder();
        boolean up = false;
        for (char c : snake.toCharArray()) {
            if (c == '_') {
                up = true;
            } else {
                camel.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return o.get(camel.toString());
    }
}
