// Stand-in for the course API server (https://course.example/) and the OSS bucket, which can't be had here.
package com.renvolio.classcourse.server;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.renvolio.classcourse.server.Seed.*;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.renvolio.classcourse.server.HttpUtil.*;

/**
 * A small in-memory course server seeded from {@code stubs/server/seed.json} (relative to the
 * working directory). It answers every endpoint of the app's CommonRequest that a screen calls,
 * with the envelope {@code {"code","mess","data"[,"token"]}}, serves the files of {@code stubs/server/files/} and
 * uploaded avatars on {@code GET /files/...}, small web pages on {@code GET /pages/...}, and keeps
 * the OSS objects PUT through it as an HTTP proxy (any request for a host ending in
 * {@code .aliyuncs.com}). SMS codes are printed as {@code [SMS] <mobile> code <code>}.
 */
public class CourseServer {
    public static final String SEED_FILE = "stubs/server/seed.json";
    private static final int PAGE_SIZE = 10;
    /** Placeholder in stored URLs, replaced by {@link #baseUrl()} when an answer is written. */
    private static final String BASE = "{base}";

    private final Gson out = new GsonBuilder().disableHtmlEscaping().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Secret.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();
    private final SecureRandom random = new SecureRandom();
    private final int requestedPort;
    private final Path filesDir;
    private HttpServer server;
    private ExecutorService executor;

    private final Seed db;
    private final Map<String, String> tokens = new HashMap<>();        // token -> user keyId
    private final Map<String, String> pendingCodes = new HashMap<>();  // mobile -> code not used yet
    private final Map<String, String> lastCodes = new HashMap<>();     // mobile -> last code sent
    private final Set<String> verifiedOldMobile = new HashSet<>();     // users past step one of a phone change
    private final Map<String, Blob> avatars = new ConcurrentHashMap<>();
    private final Map<String, Blob> objects = new ConcurrentHashMap<>(); // "bucket/key" -> object
    private int seq = 9000;

    /** Reads the seed; {@code port} 0 picks a free port at {@link #start()}. */
    public CourseServer(int port) {
        this.requestedPort = port;
        Path seed = Paths.get(SEED_FILE).toAbsolutePath();
        this.filesDir = seed.getParent().resolve("files");
        try {
            db = new Gson().fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Can't read " + seed, e);
        }
        db.normalize();
        for (Group g : db.groups) {
            Clazz c = findClass(g.classId);
            g.courseId = c.courseId;
            g.classCourseId = c.classCourseId;
        }
        for (Res r : db.resources) {
            fillRes(r);
        }
        for (Homework h : db.homework) {
            h.fileList.forEach(e -> e.relateId = h.keyId);
        }
        for (Submission s : db.submissions) {
            s.submissionsFileList.forEach(e -> e.relateId = s.keyId);
        }
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "course-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The last SMS code sent to that mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** Teacher side (no student endpoint): publishes an open homework without files in the class; returns its keyId. */
    public synchronized String publishHomework(String classId, String name) {
        Homework h = new Homework();
        h.keyId = nextId("hw");
        h.classId = classId;
        h.courseId = findClass(classId).courseId;
        h.name = name;
        h.totalScore = "100";
        h.status = "1";
        h.publishTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        h.deadline = "2099-12-31 23:59";
        h.fileList = new ArrayList<>();
        db.homework.add(h);
        return h.keyId;
    }

    /** Runs until killed; the port comes from args[0] (default 8080). Prints the base URL. */
    public static void main(String[] args) throws InterruptedException {
        CourseServer s = new CourseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            // A proxy-style request names its host in the URI; a direct one in the Host header.
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null ? "/" : uri.getPath();
            if (host.endsWith(".aliyuncs.com")) {
                oss(ex, host.substring(0, host.indexOf('.')) + "/" + path.replaceFirst("^/+", ""));
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/pages/")) {
                page(ex, path.substring("/pages/".length()));
            } else {
                api(ex, path.replaceFirst("^/+", ""));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Req r = new Req(path);
        r.body = readAll(ex.getRequestBody());
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.token = ex.getRequestHeaders().getFirst("jtoken");
        parseForm(ex.getRequestURI().getRawQuery(), r.form);
        if (r.contentType != null && r.contentType.contains("urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.form);
        }
        int status = 200;
        JsonObject env;
        synchronized (this) {
            r.user = r.token == null ? null : first(db.users, u -> u.keyId.equals(tokens.get(r.token)));
            if (needsLogin(path) && r.user == null) {
                status = 401;
                env = envelope("401", "登录失效，请重新登录", "");
            } else {
                try {
                    env = envelope("0", "", route(r));
                    if (r.newToken != null) {
                        env.addProperty("token", r.newToken);
                    }
                } catch (Refusal e) {
                    env = envelope("1", e.getMessage(), "");
                } catch (NoSuchElementException e) {
                    status = 404;
                    env = envelope("404", "接口不存在", "");
                }
            }
        }
        String json = out.toJson(env).replace(BASE, baseUrl());
        send(ex, status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** data is always present: a string goes raw, anything else as a JSON value. */
    private JsonObject envelope(String code, String mess, Object data) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("mess", mess);
        env.add("data", data instanceof String ? new JsonPrimitive((String) data)
                : data instanceof JsonElement ? (JsonElement) data : out.toJsonTree(data));
        return env;
    }

    /** Everything but the codes, register, login and the logged-out password reset needs a jtoken. */
    private static boolean needsLogin(String path) {
        return !(path.startsWith("v1/send/") || path.equals("v1/student/register")
                || path.equals("v1/student/login") || path.equals("v1/student/get/back/password"));
    }

    private void file(HttpExchange ex, String name) throws IOException {
        Blob blob = null;
        if (name.startsWith("avatar/")) {
            blob = avatars.get(name.substring("avatar/".length()));
        } else if (name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") && Files.isRegularFile(filesDir.resolve(name))) {
            blob = new Blob(Files.readAllBytes(filesDir.resolve(name)), mimeType(name));
        }
        if (blob == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, blob.type, blob.bytes);
        }
    }

    /** Pages of cloud courses (cloud/U.html), their resources (cloud/U/R.html) and the course system. */
    private void page(HttpExchange ex, String name) throws IOException {
        String title = null;
        synchronized (this) {
            Matcher m = Pattern.compile("cloud/([^/]+?)(?:/([^/]+?))?\\.html").matcher(name);
            Cloud c = m.matches() ? cloud(m.group(1)) : null;
            if (c != null && m.group(2) == null) {
                title = c.name;
            } else if (c != null && cloudRes(c, m.group(2)) != null) {
                title = c.name + " - " + cloudRes(c, m.group(2)).name;
            } else if (name.equals("course-system.html")) {
                title = "课程系统";
            }
        }
        if (title == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>云课堂示例页面</p></body></html>";
        send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The OSS bucket: PUT keeps the object (checking Content-MD5 if sent), GET serves it. */
    private void oss(HttpExchange ex, String name) throws IOException {
        String id = hex(randomBytes(12)).toUpperCase(Locale.ROOT);
        Headers h = ex.getResponseHeaders();
        h.set("x-oss-request-id", id);
        h.set("Server", "AliyunOSS");
        String method = ex.getRequestMethod();
        if (method.equals("PUT")) {
            // A PUT is stored without checking its Authorization signature, unlike OSS, which
            // refuses an unsigned or wrongly signed request with 403.
            byte[] body = readAll(ex.getRequestBody());
            String sentMd5 = ex.getRequestHeaders().getFirst("Content-MD5");
            if (sentMd5 != null && !sentMd5.trim().equals(Base64.getEncoder().encodeToString(md5(body)))) {
                ossError(ex, 400, "InvalidDigest", "The Content-MD5 you specified was invalid.", id);
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            objects.put(name, new Blob(body, type != null ? type : mimeType(name)));
            h.set("ETag", "\"" + hex(md5(body)).toUpperCase(Locale.ROOT) + "\"");
            ex.sendResponseHeaders(200, -1); // Content-Length: 0
        } else {
            // Any method other than PUT is answered as a GET here, whereas OSS removes the object
            // on DELETE and answers 204.
            Blob blob = objects.get(name);
            if (blob == null) {
                ossError(ex, 404, "NoSuchKey", "The specified key does not exist.", id);
            } else {
                h.set("ETag", "\"" + hex(md5(blob.bytes)).toUpperCase(Locale.ROOT) + "\"");
                send(ex, 200, blob.type, blob.bytes);
            }
        }
    }

    private static void ossError(HttpExchange ex, int status, String code, String message, String id) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message><RequestId>" + id + "</RequestId></Error>";
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ endpoints

    /** One endpoint; returns data (String or JSON), throws Refusal for a non-zero code. */
    private Object route(Req r) throws Refusal {
        User u = r.user;
        switch (r.path) {
            // --- SMS codes
            case "v1/send/get/pwd/vcode":
                return sendCode(r.p("mobile"), "REGISTERED", u);
            case "v1/send/register/vcode":
            case "v1/user/get/new/mobile/vcode":
                return sendCode(r.p("mobile"), "FREE", u);
            case "v1/user/get/pwd/vcode":
            case "v1/user/get/mobile/vcode":
                return sendCode(r.p("mobile"), "OWN", u);

            // --- accounts
            case "v1/student/register": {
                String name = r.p("name").trim();
                String mobile = r.p("mobile");
                require(!name.isEmpty(), "请输入姓名");
                checkMobile(mobile);
                require(userByMobile(mobile) == null, "该手机号已注册");
                checkCode(mobile, r.p("vcode"));
                checkNewPassword(r.p("password"), r.p("confirmPwd"));
                User nu = new User();
                nu.keyId = nextId("u");
                nu.userId = nu.keyId;
                nu.mobile = mobile;
                nu.password = r.p("password");
                nu.nikeName = name;
                nu.avatar = BASE + "files/avatar.png";
                db.users.add(nu);
                pendingCodes.remove(mobile);
                return "";
            }
            case "v1/student/login": {
                require(!r.p("mobile").isEmpty(), "请输入手机号");
                User lu = userByMobile(r.p("mobile"));
                require(lu != null && lu.password.equals(r.p("password")), "手机号或密码错误");
                return userInfo(lu, newToken(lu));
            }
            case "v1/user/student/logout":
                tokens.remove(r.token);
                return "";
            case "v1/student/get/back/password": {
                String mobile = r.p("mobile");
                checkMobile(mobile);
                User fu = userByMobile(mobile);
                require(fu != null, "该手机号未注册");
                checkCode(mobile, r.p("vcode"));
                checkNewPassword(r.p("password"), r.p("confirmPwd"));
                fu.password = r.p("password");
                pendingCodes.remove(mobile);
                return "";
            }
            case "v1/user/get/back/password":
                require(u.mobile.equals(r.p("mobile")), "手机号与当前账号不符");
                checkCode(u.mobile, r.p("vcode"));
                checkNewPassword(r.p("newPassword"), r.p("confirmPassword"));
                u.password = r.p("newPassword");
                pendingCodes.remove(u.mobile);
                rotateToken(r);
                return "";
            case "v1/user/save/password":
                require(u.password.equals(r.p("password")), "原密码错误");
                checkNewPassword(r.p("newPassword"), r.p("confirmPassword"));
                u.password = r.p("newPassword");
                rotateToken(r);
                return "";
            case "v1/user/verify/mobile":
                require(u.mobile.equals(r.p("mobile")), "手机号与当前账号不符");
                checkCode(u.mobile, r.p("vcode"));
                pendingCodes.remove(u.mobile);
                verifiedOldMobile.add(u.keyId);
                return "";
            case "v1/user/save/mobile": {
                String newMobile = r.p("newMobile");
                require(u.mobile.equals(r.p("mobile")), "原手机号不正确");
                require(verifiedOldMobile.contains(u.keyId), "请先验证原手机号");
                checkMobile(newMobile);
                require(userByMobile(newMobile) == null, "该手机号已注册");
                checkCode(newMobile, r.p("vcode"));
                u.mobile = newMobile;
                pendingCodes.remove(newMobile);
                verifiedOldMobile.remove(u.keyId);
                return "";
            }
            case "v1/user/save/nickname":
                require(!r.p("nickname").trim().isEmpty(), "昵称不能为空");
                u.nikeName = r.p("nickname").trim();
                return "";
            case "v1/user/save/avatar": {
                Blob part = multipartFile(r.body, r.contentType, "file");
                require(part != null && part.bytes.length > 0, "请选择头像");
                String ext = extension(part.name);
                String file = nextId("a") + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "jpg");
                avatars.put(file, new Blob(part.bytes, part.type != null ? part.type : mimeType(file)));
                u.avatar = BASE + "files/avatar/" + file;
                return u.avatar;
            }

            // --- classes, groups, resources
            case "v1/student/class/list": {
                List<JsonElement> rows = new ArrayList<>();
                for (String id : joined(u)) {
                    rows.add(0, out.toJsonTree(findClass(id))); // latest joined first
                }
                return page(rows, r.i("page", 1), PAGE_SIZE);
            }
            case "v1/student/class/get": {
                Clazz c = first(db.classes, x -> x.code.equals(r.p("classCode").trim()));
                require(c != null, "班课不存在");
                return out.toJsonTree(c);
            }
            case "v1/student/class/join":
            case "v1/student/class/join/pwd": {
                Clazz c = findClass(r.p("classId"));
                require(c != null, "班课不存在");
                require(!"1".equals(c.status), "该班课已结束");
                require(!joined(u).contains(c.keyId), "您已加入该班课");
                if (!"0".equals(c.type)) {
                    require(r.path.endsWith("/pwd"), "该班课需要密码");
                    require(Objects.equals(c.password, r.p("password")), "密码错误");
                }
                joined(u).add(c.keyId);
                return "";
            }
            case "v1/student/group/list": {
                Clazz c = memberClass(u, r.p("classId"));
                List<JsonElement> rows = new ArrayList<>();
                for (Group g : db.groups) {
                    if (g.classId.equals(c.keyId)) {
                        rows.add(groupInfo(g));
                    }
                }
                return page(rows, r.i("page", 1), PAGE_SIZE);
            }
            case "v1/student/resource/list": {
                Clazz c = memberClass(u, r.p("classId"));
                String groupId = r.p("classGroupId");
                List<JsonElement> rows = new ArrayList<>();
                for (Res x : db.resources) {
                    if (x.classId.equals(c.keyId) && (groupId.isEmpty() || x.groupId.equals(groupId))) {
                        rows.add(resInfo(x, u));
                    }
                }
                return page(rows, r.i("page", 1), PAGE_SIZE);
            }
            case "v1/student/resource/get":
                return resInfo(resource(r.p("classResourceId"), r.p("resId")), u);
            case "v1/student/resource/check": {
                Res x = resource(r.p("classResourceId"), "");
                List<String> who = db.checked.computeIfAbsent(x.keyId, k -> new ArrayList<>());
                if (!who.contains(u.keyId)) {
                    who.add(u.keyId);
                }
                return "";
            }
            case "v1/teacher/resource/url":
                return BASE + "pages/course-system.html";

            // --- homework
            case "v1/homework/hwork/stu/list": {
                String status = r.p("status");
                List<JsonElement> rows = new ArrayList<>();
                for (Homework h : db.homework) {
                    Submission s = submission(h.keyId, u);
                    if (joined(u).contains(h.classId) && (status.isEmpty()
                            || ("0".equals(status) && s == null) || ("1".equals(status) && s != null))) {
                        rows.add(workInfo(h, s));
                    }
                }
                return page(rows, r.i("page", 1), Math.max(1, r.i("countPerPage", 20)));
            }
            case "v1/homework/hwork/detail/stu/get": {
                Homework h = homework(r.p("keyId"));
                Submission s = submission(h.keyId, u);
                JsonObject o = out.toJsonTree(h).getAsJsonObject();
                o.addProperty("subStatus", s != null ? "1" : "0");
                if (s != null) {
                    o.add("submissionsDetailDTO", out.toJsonTree(s));
                }
                return o;
            }
            case "v1/homework/assumerole/get": {
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                return obj("accessKeyId", "STS.StandInAccessKey", "accessKeySecret", hex(randomBytes(15)),
                        "securityToken", "StandInSecurityToken-" + hex(randomBytes(16)),
                        "expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)));
            }
            case "v1/homework/submissions/save":
                return submit(r, u);

            // --- cloud courses
            case "v1/cloudcourse/course/list": {
                Clazz c = memberClass(u, r.p("classId"));
                List<JsonElement> rows = new ArrayList<>();
                for (Bound b : db.boundCloudCourses) {
                    Cloud cl = cloud(b.uniqueId);
                    if (b.classId.equals(c.classCourseId) && cl != null) {
                        rows.add(obj("courseId", b.courseId, "uniqueId", b.uniqueId, "pic", cl.pic, "name", cl.name));
                    }
                }
                return page(rows, r.i("page", 1), PAGE_SIZE);
            }
            case "v1/cloudcourse/course/bind": {
                Cloud cl = first(db.cloudCourses, x -> x.uniqueId.equals(r.p("uniqueId")));
                require(cl != null, "云课不存在");
                Clazz c = findClass(r.p("classId"));
                require(c != null, "班课不存在");
                require(first(db.boundCloudCourses, b -> b.classId.equals(c.classCourseId)
                        && b.uniqueId.equals(cl.uniqueId)) == null, "该班课已绑定此云课");
                Bound b = new Bound();
                b.courseId = nextId("cc");
                b.uniqueId = cl.uniqueId;
                b.classId = c.classCourseId;
                db.boundCloudCourses.add(b);
                return "";
            }
            case "v1/cloudcourse/course/delete":
                require(db.boundCloudCourses.removeIf(b -> b.courseId.equals(r.p("courseId"))), "云课不存在");
                return "";
            case "v1/cloudcourse/url/get": {
                Cloud cl = cloud(r.p("uniqueId"));
                return cl == null ? "" : BASE + "pages/cloud/" + cl.uniqueId + ".html";
            }
            case "v1/cloudcourse/resource/get": {
                Cloud cl = cloud(r.p("uniqueId"));
                CloudRes x = cl == null ? null : cloudRes(cl, r.p("resUniqueId"));
                return x == null ? "" : cloudResUrl(cl, x);
            }
            default:
                throw new NoSuchElementException(r.path);
        }
    }

    /** rule: REGISTERED (mobile has an account), FREE (it has none) or OWN (the caller's mobile). */
    private String sendCode(String mobile, String rule, User u) throws Refusal {
        checkMobile(mobile);
        if (rule.equals("OWN")) {
            require(u.mobile.equals(mobile), "手机号与当前账号不符");
        } else {
            boolean registered = userByMobile(mobile) != null;
            require(registered || !rule.equals("REGISTERED"), "该手机号未注册");
            require(!registered || !rule.equals("FREE"), "该手机号已注册");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        pendingCodes.put(mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("[SMS] " + mobile + " code " + code);
        return "";
    }

    /** Stores (or replaces) the caller's answer; answers the WorkInfo, keyId = the homework id. */
    private Object submit(Req r, User u) throws Refusal {
        Homework h = homework(r.p("homeworkId"));
        require(!"2".equals(h.status), "该作业已结束");
        List<Enclosure> files = new ArrayList<>();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (!r.p("fileList").trim().isEmpty()) {
            try {
                for (JsonElement e : JsonParser.parseString(r.p("fileList")).getAsJsonArray()) {
                    JsonObject f = e.getAsJsonObject();
                    Enclosure en = new Enclosure();
                    en.keyId = nextId("e");
                    en.name = f.has("name") && !f.get("name").isJsonNull() ? f.get("name").getAsString() : "";
                    en.url = f.get("url").getAsString();
                    en.type = extension(en.url);
                    en.pic = en.type.matches("png|jpe?g|gif") ? en.url : null;
                    en.tabTime = now;
                    files.add(en);
                }
            } catch (RuntimeException e) {
                throw new Refusal("附件格式错误");
            }
        }
        require(!r.p("answer").trim().isEmpty() || !files.isEmpty(), "请先做答");
        Submission s = submission(h.keyId, u);
        if (s == null) {
            s = new Submission();
            s.keyId = nextId("sb");
            s.homeworkId = h.keyId;
            s.stuId = u.keyId;
            db.submissions.add(s);
        }
        s.stuName = u.nikeName;
        s.answer = r.p("answer");
        s.score = null;
        s.tabTime = now;
        for (Enclosure en : files) {
            en.relateId = s.keyId;
        }
        s.submissionsFileList = files;
        return workInfo(h, s);
    }

    // ------------------------------------------------------------------ views

    private static JsonObject userInfo(User u, String token) {
        return obj("avatar", u.avatar, "nikeName", u.nikeName, "mobile", u.mobile, "token", token,
                "keyId", u.keyId, "userId", u.userId);
    }

    /** GroupInfo: resourceCount counts the group's resources. */
    private JsonObject groupInfo(Group g) {
        JsonObject o = out.toJsonTree(g).getAsJsonObject();
        int count = 0;
        for (Res x : db.resources) {
            count += x.groupId.equals(g.keyId) ? 1 : 0;
        }
        o.addProperty("resourceCount", count);
        return o;
    }

    /** ResInfo as the caller sees it: isChecked/checkStatus are theirs. */
    private JsonObject resInfo(Res x, User u) {
        JsonObject o = out.toJsonTree(x).getAsJsonObject();
        boolean mine = db.checked.getOrDefault(x.keyId, Collections.<String>emptyList()).contains(u.keyId);
        o.addProperty("isChecked", mine);
        if (mine) {
            o.addProperty("checkStatus", "0");
        }
        return o;
    }

    /** WorkInfo: score and subKeyId only once the caller has submitted. */
    private static JsonObject workInfo(Homework h, Submission s) {
        return obj("keyId", h.keyId, "status", h.status, "publishTime", h.publishTime, "deadline", h.deadline,
                "name", h.name, "totalScore", h.totalScore, "score", s == null ? null : s.score,
                "subKeyId", s == null ? null : s.keyId);
    }

    /** A JSON object of string pairs; null values are left out. */
    private static JsonObject obj(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                o.addProperty(pairs[i], pairs[i + 1]);
            }
        }
        return o;
    }

    /** One 1-based page: {rows, pages, total}; rows is never null. */
    private static JsonObject page(List<JsonElement> all, int page, int size) {
        JsonArray rows = new JsonArray();
        int from = (Math.max(1, page) - 1) * size;
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            rows.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("rows", rows);
        o.addProperty("pages", (all.size() + size - 1) / size);
        o.addProperty("total", all.size());
        return o;
    }

    // ------------------------------------------------------------------ lookups and checks

    private static <T> T first(List<T> list, Predicate<T> test) {
        for (T x : list) {
            if (test.test(x)) {
                return x;
            }
        }
        return null;
    }

    private User userByMobile(String mobile) {
        return first(db.users, x -> x.mobile.equals(mobile));
    }

    /** A class by its keyId or, as the cloud-course endpoints send it, its classCourseId. */
    private Clazz findClass(String id) {
        return first(db.classes, x -> x.keyId.equals(id) || x.classCourseId.equals(id));
    }

    private Clazz memberClass(User u, String id) throws Refusal {
        Clazz c = findClass(id);
        require(c != null, "班课不存在");
        require(joined(u).contains(c.keyId), "您未加入该班课");
        return c;
    }

    private List<String> joined(User u) {
        return db.joined.computeIfAbsent(u.keyId, k -> new ArrayList<>());
    }

    private Res resource(String keyId, String resId) throws Refusal {
        Res x = first(db.resources, y -> y.keyId.equals(keyId) || (!resId.isEmpty() && y.resourceId.equals(resId)));
        require(x != null, "资源不存在");
        return x;
    }

    private Homework homework(String keyId) throws Refusal {
        Homework h = first(db.homework, x -> x.keyId.equals(keyId));
        require(h != null, "作业不存在");
        return h;
    }

    private Submission submission(String homeworkId, User u) {
        return first(db.submissions, x -> x.homeworkId.equals(homeworkId) && x.stuId.equals(u.keyId));
    }

    /** A cloud course by its uniqueId or by the courseId it was bound under. */
    private Cloud cloud(String id) {
        Bound b = first(db.boundCloudCourses, x -> x.courseId.equals(id));
        String uniqueId = b != null ? b.uniqueId : id;
        return first(db.cloudCourses, x -> x.uniqueId.equals(uniqueId));
    }

    private static CloudRes cloudRes(Cloud c, String resUniqueId) {
        return first(c.resources, x -> x.resUniqueId.equals(resUniqueId));
    }

    private static String cloudResUrl(Cloud c, CloudRes x) {
        return BASE + "pages/cloud/" + c.uniqueId + "/" + x.resUniqueId + ".html";
    }

    private void checkCode(String mobile, String vcode) throws Refusal {
        require(vcode.equals(pendingCodes.get(mobile)), "验证码错误");
    }

    private static void checkMobile(String mobile) throws Refusal {
        require(mobile.matches("\\d{11}"), "请输入正确的手机号");
    }

    private static void checkNewPassword(String password, String confirm) throws Refusal {
        require(!password.isEmpty(), "密码不能为空");
        require(password.equals(confirm), "两次输入的密码不一致");
    }

    private static void require(boolean ok, String mess) throws Refusal {
        if (!ok) {
            throw new Refusal(mess);
        }
    }

    private String newToken(User u) {
        String token = hex(randomBytes(16));
        tokens.put(token, u.keyId);
        return token;
    }

    /** Ends the caller's token and sends a new one in the envelope. */
    private void rotateToken(Req r) {
        tokens.remove(r.token);
        r.newToken = newToken(r.user);
    }

    private String nextId(String prefix) {
        return prefix + (++seq);
    }

    /** Fills a resource's class and group fields from its group, and url/size/ext from its seed file. */
    private void fillRes(Res x) {
        Group g = first(db.groups, y -> y.keyId.equals(x.groupId));
        if (g == null) {
            throw new IllegalStateException("resource " + x.keyId + ": no group " + x.groupId);
        }
        x.classId = g.classId;
        x.classGroupId = g.keyId;
        x.classGroupName = g.name;
        x.courseId = g.courseId;
        x.resourceId = x.resourceId != null ? x.resourceId : "res" + x.keyId.replaceAll("\\D", "");
        if (x.file != null) {
            x.url = BASE + "files/" + x.file;
            try {
                x.size = Files.size(filesDir.resolve(x.file));
            } catch (IOException e) {
                throw new UncheckedIOException("seed file missing: " + x.file, e);
            }
            x.ext = x.ext != null ? x.ext : extension(x.file);
        }
        x.friendlysize = x.size <= 0 ? "" : x.size < 1024 ? x.size + "B" : x.size < 1024 * 1024
                ? String.format(Locale.ROOT, "%.1fKB", x.size / 1024.0)
                : String.format(Locale.ROOT, "%.1fMB", x.size / (1024.0 * 1024));
        if (x.status == null) {
            x.status = "1";
            x.publishType = 1;
        }
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (x.publishTime == null) {
            x.publishTime = minutes.format(new Date());
        }
        try {
            x.uploadTime = x.uploadTime != 0 ? x.uploadTime : minutes.parse(x.publishTime).getTime();
        } catch (ParseException e) {
            x.uploadTime = System.currentTimeMillis();
        }
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    // ------------------------------------------------------------------ data

    /** One API call: its form fields (query and body), the caller, and a rotated token to send. */
    private static final class Req {
        final String path;
        final Map<String, List<String>> form = new HashMap<>();
        byte[] body;
        String contentType;
        String token;
        User user;
        String newToken;

        Req(String path) {
            this.path = path;
        }

        /** The first value of a field, "" when absent. */
        String p(String name) {
            List<String> v = form.get(name);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        int i(String name, int fallback) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** A refused call: answered with code "1" and the message in mess. */
    static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }
}
