package stubserver;

/*
 * Stands in for the Apptics backend, the HTTP service the SDK registers devices and users with,
 * gets bearer tokens from and sends engagements, exceptions, logs, push data and feedback to.
 * That service is not available here, so tests and the example start this one on 127.0.0.1 at a
 * free port and point the app's configuration (appticsBaseUrl, appticsRsaKey) at it.
 *
 * It does the work each endpoint does for the client: checks the app (path portal/project, mapid,
 * apid headers), verifies HS256 bodies with the app key (zak), unpacks gzip JWS bodies, decrypts
 * RSA-encrypted uuids with its own key pair, hands out stable ids, issues bearer tokens and refuses
 * the ones it no longer accepts, and keeps what it receives in memory for the caller to read back.
 * Every answer is HTTP 200 with the {"result":"success","data":{..}} / {"result":"failure",
 * "error_code":".."} envelope the client parses.
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubserver.Wire.Fail;

public final class BackendServer {

    /** A device as registered through device/add. */
    public static final class Device {
        public final String uuid;
        public final String deviceId;
        public String anonymousId;
        public long anonymousIdTime;
        public long modelId, osVersionId, timezoneId, deviceTypeId;
        public int trackingStatus = -2;
        public Map<String, Object> info = Map.of();
        public Map<String, Object> anonInfo = Map.of();
        public int registrations, updates, anonUpdates;

        Device(String deviceId, String uuid) { this.deviceId = deviceId; this.uuid = uuid; }
    }

    /** An app user as registered through user/register (keyed by mam + customergroupid). */
    public static final class User {
        public final String userId, mam, orgId;
        public final Set<String> deviceIds = new LinkedHashSet<>();
        public int status;
        public Map<String, Object> properties;
        public int registrations;

        User(String userId, String mam, String orgId) { this.userId = userId; this.mam = mam; this.orgId = orgId; }
    }

    /** A bearer token this server issued. kind: "app" (fresh, bound to a uuid), "device" or "anon". */
    public static final class Token {
        public final String token, sessionToken, kind, uuid, deviceId, anonymousId;
        public final List<String> userIds;
        public final long issuedAt = System.currentTimeMillis();
        volatile boolean expired;

        Token(String token, String sessionToken, String kind, String uuid, String deviceId, String anonymousId, List<String> userIds) {
            this.token = token; this.sessionToken = sessionToken; this.kind = kind; this.uuid = uuid;
            this.deviceId = deviceId; this.anonymousId = anonymousId; this.userIds = userIds;
        }

        public boolean isExpired() { return expired; }
    }

    /** A tracking-state value the server received (via device/add or device/updateconsent). */
    public record Consent(String deviceId, int status, String via, long time) {}

    /** A data upload: kind e.g. "engagement", "exception/nonfatal", "log", "pushstats". */
    public record Received(String kind, boolean debug, Map<String, String> query, Map<String, String> headers,
                           Map<String, Object> body, Token token, long time) {}

    /** A feedback attachment (multipart upload). */
    public record Attachment(long feedId, String fieldName, String fileName, byte[] bytes) {}

    private static final Pattern SCOPED = Pattern.compile("^/(sdk|hsdk)/(v1|v1_1)/([^/]+)/([^/]+)/(.+)$");
    private static final String UNSCOPED = "/sdk/api/apptics/v1/";
    private static final Map<Integer, String> MODULE_KEYS = Map.of(1, "rateus", 2, "remoteconfig", 3, "appupdate", 7, "crosspromo");

    private final byte[] zak;
    private final String mapId, apid, portalId, projectId;
    private final KeyPair rsa = Wire.rsaKeyPair();
    private final byte[] tokenSecret = new byte[32];

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, String> deviceByUuid = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final Map<String, Token> bySession = new HashMap<>();
    private final List<Consent> consents = new ArrayList<>();
    private final List<Received> received = new ArrayList<>();
    private final List<Attachment> attachments = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Deque<String>> failures = new LinkedHashMap<>();
    private final Map<Integer, String> moduleConfigs = new HashMap<>();
    private Map<String, Object> quartz;
    private long nextFeedId = 1;
    private volatile boolean unreachable;

    private HttpServer http;
    private ExecutorService pool;

    /** The app's own values, as in its configuration (AppticsDataProcessor); zak must be >= 32 bytes. */
    public BackendServer(String zak, String mapId, String apid, String portalId, String projectId) {
        this.zak = zak.getBytes(StandardCharsets.UTF_8);
        this.mapId = mapId;
        this.apid = apid;
        this.portalId = portalId;
        this.projectId = projectId;
        new SecureRandom().nextBytes(tokenSecret);
    }

    /** Starts on 127.0.0.1 at a free port; returns the base URL (no trailing slash). */
    public synchronized String start() throws IOException {
        if (http != null) return baseUrl();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return baseUrl();
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
    }

    public synchronized String baseUrl() {
        if (http == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The public half of the RSA key pair, Base64 X.509 SubjectPublicKeyInfo: the app's appticsRsaKey. */
    public String publicKey() { return Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()); }

    // ---- read back -------------------------------------------------------------------------

    public synchronized Map<String, Device> devices() { return new LinkedHashMap<>(devices); }
    public synchronized Device device(String deviceId) { return devices.get(deviceId); }
    public synchronized Map<String, User> users() { return new LinkedHashMap<>(users); }
    public synchronized List<Token> tokens() { return new ArrayList<>(tokens.values()); }
    public synchronized List<Consent> consents() { return new ArrayList<>(consents); }
    public synchronized List<Attachment> attachments() { return new ArrayList<>(attachments); }
    /** Every upload, in arrival order. */
    public synchronized List<Received> received() { return new ArrayList<>(received); }
    /** Uploads whose kind equals or starts with {@code kind} ("engagement", "exception", "log",
     *  "pushstats", "push/register", "push/unregister", "feedback", "getupdates"). */
    public synchronized List<Received> received(String kind) {
        List<Received> out = new ArrayList<>();
        for (Received r : received) if (r.kind().startsWith(kind)) out.add(r);
        return out;
    }
    public List<Received> engagements() { return received("engagement"); }
    public List<Received> exceptions() { return received("exception"); }
    public List<Received> logs() { return received("log"); }
    public List<Received> pushRegistrations() { return received("push/"); }
    public List<Received> pushStats() { return received("pushstats"); }
    public List<Received> feedback() { return received("feedback"); }
    /** One line per request: "device/add -> success" or "device/add -> SESSION_TOKEN_EXPIRED". */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** Waits until {@code condition} holds (checked after every request), up to timeoutMillis. */
    public synchronized boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            wait(left);
        }
        return true;
    }

    // ---- test controls ---------------------------------------------------------------------

    /** Stops accepting every token issued so far: they get SESSION_TOKEN_EXPIRED. */
    public synchronized void expireTokens() { for (Token t : tokens.values()) t.expired = true; }
    public synchronized void expireToken(String token) {
        Token t = tokens.get(token);
        if (t != null) t.expired = true;
    }

    /** The next request whose path ends with {@code path} (e.g. "device/add") gets this error_code. */
    public synchronized void failNext(String path, String errorCode) {
        failures.computeIfAbsent(path, k -> new ArrayDeque<>()).add(errorCode);
    }

    /** While set, every connection is closed without an answer (the client sees an I/O failure). */
    public void setUnreachable(boolean value) { unreachable = value; }

    /** JSON object getupdates returns for module id 1 (rateus), 2 (remoteconfig), 3 (appupdate), 7 (crosspromo). */
    public synchronized void setModuleConfig(int moduleId, String json) {
        Json.parseObject(json);
        moduleConfigs.put(moduleId, json);
    }

    /** Turns screen recording on in getupdates (quartzenabled + its workspace, department, domain); null turns it off. */
    public synchronized void setQuartz(String workspace, String department, String domain) {
        quartz = workspace == null ? null : Map.of("quartzworkspace", workspace, "quartzdepartment", department, "quartzdomain", domain);
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath();
            if (unreachable) return;
            Map<String, Object> env = new LinkedHashMap<>();
            synchronized (this) {
                String name = path.replaceFirst("^.*/(v1|v1_1)/([^/]+/[^/]+/)?", "");
                try {
                    String injected = takeFailure(path);
                    if (injected != null) throw new Fail(injected, "injected by the test");
                    Map<String, Object> data = route(ex, path, raw);
                    env.put("result", "success");
                    env.put("data", data);
                    requests.add(name + " -> success");
                } catch (Fail f) {
                    env.put("result", "failure");
                    env.put("error_code", f.code);
                    requests.add(name + " -> " + f.getMessage());
                } catch (RuntimeException e) {
                    env.put("result", "failure");
                    env.put("error_code", "INVALID_REQUEST");
                    requests.add(name + " -> INVALID_REQUEST: " + e);
                }
                notifyAll();
            }
            byte[] out = Json.write(env).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private String takeFailure(String path) {
        for (Map.Entry<String, Deque<String>> e : failures.entrySet()) {
            if (path.endsWith(e.getKey()) && !e.getValue().isEmpty()) return e.getValue().poll();
        }
        return null;
    }

    private Map<String, Object> route(HttpExchange ex, String path, byte[] raw) {
        Headers h = ex.getRequestHeaders();
        Map<String, String> q = Wire.query(ex.getRequestURI().getRawQuery());
        String rest;
        if (path.startsWith(UNSCOPED)) {
            rest = path.substring(UNSCOPED.length());
        } else {
            Matcher m = SCOPED.matcher(path);
            if (!m.matches()) throw new Fail("INVALID_URL", path);
            if (!portalId.equals(m.group(3)) || !projectId.equals(m.group(4))) {
                throw new Fail("INVALID_PROJECT", "unknown portal/project " + m.group(3) + "/" + m.group(4));
            }
            rest = m.group(5);
        }
        if (!mapId.equals(h.getFirst("mapid")) || !apid.equals(h.getFirst("apid"))) {
            throw new Fail("INVALID_APP", "mapid/apid " + h.getFirst("mapid") + "/" + h.getFirst("apid"));
        }
        boolean debug = rest.startsWith("debug/");
        if (debug) rest = rest.substring(6);
        String body = Wire.utf8(raw);
        switch (rest) {
            case "app/bearertoken": return bearerToken(h, body);
            case "device/add": return deviceAdd(h, q, body);
            case "anondevice/update": return anonDeviceUpdate(h, q, body);
            case "device/updateconsent": return updateConsent(h, q);
            case "user/register": return userRegister(h, q, body);
            case "getupdates": return getUpdates(h, q, body);
            case "engagement/add": return store("engagement", debug, h, q, Wire.gzipJws(body, zak));
            case "log/add": return store("log", debug, h, q,
                    body.trim().startsWith("{") ? Json.parseObject(body) : Wire.gzipJws(body, zak));
            case "channel/add": return store("pushstats", debug, h, q, Wire.gzipJws(body, zak));
            case "reactnative/add": return store("exception/reactnative-" + ("true".equals(q.get("isfatal")) ? "fatal" : "nonfatal"),
                    debug, h, q, Wire.gzipJws(body, zak));
            case "pushnotification/device": return pushDevice(h, q, path.startsWith(UNSCOPED));
            case "feedback/add": return feedbackAdd(h, q);
            case "feedback/addattachment": return addAttachment(h, q, raw);
            default:
                if (rest.matches("exception/(fatal|nonfatal|anr)")) {
                    if (q.get("identifier") == null) throw new Fail("INVALID_REQUEST", "no identifier");
                    return store(rest, debug, h, q, Wire.gzipJws(body, zak));
                }
                throw new Fail("INVALID_URL", path);
        }
    }

    // ---- tokens ----------------------------------------------------------------------------

    private Token issue(String kind, String uuid, String deviceId, String anonId, List<String> userIds) {
        String session = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("sessionToken", Wire.rsaSeal(rsa.getPrivate(), session));
        claims.put("sub", anonId != null ? anonId : deviceId != null ? deviceId : "app");
        claims.put("typ", kind);
        claims.put("userids", userIds);
        claims.put("iat", now);
        claims.put("exp", now + 3600);
        Token t = new Token(Wire.token(claims, tokenSecret), session, kind, uuid, deviceId, anonId, List.copyOf(userIds));
        tokens.put(t.token, t);
        bySession.put(session, t);
        return t;
    }

    private Token auth(Headers h) {
        String a = h.getFirst("Authorization");
        if (a == null || !a.startsWith("Bearer ")) throw new Fail("INVALID_REQUEST", "no bearer token");
        Token t = tokens.get(a.substring(7).trim());
        if (t == null || t.expired) throw new Fail("SESSION_TOKEN_EXPIRED", t == null ? "unknown token" : "token expired");
        return t;
    }

    /** The ids in the query must be the ones the token was issued for. */
    private void checkIds(Token t, Map<String, String> q) {
        String d = blankToNull(q.get("deviceid")), a = blankToNull(q.get("anondeviceid")), u = blankToNull(q.get("userid"));
        if (d != null && !d.equals(t.deviceId)) throw new Fail("INVALID_DEVICE", "token not issued for device " + d);
        if (a != null && !a.equals(t.anonymousId)) throw new Fail("INVALID_DEVICE", "token not issued for anon device " + a);
        if (u != null) {
            User user = users.get(u);
            if (user == null || !user.deviceIds.contains(t.deviceId)) throw new Fail("INVALID_USER", "unknown user " + u);
        }
    }

    private List<String> usersOf(Device d) {
        List<String> out = new ArrayList<>();
        for (User u : users.values()) if (u.deviceIds.contains(d.deviceId)) out.add(u.userId);
        return out;
    }

    private Map<String, Object> bearerToken(Headers h, String body) {
        String uuid = Wire.rsaDecrypt(rsa.getPrivate(), h.getFirst("uuid"));
        Map<String, Object> b = Wire.jwsSubject(body, zak);
        String deviceId = str(b, "deviceid"), anonId = str(b, "anondeviceid");
        Map<String, Object> data = new LinkedHashMap<>();
        if (deviceId == null && anonId == null && b.get("sessionToken") == null) {
            data.put("token", issue("app", uuid, null, null, List.of()).token);
            return data;
        }
        Device d = deviceId == null ? null : devices.get(deviceId);
        if (d == null) throw new Fail("INVALID_DATA", "unknown device " + deviceId);
        if (b.get("sessionToken") != null) {
            Token old = bySession.get(Wire.rsaDecrypt(rsa.getPrivate(), str(b, "sessionToken")));
            if (old == null || !deviceId.equals(old.deviceId)) throw new Fail("INVALID_TOKEN", "unknown session");
        }
        String bodyUuid = b.get("uuid") == null ? uuid : Wire.rsaDecrypt(rsa.getPrivate(), str(b, "uuid"));
        if (!d.uuid.equals(uuid) || !d.uuid.equals(bodyUuid)) throw new Fail("INVALID_TOKEN", "uuid does not match device " + deviceId);
        if (anonId != null) {
            if (!anonId.equals(d.anonymousId)) throw new Fail("INVALID_DATA", "anon id " + anonId + " is not device " + deviceId + "'s");
            Object time = b.get("time");
            if (time != null && ((Number) time).longValue() != d.anonymousIdTime) throw new Fail("INVALID_TOKEN", "anon time mismatch");
        }
        List<String> userIds = new ArrayList<>();
        if (b.get("userids") instanceof List<?> l) {
            for (Object u : l) if (usersOf(d).contains(String.valueOf(u))) userIds.add(String.valueOf(u));
        }
        data.put("token", issue("device", d.uuid, d.deviceId, null, userIds).token);
        data.put("anon_token", issue("anon", d.uuid, d.deviceId, d.anonymousId, List.of()).token);
        return data;
    }

    // ---- devices and users -----------------------------------------------------------------

    private Map<String, Object> deviceAdd(Headers h, Map<String, String> q, String body) {
        Token t = auth(h);
        String uuid = Wire.rsaDecrypt(rsa.getPrivate(), h.getFirst("uuid"));
        if (t.kind.equals("app") && !uuid.equals(t.uuid)) throw new Fail("INVALID_UUID", "token was issued for another uuid");
        Map<String, Object> b = Wire.jwsSubject(body, zak);
        for (String k : List.of("model", "osversion", "timezone", "devicetype")) {
            if (str(b, k) == null) throw new Fail("INVALID_REQUEST", "body lacks " + k);
        }
        boolean anonRequired = !"false".equals(q.get("isanonrequired"));
        String qid = blankToNull(q.get("deviceid"));
        Device d;
        if (qid != null) {
            d = devices.get(qid);
            if (d != null && !t.kind.equals("app") && !qid.equals(t.deviceId)) throw new Fail("INVALID_DEVICE", "token is another device's");
            if (d == null && !anonRequired) throw new Fail("INVALID_DEVICE", "unknown device " + qid);
            if (d == null) d = newDevice(qid, uuid); // migration: the id comes from the old SDK's registration
        } else {
            String known = deviceByUuid.get(uuid);
            d = known != null ? devices.get(known) : newDevice(String.valueOf(Wire.idFor("device", portalId + uuid)), uuid);
        }
        d.info = b;
        d.modelId = Wire.idFor("model", str(b, "model"));
        d.osVersionId = Wire.idFor("osversion", str(b, "osversion"));
        d.timezoneId = Wire.idFor("timezone", str(b, "timezone"));
        d.deviceTypeId = Wire.idFor("devicetype", str(b, "devicetype"));
        if (anonRequired) d.registrations++; else d.updates++;
        if (d.anonymousId == null) {
            d.anonymousId = String.valueOf(Wire.idFor("anon", d.deviceId));
            d.anonymousIdTime = System.currentTimeMillis();
        }
        String status = q.get("devicestatus");
        if (status != null) setStatus(d, Integer.parseInt(status), "device/add");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deviceid", d.deviceId);
        data.put("anonymousid", d.anonymousId);
        data.put("osversionid", d.osVersionId);
        data.put("timezoneid", d.timezoneId);
        data.put("modelid", d.modelId);
        data.put("devicetypeid", d.deviceTypeId);
        data.put("time", d.anonymousIdTime);
        if (anonRequired) {
            data.put("token", issue("device", d.uuid, d.deviceId, null, usersOf(d)).token);
            data.put("anon_token", issue("anon", d.uuid, d.deviceId, d.anonymousId, List.of()).token);
        }
        return data;
    }

    private Device newDevice(String deviceId, String uuid) {
        Device d = new Device(deviceId, uuid);
        devices.put(deviceId, d);
        deviceByUuid.put(uuid, deviceId);
        return d;
    }

    private void setStatus(Device d, int status, String via) {
        if (status != d.trackingStatus) consents.add(new Consent(d.deviceId, status, via, System.currentTimeMillis()));
        d.trackingStatus = status;
    }

    private Device deviceOf(Token t) {
        Device d = t.deviceId == null ? null : devices.get(t.deviceId);
        if (d == null) throw new Fail("INVALID_DEVICE", "token has no registered device");
        return d;
    }

    private Map<String, Object> anonDeviceUpdate(Headers h, Map<String, String> q, String body) {
        Token t = auth(h);
        if (q.get("anondeviceid") == null) throw new Fail("INVALID_REQUEST", "no anondeviceid");
        checkIds(t, q);
        Device d = deviceOf(t);
        d.anonInfo = Wire.jwsSubject(body, zak);
        d.anonUpdates++;
        return new LinkedHashMap<>();
    }

    private Map<String, Object> updateConsent(Headers h, Map<String, String> q) {
        Token t = auth(h);
        if (q.get("deviceid") == null || q.get("devicestatus") == null) throw new Fail("INVALID_REQUEST", "deviceid/devicestatus missing");
        checkIds(t, q);
        setStatus(deviceOf(t), Integer.parseInt(q.get("devicestatus")), "device/updateconsent");
        return new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> userRegister(Headers h, Map<String, String> q, String body) {
        Token t = auth(h);
        checkIds(t, q);
        Device d = deviceOf(t);
        Map<String, Object> b = Wire.jwsSubject(body, zak);
        String mam = str(b, "mam");
        if (mam == null || mam.isEmpty()) throw new Fail("INVALID_REQUEST", "no mam");
        String org = blankToNull(str(b, "customergroupid"));
        String userId = String.valueOf(Wire.idFor("user", mam + "|" + (org == null ? "" : org)));
        User u = users.computeIfAbsent(userId, k -> new User(k, mam, org));
        u.deviceIds.add(d.deviceId);
        u.status = b.get("status") instanceof Number n ? n.intValue() : 1;
        if (b.get("userproperties") instanceof Map<?, ?> props) u.properties = (Map<String, Object>) props;
        u.registrations++;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userid", userId);
        data.put("token", issue("device", d.uuid, d.deviceId, null, usersOf(d)).token);
        if (org != null) {
            data.put("customergroupid", org);
            data.put("customergrouptracking", true);
        }
        return data;
    }

    // ---- module updates and uploads --------------------------------------------------------

    private Map<String, Object> getUpdates(Headers h, Map<String, String> q, String body) {
        Token t = auth(h);
        checkIds(t, q);
        Device d = deviceOf(t);
        Map<String, Object> b = Wire.jwsSubject(body, zak);
        Object ids = b.get("moduleids"); // a JSON array, or its text when the client put a List
        List<Integer> moduleIds = new ArrayList<>();
        for (String s : String.valueOf(ids == null ? "" : ids).replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (!s.isEmpty()) moduleIds.add((int) Double.parseDouble(s));
        }
        received.add(new Received("getupdates", false, q, headers(h), b, t, System.currentTimeMillis()));
        Map<String, Object> data = new LinkedHashMap<>();
        if (str(d.info, "timezone") != null) data.put("timezone", str(d.info, "timezone"));
        data.put("versionarchivestatus", false);
        data.put("errortracking", true);
        data.put("engagementtracking", true);
        data.put("customergrouptracking", blankToNull(q.get("customergroupid")) != null);
        data.put("quartzenabled", quartz != null);
        if (quartz != null) data.putAll(quartz);
        for (int id : moduleIds) {
            String key = MODULE_KEYS.get(id), json = moduleConfigs.get(id);
            if (key != null && json != null) data.put(key, Json.parseObject(json));
        }
        return data;
    }

    private Map<String, Object> store(String kind, boolean debug, Headers h, Map<String, String> q, Map<String, Object> body) {
        Token t = auth(h);
        checkIds(t, q);
        if (blankToNull(q.get("deviceid")) == null && blankToNull(q.get("anondeviceid")) == null) {
            throw new Fail("INVALID_REQUEST", "neither deviceid nor anondeviceid");
        }
        if (body.get("meta") instanceof Map<?, ?> meta && !apid.equals(String.valueOf(meta.get("apid")))) {
            throw new Fail("INVALID_REQUEST", "meta.apid " + meta.get("apid"));
        }
        received.add(new Received(kind, debug, q, headers(h), body, t, System.currentTimeMillis()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("received", received(kind).size());
        return data;
    }

    private Map<String, Object> pushDevice(Headers h, Map<String, String> q, boolean unscoped) {
        String status = q.get("status"), nid = h.getFirst("notificationid");
        if (nid == null || nid.isEmpty()) throw new Fail("INVALID_REQUEST", "no notificationid");
        Token t = null;
        if (unscoped) {
            if (!"unregister".equals(status)) throw new Fail("INVALID_REQUEST", "status " + status);
        } else {
            if (!"register".equals(status)) throw new Fail("INVALID_REQUEST", "status " + status);
            t = auth(h);
            checkIds(t, q);
        }
        if (q.get("deviceid") == null && q.get("anondeviceid") == null) throw new Fail("INVALID_REQUEST", "no device id");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("notificationid", nid);
        body.put("status", status);
        received.add(new Received("push/" + status, false, q, headers(h), body, t, System.currentTimeMillis()));
        return new LinkedHashMap<>();
    }

    private Map<String, Object> feedbackAdd(Headers h, Map<String, String> q) {
        Token t = auth(h);
        checkIds(t, q);
        String info = q.get("feedinfo");
        if (info == null) throw new Fail("INVALID_REQUEST", "no feedinfo");
        info = URLDecoder.decode(info, StandardCharsets.UTF_8); // the client encodes it twice
        Map<String, Object> body = new LinkedHashMap<>();
        long feedId = nextFeedId++;
        body.put("feedid", feedId);
        body.put("feedinfo", info.trim().startsWith("{") ? Json.parseObject(info) : info);
        if (h.getFirst("guestmam") != null) body.put("guestmam", h.getFirst("guestmam"));
        received.add(new Received("feedback", false, q, headers(h), body, t, System.currentTimeMillis()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("feedid", feedId);
        return data;
    }

    private Map<String, Object> addAttachment(Headers h, Map<String, String> q, byte[] raw) {
        auth(h);
        long feedId;
        try {
            feedId = Long.parseLong(q.get("feedid"));
        } catch (RuntimeException e) {
            throw new Fail("INVALID_REQUEST", "bad feedid " + q.get("feedid"));
        }
        if (feedId <= 0 || feedId >= nextFeedId) throw new Fail("INVALID_FEEDBACK", "unknown feedid " + feedId);
        Object[] part = Wire.multipart(h.getFirst("Content-Type"), raw);
        attachments.add(new Attachment(feedId, (String) part[0], (String) part[1], (byte[]) part[2]));
        return new LinkedHashMap<>();
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static Map<String, String> headers(Headers h) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : h.entrySet()) {
            if (!e.getValue().isEmpty()) out.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        return out;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : String.valueOf(v);
    }

    private static String blankToNull(String s) { return s == null || s.isBlank() ? null : s; }
}
