/*
 * Tests Google Play billing end to end under Robolectric. Each test builds a Shell around a
 * TestGooglePlay service and runs InitSdk through CoreDispatcher. It then waits for
 * GoogleBillingManager to be ready and for the startup getPurchases scans, and either pays for
 * gem_100 through the pay window or calls the manager directly. gameListener records paid
 * responses and errors, and the Shell's gateway server records each request by service name, so
 * tests assert on both. Billing answers are posted to the main thread, so await pumps the main
 * looper while it polls. tearDown runs ExitSdk and stops the server after each test.
 */
package com.brivovia.payment.biz.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brivovia.payment.biz.api.WapOrderCreator;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.order.cache.GoogleOrderStore;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.callback.Callback;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.google.util.IabResult;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.example.shell.Shell;
import com.example.shell.ShellActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.billing.GooglePlayBillingService;

/** Issue 7: Google Play billing against the stand-in (unpaid; paid only through TestGooglePlay). */
@RunWith(RobolectricTestRunner.class)
public class GoogleJobsTest {
    /**
     * The pay_info used for every purchase. Its prd_id gem_100 is also the SKU later checked with
     * billing.owns.
     */
    private static final String GEM = "{\"prd_id\":\"gem_100\",\"order_amt\":\"10\",\"currency\":\"INR\",\"prd_type\":1}";
    private Shell shell;
    private Activity game;
    /**
     * Filled by gameListener: paid orders go here and errors into failed. Tests read element 0 of
     * each.
     */
    private final List<Response> paid = new ArrayList<Response>();
    private final List<SDKError> failed = new ArrayList<SDKError>();
    /** Billing requests made to the manager as the pay page makes them: each answer is kept. */
    private final List<IabResult> answers = new ArrayList<IabResult>();
    /**
     * Billing answers arrive with the IabResult as args[0]. The cast means any other first
     * argument throws ClassCastException.
     */
    private final Callback answer = args -> answers.add((IabResult) args[0]);

    /** The game: hears paid orders and accepts them ("00"). */
    private final SDKCallbackListener gameListener = new SDKCallbackListener() {
        @Override
        public void onSuccessful(int code, Response response) {
            // Only code 1 with response type 101 counts as a paid order. The "00" set here is what
            // the paid test later reads back as order_status in the response data.
            if (code == 1 && response.getType() == 101) {
                paid.add(response);
                response.setMessage("00");
            }
        }

        @Override
        public void onErrorResponse(SDKError error) {
            failed.add(error);
        }
    };

    /** Google Play installed (bound to the given stand-in), then InitSdk: the auth reply carries gp_pub_key. */
    private void init(GooglePlayBillingService billing) throws Exception {
        // A null publishPlatform leaves the init params as initParams built them.
        init(billing, null);
    }

    private void init(GooglePlayBillingService billing, String publishPlatform) throws Exception {
        // logEnabled is cleared before InitSdk because the await below treats it turning true as
        // the sign that auth succeeded. A value left true would let the wait pass at once.
        GlobalVars.logEnabled = false;
        shell = new Shell(RuntimeEnvironment.getApplication(), billing);
        // A plain Activity taken through its full lifecycle serves as the game activity for every
        // command.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = shell.initParams("IN");
        // Only the Google-only test passes a platform, which makes the game depend on Google Play.
        if (publishPlatform != null) params.putString("publish_platform", publishPlatform);
        CoreDispatcher.getInstance().invoke(Commands.InitSdk, params, game, gameListener);
        assertTrue(await(() -> GlobalVars.logEnabled));
        // Registered again as the pay listener after init, so pay results reach the same lists as
        // init results.
        UCCallbackListenersSets.setPayListener(gameListener);
    }

    @After
    public void tearDown() {
        // shell is still null if init never ran, so tearDown does nothing.
        if (shell != null) {
            shell.invoke(Commands.ExitSdk, new Bundle(), game);
            shell.server.stop();
        }
    }

    private boolean await(Callable<Boolean> done) throws Exception {
        // The deadline is 15 s of real time.
        long end = System.currentTimeMillis() + 15000;
        // Each round advances the main looper by 500 ms of virtual time so posted callbacks run,
        // then sleeps 20 ms of real time for background threads. The condition is evaluated once
        // more after the loop, so false means the deadline passed.
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        return done.call();
    }

    /** Pay for gem_100, open the pay window and pick Google Play. */
    private ShellActivity payWithGooglePlay() throws Exception {
        Bundle pay = new Bundle();
        pay.putString("pay_info", GEM);
        CoreDispatcher.getInstance().invoke(Commands.Pay, pay, game, gameListener);
        // openStartedActivity returns the pay window that the Pay command started.
        ShellActivity window = shell.openStartedActivity();
        assertNotNull(window);
        // The Google Play option is the view whose tag equals PaymentType.GOOGLEWALLET, found by
        // searching the whole decor view.
        View google = find(window.getWindow().getDecorView(), PaymentType.GOOGLEWALLET);
        assertNotNull(google);
        google.performClick();
        return window;
    }

    /**
     * Depth-first pre-order search that returns the first view whose tag equals tag, or null if
     * none does. Calling tag.equals rather than getTag().equals means views with no tag don't
     * throw.
     */
    private static View find(View v, Object tag) {
        if (tag.equals(v.getTag())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Counts the requests the gateway server received for one service name. An unknown service
     * gives 0 only if the server returns an empty list for it.
     */
    private int requests(String service) {
        return shell.server.requests(service).size();
    }

    @Test
    public void authWithGpKeySetsUpBillingAndStartupScanFindsNothing() throws Exception {
        TestGooglePlay billing = new TestGooglePlay(RuntimeEnvironment.getApplication(), false);
        init(billing);
        // Readiness alone isn't awaited: the scan count must also reach 2, so the startup scan has
        // finished before the test checks what came of it.
        assertTrue(await(() -> GoogleBillingManager.INSTANCE.isReady() && billing.scans == 2));
        // Two more virtual seconds give any follow-up from the scan time to reach the gateway.
        // Zero verify and promo requests show that an empty inventory triggers neither.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, requests("com.aligames.gw.order.verify"));
        assertEquals(0, requests("com.aligames.promo.activity"));
        assertTrue(paid.isEmpty() && failed.isEmpty());
    }

    @Test
    public void purchaseCancelledAtGooglePlayAnswers4104AndClosesWindow() throws Exception {
        TestGooglePlay billing = new TestGooglePlay(RuntimeEnvironment.getApplication(), false);
        init(billing);
        assertTrue(await(() -> GoogleBillingManager.INSTANCE.isReady() && billing.scans == 2));
        ShellActivity window = payWithGooglePlay();
        // A recorded intent-sender request on the window shows the purchase screen was launched
        // from it.
        assertTrue(await(() -> shadowOf(window).getLastIntentSenderRequest() != null));
        JSONObject order = shell.server.requests("com.aligames.order.create").get(0);
        assertEquals("201", order.getString("pay_type"));

        // With paid false, purchaseScreen falls back to the parent's behaviour, so the order is
        // not bought.
        assertTrue(billing.answerPurchase(window));
        assertTrue(await(() -> !failed.isEmpty() && window.isFinishing()));
        assertEquals(4104, failed.get(0).getCode());
        assertTrue(paid.isEmpty());
    }

    @Test
    public void googleOnlyGameWithoutGooglePlayGetsUnavailableDialog() throws Exception {
        // A null billing service means no Google Play. Passing GlobalVars.publishChannel as the
        // platform makes the game Google-only.
        init(null, GlobalVars.publishChannel);
        assertFalse(GoogleBillingManager.INSTANCE.isReady());
        Bundle pay = new Bundle();
        pay.putString("pay_info", GEM);
        CoreDispatcher.getInstance().invoke(Commands.Pay, pay, game, gameListener);
        assertTrue(await(() -> !failed.isEmpty()));
        assertEquals(4104, failed.get(0).getCode());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The failure comes before any order is created at the gateway.
        assertEquals(0, requests("com.aligames.order.create"));
    }

    @Test
    public void paidPurchaseIsVerifiedToldToGameConsumedAndSynced() throws Exception {
        // paid true makes the purchase screen buy and return purchase data and a signature with
        // response code 0.
        TestGooglePlay billing = new TestGooglePlay(RuntimeEnvironment.getApplication(), true);
        init(billing);
        assertTrue(await(() -> GoogleBillingManager.INSTANCE.isReady() && billing.scans == 2));
        ShellActivity window = payWithGooglePlay();
        assertTrue(await(() -> shadowOf(window).getLastIntentSenderRequest() != null));
        assertTrue(billing.answerPurchase(window));

        assertTrue(await(() -> !paid.isEmpty()));
        String tradeId = paid.get(0).getTradeId();
        assertEquals("201", shell.server.requests("com.aligames.order.create").get(0).getString("pay_type"));
        JSONObject verify = shell.server.requests("com.aligames.gw.order.verify").get(0);
        // The trade id the game heard must be the one sent for verification, which ties the paid
        // response to this order.
        assertEquals(tradeId, verify.getString("trade_id"));
        assertEquals("00", new JSONObject(paid.get(0).getData()).getString("order_status"));
        // The item stops being owned once it is consumed. The pending Google order store then
        // empties and the window finishes.
        assertTrue(await(() -> !billing.owns("gem_100")));
        assertTrue(await(() -> GoogleOrderStore.queryPendingOrders(game).isEmpty() && window.isFinishing()));
        assertTrue(failed.isEmpty());
    }

    @Test
    public void ownedUnconsumedItemBeforeBuyingGetsPendingOrderRecovered() throws Exception {
        TestGooglePlay billing = new TestGooglePlay(RuntimeEnvironment.getApplication(), true);
        init(billing);
        assertTrue(await(() -> GoogleBillingManager.INSTANCE.isReady() && billing.scans == 2));
        // an earlier Google order paid at Google Play but never verified (the app died)
        String earlier = WapOrderCreator.createOrder(PaymentType.GOOGLEWALLET, GEM).getRsp_data().getTrade_id();
        billing.own("gem_100", earlier);

        payWithGooglePlay();
        // Both lists are awaited: a paid response for the recovered order and an error for the new
        // one.
        assertTrue(await(() -> !paid.isEmpty() && !failed.isEmpty()));
        assertEquals(earlier, paid.get(0).getTradeId());
        assertEquals(4104, failed.get(0).getCode()); // the new order is not bought over the unconsumed one
        assertTrue(await(() -> !billing.owns("gem_100")));
    }

    @Test
    public void ownedPromoItemShowsRedeemDialogAndConfirmDeliversIt() throws Exception {
        TestGooglePlay billing = new TestGooglePlay(RuntimeEnvironment.getApplication(), true);
        // Owned before init, so the startup scan finds it. The empty payload marks it as a
        // promo-code redemption, which leads init to query the promo activity with its prd_ids.
        billing.own("promo_gift", "");
        init(billing);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog redeem = ShadowDialog.getLatestDialog();
        JSONObject query = shell.server.requests("com.aligames.promo.activity").get(0);
        assertTrue(query.getString("prd_ids").contains("promo_gift"));

        // Confirming the redeem dialog delivers the item as a paid order and then consumes it.
        View confirm = redeem.findViewById(com.brivovia.payment.core.R.id.btn_confirm);
        confirm.performClick();
        assertTrue(await(() -> !paid.isEmpty()));
        assertEquals("00", new JSONObject(paid.get(0).getData()).getString("order_status"));
        assertTrue(await(() -> !billing.owns("promo_gift")));
    }

    @Test
    public void afterDisposeBillingSetsUpAgainAndEachRequestIsAnswered() throws Exception {
        TestGooglePlay billing = new TestGooglePlay(RuntimeEnvironment.getApplication(), false);
        init(billing);
        assertTrue(await(() -> GoogleBillingManager.INSTANCE.isReady() && billing.scans == 2));
        // Hands billing the game activity, so a later purchase screen is launched from game.
        GoogleBillingManager.INSTANCE.init(game); // as the pay window hands billing its activity
        GoogleBillingManager.INSTANCE.dispose();
        GoogleBillingManager.INSTANCE.fixSubscriptions(); // nothing to fix, and no crash
        GoogleBillingManager.INSTANCE.startSubsPurchase("vip_month", "T1", 1001, answer);
        // The subscription purchase is answered synchronously, because answers already holds -1008
        // before any waiting.
        assertEquals(-1008, answers.get(0).getResponse());
        GoogleBillingManager.INSTANCE.startInAppPurchase("gem_100", "T2", 1001, answer);
        // An in-app purchase after dispose sets billing up again and launches the screen. answers
        // stays at 1, so the launch adds no answer.
        assertTrue(await(() -> shadowOf(game).getLastIntentSenderRequest() != null));
        assertEquals(1, answers.size());
    }

    @Test
    public void purchasesWhileBillingIsBusyAreAnswered() throws Exception {
        TestGooglePlay billing = new TestGooglePlay(RuntimeEnvironment.getApplication(), false);
        init(billing);
        assertTrue(await(() -> GoogleBillingManager.INSTANCE.isReady() && billing.scans == 2));
        GoogleBillingManager.INSTANCE.init(game);
        // scanning is the thread of the latest getPurchases. Joining it and idling the looper
        // delivers the startup scan's answer, which leaves billing free.
        billing.scanning.join();
        shadowOf(Looper.getMainLooper()).idle(); // the startup scan is answered: billing is free
        // a second purchase while the first one's owned-item check is not yet answered
        GoogleBillingManager.INSTANCE.startInAppPurchase("gem_100", "T4", 1001, answer);
        // Polls up to 250 × 20 ms = 5 s of real time until the scan count reaches 4, meaning T4's
        // owned-item check has called getPurchases.
        for (int i = 0; i < 250 && billing.scans < 4; i++) Thread.sleep(20);
        billing.scanning.join(); // the check has ended; its answer waits for the main thread
        // T6 arrives while T4's check answer still waits on the unidled main looper. It is
        // answered at once with -1008, and T4 adds nothing yet.
        GoogleBillingManager.INSTANCE.startInAppPurchase("gem_100", "T6", 1001, answer);
        assertEquals(1, answers.size());
        assertEquals(-1008, answers.get(0).getResponse());
        assertTrue(await(() -> shadowOf(game).getLastIntentSenderRequest() != null));
        assertEquals(1, answers.size());
        // and one more while the purchase screen is open
        GoogleBillingManager.INSTANCE.startInAppPurchase("gem_100", "T8", 1001, answer);
        assertEquals(2, answers.size());
        assertEquals(-1008, answers.get(1).getResponse());
    }

    @Test
    public void failedBillingSetupIsTriedAgainForAPurchaseAndAnswersIt() throws Exception {
        // The anonymous subclass returns 3 from isBillingSupported for every type, so every setup
        // attempt fails.
        TestGooglePlay billing = new TestGooglePlay(RuntimeEnvironment.getApplication(), false) {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 3; // billing unavailable
            }
        };
        init(billing);
        // Idling runs the failed setup from auth, so the purchase below starts with billing not
        // set up.
        shadowOf(Looper.getMainLooper()).idle(); // the setup at auth fails
        // The purchase triggers another setup attempt. It fails again, and its code 3 becomes the
        // purchase's answer.
        GoogleBillingManager.INSTANCE.startInAppPurchase("gem_100", "T1", 1001, answer);
        assertTrue(await(() -> !answers.isEmpty()));
        assertEquals(3, answers.get(0).getResponse());
    }
}
