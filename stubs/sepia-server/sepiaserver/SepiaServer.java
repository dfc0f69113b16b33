package sepiaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Sepia server, which can't be had here. It serves, on the loopback address:
 * GET /SRVLIST, the server directory, and POST /sepia, the app's commands (a form body that starts
 * with the command word; the answer is JSON {"SRV": ...}). Its data (servers, users with their
 * passwords and login config, locations, vehicles, documents, location information) lies in a
 * JSON file of its own, which it reads at start and writes back after every change. It checks
 * the credentials, answers from the data and records what the app sends under "received"
 * (checkIn, checkDoc, checkOut, savePic, setTac, passwd), so that later answers show it: a
 * checked vehicle leaves getFcList and shows in getFcDoneList, an accepted tac is not asked
 * again, a changed password is the one that logs in.
 *
 * Start: java -cp <gson> stubs/sepia-server/sepiaserver/SepiaServer.java PORT DATAFILE
 * (the README's start command does this with a copy of sepia-data.json).
 */
public final class SepiaServer {
    private static final String[] RECORDED = {"checkIn", "checkDoc", "checkOut", "savePic", "setTac", "passwd"};

    private final Path dataFile;
    private final JsonObject data;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Integer> requests = new HashMap<>();
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private HttpServer http;

    public SepiaServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject received = object(data, "received");
        for (String command : RECORDED) {
            if (!received.has(command)) {
                received.add(command, new JsonArray());
            }
        }
    }

    /** Copies the seed data file to target and serves it; port 0 takes a free one. */
    public static SepiaServer start(Path seed, Path target, int port) throws IOException {
        Files.createDirectories(target.toAbsolutePath().getParent());
        Files.copy(seed, target, StandardCopyOption.REPLACE_EXISTING);
        SepiaServer server = new SepiaServer(target);
        server.listen(port);
        return server;
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/SRVLIST", this::directory);
        http.createContext("/sepia", this::command);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String directoryUrl() {
        return "http://127.0.0.1:" + port() + "/SRVLIST";
    }

    public void stop() {
        http.stop(0);
    }

    /** How often the command was asked for. */
    public synchronized int requests(String command) {
        return requests.getOrDefault(command, 0);
    }

    /** What the app sent with the command, in order (a copy). */
    public synchronized JsonArray received(String command) {
        return object(data, "received").getAsJsonArray(command).deepCopy();
    }

    private void directory(HttpExchange exchange) throws IOException {
        JsonArray servers = new JsonArray();
        synchronized (this) {
            for (JsonElement element : data.getAsJsonArray("servers")) {
                JsonObject server = element.getAsJsonObject().deepCopy();
                server.addProperty("SRV_URL", "http://127.0.0.1:" + port() + server.get("SRV_URL").getAsString());
                servers.add(server);
            }
        }
        answer(exchange, servers);
    }

    private void command(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonElement reply;
        synchronized (this) {
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                requests.merge("savePic", 1, Integer::sum);
                reply = savePic(Multipart.parse(body, contentType));
            } else {
                String text = new String(body, StandardCharsets.UTF_8);
                int amp = text.indexOf('&');
                String command = amp < 0 ? text : text.substring(0, amp);
                requests.merge(command, 1, Integer::sum);
                reply = handle(command, form(amp < 0 ? "" : text.substring(amp + 1)));
            }
        }
        answer(exchange, reply);
    }

    private JsonElement handle(String command, Map<String, String> form) throws IOException {
        if (command.equals("login")) {
            return login(JsonParser.parseString(form.get("param")).getAsJsonObject());
        }
        String user = sessions.get(form.get("sessionId"));
        if (user == null) {
            return error("ERROR-SESSION");
        }
        String location = form.get("fc_loc_oid");
        switch (command) {
            case "getFcLocList":
                return data.get("locations");
            case "getFcList":
                return openVehicles(location);
            case "getDocList":
                return byLocation(data.getAsJsonArray("documents"), location);
            case "getFcDoneList":
                return doneVehicles(location);
            case "getFcInfo":
                JsonElement info = object(data, "locationInfo").get(location);
                return info == null ? error("ERROR-LOCATION") : info;
            case "setTac":
                record(command, user, form.get("param"));
                object(userData(user), "config").remove("tac");
                object(userData(user), "config").remove("tacHtml");
                save();
                return ok();
            case "passwd":
                return passwd(user, JsonParser.parseString(form.get("param")).getAsJsonObject());
            case "checkIn":
            case "checkDoc":
            case "checkOut":
                JsonObject sent = JsonParser.parseString(form.get("param")).getAsJsonObject();
                record(command, user, sent);
                save();
                return ok();
            default:
                return error("ERROR-COMMAND");
        }
    }

    private JsonElement login(JsonObject login) {
        JsonObject user = object(data, "users").getAsJsonObject(string(login, "username"));
        JsonObject config = new JsonObject();
        if (user == null || !string(user, "password").equals(string(login, "password"))) {
            // The app reads these lists from every login answer.
            config.addProperty("message", "ERROR-PW");
            for (String list : new String[]{"altList", "okList", "assetCodeList"}) {
                config.add(list, new JsonArray());
            }
            return config;
        }
        config = object(user, "config").deepCopy();
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, string(login, "username"));
        config.addProperty("sessionId", sessionId);
        if (!config.has("message")) {
            config.addProperty("message", "OK");
        }
        return config;
    }

    private JsonElement passwd(String user, JsonObject change) throws IOException {
        JsonObject userData = userData(user);
        record("passwd", user, change);
        if (!string(userData, "password").equals(string(change, "OLD_PW"))) {
            save();
            return error("ERROR-PW");
        }
        userData.addProperty("password", string(change, "NEW_PW"));
        save();
        return ok();
    }

    private JsonElement savePic(Multipart multipart) throws IOException {
        String user = sessions.get(multipart.fields.get("sessionId"));
        if (user == null) {
            return error("ERROR-SESSION");
        }
        JsonObject picture = new JsonObject();
        multipart.fields.forEach(picture::addProperty);
        picture.addProperty("fileName", multipart.fileName);
        picture.addProperty("fileSize", multipart.file == null ? 0 : multipart.file.length);
        record("savePic", user, picture);
        save();
        return ok();
    }

    /** The vehicles that no checkIn has named yet. */
    private JsonArray openVehicles(String location) {
        JsonArray open = new JsonArray();
        for (JsonElement vehicle : byLocation(data.getAsJsonArray("vehicles"), location)) {
            if (checkInOf(string(vehicle.getAsJsonObject(), "OBJ_OID")) == null) {
                open.add(vehicle);
            }
        }
        return open;
    }

    /** The checked vehicles of the location, with what their checkIn sent. */
    private JsonArray doneVehicles(String location) {
        JsonArray done = new JsonArray();
        for (JsonElement element : byLocation(data.getAsJsonArray("vehicles"), location)) {
            JsonObject checkIn = checkInOf(string(element.getAsJsonObject(), "OBJ_OID"));
            if (checkIn != null) {
                JsonObject vehicle = element.getAsJsonObject().deepCopy();
                vehicle.add("nokResult", checkIn.get("nokResult"));
                vehicle.add("adfList", checkIn.has("adfList") ? checkIn.get("adfList") : new JsonArray());
                done.add(vehicle);
            }
        }
        return done;
    }

    private JsonObject checkInOf(String objectId) {
        JsonObject found = null;
        for (JsonElement element : object(data, "received").getAsJsonArray("checkIn")) {
            JsonObject sent = element.getAsJsonObject().getAsJsonObject("data");
            if (sent != null && objectId.equals(string(sent, "objId"))) {
                found = sent;
            }
        }
        return found;
    }

    private static JsonArray byLocation(JsonArray items, String location) {
        if (location == null) {
            return items;
        }
        JsonArray matching = new JsonArray();
        for (JsonElement item : items) {
            JsonElement oid = item.getAsJsonObject().get("FC_LOC_OID");
            if (oid != null && oid.getAsString().equals(location)) {
                matching.add(item);
            }
        }
        return matching;
    }

    private void record(String command, String user, Object sent) {
        JsonObject entry = new JsonObject();
        entry.addProperty("user", user);
        entry.addProperty("time", System.currentTimeMillis());
        entry.add("data", sent instanceof JsonElement ? (JsonElement) sent : gson.toJsonTree(sent));
        object(data, "received").getAsJsonArray(command).add(entry);
    }

    private JsonObject userData(String user) {
        return object(data, "users").getAsJsonObject(user);
    }

    private void save() throws IOException {
        Files.write(dataFile, gson.toJson(data).getBytes(StandardCharsets.UTF_8));
    }

    private void answer(HttpExchange exchange, JsonElement srv) throws IOException {
        JsonObject reply = new JsonObject();
        reply.add("SRV", srv);
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonElement ok() {
        return new com.google.gson.JsonPrimitive("OK");
    }

    private static JsonElement error(String message) {
        return new com.google.gson.JsonPrimitive(message);
    }

    private static JsonObject object(JsonObject parent, String name) {
        if (!parent.has(name)) {
            parent.add(name, new JsonObject());
        }
        return parent.getAsJsonObject(name);
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The fields of a form body; values are URL-decoded, a name without value maps to "". */
    static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(name, decode(value));
        }
        return fields;
    }

    /** URL-decoded; a value that the app sent as it is (raw JSON with a "%") stays as it is. */
    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** A multipart/form-data body: its text fields and its one file. */
    static final class Multipart {
        final Map<String, String> fields = new LinkedHashMap<>();
        String fileName;
        byte[] file;

        static Multipart parse(byte[] body, String contentType) {
            Multipart multipart = new Multipart();
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    multipart.fileName = fileName;
                    multipart.file = content.getBytes(StandardCharsets.ISO_8859_1);
                } else if (name != null) {
                    multipart.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            return multipart;
        }

        private static String attribute(String headers, String name) {
            String key = " " + name + "=\"";
            int start = headers.indexOf(key);
            if (start < 0) {
                return null;
            }
            start += key.length();
            return headers.substring(start, headers.indexOf('"', start));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path file = Paths.get(args.length > 1 ? args[1] : "target/sepia-data.json");
        SepiaServer server = new SepiaServer(file);
        server.listen(port);
        System.out.println("Sepia stand-in server: " + server.directoryUrl());
    }
}
