/*
 * STAND-IN for the app's backend server, which can't be had. This is not the real service: it is
 * a small in-memory replacement of the 30 POST endpoints that the app calls through Retrofit
 * (network/RInterface), plus GET of the uploaded files, so that the app can run on this
 * machine. It binds to 127.0.0.1 only, keeps every user, post, comment and upload in memory and
 * forgets them when it stops. Plain Java (com.sun.net.httpserver) and Gson; it uses none of the
 * app's classes. Run it alone with: java -cp <classes>:<gson jar> com.h2m.together.server.BackendServer [port]
 */
package com.h2m.together.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * In-memory stand-in of the app's backend. Every answer is
 * {"Result":{"code":..,"msg":..},"Param":{..}}; code 0 is success and then Param is always present.
 * Authenticated requests carry user_id, random_key and session_key, where session_key is
 * MD5(access_key + random_key) of that user in hex.
 */
public class BackendServer {

    private static final int ERR_SUCCESS = 0;
    private static final int ERR_MISSING_PARAMETER = 1000;
    private static final int ERR_INVALID_PARAMETER = 1001;
    private static final int ERR_FAILED = 9900;

    private static final int POST_PAGE_SIZE = 10;
    private static final int COMMENT_PAGE_SIZE = 20;
    private static final int TAG_LIST_SIZE = 20;
    private static final long WITHDRAWAL_WAIT_MILLIS = 7L * 24 * 60 * 60 * 1000;
    private static final String UPLOAD_PATH = "/tg_common/tmp_upload";
    private static final String UPLOAD_DIR = "uploads/";
    private static final String TOKEN_PREFIX = "standin:";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Random random = new SecureRandom();

    // The data below is guarded by this object's lock, except the uploads map.
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, User> usersByUniqueId = new HashMap<>();
    private final Map<Integer, Post> posts = new TreeMap<>();
    private final Map<Integer, Comment> comments = new TreeMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private int lastId;
    private volatile String latestVersion = "";
    private String updateMessage = "", noticeTitle = "", noticeMessage = "";

    /** One endpoint: takes the request's JSON and returns the answer's Param, or throws Failure. */
    private interface Endpoint {
        Object call(JsonObject request);
    }

    /** A refused request, answered with a non-zero code and a message. */
    private static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class User {
        long id;
        String uniqueId, email, accessKey;
        String nickname = "", profileUrl = "", recommendCode = "", fcmToken = "", dday = "";
        int gender, systemAlarm = 1, commentAlarm = 1;
        long partnerId;
        boolean registered;
        /** The partner broke the couple up; get_couple_info answers flag 2 until the user pairs again. */
        boolean partnerLeft;
        /** When the account was withdrawn, 0 while active. */
        long withdrawnAt;
    }

    /** A post; its id is also its paging score, since ids only grow. */
    private static class Post {
        int id, star, viewCount;
        long userId;
        boolean photo;
        String title, tag, date;
        List<Media> media;
    }

    /** One block of a post, named as the app's MediaData so that Gson reads and writes it as is. */
    private static class Media {
        int media_id, order, post_id, type;
        String contents, options;
    }

    private static class Comment {
        int id, postId;
        long userId;
        String text, date;
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);

        endpoints.put("/tg_login/check", this::loginCheck);
        endpoints.put("/tg_login/register", this::register);
        endpoints.put("/tg_login/signout", this::signout);
        endpoints.put("/tg_common/app_info", this::appInfo);
        endpoints.put("/tg_common/fcm_register", this::fcmRegister);
        endpoints.put("/tg_common/get_alarm", this::getAlarm);
        endpoints.put("/tg_common/set_alarm", this::setAlarm);
        endpoints.put("/tg_common/change_profile", this::changeProfile);
        endpoints.put("/tg_common/change_nickname", this::changeNickname);
        endpoints.put("/tg_common/couple_invite", this::coupleInvite);
        endpoints.put("/tg_common/get_couple_info", this::getCoupleInfo);
        endpoints.put("/tg_common/break_couple", this::breakCouple);
        endpoints.put("/tg_common/set_couple_dday", this::setCoupleDDay);
        endpoints.put("/tg_common/get_tag_list", this::getTagList);
        endpoints.put("/tg_lockscreen/get_lockscreen", this::getLockscreen);
        endpoints.put("/tg_posting/get_post_data", this::getPostData);
        endpoints.put("/tg_posting/get_post_list", this::getPostList);
        endpoints.put("/tg_posting/get_photo_list", this::getPhotoList);
        endpoints.put("/tg_posting/get_tag_post_list", this::getTagPostList);
        endpoints.put("/tg_posting/add_post", request -> addPost(request, false));
        endpoints.put("/tg_posting/add_photo", request -> addPost(request, true));
        endpoints.put("/tg_posting/edit_post", this::editPost);
        endpoints.put("/tg_posting/del_post", this::delPost);
        endpoints.put("/tg_posting/del_photo", this::delPost);
        endpoints.put("/tg_posting/get_comment", this::getComment);
        endpoints.put("/tg_posting/add_comment", this::addComment);
        endpoints.put("/tg_posting/del_comment", this::delComment);
        endpoints.put("/tg_posting/get_media", this::getMedia);
        endpoints.put("/tg_posting/set_post_star", this::setPostStar);
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL, for example http://127.0.0.1:8080/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** A non-empty version makes app_info ask the app to update. */
    public void setLatestVersion(String version) {
        latestVersion = version == null ? "" : version;
    }

    /** The message app_info sends with an update. */
    public synchronized void setUpdateMessage(String message) {
        updateMessage = message == null ? "" : message;
    }

    /** While a title or message is set, app_info offers this notice (notice_enable 1); two empty ones withdraw it. */
    public synchronized void setNotice(String title, String message) {
        noticeTitle = title == null ? "" : title;
        noticeMessage = message == null ? "" : message;
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && path.startsWith("/" + UPLOAD_DIR)) {
                serveUpload(exchange, path.substring(UPLOAD_DIR.length() + 1));
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (!"POST".equals(method) || (endpoint == null && !UPLOAD_PATH.equals(path))) {
                send(exchange, 404, "text/plain; charset=UTF-8", ("No such endpoint: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String json;
            try {
                if (UPLOAD_PATH.equals(path)) {
                    json = answer(tmpUpload(exchange.getRequestHeaders().getFirst("Content-Type"), body));
                } else {
                    JsonObject request = parseJson(body);
                    synchronized (this) {
                        json = answer(endpoint.call(request));
                    }
                }
            } catch (Failure failure) {
                json = GSON.toJson(param("Result", result(failure.code, failure.getMessage())));
            }
            send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The success envelope, serialized while the lock still guards the data that it holds. */
    private static String answer(Object param) {
        return GSON.toJson(param("Result", result(ERR_SUCCESS, ""), "Param", param));
    }

    private static Map<String, Object> result(int code, String msg) {
        return param("code", code, "msg", msg);
    }

    /** Builds a Param object from key, value pairs, in order. */
    private static Map<String, Object> param(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static JsonObject parseJson(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.isBlank()) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (JsonParseException ignored) {
            // answered below
        }
        throw new Failure(ERR_INVALID_PARAMETER, "The request is not a JSON object");
    }

    /** A string field, or null when it is absent. */
    private static String str(JsonObject request, String key) {
        JsonElement element = request.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** A number field, 0 when it is absent, as Gson leaves unset primitives. */
    private static long num(JsonObject request, String key) {
        JsonElement element = request.get(key);
        if (element == null || element.isJsonNull()) {
            return 0;
        }
        try {
            return element.getAsLong();
        } catch (RuntimeException e) {
            throw new Failure(ERR_INVALID_PARAMETER, key + " must be a number");
        }
    }

    /**
     * Saves the multipart file part under a unique name that keeps its extension. Parts without a
     * filename are UTF-8 text fields whatever their content type (the app sends them all as
     * multipart/form-data).
     */
    private Object tmpUpload(String contentType, byte[] body) {
        Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundaryMatcher.find()) {
            throw new Failure(ERR_INVALID_PARAMETER, "Expected a multipart/form-data request");
        }
        byte[] delimiter = ("\r\n--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        JsonObject fields = new JsonObject();
        String fileName = null;
        byte[] file = null;
        // The first delimiter has no CRLF before it; the body is searched as if it had.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headerEnd < 0 ? -1 : indexOf(data, delimiter, headerEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headerEnd + 4, next);
            String name = headerParameter(headers, "name");
            String partFileName = headerParameter(headers, "filename");
            if (partFileName != null) {
                if (file == null) {
                    fileName = partFileName;
                    file = content;
                }
            } else if (name != null) {
                fields.addProperty(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        synchronized (this) {
            auth(fields, "user_id");
        }
        if (file == null) {
            throw new Failure(ERR_MISSING_PARAMETER, "No file was uploaded");
        }
        // Hex names hold no "gif", so only a GIF's URL contains it, in its lower-case extension.
        String extension = fileName.lastIndexOf('.') < 0 ? ""
                : fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        String stored = UUID.randomUUID().toString().replace("-", "") + (extension.isEmpty() ? "" : "." + extension);
        uploads.put(stored, file);
        return param("complete_flag", 1, "img_url", url() + UPLOAD_DIR + stored);
    }

    private static String headerParameter(String headers, String key) {
        Matcher matcher = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void serveUpload(HttpExchange exchange, String name) throws IOException {
        byte[] file = uploads.get(name);
        if (file == null) {
            send(exchange, 404, "text/plain; charset=UTF-8", "No such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String extension = name.substring(name.lastIndexOf('.') + 1);
        String type = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "webp", "image/webp").getOrDefault(extension, "application/octet-stream");
        send(exchange, 200, type, file);
    }

    /** The user named by the request's userKey field, if its session_key is right and it is active. */
    private User auth(JsonObject request, String userKey) {
        User user = users.get(num(request, userKey));
        String randomKey = str(request, "random_key");
        String sessionKey = str(request, "session_key");
        if (user == null || user.withdrawnAt != 0 || randomKey == null || sessionKey == null
                || !md5(user.accessKey + randomKey).equalsIgnoreCase(sessionKey)) {
            throw new Failure(ERR_INVALID_PARAMETER, "Invalid session key");
        }
        return user;
    }

    private User auth(JsonObject request) {
        return auth(request, "user_id");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomString(String chars, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    private int nextId() {
        return ++lastId;
    }

    private static String now() {
        return LocalDateTime.now().format(DATE_FORMAT);
    }

    private User user(long id) {
        return users.get(id);
    }

    /** Whether another active, registered user already has this nickname. */
    private boolean nicknameTaken(String nickname, User except) {
        return users.values().stream().anyMatch(u -> u != except && u.registered && u.withdrawnAt == 0 && u.nickname.equals(nickname));
    }

    /**
     * Finds the user by unique_id, or creates an unregistered one. google_token must be the
     * sign-in stand-in's "standin:<email>" for the same e-mail.
     */
    private Object loginCheck(JsonObject request) {
        String uniqueId = str(request, "unique_id");
        String email = str(request, "email");
        if (uniqueId == null || uniqueId.isEmpty() || email == null) {
            throw new Failure(ERR_MISSING_PARAMETER, "unique_id and email are required");
        }
        if (!(TOKEN_PREFIX + email).equals(str(request, "google_token"))) {
            throw new Failure(ERR_INVALID_PARAMETER, "The sign-in token does not belong to " + email);
        }
        User user = usersByUniqueId.get(uniqueId);
        if (user != null && user.withdrawnAt != 0) {
            if (System.currentTimeMillis() - user.withdrawnAt < WITHDRAWAL_WAIT_MILLIS) {
                return param("register_flag", 9);
            }
            user = null; // a week after withdrawal the account starts over
        }
        if (user == null) {
            user = new User();
            user.id = nextId();
            user.uniqueId = uniqueId;
            user.accessKey = randomString(KEY_CHARS, 20);
            users.put(user.id, user);
            usersByUniqueId.put(uniqueId, user);
        }
        user.email = email;
        return param("register_flag", user.registered ? 1 : 0, "user_id", user.id, "access_key", user.accessKey,
                "nickname", user.nickname, "thumbnail_url", user.profileUrl, "gender", user.gender,
                "recommend_code", user.recommendCode, "couple_id", user.partnerId, "couple_dday", user.dday);
    }

    private Object register(JsonObject request) {
        User user = auth(request);
        String nickname = str(request, "nickname");
        if (user.registered) {
            throw new Failure(ERR_FAILED, "This account is already registered");
        }
        if (nickname == null || nickname.isEmpty()) {
            throw new Failure(ERR_MISSING_PARAMETER, "Enter a nickname");
        }
        if (nicknameTaken(nickname, user)) {
            throw new Failure(ERR_FAILED, "The nickname " + nickname + " is already in use");
        }
        user.nickname = nickname;
        user.profileUrl = Objects.toString(str(request, "profile_url"), "");
        user.gender = (int) num(request, "gender");
        user.recommendCode = newRecommendCode();
        user.registered = true;
        return param("complete_flag", 1, "thumbnail_url", user.profileUrl, "recommend_code", user.recommendCode);
    }

    /** A unique 4-character couple code. */
    private String newRecommendCode() {
        Set<String> used = users.values().stream().map(u -> u.recommendCode).collect(Collectors.toSet());
        String code;
        do {
            code = randomString(CODE_CHARS, 4);
        } while (used.contains(code));
        return code;
    }

    /** Withdraws the account and dissolves its couple. */
    private Object signout(JsonObject request) {
        User user = auth(request);
        unpair(user);
        user.withdrawnAt = System.currentTimeMillis();
        return coupleInfo(1, null, "");
    }

    private Object appInfo(JsonObject request) {
        String latest = latestVersion;
        return param("latest_version", latest, "update_msg", updateMessage, "update_url", latest.isEmpty() ? "" : url(),
                "notice_title", noticeTitle, "notice_msg", noticeMessage, "notice_enable", noticeTitle.isEmpty() && noticeMessage.isEmpty() ? 0 : 1);
    }

    private Object fcmRegister(JsonObject request) {
        User user = auth(request);
        user.fcmToken = Objects.toString(str(request, "fcm"), "");
        return param("complete_flag", 1);
    }

    private Object getAlarm(JsonObject request) {
        User user = auth(request);
        return param("system_alarm", user.systemAlarm, "comment_alarm", user.commentAlarm);
    }

    /** alarm_type 0 is the system alarm and 1 the comment alarm; both are echoed. */
    private Object setAlarm(JsonObject request) {
        User user = auth(request);
        int type = (int) num(request, "alarm_type");
        int enable = (int) num(request, "alarm_enable");
        if (type == 0) {
            user.systemAlarm = enable;
        } else if (type == 1) {
            user.commentAlarm = enable;
        }
        return param("complete_flag", type == 0 || type == 1 ? 1 : 0, "alarm_type", type, "alarm_enable", enable);
    }

    /** Flag 1 changed, 2 the same as before, 0 no URL. */
    private Object changeProfile(JsonObject request) {
        User user = auth(request);
        String url = str(request, "new_profile_url");
        if (url == null || url.isEmpty()) {
            return param("complete_flag", 0, "changed_value", user.profileUrl);
        }
        int flag = url.equals(user.profileUrl) ? 2 : 1;
        user.profileUrl = url;
        return param("complete_flag", flag, "changed_value", url);
    }

    /** Flag 1 changed, 2 the same as before, 0 empty or taken by someone else. */
    private Object changeNickname(JsonObject request) {
        User user = auth(request);
        String nickname = str(request, "new_nickname");
        if (nickname == null || nickname.isEmpty() || nicknameTaken(nickname, user)) {
            return param("complete_flag", 0, "changed_nickname", user.nickname);
        }
        int flag = nickname.equals(user.nickname) ? 2 : 1;
        user.nickname = nickname;
        return param("complete_flag", flag, "changed_nickname", nickname);
    }

    /**
     * Pairs at once with the user whose nickname and couple code (recommend_code) match. Failure
     * flags: 2 no such user, 6 oneself, 5 the requester is already paired, 4 the target is.
     */
    private Object coupleInvite(JsonObject request) {
        User user = auth(request);
        String nickname = str(request, "couple_nickname");
        String code = str(request, "couple_code");
        User target = users.values().stream()
                .filter(u -> u.registered && u.withdrawnAt == 0 && u.nickname.equals(nickname) && u.recommendCode.equalsIgnoreCase(code))
                .findFirst().orElse(null);
        int flag;
        if (target == null) {
            flag = 2;
        } else if (target == user) {
            flag = 6;
        } else if (user.partnerId != 0) {
            flag = 5;
        } else if (target.partnerId != 0) {
            flag = 4;
        } else {
            user.partnerId = target.id;
            target.partnerId = user.id;
            user.dday = "";
            target.dday = "";
            user.partnerLeft = false;
            target.partnerLeft = false;
            flag = 1;
        }
        return param("complete_flag", flag, "couple_id", flag == 1 ? target.id : 0);
    }

    /** Flag 1 paired, 2 after the partner broke up until the user pairs again, 0 not paired. */
    private Object getCoupleInfo(JsonObject request) {
        User user = auth(request);
        if (user.partnerId != 0) {
            return coupleInfo(1, user(user.partnerId), user.dday);
        }
        return coupleInfo(user.partnerLeft ? 2 : 0, null, "");
    }

    private Object breakCouple(JsonObject request) {
        User user = auth(request);
        boolean paired = user.partnerId != 0;
        unpair(user);
        return coupleInfo(paired ? 1 : 0, null, "");
    }

    private Object setCoupleDDay(JsonObject request) {
        User user = auth(request);
        String dday = str(request, "couple_dday");
        if (user.partnerId == 0 || dday == null) {
            return param("complete_flag", 0);
        }
        user.dday = dday;
        user(user.partnerId).dday = dday;
        return param("complete_flag", 1);
    }

    private static Object coupleInfo(int flag, User partner, String dday) {
        return param("complete_flag", flag, "couple_id", partner == null ? 0 : partner.id,
                "couple_name", partner == null ? "" : partner.nickname,
                "couple_profile_url", partner == null ? "" : partner.profileUrl, "couple_dday", dday);
    }

    private void unpair(User user) {
        if (user.partnerId != 0) {
            User partner = user(user.partnerId);
            partner.partnerId = 0;
            partner.dday = "";
            partner.partnerLeft = true;
        }
        user.partnerId = 0;
        user.dday = "";
    }

    /** Whether userId is the user or the user's partner. */
    private static boolean ofCouple(User user, long userId) {
        return userId != 0 && (userId == user.id || userId == user.partnerId);
    }

    private static List<Media> parseBlocks(String json) {
        if (json == null) {
            throw new Failure(ERR_MISSING_PARAMETER, "media_data is required");
        }
        try {
            Media[] blocks = GSON.fromJson(json, Media[].class);
            return blocks == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(blocks));
        } catch (JsonParseException e) {
            throw new Failure(ERR_INVALID_PARAMETER, "media_data is not a JSON list of blocks");
        }
    }

    private static Media firstBlock(Post post, int type) {
        return post.media.stream().filter(m -> m.type == type).findFirst().orElse(null);
    }

    /** The list row of a post, derived from its blocks and its author's current profile. */
    private Map<String, Object> summary(Post post) {
        User author = user(post.userId);
        Media text = firstBlock(post, 0);
        Media image = firstBlock(post, 1);
        return param("post_id", post.id, "score", post.id, "user_id", post.userId, "nickname", author.nickname,
                "profile_url", author.profileUrl, "title", post.title,
                "text", text == null ? "" : Objects.toString(text.contents, ""),
                "options", text == null ? "" : Objects.toString(text.options, ""),
                "image_url", image == null ? "" : Objects.toString(image.contents, ""),
                "image_num", post.media.stream().filter(m -> m.type == 1).count(), "date", post.date, "tag", post.tag,
                "star", post.star, "comment", comments.values().stream().filter(c -> c.postId == post.id).count(),
                "view_count", post.viewCount);
    }

    /**
     * Pages posts newest first by score: load_flag 0 the newest page, 1 the page just above the
     * score cursor, 2 the page below it. A non-zero post_offset skips that many posts instead.
     */
    private Object postPage(Stream<Post> matching, JsonObject request) {
        List<Post> sorted = matching.sorted(Comparator.comparingInt((Post p) -> p.id).reversed()).collect(Collectors.toList());
        int score = (int) num(request, "score");
        int offset = (int) num(request, "post_offset");
        int loadFlag = (int) num(request, "load_flag");
        List<Post> page;
        if (offset > 0) {
            page = sorted.subList(Math.min(offset, sorted.size()), Math.min(offset + POST_PAGE_SIZE, sorted.size()));
        } else if (loadFlag == 1) {
            List<Post> newer = sorted.stream().filter(p -> p.id > score).collect(Collectors.toList());
            page = newer.subList(Math.max(0, newer.size() - POST_PAGE_SIZE), newer.size());
        } else {
            page = sorted.stream().filter(p -> loadFlag != 2 || p.id < score).limit(POST_PAGE_SIZE).collect(Collectors.toList());
        }
        List<Map<String, Object>> list = page.stream().map(this::summary).collect(Collectors.toList());
        return param("post_num", list.size(), "post_list", list, "banner_view_flag", 0, "ad_view_flag", 0, "ad_view_num", 0);
    }

    /** The posts of selected_user_id, who must be the user or the partner. */
    private Object getPostList(JsonObject request) {
        User user = auth(request);
        long selected = num(request, "selected_user_id");
        return postPage(posts.values().stream().filter(p -> !p.photo && p.userId == selected && ofCouple(user, selected)), request);
    }

    /** The photo posts of the user and the partner. */
    private Object getPhotoList(JsonObject request) {
        User user = auth(request);
        return postPage(posts.values().stream().filter(p -> p.photo && ofCouple(user, p.userId)), request);
    }

    /** selected_user_id's posts whose tag is selected_tag (search_like 0) or that contain it (2). */
    private Object getTagPostList(JsonObject request) {
        User user = auth(request);
        long selected = num(request, "selected_user_id");
        String keyword = Objects.toString(str(request, "selected_tag"), "");
        boolean like = num(request, "search_like") == 2;
        String lower = keyword.toLowerCase(Locale.ROOT);
        return postPage(posts.values().stream().filter(p -> !p.photo && p.userId == selected && ofCouple(user, selected)
                && (like ? contains(p.title, lower) || contains(p.tag, lower)
                        || p.media.stream().anyMatch(m -> m.type == 0 && contains(m.contents, lower))
                        : p.tag.equals(keyword))), request);
    }

    private static boolean contains(String text, String lowerKeyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(lowerKeyword);
    }

    /** A page of the user's distinct tags from tag_offset, most used first; no session is sent. */
    private Object getTagList(JsonObject request) {
        long owner = num(request, "user_id");
        Map<String, Long> counts = posts.values().stream().filter(p -> p.userId == owner && !p.tag.isEmpty())
                .collect(Collectors.groupingBy(p -> p.tag, Collectors.counting()));
        List<Map<String, Object>> tags = counts.entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .skip(Math.max(0, num(request, "tag_offset"))).limit(TAG_LIST_SIZE).map(e -> param("tag", e.getKey(), "score", e.getValue()))
                .collect(Collectors.toList());
        return param("tag_list", tags);
    }

    /** Stores a post and its blocks (media_data: a JSON list); add_photo marks a photo post. */
    private Object addPost(JsonObject request, boolean photo) {
        User user = auth(request);
        List<Media> blocks = parseBlocks(str(request, "media_data"));
        Post post = new Post();
        post.id = nextId();
        post.userId = user.id;
        post.photo = photo;
        post.title = Objects.toString(str(request, "title"), "");
        post.tag = Objects.toString(str(request, "post_tag"), "");
        post.date = now();
        for (Media block : blocks) {
            block.media_id = nextId();
            block.post_id = post.id;
        }
        blocks.sort(Comparator.comparingInt(m -> m.order));
        post.media = blocks;
        posts.put(post.id, post);
        return param("complete_flag", 1, "post_id", post.id);
    }

    /**
     * Replaces the blocks with media_data: known ids are kept, media_id -1 (or any unknown id) is a
     * new block, and the ids in deleted_media_data (a JSON int list) are dropped. Owner only.
     */
    private Object editPost(JsonObject request) {
        User user = auth(request);
        Post post = posts.get((int) num(request, "post_id"));
        if (post == null || post.userId != user.id) {
            return param("complete_flag", 0);
        }
        List<Media> blocks = parseBlocks(str(request, "media_data"));
        Set<Integer> deleted = new HashSet<>();
        String deletedJson = str(request, "deleted_media_data");
        try {
            Integer[] ids = deletedJson == null ? null : GSON.fromJson(deletedJson, Integer[].class);
            if (ids != null) {
                deleted.addAll(Arrays.asList(ids));
            }
        } catch (JsonParseException e) {
            throw new Failure(ERR_INVALID_PARAMETER, "deleted_media_data is not a JSON list of ids");
        }
        Set<Integer> known = post.media.stream().map(m -> m.media_id).collect(Collectors.toSet());
        blocks.removeIf(m -> deleted.contains(m.media_id));
        for (Media block : blocks) {
            if (!known.contains(block.media_id)) {
                block.media_id = nextId();
            }
            block.post_id = post.id;
        }
        blocks.sort(Comparator.comparingInt(m -> m.order));
        post.media = blocks;
        post.title = Objects.toString(str(request, "title"), "");
        post.tag = Objects.toString(str(request, "post_tag"), "");
        return param("complete_flag", 1);
    }

    /** Deletes a post (or photo) with its comments; user_id is the owner, a_user_id the actor. */
    private Object delPost(JsonObject request) {
        User actor = auth(request, num(request, "a_user_id") != 0 ? "a_user_id" : "user_id");
        Post post = posts.get((int) num(request, "post_id"));
        if (post == null || post.userId != actor.id) {
            return param("complete_flag", 0);
        }
        posts.remove(post.id);
        comments.values().removeIf(c -> c.postId == post.id);
        return param("complete_flag", 1);
    }

    private Post existingPost(JsonObject request) {
        Post post = posts.get((int) num(request, "post_id"));
        if (post == null) {
            throw new Failure(ERR_INVALID_PARAMETER, "No such post");
        }
        return post;
    }

    private Object getPostData(JsonObject request) {
        auth(request);
        return summary(existingPost(request));
    }

    /** The blocks of a post in order; each read counts as a view. */
    private Object getMedia(JsonObject request) {
        auth(request);
        Post post = existingPost(request);
        post.viewCount++;
        return param("media_list", post.media);
    }

    /** star_type 0 sends a heart to the post value_id; hearts may repeat. */
    private Object setPostStar(JsonObject request) {
        auth(request);
        Post post = posts.get((int) num(request, "value_id"));
        if (num(request, "star_type") != 0 || post == null) {
            return param("complete_flag", 0);
        }
        post.star++;
        return param("complete_flag", 1);
    }

    /**
     * One of the couple's posts with an image, filtered by post_tag if given: at random for
     * get_flag 0, the newest for 1. The message is its text, or its title when it has none.
     */
    private Object getLockscreen(JsonObject request) {
        User user = auth(request);
        String tag = str(request, "post_tag");
        List<Post> photos = posts.values().stream()
                .filter(p -> ofCouple(user, p.userId) && firstBlock(p, 1) != null && (tag == null || tag.isEmpty() || tag.equals(p.tag)))
                .collect(Collectors.toList());
        if (photos.isEmpty()) {
            return param("image_url", "", "message", "", "banner_view_flag", 0, "ad_view_flag", 0, "ad_view_num", 0);
        }
        Post post = num(request, "get_flag") == 1 ? photos.get(photos.size() - 1) : photos.get(random.nextInt(photos.size()));
        Media text = firstBlock(post, 0);
        String message = text == null || text.contents == null || text.contents.isEmpty() ? post.title : text.contents;
        return param("image_url", Objects.toString(firstBlock(post, 1).contents, ""), "message", message,
                "banner_view_flag", 0, "ad_view_flag", 0, "ad_view_num", 0);
    }

    /** A page of a post's comments, oldest first, from offset. */
    private Object getComment(JsonObject request) {
        auth(request);
        int postId = (int) num(request, "post_id");
        List<Map<String, Object>> list = comments.values().stream().filter(c -> c.postId == postId)
                .skip(Math.max(0, num(request, "offset"))).limit(COMMENT_PAGE_SIZE)
                .map(c -> param("comment_id", c.id, "post_id", c.postId, "user_id", c.userId, "star", 0, "report", 0,
                        "date", c.date, "comment", c.text, "nickname", user(c.userId).nickname))
                .collect(Collectors.toList());
        return param("comment_list", list);
    }

    private Object addComment(JsonObject request) {
        User user = auth(request);
        Post post = existingPost(request);
        String text = str(request, "comment");
        if (text == null || text.isEmpty()) {
            throw new Failure(ERR_MISSING_PARAMETER, "Enter a comment");
        }
        Comment comment = new Comment();
        comment.id = nextId();
        comment.postId = post.id;
        comment.userId = user.id;
        comment.text = text;
        comment.date = now();
        comments.put(comment.id, comment);
        return param("complete_flag", 1);
    }

    /** Deletes a comment of the acting user (a_user_id); user_id is the comment's owner. */
    private Object delComment(JsonObject request) {
        User actor = auth(request, num(request, "a_user_id") != 0 ? "a_user_id" : "user_id");
        Comment comment = comments.get((int) num(request, "comment_id"));
        if (comment == null || comment.userId != actor.id) {
            return param("complete_flag", 0);
        }
        comments.remove(comment.id);
        return param("complete_flag", 1);
    }

}
