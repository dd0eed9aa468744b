/*
 * Sends a request through GatewayClient to a local GatewayServer, signed with the app key, and
 * checks the gateway's sign_ok verdict, the fields it received and the signed reply. If the
 * reply's signature is bad, sendRequest returns null. A raw socket server then declares a
 * Content-Length longer than the body it sends, and HttpConnection must report STATUS_ERROR for
 * both its GET paths. setUp takes the app id and both keys from the server into GlobalVars.
 */
package com.brivovia.payment.lib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivovia.payment.biz.api.GatewayClient;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.sign.ParamSigner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.gateway.GatewayServer;

/** Issue 3: a signed request through GatewayClient / HttpConnection.postSignedData, and the reply's signature check. */
@RunWith(RobolectricTestRunner.class)
public class SignedTransportTest {
    private static final String PROMO = "com.aligames.promo.activity";
    private GatewayServer server;

    /**
     * The builder gives RSA mode, the promo service name, and prd_ids as a JSON array held in a
     * string.
     */
    private final GatewayClient.RequestBuilder promo = new GatewayClient.RequestBuilder() {
        @Override
        public String getSecureMode() {
            return ParamSigner.RSA_MODE;
        }

        @Override
        public String getService() {
            return PROMO;
        }

        @Override
        public void fillRequestData(JSONObject data) throws JSONException {
            data.put("prd_ids", "[\"promo_gift\"]");
        }
    };

    @Before
    public void setUp() {
        server = GatewayServer.start();
        GlobalVars.context = RuntimeEnvironment.getApplication();
        GlobalVars.appId = "10001";
        // The app signs with the server's app private key and checks replies with the server
        // public key, so both keys come from the same server instance.
        GlobalVars.privateKey = server.appPrivateKey();
        GlobalVars.publicKey = server.serverPublicKey();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedRequestVerifiesAtTheGatewayAndItsSignedReplyHere() throws Exception {
        JSONObject rsp = GatewayClient.sendRequest(GlobalVars.context, PROMO, server.apiUrl(), promo);
        JSONObject received = server.requests(PROMO).get(0);
        assertTrue(received.getBoolean("sign_ok"));
        assertEquals("[\"promo_gift\"]", received.getString("prd_ids"));
        // The verified reply is parsed into activity_info, where promo_gift has exchange 1.
        assertEquals(1, rsp.getJSONObject("activity_info").getJSONObject("promo_gift").getInt("exchange"));
    }

    @Test
    public void replyWithBadSignatureIsRefused() throws Exception {
        server.badSignature(true);
        // The request still verifies at the gateway, and only the reply check fails, which makes
        // sendRequest return null.
        assertNull(GatewayClient.sendRequest(GlobalVars.context, PROMO, server.apiUrl(), promo));
        assertTrue(server.requests(PROMO).get(0).getBoolean("sign_ok"));
    }

    @Test
    public void bodyCutShortIsAnErrorNotASuccess() throws Exception {
        // answers each request with a Content-Length longer than the body, then hangs up
        final ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Serves requests one at a time until ss is closed in finally, which makes accept throw
        // and ends the thread through the catch.
        new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = ss.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        // Reads request lines up to the blank line that ends the headers. Any body
                        // is ignored.
                        while (!in.readLine().isEmpty()) {
                        }
                        OutputStream out = s.getOutputStream();
                        // Declares 100 bytes but sends the 7 of "partial", then try-with-resources
                        // closes the socket.
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\npartial".getBytes());
                        out.flush();
                    }
                }
            } catch (Exception ignored) {
            }
        }).start();
        String url = "http://127.0.0.1:" + ss.getLocalPort() + "/a";
        try {
            // Each call gets its own HttpConnection, so each status code reflects only that call.
            HttpConnection get = new HttpConnection();
            get.getStringByGet(url, new HashMap<String, String>());
            assertEquals(HttpConnection.STATUS_ERROR, get.getStatusCode());
            HttpConnection redirectAware = new HttpConnection();
            redirectAware.getStringWithRedirect(url, new HashMap<String, String>());
            assertEquals(HttpConnection.STATUS_ERROR, redirectAware.getStatusCode());
        } finally {
            ss.close();
        }
    }
}
