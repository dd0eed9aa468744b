package com.brivovia.log;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.common.settings.SdkState;
import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.sdk.core.log.LogConfig;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.gateway.GatewayServer;

/** Test support: the stand-in as log server, the SDK state and pipeline as InitSdk sets them up. */
public final class LogTests {

    public static GatewayServer start() {
        GatewayServer server = GatewayServer.start();
        DefaultConfig.logUrl = server.logUrl();
        Bundle b = new Bundle();
        b.putString("app_id", "10001");
        b.putString("userid", "u1");
        SdkState.initialize(RuntimeEnvironment.getApplication(), b);
        DebugLog.init("logs");
        return server;
    }

    public static File logDir() {
        return new File(DebugLog.getInstance().getLogConfig().getFolderPath());
    }

    /** Waits until the log thread has run everything queued, including the uploads it queues. */
    public static void drain() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            LogConfig.executor.execute(done::countDown);
            assertTrue(done.await(30, TimeUnit.SECONDS));
        }
    }

    /** The first upload of the given type the stand-in received. */
    public static JSONObject upload(GatewayServer server, String type) {
        for (JSONObject env : server.logs()) {
            if (type.equals(env.optString("type"))) {
                return env;
            }
        }
        throw new AssertionError("no upload of type " + type + " in " + server.logs());
    }
}
