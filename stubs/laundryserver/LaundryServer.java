/*
 * Stand-in for the services the app talks to, which can't be had here: the laundry backend (stores,
 * clients, orders, and the washers and dryers it commands), its MQTT broker (AWS IoT on the real
 * service; here an embedded Moquette broker), the terms server, the maintenance notice host and the
 * payment gateways (order payment pages, GCash, PayMaya). One HTTP port serves them all on
 * 127.0.0.1; stores, devices, terms, notice and notifications come from a JSON data file, and the
 * rest is state kept while it runs. It takes no payment: an order stays unpaid unless test code
 * calls markPaid.
 */
package laundryserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LaundryServer {
    /** Settings (system properties): HTTP port (0 = a free one), MQTT port, data file, length of a machine minute. */
    public static final String PORT = "laundryserver.port";
    public static final String MQTT_PORT = "laundryserver.mqttPort";
    public static final String DATA = "laundryserver.data";
    public static final String MINUTE_MILLIS = "laundryserver.minuteMillis";

    private static final String OK = "0000";
    private static final String WASHER = "211";
    private static final Gson GSON = new Gson();
    private static final long REPORT_DELAY_MILLIS = 500;

    private final int wantedPort;
    private final long minuteMillis;
    private final JsonObject data;
    private final Map<String, JsonObject> stores = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> courseMinutes = new HashMap<>();
    private final Map<String, JsonObject> reservations = new HashMap<>();
    private final Map<String, JsonObject> clients = new LinkedHashMap<>();
    private final List<JsonObject> registrations = new ArrayList<>();
    private final Map<String, JsonObject> payments = new LinkedHashMap<>();
    private final JsonArray notifications;
    private final Set<String> subscribers = new LinkedHashSet<>();
    private int mqttPort;
    private int nextId = 1000;
    private int messageId;
    private KeyPair caKey;
    private X500Name caName;
    private HttpServer http;
    private Server broker;
    private ScheduledExecutorService clock;

    public LaundryServer(int port, int mqttPort, String dataFile, long minuteMillis) throws IOException {
        this.wantedPort = port;
        this.mqttPort = mqttPort;
        this.minuteMillis = minuteMillis;
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        notifications = data.getAsJsonArray("notifications").deepCopy();
        for (JsonElement e : data.getAsJsonArray("stores")) {
            JsonObject store = e.getAsJsonObject().deepCopy();
            stores.put(store.get("storeId").getAsString(), store);
        }
        for (JsonElement e : data.getAsJsonArray("devices")) {
            JsonObject dev = e.getAsJsonObject().deepCopy();
            String id = dev.get("deviceId").getAsString();
            courseMinutes.put(id, dev.remove("courseMinutes").getAsJsonObject());
            JsonObject wd = dev.remove("washerDryer").getAsJsonObject();
            defaults(wd, "isPayment", "IMPOSSIBLE", "isReserve", "POSSIBLE", "reservedMode", "OFF", "PayType", "APP");
            if (!wd.has("paymentMoney")) wd.addProperty("paymentMoney", 0);
            JsonElement remain = dev.remove("remain");
            dev.add("snapshot", new JsonObject());
            JsonElement online = dev.remove("online");
            snapshot(dev).addProperty("online", online == null || online.getAsBoolean());
            snapshot(dev).addProperty("timestamp", System.currentTimeMillis());
            snapshot(dev).add("washerDryer", wd);
            setRemain(dev, remain == null ? 0 : remain.getAsInt());
            for (JsonObject store : stores.values()) {
                if (contains(store.getAsJsonArray("washers"), id) || contains(store.getAsJsonArray("dryers"), id)) {
                    dev.addProperty("storeId", store.get("storeId").getAsString());
                }
            }
            devices.put(id, dev);
        }
    }

    /** A server configured by the system properties above. */
    public static LaundryServer fromSettings() throws IOException {
        return new LaundryServer(Integer.getInteger(PORT, 18080), Integer.getInteger(MQTT_PORT, 0),
                System.getProperty(DATA, "stubs/laundryserver/laundry-data.json"), Long.getLong(MINUTE_MILLIS, 60000L));
    }

    public synchronized void start() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        caKey = gen.generateKeyPair();
        caName = new X500Name("CN=Laundry Test CA, O=Local Stand-in");
        if (mqttPort == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                mqttPort = s.getLocalPort();
            }
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(mqttPort));
        p.setProperty("websocket_port", "disabled");
        // The broker takes anonymous connections over plain TCP with no TLS configured, so clients
        // connect without any certificate, unlike AWS IoT, which accepts only TLS connections that
        // present credentials; the certificate issued by the certificate route is never checked
        // when a client connects here.
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("netty.epoll", "false");
        p.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(p));
        System.setProperty("sun.net.httpserver.nodelay", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        http.createContext("/", this::handle);
        http.start();
        clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "laundry-clock");
            t.setDaemon(true);
            return t;
        });
        // Running devices lose one minute of remaining time per minuteMillis of wall time (60000
        // by default), so a smaller setting runs whole cycles faster than real machines, which
        // count down in real minutes.
        clock.scheduleAtFixedRate(this::tick, minuteMillis, minuteMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        clock.shutdownNow();
        http.stop(0);
        broker.stopServer();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getMqttPort() {
        return mqttPort;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** For tests only: the gateway reports the order or gateway payment with this id as paid. */
    public synchronized boolean markPaid(String paymentId) {
        JsonObject pay = payments.get(paymentId);
        if (pay == null) return false;
        pay.addProperty("state", "success");
        return true;
    }

    /** For tests only: the home notice served from now on. */
    public synchronized void setNotice(JsonObject notice) {
        data.add("notice", notice);
    }

    /** For tests only: the maintenance notice served from now on (null: none). */
    public synchronized void setMaintenance(JsonObject notice) {
        data.add("maintenance", notice == null ? JsonNull.INSTANCE : notice);
    }

    /** For tests only: what the server keeps for a client (its push registration ...), or null. */
    public synchronized JsonObject getClient(String clientId) {
        return clients.get(clientId);
    }

    public static void main(String[] args) throws Exception {
        LaundryServer server = fromSettings();
        server.start();
        System.out.println("READY http=" + server.getPort() + " mqtt=" + server.getMqttPort());
        System.out.flush();
        while (System.in.read() != -1) {
            // runs until stdin closes
        }
        server.stop();
        System.exit(0);
    }

    // ---- HTTP ----

    private static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        String location;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                r = route(ex, raw);
            }
        } catch (Exception e) {
            r = error(500, "9999", String.valueOf(e));
        }
        byte[] out = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
        ex.sendResponseHeaders(r.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(HttpExchange ex, String raw) throws Exception {
        String m = ex.getRequestMethod();
        String p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String[] s = p.split("/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String client = ex.getRequestHeaders().getFirst("x-client-id");
        JsonObject in = new JsonObject();
        if (raw.trim().startsWith("{")) in = JsonParser.parseString(raw).getAsJsonObject();
        JsonObject req = in.has("request") ? in.getAsJsonObject("request") : in;
        switch (m + " " + p) {
            case "GET service/route":
                return ok(obj("uri", getBaseUrl()));
            case "GET route":
                return ok(obj("apiServer", getBaseUrl(), "mqttServer", "tcp://127.0.0.1:" + mqttPort));
            case "GET emp/v2.0/info/terms":
                return json(obj("info", obj("terms", terms(q.get("term_data")))));
            case "GET v3/service/application/country-language":
                return ok(data.get("countries"));
            case "POST v3/service/users/client":
                return ok(obj("clientId", client(client).get("clientId").getAsString()));
            case "PUT v3/service/users/client":
                client(client).addProperty("language", ex.getRequestHeaders().getFirst("x-language-code"));
                return ok(null);
            case "GET v3/service/users/client/device":
                return ok(registered(client, q.getOrDefault("type", "all")));
            case "POST v3/service/users/client/certificate":
                return certificate(client, ex.getRequestHeaders().getFirst("x-store-id"), req);
            case "POST v3/service/users/push":
                client(client).add("push", req);
                return ok(null);
            case "PUT v3/notification/setting":
                client(client).add("notificationSetting", in);
                return ok(null);
            case "GET v3/stores/info":
                return ok(storeList());
            case "GET v3/notice":
                return ok(data.get("notice"));
            case "GET v3/notification":
                return notificationPage(client, q);
            case "DELETE v3/notification":
                while (notifications.size() > 0) notifications.remove(0);
                return ok(null);
            case "POST v3/order":
                return order(client, req);
            case "POST v3/iamport/orderpaymenturl":
                return paymentUrl(str(in, "merchant_uid"));
            case "GET v3/iamport/orderstatus": {
                JsonObject pay = payments.get(q.get("order-id"));
                return pay == null ? error(404, "0404", "no such order") : json(obj(q.get("order-id"), obj("state", pay.get("state").getAsString())));
            }
            case "GET v3/service/paymentstatus":
                return json(paymentStatus(client, q.get("startday"), q.get("endday")));
            case "POST app/log":
            case "POST write.php":
            case "POST check_client_id.php":
                System.out.println("app log: " + raw);
                return ok(null);
            case "POST gcash/acquiring/order/create.htm": {
                JsonObject pay = newPayment("GC", client, req, "https://paid_url/", "https://cancel_url/");
                return ok(gcash(pay));
            }
            case "POST gcash/acquiring/order/query.htm":
            case "POST gcash/acquiring/order/cancel.htm": {
                JsonObject pay = payments.get(str(req, "acquirementId"));
                if (pay == null) return error(404, "0404", "no such order");
                if (p.endsWith("cancel.htm")) cancel(pay);
                return ok(gcash(pay));
            }
            case "POST checkout/v1/checkouts": {
                JsonObject urls = req.has("redirectUrl") ? req.getAsJsonObject("redirectUrl") : new JsonObject();
                JsonObject pay = newPayment("PM", client, req, str(urls, "success"), str(urls, "failure"));
                return json(obj("checkoutId", pay.get("id").getAsString(), "redirectUrl", getBaseUrl() + "/pay/" + pay.get("id").getAsString()));
            }
            case "GET pay-result": {
                JsonObject pay = payments.get(q.get("merchant_uid"));
                return page("Payment " + q.get("merchant_uid") + ": " + (pay == null ? "unknown" : pay.get("state").getAsString()), "");
            }
            default:
                break;
        }
        if (m.equals("GET") && s.length == 3 && s[0].equals("app") && s[2].endsWith(".json")) {
            JsonElement maintenance = data.get("maintenance");
            return maintenance == null || maintenance.isJsonNull() ? error(404, "0404", "no maintenance") : json(maintenance);
        }
        if (m.equals("GET") && s.length == 2 && s[0].equals("terms") && data.getAsJsonObject("terms").has(s[1])) {
            return page("Terms " + s[1], data.getAsJsonObject("terms").getAsJsonObject(s[1]).get("text").getAsString());
        }
        if (s.length >= 3 && s[0].equals("v3") && s[1].equals("devices") || s.length == 3 && p.startsWith("v1/devices/")) {
            JsonObject dev = devices.get(s[2]);
            if (dev == null) return error(404, "0404", "no such device");
            if (s.length == 3 && m.equals("GET")) return ok(dev);
            if (s.length == 3 && m.equals("POST")) return control(client, dev, q.get("orderId"), req);
            if (s.length == 4 && s[3].equals("push") && m.equals("POST")) {
                JsonObject push = client(client).getAsJsonObject("devicePush");
                push.add(s[2], obj("deviceId", s[2], "state", str(req, "devicePush"), "time", req.has("prevTime") ? req.get("prevTime").getAsInt() : 0));
                return ok(null);
            }
        }
        if (m.equals("GET") && s.length == 4 && s[0].equals("v3") && s[1].equals("stores")) {
            JsonObject store = s[2].equals("storeid") ? stores.get(s[3]) : s[2].equals("pincode") ? byPin(s[3]) : null;
            if (store != null) return ok(listed(store));
            if (stores.containsKey(s[2]) && s[3].equals("device")) return ok(storeDevices(s[2]));
            if (stores.containsKey(s[2]) && s[3].equals("push")) return ok(pushSettings(client, s[2]));
            return error(404, "0404", "no such store");
        }
        if (m.equals("DELETE") && s.length == 3 && p.startsWith("v3/notification/")) {
            for (int i = 0; i < notifications.size(); i++) {
                if (notifications.get(i).getAsJsonObject().get("idAppNoti").getAsString().equals(s[2])) {
                    notifications.remove(i);
                    return ok(null);
                }
            }
            return error(404, "0404", "no such notification");
        }
        if (s.length >= 4 && p.startsWith("payments/v1/payments/") && payments.containsKey(s[3])) {
            JsonObject pay = payments.get(s[3]);
            if (s.length == 5 && s[4].equals("voids") && m.equals("POST")) {
                if (!pay.get("state").getAsString().equals("success")) return error(400, "PY0080", "payment cannot be voided");
                pay.addProperty("state", "voided");
            }
            JsonObject out = obj("id", s[3], "status", mayaStatus(pay));
            if (s.length == 4) {
                out.add("amount", pay.get("amount"));
                out.add("requestReferenceNumber", pay.get("reference"));
                out.addProperty("canVoid", pay.get("state").getAsString().equals("success"));
            }
            return json(out);
        }
        if (m.equals("GET") && s.length >= 2 && s[0].equals("pay") && payments.containsKey(s[1])) {
            JsonObject pay = payments.get(s[1]);
            if (s.length == 3 && s[2].equals("cancel")) {
                cancel(pay);
                Reply r = page("Payment cancelled", "");
                r.status = 302;
                r.location = pay.get("failUrl").getAsString();
                return r;
            }
            return page("Payment " + s[1], "<p>Amount: " + pay.get("amount").getAsString() + "</p>"
                    + "<p>This local gateway takes no payment.</p>"
                    + "<p><a id=\"pay\" href=\"" + pay.get("successUrl").getAsString() + "\">Pay</a></p>"
                    + "<p><a id=\"cancel\" href=\"/pay/" + s[1] + "/cancel\">Cancel</a></p>");
        }
        if (m.equals("POST") && s.length == 3 && s[0].equals("api") && s[1].equals("v1")) {
            System.out.println("post " + s[2] + ": " + raw);
            return ok(null);
        }
        return error(404, "0404", m + " " + p);
    }

    // ---- clients, stores, terms, notifications ----

    private JsonObject client(String clientId) {
        String id = clientId == null || clientId.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : clientId;
        return clients.computeIfAbsent(id, k -> obj("clientId", k, "devicePush", new JsonObject()));
    }

    private JsonArray registered(String client, String type) {
        JsonArray out = new JsonArray();
        for (JsonObject r : registrations) {
            if (r.get("clientId").getAsString().equals(client) && (type.equals("all") || type.equalsIgnoreCase(r.get("type").getAsString()))) {
                JsonObject dev = devices.get(r.get("deviceId").getAsString());
                out.add(obj("storeId", str(dev, "storeId"), "deviceId", str(dev, "deviceId"), "nickName", str(dev, "alias"),
                        "type", r.get("type").getAsString(), "content", ""));
            }
        }
        return out;
    }

    private void register(String client, String deviceId, String type, boolean on) {
        registrations.removeIf(r -> r.get("deviceId").getAsString().equals(deviceId) && r.get("type").getAsString().equals(type)
                && (client == null || r.get("clientId").getAsString().equals(client)));
        if (on && client != null) registrations.add(obj("clientId", client, "deviceId", deviceId, "type", type));
    }

    /** The stores as the lists show them: washers and dryers as {available, total}. */
    private JsonArray storeList() {
        JsonArray out = new JsonArray();
        for (JsonObject store : stores.values()) {
            out.add(listed(store));
        }
        return out;
    }

    /** A store as the app reads it: washers and dryers as {available, total}. */
    private JsonObject listed(JsonObject store) {
        JsonObject row = store.deepCopy();
        row.add("washers", counts(store.getAsJsonArray("washers")));
        row.add("dryers", counts(store.getAsJsonArray("dryers")));
        return row;
    }

    private JsonArray counts(JsonArray ids) {
        int available = 0;
        for (JsonElement id : ids) {
            JsonObject dev = devices.get(id.getAsString());
            if (snapshot(dev).get("online").getAsBoolean() && "INITIAL".equals(str(wd(dev), stateKey(dev)))) available++;
        }
        JsonArray out = new JsonArray();
        out.add(String.valueOf(available));
        out.add(String.valueOf(ids.size()));
        return out;
    }

    private JsonObject byPin(String pin) {
        for (JsonObject store : stores.values()) {
            if (store.get("pinCode").getAsString().equals(pin)) return store;
        }
        return null;
    }

    private JsonArray storeDevices(String storeId) {
        JsonArray out = new JsonArray();
        for (JsonObject dev : devices.values()) {
            if (storeId.equals(str(dev, "storeId"))) out.add(dev);
        }
        return out;
    }

    private JsonArray pushSettings(String client, String storeId) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : client(client).getAsJsonObject("devicePush").entrySet()) {
            JsonObject push = e.getValue().getAsJsonObject();
            if (storeId.equals(str(devices.get(e.getKey()), "storeId")) && "on".equals(str(push, "state"))) out.add(push);
        }
        return out;
    }

    /** One entry per requested code, e.g. term_data=SVC208:TOU_COMMLAUNDRY; the document is served by /terms/{code}. */
    private JsonArray terms(String termData) {
        JsonArray out = new JsonArray();
        String[] parts = String.valueOf(termData).split(":");
        for (String code : parts[parts.length - 1].split(",")) {
            String key = code.split("_")[0];
            JsonObject term = data.getAsJsonObject("terms").getAsJsonObject(key);
            if (term == null) continue;
            JsonArray urls = new JsonArray();
            urls.add(obj("url", getBaseUrl() + "/terms/" + key));
            out.add(obj("svcCode", parts.length > 1 ? parts[0] : "SVC208", "termsID", code + "_" + term.get("version").getAsString(), "termUrlList", urls));
        }
        return out;
    }

    private Reply notificationPage(String client, Map<String, String> q) {
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("pageSize", "30")));
        JsonArray detail = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(notifications.size(), page * size); i++) {
            JsonObject n = notifications.get(i).getAsJsonObject().deepCopy();
            n.addProperty("clientId", client);
            detail.add(n);
        }
        return ok(obj("detail", detail, "page", obj("curPage", page, "pageSize", size, "total", notifications.size())));
    }

    private Reply certificate(String client, String storeId, JsonObject req) throws Exception {
        String csr = str(req, "csr").replaceAll("-----[^-]+-----|\\s", "");
        PKCS10CertificationRequest p10 = new PKCS10CertificationRequest(Base64.getDecoder().decode(csr));
        if (!p10.isSignatureValid(new JcaContentVerifierProviderBuilder().build(p10.getSubjectPublicKeyInfo()))) {
            return error(400, "0400", "bad CSR signature");
        }
        long now = System.currentTimeMillis();
        X509CertificateHolder cert = new X509v3CertificateBuilder(caName, BigInteger.valueOf(now), new Date(now - 60000L),
                new Date(now + 365L * 24 * 3600 * 1000), p10.getSubject(), p10.getSubjectPublicKeyInfo())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate()));
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter w = new JcaPEMWriter(pem)) {
            w.writeObject(cert);
        }
        String id = client(client).get("clientId").getAsString();
        subscribers.add(id);
        JsonArray topics = new JsonArray();
        topics.add("laundry/" + (storeId == null || storeId.isEmpty() ? "+" : storeId) + "/" + id);
        return ok(obj("certificatePem", pem.toString(), "subscriptions", topics));
    }

    // ---- devices ----

    private static JsonObject snapshot(JsonObject dev) {
        return dev.getAsJsonObject("snapshot");
    }

    private static JsonObject wd(JsonObject dev) {
        return snapshot(dev).getAsJsonObject("washerDryer");
    }

    private static boolean washer(JsonObject dev) {
        return WASHER.equals(str(dev, "deviceType"));
    }

    private static String stateKey(JsonObject dev) {
        return washer(dev) ? "CurState" : "process";
    }

    private static String courseKey(JsonObject dev) {
        return washer(dev) ? "CourseNum" : "course";
    }

    private static int remain(JsonObject dev) {
        JsonObject wd = wd(dev);
        return washer(dev) ? intOf(wd, "RemainHour") * 60 + intOf(wd, "RemainMin") : intOf(wd, "remainTime");
    }

    private static void setRemain(JsonObject dev, int minutes) {
        JsonObject wd = wd(dev);
        if (washer(dev)) {
            wd.addProperty("RemainHour", minutes / 60);
            wd.addProperty("RemainMin", minutes % 60);
        } else {
            wd.addProperty("remainTime", minutes);
        }
        wd.addProperty("remainTimeHour", minutes / 60);
        wd.addProperty("remainTimeMinute", minutes % 60);
    }

    private void start(JsonObject dev, String course, int minutes) {
        JsonObject wd = wd(dev);
        wd.addProperty(stateKey(dev), washer(dev) ? "WASHING" : "DRYING");
        wd.addProperty(courseKey(dev), course);
        wd.addProperty(washer(dev) ? "InitialMin" : "totalTime", minutes);
        wd.addProperty("initialTimeHour", minutes / 60);
        wd.addProperty("initialTimeMinute", minutes % 60);
        wd.addProperty("isPayment", "IMPOSSIBLE");
        setRemain(dev, minutes);
    }

    private Reply control(String client, JsonObject dev, String orderId, JsonObject req) {
        String id = str(dev, "deviceId");
        JsonObject c = req.has("washerDryer") ? req.getAsJsonObject("washerDryer") : new JsonObject();
        JsonObject wd = wd(dev);
        String state = str(wd, stateKey(dev));
        boolean on = "ON".equalsIgnoreCase(str(c, "controlData"));
        if (!snapshot(dev).get("online").getAsBoolean()) return json(obj("resultCode", "0106", "message", "device offline"));
        switch (String.valueOf(str(c, "controlDataType"))) {
            case "reserved": {
                JsonObject held = reservations.get(id);
                if (on && (held != null && !held.get("clientId").getAsString().equals(client) || !"INITIAL".equals(state))) {
                    return json(obj("resultCode", "0105", "message", "device not free"));
                }
                if (on) {
                    long until = c.has("reserveTime") ? Long.parseLong(str(c, "reserveTime")) * 1000
                            : System.currentTimeMillis() + (c.has("time") ? c.get("time").getAsLong() : 600) * 1000;
                    reservations.put(id, obj("clientId", String.valueOf(client), "until", until));
                } else {
                    reservations.remove(id);
                }
                wd.addProperty("reservedMode", on ? "ON" : "OFF");
                register(client, id, "reserved", on);
                break;
            }
            case "completePayment": {
                if (!on) break;
                String payId = orderId != null ? orderId : req.has("tid") ? str(req, "tid") : str(c, "tid");
                JsonObject pay = payId == null ? gatewayPayment(id) : payments.get(payId);
                if (pay == null || !"success".equals(str(pay, "state")) || "Y".equals(str(pay, "completePayment_YN"))) {
                    return json(obj("resultCode", "3001", "message", "payment information mismatch"));
                }
                pay.addProperty("completePayment_YN", "Y");
                JsonObject minutes = courseMinutes.get(id);
                if (remain(dev) > 0 && !washer(dev)) {
                    // paid while drying: top-off time, paymentMoney per step
                    long step = Math.max(1, intOf(wd, "paymentMoney"));
                    int steps = (int) Math.max(1, intOf(c, "payMoney") / step);
                    setRemain(dev, remain(dev) + steps * topOffMinutes(wd));
                    wd.addProperty("maxTopOffCount", Math.max(0, intOf(wd, "maxTopOffCount") - steps));
                    wd.addProperty(stateKey(dev), "DRYING");
                } else if (remain(dev) == 0) {
                    String course = str(pay, "course");
                    if (course == null || !minutes.has(course)) course = str(wd, courseKey(dev));
                    if (course == null || !minutes.has(course)) course = minutes.keySet().iterator().next();
                    start(dev, course, minutes.get(course).getAsInt());
                }
                wd.addProperty("reservedMode", "OFF");
                reservations.remove(id);
                register(null, id, "reserved", false);
                register(client, id, "completePayment", true);
                break;
            }
            case "FindDevice":
                System.out.println("find device " + id);
                break;
            default:
                return json(obj("resultCode", "0100", "message", "unknown control"));
        }
        // the machine reports its new state a moment after the server has answered the control, as a real one does
        clock.schedule(() -> {
            synchronized (this) {
                changed(dev);
            }
        }, REPORT_DELAY_MILLIS, TimeUnit.MILLISECONDS);
        return ok(null);
    }

    private static int topOffMinutes(JsonObject wd) {
        String[] courses = {"HI_TEMP", "MED_TEMP", "LOW_TEMP", "COOLING"};
        for (int i = 0; i < courses.length; i++) {
            if (courses[i].equals(str(wd, "course"))) return intOf(wd, "topOffTimeCourse" + (i + 1));
        }
        return 0;
    }

    /** One machine minute: running machines count down and move through their phases; finished ones are freed. */
    private synchronized void tick() {
        long now = System.currentTimeMillis();
        for (JsonObject dev : devices.values()) {
            String id = str(dev, "deviceId");
            JsonObject wd = wd(dev);
            String state = str(wd, stateKey(dev));
            boolean changed = false;
            JsonObject held = reservations.get(id);
            if (held != null && held.get("until").getAsLong() <= now) {
                reservations.remove(id);
                wd.addProperty("reservedMode", "OFF");
                register(null, id, "reserved", false);
                changed = true;
            }
            if ("END".equals(state)) {
                wd.addProperty(stateKey(dev), "INITIAL");
                wd.addProperty(courseKey(dev), "NOT_SELECTED");
                register(null, id, "completePayment", false);
                changed = true;
            } else if (remain(dev) > 0) {
                int left = remain(dev) - 1;
                int total = intOf(wd, washer(dev) ? "InitialMin" : "totalTime");
                setRemain(dev, left);
                String next = left == 0 ? "END" : washer(dev) ? (left > total / 2 ? "WASHING" : left > 5 ? "RINSING" : "SPINNING")
                        : (left > 5 ? "DRYING" : "COOLING");
                wd.addProperty(stateKey(dev), next);
                if (left == 0) {
                    notifications.add(obj("idAppNoti", nextId++, "message", obj("aps", obj("alert", str(dev, "alias") + (washer(dev) ? " Washing" : " Drying") + " is Complete")).toString(),
                            "notiType", "D", "createDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "read", 0));
                }
                changed = true;
            }
            if (changed) changed(dev);
        }
    }

    /** Publishes the device's reported state on its store's topic, to each client holding a certificate. */
    private void changed(JsonObject dev) {
        snapshot(dev).addProperty("timestamp", System.currentTimeMillis());
        JsonObject msg = obj("type", "device_status", "deviceId", str(dev, "deviceId"),
                "data", obj("state", obj("reported", snapshot(dev))));
        for (String client : subscribers) {
            messageId = messageId % 65535 + 1;
            broker.internalPublish(MqttMessageBuilders.publish().topicName("laundry/" + str(dev, "storeId") + "/" + client)
                    .retained(false).qos(MqttQoS.AT_LEAST_ONCE).messageId(messageId)
                    .payload(Unpooled.copiedBuffer(msg.toString(), StandardCharsets.UTF_8)).build(), "laundry-server");
        }
    }

    // ---- orders and gateways ----

    private Reply order(String client, JsonObject req) {
        JsonObject dev = devices.get(str(req, "deviceId"));
        if (dev == null) return json(obj("resultCode", "0404", "message", "no such device"));
        JsonObject pay = newPayment("ORD", client, req, null, null);
        pay.addProperty("course", str(req, "course"));
        pay.addProperty("orderType", req.has("orderType") ? str(req, "orderType") : "N");
        return ok(obj("orderId", pay.get("id").getAsString()));
    }

    private Reply paymentUrl(String orderId) {
        JsonObject pay = orderId == null ? null : payments.get(orderId);
        if (pay == null) return error(404, "0404", "no such order");
        pay.addProperty("successUrl", getBaseUrl() + "/pay-result?imp_success=true&imp_uid=" + orderId + "&merchant_uid=" + orderId);
        pay.addProperty("failUrl", getBaseUrl() + "/pay-result?imp_success=false&imp_uid=" + orderId + "&merchant_uid=" + orderId);
        return ok(new JsonPrimitive(getBaseUrl() + "/pay/" + orderId));
    }

    private JsonObject newPayment(String prefix, String client, JsonObject req, String successUrl, String failUrl) {
        String id = prefix + (nextId++);
        JsonElement amount = req.has("price") ? req.get("price") : req.has("amount") ? req.get("amount")
                : req.has("totalAmount") ? req.getAsJsonObject("totalAmount").get("value") : new JsonPrimitive(0);
        JsonObject dev = devices.get(str(req, "deviceId"));
        JsonObject pay = obj("id", id, "clientId", String.valueOf(client), "state", "ing", "completePayment_YN", "N",
                "amount", amount, "reference", str(req, "requestReferenceNumber"), "deviceId", str(req, "deviceId"),
                "storeId", dev == null ? str(req, "storeId") : str(dev, "storeId"), "date", LocalDate.now().toString(),
                "successUrl", successUrl == null ? getBaseUrl() + "/pay-result?merchant_uid=" + id : successUrl,
                "failUrl", failUrl == null ? getBaseUrl() + "/pay-result?merchant_uid=" + id : failUrl);
        payments.put(id, pay);
        return pay;
    }

    /** A gateway payment (GCash, PayMaya) names no device: its reference is "<end of the device id>_<time>". */
    private JsonObject gatewayPayment(String deviceId) {
        for (JsonObject pay : payments.values()) {
            String ref = str(pay, "reference");
            if (ref != null && ref.indexOf('_') > 0 && deviceId.endsWith(ref.substring(0, ref.lastIndexOf('_')))
                    && "success".equals(str(pay, "state")) && "N".equals(str(pay, "completePayment_YN"))) {
                return pay;
            }
        }
        return null;
    }

    private static void cancel(JsonObject pay) {
        String state = str(pay, "state");
        pay.addProperty("state", "success".equals(state) ? "voided" : "ing".equals(state) ? "cancelled" : state);
    }

    private JsonObject gcash(JsonObject pay) {
        String state = str(pay, "state");
        return obj("acquirementId", str(pay, "id"), "checkoutUrl", getBaseUrl() + "/pay/" + str(pay, "id"), "amount", pay.get("amount"),
                "acquirementStatus", "ing".equals(state) ? "INIT" : "success".equals(state) ? "SUCCESS" : "CLOSED");
    }

    private static String mayaStatus(JsonObject pay) {
        switch (str(pay, "state")) {
            case "success": return "PAYMENT_SUCCESS";
            case "cancelled": return "PAYMENT_CANCELLED";
            case "voided": return "VOIDED";
            default: return "PENDING_PAYMENT";
        }
    }

    /** The client's orders between the two days (yyyy-MM-dd or yyyyMMdd; a bound that isn't a date is left open), oldest first. */
    private JsonArray paymentStatus(String client, String start, String end) {
        JsonArray out = new JsonArray();
        String from = day(start), to = day(end);
        for (JsonObject pay : payments.values()) {
            String date = str(pay, "date");
            if (!str(pay, "id").startsWith("ORD") || !str(pay, "clientId").equals(String.valueOf(client))
                    || from != null && date.compareTo(from) < 0 || to != null && date.compareTo(to) > 0) continue;
            out.add(obj(str(pay, "id"), obj("device_id", str(pay, "deviceId"), "storeId", str(pay, "storeId"), "state", str(pay, "state"),
                    "order_type", str(pay, "orderType"), "origin_price", pay.get("amount"), "completePayment_YN", str(pay, "completePayment_YN"),
                    "id_order", str(pay, "id"))));
        }
        return out;
    }

    private static String day(String s) {
        String digits = s == null ? "" : s.replaceAll("[^0-9]", "");
        return digits.length() == 8 ? digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6) : null;
    }

    // ---- small helpers ----

    private static Reply json(JsonElement body) {
        Reply r = new Reply();
        r.body = body.toString();
        return r;
    }

    private static Reply ok(JsonElement result) {
        JsonObject body = obj("resultCode", OK);
        if (result != null) body.add("result", result);
        return json(body);
    }

    private static Reply error(int status, String code, String message) {
        Reply r = json(obj("resultCode", code, "message", message));
        r.status = status;
        return r;
    }

    private static Reply page(String title, String body) {
        Reply r = new Reply();
        r.type = "text/html; charset=utf-8";
        r.body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
        return r;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : (int) Double.parseDouble(e.getAsString());
    }

    private static boolean contains(JsonArray a, String value) {
        return a != null && a.contains(new JsonPrimitive(value));
    }

    private static void defaults(JsonObject o, String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            if (!o.has(kv[i])) o.addProperty(kv[i], kv[i + 1]);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
