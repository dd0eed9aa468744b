/*
 * Drives the SDK end to end as a game would, under Robolectric. It builds a Shell with a billing
 * service, initializes with country "IN" and waits for the listener. It then sets the player info
 * with a notify URL on the shell's gateway, lists the products and pays. When Pay makes core start
 * an activity, payByCard walks through the card flow on the web page and its script bridge. The
 * run ends with CheckAndDownload, the service start and stop, and ExitSdk, and then stops the
 * gateway server.
 */
package com.example.shell;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brivovia.payment.biz.bridge.BridgeWebView;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.face.Commands;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stub.billing.GooglePlayBillingService;

/**
 * The example: a game that embeds the shell and calls the SDK's commands, printing each result
 * and what its listener hears. Run: mvn -q test -Dtest=ShellExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ShellExample {

    @Test
    public void run() throws Exception {
        Shell shell = new Shell(RuntimeEnvironment.getApplication(),
                new GooglePlayBillingService(RuntimeEnvironment.getApplication()));
        shell.invoke(Commands.InitSdk, shell.initParams("IN"), shell.game);
        // InitSdk answers through the listener, so the main looper runs until one more line is
        // heard or 10 seconds pass; the boolean result is not checked, so after a timeout the run
        // carries on.
        shell.awaitHeard(shell.heard.size(), 10000);

        Bundle info = new Bundle();
        info.putString("user_info", "player-1");
        info.putString("user_id", "42");
        // The notify URL points at the shell's own gateway server.
        info.putString("notify_url", shell.server.url() + "/notify");
        shell.invoke(Commands.SetInfo, info, shell.game);
        shell.invoke(Commands.GetProductList, new Bundle(), shell.game);

        Bundle pay = new Bundle();
        pay.putString("pay_info", "{\"prd_id\":\"gem_100\",\"currency\":\"INR\",\"order_amt\":\"10\",\"prd_type\":1,\"ext_info\":\"lvl-7\"}");
        shell.invoke(Commands.Pay, pay, shell.game);
        // Builds the activity from the next intent recorded on the application, which is the one
        // the dispatcher listener in Shell started; the result is null when Pay started nothing.
        ShellActivity activity = shell.openStartedActivity();
        shell.print("pay window " + (activity == null ? "not opened" : "opened"));
        if (activity != null) {
            payByCard(shell, activity);
        }

        // CheckAndDownload takes the same bundle as InitSdk and also answers through the listener,
        // hence the same wait.
        shell.invoke(Commands.CheckAndDownload, shell.initParams("IN"), shell.game);
        shell.awaitHeard(shell.heard.size(), 10000);
        shell.invoke(Commands.StartService, new Bundle(), shell.game);
        shell.invoke(Commands.StopService, new Bundle(), shell.game);
        shell.invoke(Commands.ExitSdk, new Bundle(), shell.game);
        shell.server.stop();
    }

    /** The player picks the credit card, pays on the provider's page, and the game hears of it. */
    private static void payByCard(Shell shell, ShellActivity activity) throws Exception {
        // Finds the credit card entry by its PaymentType tag inside the view with id 100002 and
        // clicks it.
        activity.findViewById(100002).findViewWithTag(PaymentType.CREDIT_CARD).performClick();
        BridgeWebView web = null;
        // Polls up to 200 rounds, idling the main looper and sleeping 20 ms each time (at least 4
        // seconds in all), until a BridgeWebView appears in the window's view tree.
        for (int i = 0; i < 200 && web == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            web = find(activity.getWindow().getDecorView());
        }
        String url = shadowOf(web).getLastLoadedUrl();
        shell.print("pay page " + url);
        // The last path segment of the loaded URL is given to the gateway's pay page with action
        // "pay"; for example ".../x/T1" gives "T1". A reply containing "paid" counts as paid.
        boolean paid = shell.server.visitPayPage(url.substring(url.lastIndexOf('/') + 1), "pay").contains("paid");
        shell.print("player paid on the provider's page: " + paid);
        // Calls recallCP("00") on the page's PayBridge object by reflection, as the page script
        // would; the bridge posts the callback, so the looper must be idled before the listener
        // can hear it.
        Object bridge = shadowOf(web).getJavascriptInterface("PayBridge");
        bridge.getClass().getMethod("recallCP", String.class).invoke(bridge, "00");
        int n = shell.heard.size();
        // Advances the main looper's clock by 1 second per round, for up to 120 rounds, until the
        // listener hears a new line.
        for (int i = 0; i < 120 && shell.heard.size() == n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        // Back reaches core first as code 14.
        activity.onBackPressed();
    }

    /**
     * Depth-first search of the view tree that returns the first BridgeWebView found, or null.
     */
    private static BridgeWebView find(View view) {
        if (view instanceof BridgeWebView) {
            return (BridgeWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BridgeWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
