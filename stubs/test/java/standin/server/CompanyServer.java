package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in for the company server the app talks to (HTTPS in production; it can't be had here).
 * A small working HTTP server on loopback, on the JDK's com.sun.net.httpserver, written from the
 * app's callers. Its data are the JSON files under standin/server/ beside it (users, outlets, asset
 * types, known smart devices with their whitelist fields, beacon keys, app versions, the
 * identifier file, the server list, files to download). It checks credentials and hands out
 * random tokens kept in memory, refuses unknown tokens with 401, stores uploads in a temp folder
 * and answers them from its data, and records commission results, associations and
 * password-reset requests for tests to read. README.md ("The company server's stand-in") lists
 * every endpoint with its fields.
 */
public final class CompanyServer {

    /** One multipart upload as received: request path, string parts, file name and bytes, stored copy. */
    public record Upload(String path, Map<String, String> parts, String fileName, byte[] file, Path stored) {}

    private record Request(String path, Map<String, String> params, String fileName, byte[] file) {}

    private record Reply(int status, String contentType, byte[] body) {}

    private static final String DATA = "/standin/server/";
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path uploadDir;
    private final Map<String, Function<Request, Reply>> routes = new HashMap<>();

    private final JsonArray users = data("users.json").getAsJsonArray();
    private final JsonArray outlets = data("outlets.json").getAsJsonArray();
    private final JsonArray assetTypes = data("assetTypes.json").getAsJsonArray();
    private final JsonArray appVersions = data("appVersions.json").getAsJsonArray();
    private final JsonObject identifierFile = data("identifierFile.json").getAsJsonObject();
    private final String serverList = text("servers.json");
    private final JsonArray encryptionKeys = data("encryptionKeys.json").getAsJsonArray();
    /** Known smart devices; an association adds one, a successful commission renames one. */
    private final List<JsonObject> devices = new CopyOnWriteArrayList<>();

    /** Live tokens, oldest first, each with its user. */
    private final Map<String, JsonObject> tokens = new LinkedHashMap<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> commissionResults = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> associations = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> passwordResets = new CopyOnWriteArrayList<>();
    /** Nexo events uploaded by the Dordelix SDK, per Dordelix id, oldest first; alarms as received. */
    private final Map<String, List<JsonObject>> visionEvents = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<JsonObject> visionAlarms = new CopyOnWriteArrayList<>();
    /** While not 0, the HTTP status every device upload is refused with (a server in trouble). */
    private volatile int uploadFailureStatus;
    /** While set, the body that every device upload is answered with, status 200 (a captive portal's page). */
    private volatile String uploadAnswer;

    private CompanyServer(int port) throws IOException {
        data("smartDevices.json").getAsJsonArray().forEach(d -> devices.add(d.getAsJsonObject()));
        uploadDir = Files.createTempDirectory("company-server");

        routes.put("controllers/mobilev2/info/vhliteserver", this::serverList);
        routes.put("controllers/mobilev2/bd/login", this::login);
        routes.put("controllers/mobilev2/bd/logout", this::logout);
        routes.put("controllers/mobilev2/bd/forgotpassword", this::forgotPassword);
        routes.put("controllers/mobilev2/info/versioncheck", this::versionCheck);
        routes.put("controllers/mobilev2/info/identifierfile", this::identifierFile);
        routes.put("controllers/mobilev2/smartdevice/uploaddata", this::upload);
        routes.put("controllers/mobilev2/smartdevice/uploaddordelixdata", this::upload);
        routes.put("controllers/mobilev2/smartdevice/commissionstatus", this::commissionStatus);
        routes.put("controllers/mobilev2/smartdevice/whitelist", this::whiteList);
        routes.put("controllers/mobilev2/get/outlet", this::outlet);
        routes.put("controllers/mobilev2/get/assettype", this::assetType);
        routes.put("controllers/mobilev2/association/addvhlite", this::addAssociation);
        // Nexo "Vision" calls of the Dordelix SDK (ClientSettings.visionUrl is this base URL, the
        // token goes as visionAccess, the user as visionUserName).
        routes.put("controllers/mobilev2/vision/uploaddevicedata", this::visionUploadDeviceData);
        routes.put("controllers/mobilev2/vision/fetchdevicedata", this::visionFetchDeviceData);
        routes.put("controllers/mobilev2/vision/uploaddevicealarmdata", this::visionUploadAlarms);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts on an ephemeral loopback port. */
    public static CompanyServer start() {
        return start(0);
    }

    public static CompanyServer start(int port) {
        try {
            return new CompanyServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL the app's server list points at; ends with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try (Stream<Path> files = Files.walk(uploadDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public List<Upload> uploads() {
        return List.copyOf(uploads);
    }

    /** Refuses every device upload with this status (503, 500, ...) until called again with 0. */
    public void failUploads(int status) {
        uploadFailureStatus = status;
    }

    /** Answers every device upload with status 200 and this body, until called again with null. */
    public void answerUploadsWith(String body) {
        uploadAnswer = body;
    }

    public List<Map<String, String>> commissionResults() {
        return List.copyOf(commissionResults);
    }

    public List<Map<String, String>> associations() {
        return List.copyOf(associations);
    }

    public List<Map<String, String>> passwordResets() {
        return List.copyOf(passwordResets);
    }

    /** The Nexo alarms the Dordelix SDK uploaded, each with the uploading user's userName. */
    public List<JsonObject> visionAlarms() {
        return List.copyOf(visionAlarms);
    }

    /** Sets the app's latest and minimum versions, which decide the version check's answer. */
    public void setAppVersions(String latestVersion, String minimumVersion) {
        for (JsonElement app : appVersions) {
            app.getAsJsonObject().addProperty("latestVersion", latestVersion);
            app.getAsJsonObject().addProperty("minimumVersion", minimumVersion);
        }
    }

    // ---- HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.isEmpty() && !"POST".equals(ex.getRequestMethod())) {
                // ApiClient probes the base URL with a GET before every Retrofit it builds.
                reply = new Reply(200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("files/") && "GET".equals(ex.getRequestMethod())) {
                reply = download(path.substring("files/".length()));
            } else {
                Function<Request, Reply> route = routes.get(path.toLowerCase(Locale.ROOT));
                reply = route == null ? json(404, result(false, "Not found.")) : route.apply(parse(ex, path));
            }
        } catch (RuntimeException e) {
            reply = json(500, result(false, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (var out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /** Reads form-urlencoded, JSON or multipart bodies (and the query string) into one map. */
    private static Request parse(HttpExchange ex, String path) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String type = contentType.toLowerCase(Locale.ROOT);
        String fileName = null;
        byte[] file = null;
        if (type.startsWith("multipart/")) {
            String boundary = "--" + contentType.replaceFirst("(?i).*boundary=\"?([^\";]+).*", "$1");
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            int at = raw.indexOf(boundary);
            while (at >= 0) {
                int start = at + boundary.length();
                int next = raw.indexOf("\r\n" + boundary, start);
                if (raw.startsWith("--", start) || next < 0) break;
                int headEnd = raw.indexOf("\r\n\r\n", start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
                Matcher name = NAME.matcher(head);
                Matcher fn = FILENAME.matcher(head);
                if (fn.find()) {
                    fileName = fn.group(1);
                    file = content;
                } else if (name.find()) {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
                at = next + 2;
            }
        } else if (type.contains("json")) {
            JsonElement json = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json != null && json.isJsonObject()) {
                json.getAsJsonObject().entrySet().forEach(e -> params.put(e.getKey(),
                        e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), params);
        }
        // The logout caller names its map "headers": a token sent as a header counts too.
        String headerToken = ex.getRequestHeaders().getFirst("bdToken");
        if (headerToken != null) params.putIfAbsent("bdToken", headerToken);
        return new Request(path, params, fileName, file);
    }

    private static void form(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static Reply json(int status, JsonObject body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    /** The BaseResponse fields the association screens read: success, status, code, message. */
    private static JsonObject base(boolean success, int code, String message) {
        JsonObject o = result(success, message);
        o.addProperty("status", success);
        o.addProperty("code", code);
        return o;
    }

    private static Reply unauthorized() {
        return json(401, result(false, "Invalid or expired token."));
    }

    /** The user of the request's token (field bdToken, or authToken for the version check), or null. */
    private JsonObject user(Request r) {
        String token = r.params().getOrDefault("bdToken", r.params().get("authToken"));
        synchronized (tokens) {
            return token == null ? null : tokens.get(token);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static InputStream resource(String name) {
        return CompanyServer.class.getResourceAsStream(DATA + name);
    }

    private static String text(String name) {
        try (InputStream in = resource(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonElement data(String name) {
        return JsonParser.parseString(text(name));
    }

    // ---- Endpoints

    private Reply serverList(Request r) {
        return json(200, JsonParser.parseString(serverList.replace("${baseUrl}", baseUrl())).getAsJsonObject());
    }

    private Reply login(Request r) {
        JsonObject user = find(users, "userName", r.params().getOrDefault("bdId", ""));
        if (user == null || !str(user, "password").equals(r.params().get("password"))) {
            return json(401, result(false, "Invalid user name or password."));
        }
        String token = new java.math.BigInteger(128, RANDOM).toString(16);
        synchronized (tokens) {
            // UseClientTokenLimit: the user keeps at most `limit` tokens; the oldest go first.
            if (Boolean.parseBoolean(r.params().get("UseClientTokenLimit"))) {
                int limit = Integer.parseInt(r.params().getOrDefault("limit", "1"));
                List<String> own = new ArrayList<>();
                tokens.forEach((t, u) -> { if (u == user) own.add(t); });
                for (int i = 0; i <= own.size() - limit; i++) tokens.remove(own.get(i));
            }
            tokens.put(token, user);
        }
        JsonObject o = result(true, "Login successful.");
        o.addProperty("userId", user.get("userId").getAsInt());
        o.addProperty("bdToken", token);
        o.addProperty("HasConfigurationModule", user.get("hasConfigurationModule").getAsBoolean());
        o.addProperty("isLimitLocation", user.get("isLimitLocation").getAsBoolean());
        o.addProperty("ThirdPartyDeviceCode", str(user, "thirdPartyDeviceCode"));
        o.addProperty("ClientCode", str(user, "clientCode"));
        return json(200, o);
    }

    private Reply logout(Request r) {
        synchronized (tokens) {
            if (tokens.remove(r.params().getOrDefault("bdToken", "")) == null) return unauthorized();
        }
        return json(200, result(true, "Logged out."));
    }

    private Reply forgotPassword(Request r) {
        String byName = r.params().get("Username");
        JsonObject user = byName != null ? find(users, "userName", byName) : find(users, "email", r.params().getOrDefault("Email", ""));
        if (user == null) return json(200, result(false, "User not found."));
        passwordResets.add(Map.of("userName", str(user, "userName"), "email", str(user, "email")));
        return json(200, result(true, "A password reset link was sent to " + str(user, "email") + "."));
    }

    private Reply versionCheck(Request r) {
        if (user(r) == null) return unauthorized();
        JsonObject app = find(appVersions, "appIdentifier", r.params().getOrDefault("appIdentifier", ""));
        if (app == null) return json(200, result(false, "Unknown application."));
        String version = r.params().getOrDefault("applicationVersion", "0");
        // 2: below the minimum, must update; 1: below the latest, may update; 0: up to date.
        int answer = compare(version, str(app, "minimumVersion")) < 0 ? 2 : compare(version, str(app, "latestVersion")) < 0 ? 1 : 0;
        JsonObject o = result(true, "");
        o.addProperty("apiVersionResponse", answer);
        o.addProperty("appDownloadLink", str(app, "appDownloadLink"));
        o.addProperty("appUpdateText", str(app, "appUpdateText"));
        return json(200, o);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private Reply identifierFile(Request r) {
        if (user(r) == null) return unauthorized();
        Instant updatedOn = Instant.parse(str(identifierFile, "updatedOn"));
        boolean upgrade;
        try {
            // The app sends its last download time as "yyyy/MM/dd hh:mm:ss a" in its own zone.
            String last = r.params().getOrDefault("lastSentOnDateTime", "");
            upgrade = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a", Locale.ENGLISH).parse(last).toInstant().isBefore(updatedOn);
        } catch (java.text.ParseException e) {
            upgrade = true;
        }
        JsonObject o = result(true, "");
        o.addProperty("upgrade", upgrade);
        if (upgrade) o.addProperty("fileUrl", baseUrl() + "files/" + str(identifierFile, "file"));
        return json(200, o);
    }

    private Reply download(String name) {
        if (name.contains("/") || name.contains("..")) return json(404, result(false, "Not found."));
        try (InputStream in = resource("files/" + name)) {
            if (in == null) return json(404, result(false, "Not found."));
            return new Reply(200, "application/octet-stream", in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A known device by serial or MAC (case and colons ignored), or null for a ghost cooler. */
    private JsonObject device(String code) {
        String key = code.replace(":", "");
        for (JsonObject d : devices) {
            if (!key.isEmpty() && (key.equalsIgnoreCase(str(d, "serialNumber")) || key.equalsIgnoreCase(str(d, "macAddress").replace(":", "")))) return d;
        }
        return null;
    }

    /** The Device object of DataPingResponse.devices: the device's cooler and outlet. */
    private JsonObject deviceInfo(JsonObject d) {
        JsonObject outlet = find(outlets, "locationId", str(d, "locationId"));
        JsonObject o = new JsonObject();
        o.addProperty("CoolerId", str(d, "coolerId"));
        o.addProperty("EquipmentNumber", str(d, "equipmentNumber"));
        o.addProperty("TechnicalIdentificationNumber", str(d, "technicalIdentificationNumber"));
        o.addProperty("Outlet", outlet == null ? "" : str(outlet, "outletName"));
        o.addProperty("OutletCode", outlet == null ? "" : str(outlet, "outletCode"));
        o.addProperty("OutletLatitude", outlet == null ? 0 : outlet.get("latitude").getAsDouble());
        o.addProperty("OutletLongitude", outlet == null ? 0 : outlet.get("longitude").getAsDouble());
        return o;
    }

    private Reply upload(Request r) {
        if (uploadFailureStatus != 0) return json(uploadFailureStatus, result(false, "Service unavailable."));
        if (user(r) == null) return unauthorized();
        Path stored = null;
        if (r.file() != null) {
            try {
                stored = Files.write(uploadDir.resolve(uploads.size() + "_" + Path.of(r.fileName()).getFileName()), r.file());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        uploads.add(new Upload(r.path(), Map.copyOf(r.params()), r.fileName(), r.file(), stored));
        if (uploadAnswer != null) return new Reply(200, "text/html", uploadAnswer.getBytes(StandardCharsets.UTF_8));

        boolean ping = "1".equals(r.params().get("isPingData"));
        JsonElement content = null;
        if (r.file() != null && r.file().length > 0 && !"1".equals(r.params().get("isEncrypted"))) {
            try {
                content = JsonParser.parseString(new String(r.file(), StandardCharsets.UTF_8));
            } catch (RuntimeException notJson) {
                // stays null
            }
        }
        boolean valid = r.file() != null && r.file().length > 0
                && ("1".equals(r.params().get("isEncrypted")) || content != null && (content.isJsonObject() || content.isJsonArray()))
                && (!ping || content != null && content.isJsonObject() && content.getAsJsonObject().has("Ping"));
        if (!valid) return json(200, result(false, "Invalid Data File."));

        JsonObject known = device(r.params().getOrDefault("smartDeviceCode", ""));
        if (ping && known == null) return json(200, result(false, "Smart Device not found."));
        JsonObject o = result(true, known == null ? "Data uploaded; the device is not associated (ghost cooler)." : ping ? "Ping uploaded." : "Data uploaded.");
        o.addProperty("saveHistory", true);
        o.addProperty("isGhostCooler", known == null);
        JsonArray list = new JsonArray();
        if (known != null) list.add(deviceInfo(known));
        o.add("devices", list);
        return json(200, o);
    }

    private Reply commissionStatus(Request r) {
        if (user(r) == null) return unauthorized();
        String from = r.params().getOrDefault("nonCommissionDeviceSerial", "");
        String to = r.params().getOrDefault("commissionDeviceSerial", "");
        if (from.isEmpty() || to.isEmpty()) return json(200, result(false, "Device serial missing."));
        Map<String, String> entry = new HashMap<>(r.params());
        entry.remove("bdToken");
        commissionResults.add(Map.copyOf(entry));
        // A commissioned device goes on under its new serial.
        JsonObject known = device(from);
        if (Boolean.parseBoolean(r.params().get("isSuccess")) && known != null) known.addProperty("serialNumber", to);
        return json(200, result(true, "Commission status saved."));
    }

    /** The known devices at the user's client's outlets (those with a smartDeviceId) and the client's beacon keys. */
    private Reply whiteList(Request r) {
        JsonObject user = user(r);
        if (user == null) return unauthorized();
        String client = str(user, "clientCode");
        JsonArray list = new JsonArray();
        for (JsonObject d : devices) {
            JsonObject outlet = find(outlets, "locationId", str(d, "locationId"));
            if (outlet == null || !client.equals(str(outlet, "clientCode")) || !d.has("smartDeviceId")) continue;
            JsonObject item = new JsonObject();
            item.addProperty("SmartDeviceId", d.get("smartDeviceId").getAsLong());
            item.addProperty("SmartDeviceTypeId", d.get("smartDeviceTypeId").getAsInt());
            item.addProperty("SerialNumber", str(d, "serialNumber"));
            item.addProperty("MacAddress", str(d, "macAddress"));
            item.addProperty("AccessToken", str(d, "accessToken"));
            item.addProperty("DefaultPassword", str(d, "defaultPassword"));
            list.add(item);
        }
        JsonArray keys = new JsonArray();
        for (JsonElement e : encryptionKeys) {
            if (!str(e.getAsJsonObject(), "clientCode").equals(client)) continue;
            JsonObject key = new JsonObject();
            key.addProperty("deviceValue", str(e.getAsJsonObject(), "deviceValue"));
            key.addProperty("nameSpaceValue", str(e.getAsJsonObject(), "nameSpaceValue"));
            keys.add(key);
        }
        JsonObject o = result(true, "");
        o.add("WhiteListDevices", list);
        o.add("EncryptionKeys", keys);
        return json(200, o);
    }

    private Reply outlet(Request r) {
        JsonObject user = user(r);
        if (user == null) return unauthorized();
        JsonObject found = null;
        for (JsonElement e : outlets) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "clientCode").equals(str(user, "clientCode")) && str(o, "outletCode").equalsIgnoreCase(r.params().getOrDefault("outletCode", ""))) found = o;
        }
        if (found == null) return json(200, base(false, 404, "No outlet data found"));
        JsonObject data = new JsonObject();
        data.addProperty("OutletName", str(found, "outletName"));
        data.addProperty("OutletAddress", str(found, "outletAddress"));
        data.addProperty("OutletLongitude", str(found, "longitude"));
        data.addProperty("OutletLatitude", str(found, "latitude"));
        data.addProperty("LocationId", found.get("locationId").getAsInt());
        data.addProperty("OutletCode", str(found, "outletCode"));
        JsonObject o = base(true, 200, "");
        o.add("Outlet", data);
        return json(200, o);
    }

    private Reply assetType(Request r) {
        JsonObject user = user(r);
        if (user == null) return unauthorized();
        String client = r.params().getOrDefault("clientCode", "");
        if (!client.equals(str(user, "clientCode"))) return json(200, base(false, 403, "Invalid client code."));
        JsonArray list = new JsonArray();
        for (JsonElement e : assetTypes) {
            JsonObject t = e.getAsJsonObject();
            if (!str(t, "clientCode").equals(client)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("AssetType", str(t, "assetType"));
            item.addProperty("AssetTypeId", t.get("assetTypeId").getAsInt());
            item.addProperty("Manufacturer", str(t, "manufacturer"));
            list.add(item);
        }
        JsonObject o = base(true, 200, "");
        o.add("AssetTypeList", list);
        return json(200, o);
    }

    private Reply addAssociation(Request r) {
        JsonObject user = user(r);
        if (user == null) return unauthorized();
        Map<String, String> p = r.params();
        String client = str(user, "clientCode");
        JsonObject outlet = find(outlets, "locationId", p.getOrDefault("locationId", ""));
        JsonObject type = find(assetTypes, "assetTypeId", p.getOrDefault("assetTypeId", ""));
        String serial = p.getOrDefault("smartDeviceSerial", "");
        String mac = p.getOrDefault("smartDeviceMacAddress", "");
        if (!client.equals(p.get("clientCode"))) return json(200, base(false, 403, "Invalid client code."));
        if (outlet == null || !client.equals(str(outlet, "clientCode"))) return json(200, base(false, 404, "Outlet not found."));
        if (type == null || !client.equals(str(type, "clientCode"))) return json(200, base(false, 404, "Asset type not found."));
        if (serial.isEmpty() && mac.isEmpty()) return json(200, base(false, 400, "Smart device serial or MAC address is required."));
        if (p.getOrDefault("assetBarcode", "").isEmpty()) return json(200, base(false, 400, "Asset barcode is required."));
        if (device(serial) != null || device(mac) != null) return json(200, base(false, 409, "Smart device is already associated."));

        // From now on uploads of this device answer with this cooler and outlet.
        JsonObject d = new JsonObject();
        d.addProperty("serialNumber", serial);
        d.addProperty("macAddress", mac);
        d.addProperty("locationId", outlet.get("locationId").getAsInt());
        d.addProperty("coolerId", p.get("assetBarcode"));
        d.addProperty("equipmentNumber", p.getOrDefault("custBarcode", ""));
        d.addProperty("technicalIdentificationNumber", "");
        devices.add(d);
        Map<String, String> entry = new HashMap<>(p);
        entry.remove("bdToken");
        associations.add(Map.copyOf(entry));
        return json(200, base(true, 200, "Association saved."));
    }

    // ---- Nexo "Vision" (the Dordelix SDK's calls)

    /** The user of visionAccess (a login token) when visionUserName names that user, or null. */
    private JsonObject visionUser(Request r) {
        JsonObject user;
        synchronized (tokens) {
            user = tokens.get(r.params().getOrDefault("visionAccess", ""));
        }
        return user != null && str(user, "userName").equalsIgnoreCase(r.params().getOrDefault("visionUserName", "")) ? user : null;
    }

    private static JsonArray array(Request r, String field) {
        try {
            JsonElement e = JsonParser.parseString(r.params().getOrDefault(field, ""));
            return e.isJsonArray() ? e.getAsJsonArray() : null;
        } catch (RuntimeException notJson) {
            return null;
        }
    }

    private Reply visionUploadDeviceData(Request r) {
        if (visionUser(r) == null) return unauthorized();
        String serial = r.params().getOrDefault("serial", "");
        JsonArray events = array(r, "events");
        if (serial.isEmpty() || events == null) return json(200, result(false, "Invalid data."));
        List<JsonObject> held = visionEvents.computeIfAbsent(serial.toUpperCase(Locale.ROOT), k -> new CopyOnWriteArrayList<>());
        events.forEach(e -> held.add(e.getAsJsonObject()));
        return json(200, result(true, events.size() + " events saved."));
    }

    private Reply visionFetchDeviceData(Request r) {
        if (visionUser(r) == null) return unauthorized();
        List<JsonObject> held = visionEvents.getOrDefault(r.params().getOrDefault("serial", "").toUpperCase(Locale.ROOT), List.of());
        int limit;
        try {
            limit = Integer.parseInt(r.params().getOrDefault("limit", ""));
        } catch (NumberFormatException e) {
            limit = held.size();
        }
        JsonArray data = new JsonArray();
        held.subList(Math.max(0, held.size() - Math.max(0, limit)), held.size()).forEach(data::add);
        JsonObject o = result(true, "");
        o.add("data", data);
        return json(200, o);
    }

    private Reply visionUploadAlarms(Request r) {
        JsonObject user = visionUser(r);
        if (user == null) return unauthorized();
        JsonArray alarms = array(r, "alarms");
        if (alarms == null) return json(200, result(false, "Invalid data."));
        alarms.forEach(e -> {
            JsonObject alarm = e.getAsJsonObject().deepCopy();
            alarm.addProperty("userName", str(user, "userName"));
            visionAlarms.add(alarm);
        });
        return json(200, result(true, alarms.size() + " alarms saved."));
    }
}
