package laundryserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.security.auth.x500.X500Principal;

public class LaundryServerTest {
    private static LaundryServer server;
    private final HttpClient http = HttpClient.newHttpClient();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LaundryServer(0, 0, "stubs/laundryserver/laundry-data.json", 50);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private HttpResponse<String> send(String method, String path, String client, String body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(server.getBaseUrl() + "/" + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (client != null) b.header("x-client-id", client);
        return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    private JsonObject call(String method, String path, String client, String body) throws Exception {
        return JsonParser.parseString(send(method, path, client, body).body()).getAsJsonObject();
    }

    private static String control(String type, String data) {
        return "{\"request\":{\"washerDryer\":{\"controlDataType\":\"" + type + "\",\"controlDataValueLength\":3,\"controlData\":\""
                + data + "\",\"time\":600,\"payMoney\":250},\"ctrlKey\":\"x\"}}";
    }

    @Test
    public void startUpCallsAnswerInTheShapesTheAppReads() throws Exception {
        assertEquals(server.getBaseUrl(), call("GET", "service/route", null, null).getAsJsonObject("result").get("uri").getAsString());
        assertEquals("tcp://127.0.0.1:" + server.getMqttPort(),
                call("GET", "route", null, null).getAsJsonObject("result").get("mqttServer").getAsString());
        assertEquals(404, send("GET", "app/OP/US.json", null, null).statusCode());
        JsonObject reg = call("POST", "v3/service/users/client", "client-a", null);
        assertEquals("0000", reg.get("resultCode").getAsString());
        assertEquals("client-a", reg.getAsJsonObject("result").get("clientId").getAsString());
        assertEquals(4, call("GET", "v3/stores/US0001/device", null, null).getAsJsonArray("result").size());
    }

    @Test
    public void reservationAndPaidOrderDriveTheDevice() throws Exception {
        assertEquals("0000", call("POST", "v3/devices/US0001-W1", "client-a", control("reserved", "ON")).get("resultCode").getAsString());
        assertEquals("ON", call("GET", "v3/devices/US0001-W1", null, null).getAsJsonObject("result")
                .getAsJsonObject("snapshot").getAsJsonObject("washerDryer").get("reservedMode").getAsString());
        assertNotEquals("0000", call("POST", "v3/devices/US0001-W1", "client-b", control("reserved", "ON")).get("resultCode").getAsString());
        assertEquals("reserved", call("GET", "v3/service/users/client/device?type=all", "client-a", null)
                .getAsJsonArray("result").get(0).getAsJsonObject().get("type").getAsString());

        String orderId = call("POST", "v3/order", "client-a", "{\"request\":{\"deviceId\":\"US0001-D1\",\"course\":\"HI_TEMP\",\"price\":\"250\"}}")
                .getAsJsonObject("result").get("orderId").getAsString();
        String pay = "v3/devices/US0001-D1?orderId=" + orderId;
        assertEquals("3001", call("POST", pay, "client-a", control("completePayment", "ON")).get("resultCode").getAsString());
        server.markPaid(orderId);
        assertEquals("0000", call("POST", pay, "client-a", control("completePayment", "ON")).get("resultCode").getAsString());
        JsonObject dryer = call("GET", "v3/devices/US0001-D1", null, null).getAsJsonObject("result").getAsJsonObject("snapshot")
                .getAsJsonObject("washerDryer");
        assertEquals("DRYING", dryer.get("process").getAsString());
        Thread.sleep(300);
        int left = call("GET", "v3/devices/US0001-D1", null, null).getAsJsonObject("result").getAsJsonObject("snapshot")
                .getAsJsonObject("washerDryer").get("remainTime").getAsInt();
        assertTrue(left < dryer.get("remainTime").getAsInt());
    }

    @Test
    public void certificateIsSignedForTheRequestKey() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        byte[] csr = new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=AWS IoT Certificate, O=Amazon"), keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA1withRSA").build(keys.getPrivate())).getEncoded();
        JsonObject result = call("POST", "v3/service/users/client/certificate", "client-a",
                "{\"request\":{\"csr\":\"" + Base64.getEncoder().withoutPadding().encodeToString(csr) + "\"}}").getAsJsonObject("result");
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(result.get("certificatePem").getAsString().getBytes(StandardCharsets.US_ASCII)));
        assertEquals(keys.getPublic(), cert.getPublicKey());
        assertTrue(result.getAsJsonArray("subscriptions").get(0).getAsString().split("/").length >= 3);
    }
}
