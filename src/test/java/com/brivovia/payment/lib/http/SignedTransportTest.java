package com.brivovia.payment.lib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivovia.payment.biz.api.GatewayClient;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.sign.ParamSigner;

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
        assertEquals(1, rsp.getJSONObject("activity_info").getJSONObject("promo_gift").getInt("exchange"));
    }

    @Test
    public void replyWithBadSignatureIsRefused() throws Exception {
        server.badSignature(true);
        assertNull(GatewayClient.sendRequest(GlobalVars.context, PROMO, server.apiUrl(), promo));
        assertTrue(server.requests(PROMO).get(0).getBoolean("sign_ok"));
    }
}
