package com.brivovia.sdk.core.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivovia.log.LogTests;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.gateway.GatewayServer;

/** Issue 2 job 5: HTTP-DNS lookup against the stand-in, and override IPs rewriting URLs. */
@RunWith(RobolectricTestRunner.class)
public class DnsRequestTaskTest {

    @Test
    public void lookupAnswerReachesListenerAndOverridesRewriteUrls() throws Exception {
        GatewayServer server = LogTests.start();
        try {
            String host = "l.paysdk.example";
            // One-element arrays let the anonymous listener store results; the asserts right after
            // run() rely on the listener having been called before it returns.
            final String[] answer = new String[1];
            final boolean[] finished = new boolean[1];
            DnsRequestTask task = new DnsRequestTask(server.dnsUrl(), host);
            task.setListener(new DnsRequestTask.Listener() {
                @Override
                public void onResponse(DnsRequestTask t, String jsonResult) {
                    answer[0] = jsonResult;
                }

                @Override
                public void onRequestFinished(DnsRequestTask t) {
                    finished[0] = true;
                }
            });
            task.run();
            assertEquals("127.0.0.1", new JSONObject(answer[0]).getJSONObject(host).getString("ip"));
            assertTrue(finished[0]);

            UcdnsHelper.putCachedIp(host, "10.1.2.3");
            new DnsRequestTask(server.dnsUrl(), host).run();
            List<JSONObject> asked = server.requests("httpdns");
            assertTrue(asked.get(asked.size() - 1).getString("body").contains("d=" + host + "_10.1.2.3_600"));
            // Only the host is swapped; the scheme and path are kept.
            assertEquals("https://10.1.2.3/sdk/logv3.htm",
                    UcdnsHelper.replaceHostInUrl("https://" + host + "/sdk/logv3.htm", UcdnsHelper.getCachedIp(host)));
        } finally {
            // Stopping in finally keeps a failed assert from leaving the server running.
            server.stop();
        }
    }
}
