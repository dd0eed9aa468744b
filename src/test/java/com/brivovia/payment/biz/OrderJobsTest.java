/*
 * Drives the payment module against a test gateway server through the same commands a game sends.
 * The game listener collects paid responses and errors. Helpers create orders, store them as the
 * web page does, and queue them for polling. await advances the main looper's clock and also
 * sleeps in real time, so that both scheduled tasks and background threads move forward. Each test
 * starts from InitSdk and ends with ExitSdk. The tests check order polling, the game callback, the
 * notify sync, and how StartService and StopService start and stop the sync cycles.
 */
package com.brivovia.payment.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.brivovia.payment.biz.api.WapOrderCreator;
import com.brivovia.payment.biz.entity.NotifyStatus;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.entity.WapOrderResponse;
import com.brivovia.payment.biz.notify.ShareVars;
import com.brivovia.payment.biz.order.query.PaymentWallOrderHandler;
import com.brivovia.payment.biz.order.store.OrderRecord;
import com.brivovia.payment.biz.order.store.OrderStore;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.example.shell.Shell;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** Issues 5 (biz side: order, polling, game told, notify synced) and 8 (StartService/StopService cycles). */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    private Shell shell;
    private Activity game;
    private final List<Response> paid = new ArrayList<Response>();
    private final List<SDKError> failed = new ArrayList<SDKError>();
    /**
     * The game's reply, written into each paid response's message.
     */
    private String answer = "00";

    /** The game: hears paid orders and answers through the Response message. */
    private final SDKCallbackListener gameListener = new SDKCallbackListener() {
        @Override
        public void onSuccessful(int code, Response response) {
            // Only code 1 with response type 101 counts as a paid order. Other successful
            // callbacks are ignored.
            if (code == 1 && response.getType() == 101) {
                paid.add(response);
                response.setMessage(answer);
            }
        }

        @Override
        public void onErrorResponse(SDKError error) {
            failed.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Both flags are reset so InitSdk runs as in a new process. logEnabled becoming true then
        // signals that init has finished.
        GlobalVars.logEnabled = false; // a fresh process: not initialised, service not destroyed
        GlobalVars.initialized = false;
        shell = new Shell(RuntimeEnvironment.getApplication());
        game = shell.game;
        CoreDispatcher.getInstance().invoke(Commands.InitSdk, shell.initParams("IN"), game, gameListener);
        assertTrue(await(() -> GlobalVars.logEnabled));
        UCCallbackListenersSets.setPayListener(gameListener);
    }

    @After
    public void tearDown() {
        shell.invoke(Commands.ExitSdk, new Bundle(), game);
        shell.server.stop();
        // Resetting this lets the next test's InitSdk run again.
        GlobalVars.initialized = false; // ExitSdk marked the service destroyed; the next test starts fresh
    }

    /**
     * Gives up after 15 s of real time. Each round advances the main looper 1 s of fake time and
     * sleeps 20 ms, then the condition is checked once more at the end.
     */
    private boolean await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        return done.call();
    }

    /** order.create at the stand-in, kept in OrderStore as the web page does. */
    private String createOrder(String extInfo) {
        // Creates a credit-card order for product gem_100 at the server. The returned trade id is
        // what the other helpers and the server lookups key on.
        WapOrderResponse order = WapOrderCreator.createOrder(PaymentType.CREDIT_CARD,
                "{\"prd_id\":\"gem_100\",\"order_amt\":\"10\",\"currency\":\"INR\"}");
        String tradeId = order.getRsp_data().getTrade_id();
        OrderStore.saveOrder(game, tradeId, order.getRsp_data().getOrder_time(), extInfo);
        return tradeId;
    }

    /**
     * An order counts as stored while it is in either the pending list or the unsynced list.
     */
    private boolean inStore(String tradeId) {
        for (OrderRecord r : OrderStore.loadPendingOrders(game)) {
            if (r.tradeId.equals(tradeId)) return true;
        }
        for (OrderRecord r : OrderStore.loadUnsyncedOrders(game)) {
            if (r.tradeId.equals(tradeId)) return true;
        }
        return false;
    }

    private void poll(String tradeId, String extInfo) throws Exception {
        HashMap<String, JSONObject> entry = new HashMap<String, JSONObject>();
        // isQuery false, orderId and ext_info form the pending entry that queryPendingOrders
        // reads.
        entry.put(tradeId, new JSONObject().put("isQuery", false).put("orderId", tradeId).put("ext_info", extInfo));
        ShareVars.pendingOrders.add(entry);
        new PaymentWallOrderHandler().queryPendingOrders();
    }

    @Test
    public void paidWebOrderIsPolledToldToGameAndSynced() throws Exception {
        String tradeId = createOrder("ext-1");
        poll(tradeId, "ext-1");
        // Polling is queued before the page is paid, so the handler has to keep polling until the
        // paid state appears.
        shell.server.visitPayPage(tradeId, "pay");
        assertTrue(await(() -> !paid.isEmpty()));
        JSONObject data = new JSONObject(paid.get(0).getData());
        assertEquals(tradeId, data.getString("trade_id"));
        assertEquals("ext-1", data.getString("ext_info"));
        assertEquals("gem_100", data.getString("prd_id"));
        assertTrue(await(() -> !inStore(tradeId)));
        // The answer "00" is expected to reach the server as the SUCCESSFUL notify status.
        assertEquals(NotifyStatus.SUCCESSFUL.getName(), shell.server.order(tradeId).getString("notify_status"));
    }

    @Test
    public void failedWebOrderAnswers4104AndLeavesStore() throws Exception {
        String tradeId = createOrder("");
        // Here the order fails before polling starts. The game is expected to get error 4104, and
        // the order is expected to leave the store.
        shell.server.visitPayPage(tradeId, "fail");
        poll(tradeId, "");
        assertTrue(await(() -> !failed.isEmpty()));
        assertEquals(4104, failed.get(0).getCode());
        assertTrue(await(() -> !inStore(tradeId)));
    }

    @Test
    public void startServiceHistoryQueryTellsGameOfPaidPendingOrder() throws Exception {
        String tradeId = createOrder("ext-h");
        shell.server.visitPayPage(tradeId, "pay");
        // No poll is queued. StartService alone is expected to find the paid pending order and
        // tell the game.
        shell.invoke(Commands.StartService, new Bundle(), game);
        assertTrue(await(() -> !paid.isEmpty()));
        assertEquals("ext-h", new JSONObject(paid.get(0).getData()).getString("ext_info"));
    }

    /**
     * Counts the notify.sync requests the server received for this trade id.
     */
    private long syncs(String tradeId) {
        return shell.server.requests("com.aligames.notify.sync").stream()
                .filter(r -> tradeId.equals(r.optString("trade_id"))).count();
    }

    @Test
    public void syncCycleSendsUnsyncedAnswerAndStopStartService() throws Exception {
        String tradeId = createOrder("");
        OrderStore.setNotifyStatus(game, tradeId, NotifyStatus.FAILURE.getName());
        shell.invoke(Commands.StartService, new Bundle(), game);
        assertTrue(await(() -> !inStore(tradeId)));
        assertEquals(1, syncs(tradeId));
        // Exactly one sync was sent, and the server now holds "01" as the order's notify status.
        assertEquals("01", shell.server.order(tradeId).getString("notify_status"));

        // StopService: the cycles stop; a new unsynced answer stays unsent past the 2-minute period
        shell.invoke(Commands.StopService, new Bundle(), game);
        OrderStore.setNotifyStatus(game, tradeId, NotifyStatus.SUCCESSFUL.getName());
        // Five minutes of fake time covers more than two 2-minute periods. The real-time sleep
        // gives background threads a chance to send anything already scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Thread.sleep(300);
        assertEquals(1, syncs(tradeId));

        // StartService again starts them again
        shell.invoke(Commands.StartService, new Bundle(), game);
        // After StartService the SUCCESSFUL answer set while stopped is expected to be sent,
        // bringing the count to 2.
        assertTrue(await(() -> syncs(tradeId) == 2));
    }
}
