// Stand-in for the app's REST server: media library, quota, and the upload form it hands out and serves itself.
package server;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static server.StandInServer.Call;
import static server.StandInServer.Reply;
import static server.StandInServer.failReply;
import static server.StandInServer.ok;
import static server.StandInServer.okWith;
import static server.StandInServer.quotaReached;
import static server.Store.str;
import static server.Store.toInt;

final class MediaRoutes {

    private MediaRoutes() {
    }

    static void register(StandInServer s) {
        Store st = s.store();

        // #82 quota
        s.on("GET", "api/v1/media/quota", true, c -> {
            long quota = quota(st, c.userId);
            long used = used(st, c.userId);
            JsonObject q = new JsonObject();
            q.addProperty("used", used);
            q.addProperty("available", Math.max(0, quota - used));
            return okWith("quota", q);
        });

        // #83 an upload form for #84
        s.on("GET", "api/v1/media/new", true, c -> {
            String ticket = st.randomKey() + st.randomKey();
            JsonObject t = new JsonObject();
            t.addProperty("user_id", c.userId);
            t.addProperty("policy", ticket);
            String key = "uploads/" + c.userId + "/" + st.randomKey() + "/${filename}";
            t.addProperty("key", key);
            st.add("upload_tickets", t);
            JsonObject fields = new JsonObject();
            fields.addProperty("key", key);
            fields.addProperty("acl", "public-read");
            fields.addProperty("policy", ticket);
            // The field names follow Amazon S3's browser POST form, but the signature is only the
            // first 16 characters of the policy, and the upload route below never reads it. S3
            // checks a form's signature against its policy. This stub only requires the posted
            // policy to match a stored ticket and the posted key to equal that ticket's key, and
            // it deletes the ticket after one upload.
            fields.addProperty("signature", ticket.substring(0, 16));
            fields.addProperty("AWSAccessKeyId", str(st.settings, "aws_access_key_id"));
            JsonObject o = ok();
            o.addProperty("url", st.baseUrl() + "/uploads");
            o.add("fields", fields);
            return Reply.json(200, o);
        });

        // #84 the multipart upload itself (unauthenticated: the form's policy is the permission)
        s.on("POST", "uploads", false, c -> {
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> names = new HashMap<>();
            parseMultipart(c, fields, files, names);
            String policy = fields.getOrDefault("policy", "");
            JsonObject ticket = st.first("upload_tickets", t -> !policy.isEmpty() && str(t, "policy").equals(policy));
            if (ticket == null || !str(ticket, "key").equals(fields.get("key")) || !files.containsKey("file")) {
                return failReply(403, "Invalid upload policy or missing file");
            }
            st.remove("upload_tickets", toInt(ticket.get("id")));
            String filename = names.getOrDefault("file", "file").replaceAll("[/\\\\]", "_");
            String key = fields.get("key").replace("${filename}", filename.isEmpty() ? "file" : filename);
            st.uploads().put(key, files.get("file"));
            StringBuilder encoded = new StringBuilder();
            for (String part : key.split("/")) {
                encoded.append('/').append(StandInServer.encode(part).replace("+", "%20"));
            }
            JsonObject o = ok();
            o.addProperty("location", st.baseUrl() + encoded);
            // When a form sends no success_action_status, S3 answers a POST upload with 204 and an
            // empty body. This stub always answers 201, with a JSON body and a Location header.
            Reply r = Reply.json(201, o);
            r.headers.put("Location", st.baseUrl() + encoded);
            return r;
        });

        // uploaded files, served back
        s.on("GET", "uploads/{a}/{b}/{c}", false, c -> {
            byte[] data = st.uploads().get("uploads/" + c.param(0) + "/" + c.param(1) + "/" + c.param(2));
            if (data == null) {
                return failReply(404, "No such file");
            }
            String type = URLConnection.guessContentTypeFromName(c.param(2));
            return Reply.text(type == null ? "application/octet-stream" : type, data);
        });

        // default avatars and group logos: a plain square in the colour the name hashes to
        s.on("GET", "images/{name}", false, c -> {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(c.param(0).hashCode() & 0x7f7f7f));
            g.fillRect(0, 0, 48, 48);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Reply.text("image/png", png.toByteArray());
        });

        // #85 add to the library: an uploaded file or a link
        s.on("POST", "api/v1/media", true, c -> {
            JsonObject b = StudyAidRoutes.inner(c.body, "media");
            String file = str(b, "file").trim();
            if (file.isEmpty()) {
                return failReply(422, "File can't be blank");
            }
            JsonObject m = new JsonObject();
            String uploadPrefix = st.baseUrl() + "/uploads/";
            String name = StandInServer.decode(file.substring(file.lastIndexOf('/') + 1));
            long size = 0;
            if (file.startsWith(uploadPrefix)) {
                byte[] data = st.uploads().get(StandInServer.decode(file.substring(st.baseUrl().length() + 1)));
                if (data == null) {
                    return failReply(404, "Uploaded file not found");
                }
                size = data.length;
                if (used(st, c.userId) + size > quota(st, c.userId)) {
                    return quotaReached("Your media quota is used up");
                }
                m.addProperty("type", kind(name));
                m.addProperty("url", file);
                m.addProperty("file_url", file);
                m.addProperty("thumb_url", kind(name).equals("image") ? file : "");
            } else if (file.startsWith("http://") || file.startsWith("https://")) {
                m.addProperty("type", "video");
                m.addProperty("url", file);
                m.addProperty("embed_url", file);
                m.addProperty("thumb_url", "");
                name = file;
            } else {
                return failReply(422, "File must be an upload or a link");
            }
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
            m.addProperty("name", str(b, "name").isEmpty() ? name : str(b, "name"));
            m.addProperty("format", ext);
            m.addProperty("size", size);
            m.addProperty("processor_id", 0);
            m.addProperty("ready", true);
            m.addProperty("user_id", c.userId);
            st.add("media", m);
            JsonObject o = ok();
            o.addProperty("status", "created");
            o.add("media", m);
            return Reply.json(200, o);
        });

        // #81 the library, paged
        s.on("GET", "api/v1/media", true, c -> {
            String type = c.q("type", "");
            List<JsonObject> mine = st.where("media", m -> toInt(m.get("user_id")) == c.userId
                    && (type.isEmpty() || type.equals("all") || str(m, "type").equalsIgnoreCase(type)));
            List<JsonObject> newest = new ArrayList<>(mine);
            newest.sort((a, b) -> toInt(b.get("id")) - toInt(a.get("id")));
            Reply r = StandInServer.page(c, "media", newest, Math.max(1, c.qInt("page", 1)), Math.max(1, c.qInt("limit", 20)), "page", 1);
            JsonObject o = com.google.gson.JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
            o.addProperty("status", "ok");
            return Reply.json(200, o);
        });

        // #86-#88 one item
        s.on("GET", "api/v1/media/{id}", true, c -> {
            JsonObject m = StudyAidRoutes.owned(st, "media", c.intParam(0), c.userId);
            return m == null ? failReply(404, "Media not found") : mediaReply(m);
        });
        s.on("PUT", "api/v1/media/{id}", true, c -> {
            JsonObject m = StudyAidRoutes.owned(st, "media", c.intParam(0), c.userId);
            if (m == null) {
                return failReply(404, "Media not found");
            }
            JsonObject b = StudyAidRoutes.inner(c.body, "media");
            for (String k : new String[] {"name", "description"}) {
                if (b.has(k)) {
                    m.addProperty(k, str(b, k));
                }
            }
            m.addProperty("updated_at", st.now());
            return mediaReply(m);
        });
        s.on("DELETE", "api/v1/media/{id}", true, c -> {
            JsonObject m = StudyAidRoutes.owned(st, "media", c.intParam(0), c.userId);
            if (m == null) {
                return failReply(404, "Media not found");
            }
            st.remove("media", c.intParam(0));
            String url = str(m, "file_url");
            if (url.startsWith(st.baseUrl() + "/")) {
                st.uploads().remove(StandInServer.decode(url.substring(st.baseUrl().length() + 1)));
            }
            return mediaReply(m);
        });
    }

    private static Reply mediaReply(JsonObject m) {
        JsonObject o = ok();
        o.addProperty("status", "ok");
        o.add("media", m);
        return Reply.json(200, o);
    }

    private static long quota(Store st, int userId) {
        JsonObject p = st.get("users", userId).getAsJsonObject("profile");
        if (p.has("media_quota")) {
            return p.get("media_quota").getAsLong();
        }
        return st.settings.has("media_quota") ? st.settings.get("media_quota").getAsLong() : 100L * 1024 * 1024;
    }

    private static long used(Store st, int userId) {
        long used = 0;
        for (JsonObject m : st.where("media", "user_id", userId)) {
            used += m.has("size") ? m.get("size").getAsLong() : 0;
        }
        return used;
    }

    private static String kind(String name) {
        String type = URLConnection.guessContentTypeFromName(name.toLowerCase(Locale.ROOT));
        if (type == null) {
            String n = name.toLowerCase(Locale.ROOT);
            type = n.endsWith(".mp4") || n.endsWith(".mov") || n.endsWith(".3gp") || n.endsWith(".webm") ? "video/"
                    : n.endsWith(".mp3") || n.endsWith(".m4a") || n.endsWith(".aac") ? "audio/" : "application/";
        }
        return type.startsWith("image/") ? "image" : type.startsWith("video/") ? "video"
                : type.equals("application/pdf") ? "pdf_media" : type.startsWith("audio/") ? "audio" : "document";
    }

    /** Splits a multipart/form-data body into text fields and files (with their file names). */
    private static void parseMultipart(Call c, Map<String, String> fields, Map<String, byte[]> files, Map<String, String> names) {
        String type = c.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(c.raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attr(head, "name");
            if (name == null) {
                continue;
            }
            String filename = attr(head, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (filename != null) {
                files.put(name, bytes);
                names.put(name, filename);
            } else {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
