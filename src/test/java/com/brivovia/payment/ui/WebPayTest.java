/*
 * Runs web pay methods from the pay screen through to the game's listener. Tapping card creates an
 * order on the shell's server and loads its pay page into a BridgeWebView. The test then pays on
 * the server, calls the page's JavaScript interface as the page script would, and waits for the
 * game callback. Other tests start Pay without pay_info, or with only product_id, to reach the
 * product list or product page, and check the amount page's checks and Back handling. setUp runs
 * InitSdk for country "IN" before each test.
 */
package com.brivovia.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivovia.payment.biz.bridge.BridgeWebView;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.core.R;
import com.brivovia.payment.core.control.SdkWebViewController;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.example.shell.Shell;
import com.example.shell.ShellActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Issue 5, UI side: a web pay method from the pay screen to the game's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest {
    /**
     * Product JSON for tests that pass pay_info. Its ext_info is checked later in the game's
     * callback data.
     */
    private static final String GEM = "{\"prd_id\":\"gem_100\",\"currency\":\"INR\",\"order_amt\":\"10\",\"prd_type\":1,\"ext_info\":\"lvl-7\"}";
    private Shell shell;
    private ShellActivity activity;

    @Before
    public void setUp() {
        shell = new Shell(RuntimeEnvironment.getApplication());
        int n = shell.heard.size();
        shell.invoke(Commands.InitSdk, shell.initParams("IN"), Robolectric.buildActivity(android.app.Activity.class).setup().get());
        assertTrue(shell.awaitHeard(n + 1, 15000));
    }

    /**
     * Either key may be left out, which decides the entry page. The started activity is kept for
     * tap and find.
     */
    private void pay(String payInfo, String productId) {
        Bundle pay = new Bundle();
        if (payInfo != null) {
            pay.putString("pay_info", payInfo);
        }
        if (productId != null) {
            pay.putString("product_id", productId);
        }
        shell.invoke(Commands.Pay, pay, Robolectric.buildActivity(android.app.Activity.class).setup().get());
        activity = shell.openStartedActivity();
        idle();
    }

    @After
    public void tearDown() {
        shell.server.stop();
    }

    /** Lets the order polling's timers run (one second a step) until the game hears something new. */
    private boolean awaitGame(int before) throws InterruptedException {
        // Runs up to 300 one-second steps, so the polling has 300 simulated seconds to reach the
        // game.
        for (int i = 0; i < 300 && shell.heard.size() <= before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(30);
        }
        return shell.heard.size() > before;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The method views on the main page are tagged with PaymentType values, so tap finds a method
     * by its type.
     */
    private void tap(Object tag) {
        activity.findViewById(100002).findViewWithTag(tag).performClick();
    }

    /** Runs the main looper until the page in front is the given one (an order round trip runs on a worker). */
    private BasePage awaitPage(int pageId) throws InterruptedException {
        PageController controller = SdkWebViewController.getInstance().getPageController();
        for (int i = 0; i < 300 && controller.currentPage.getPageId() != pageId; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(pageId, controller.currentPage.getPageId());
        // Returns the page so a caller can act on it directly, as the configuration-change test
        // does.
        return controller.currentPage;
    }

    /** The first view of that type (with that text, when given) under root. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // A non-null text casts the match to TextView, so text should only be passed with TextView
        // types.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Pays by card from the pay page: the order the stand-in took, once the game has heard type 101. */
    private JSONObject payByCard() throws Exception {
        tap(PaymentType.CREDIT_CARD);
        awaitPage(10009);
        BridgeWebView web = find(activity.findViewById(100002), BridgeWebView.class, null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The trade id is the last path segment of the URL loaded into the web view, and it keys
        // the server's order record.
        String tradeId = url.substring(url.lastIndexOf('/') + 1);
        JSONObject order = shell.server.order(tradeId);
        // Card orders are expected to carry pay_type "301".
        assertEquals("301", order.getString("pay_type"));
        // the player pays on the provider's page; its script tells the SDK through the bridge
        assertTrue(shell.server.visitPayPage(tradeId, "pay").contains("paid"));
        Object bridge = shadowOf(web).getJavascriptInterface("PayBridge");
        // The bridge object is reached by reflection, and recallCP is called with "00" as the
        // page's script would call it after payment.
        bridge.getClass().getMethod("recallCP", String.class).invoke(bridge, "00");
        // The count is taken after the bridge call, because the callback comes later through
        // timer-driven polling that awaitGame advances.
        int n = shell.heard.size();
        assertTrue(awaitGame(n));
        assertEquals(1, shell.lastCode);
        assertEquals(101, shell.lastResponse.getType());
        JSONObject told = new JSONObject(shell.lastResponse.getData());
        assertEquals(tradeId, told.getString("trade_id"));
        return order;
    }

    @Test
    public void webPayMethodOrderPayPageAndGameTold() throws Exception {
        pay(GEM, null);
        payByCard();
        JSONObject told = new JSONObject(shell.lastResponse.getData());
        assertEquals("lvl-7", told.getString("ext_info"));
        // after payment, Back leaves at once
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPayPageTakesAConfigurationChange() throws Exception {
        pay(GEM, null);
        tap(PaymentType.CREDIT_CARD);
        // Calls the page's handler directly once it is in front. The activity staying open shows
        // the change did not end the flow.
        awaitPage(10009).onConfigurationChanged(activity);
        idle();
        assertFalse(activity.isFinishing());
    }

    /** The pay page shows the product; paid by card, its order carries the product's id and price. */
    private void paysShownProduct(String id, String price) throws Exception {
        awaitPage(10000);
        // The expected label is two localized fragments around the id, then two spaces, the price
        // and " INR". Example: gem_500 at 50.0 gives tips4 + "gem_500" + tips5 + "  50.0 INR".
        assertNotNull(find(activity.findViewById(100002), TextView.class, LocaleStrings.get("quickDialogTips4") + id
                + LocaleStrings.get("quickDialogTips5") + "  " + price + " INR"));
        JSONObject order = payByCard();
        assertEquals(id, order.getString("prd_id"));
        assertEquals(price, order.getString("order_amt"));
    }

    @Test
    public void payWithoutPayInfoOffersTheProductListAndPaysTheChoice() throws Exception {
        pay(null, null);
        awaitPage(10001);
        View list = activity.findViewById(100002);
        // The list row must match exactly, double space included, and clicking it leads to the
        // product page for gem_500.
        TextView item = find(list, TextView.class, "500 Gems  50.0 INR");
        assertNotNull(item);
        item.performClick();
        paysShownProduct("gem_500", "50.0");
    }

    @Test
    public void payWithOnlyProductIdPaysThatProduct() throws Exception {
        pay(null, "VIP_MONTH");
        // Only "VIP_MONTH" was passed, yet the page and order use "vip_month" at 99.0, so the id
        // is matched without regard to case.
        paysShownProduct("vip_month", "99.0");
    }

    @Test
    public void amountPageChecksRangeAndOrdersPickedAmount() throws Exception {
        pay(GEM, null);
        tap(PaymentType.ATM); // type rule 901: 50, 100, 500; min 10, max 1000
        awaitPage(10006);
        View page = activity.findViewById(100002);
        for (String amount : new String[]{"50", "100", "500"}) {
            assertNotNull(page.findViewWithTag(amount));
        }
        View buy = find(page, TextView.class, LocaleStrings.get("buyBtnTxt"));
        buy.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Buy with no amount chosen must show a dialog instead of creating an order.
        assertTrue(dialog.isShowing()); // pick an amount first
        dialog.dismiss();
        EditText input = find(page, EditText.class, null);
        // 5000 lies above the range noted at the ATM tap. Buy must therefore show a second dialog,
        // different from the first one.
        input.setText("5000");
        buy.performClick();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()); // invalid amount
        ShadowDialog.getLatestDialog().dismiss();
        // Clearing the field leaves the tagged 100 as the only amount given.
        input.setText("");
        page.findViewWithTag("100").performClick();
        buy.performClick();
        awaitPage(10009);
        List<JSONObject> orders = shell.server.requests("com.aligames.order.create");
        // The request's pay_info is itself a JSON string, so it is parsed again to read the
        // ordered amount.
        JSONObject payInfo = new JSONObject(orders.get(orders.size() - 1).getString("pay_info"));
        assertEquals("100", payInfo.getString("order_amt"));
        // before payment: Back walks the web history, then asks to leave
        activity.onBackPressed();
        idle();
        // After one Back press the activity is still open, and the latest dialog is the leave
        // prompt.
        assertFalse(activity.isFinishing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content_tips)).getText().toString()
                .startsWith(LocaleStrings.get("dialogTips1")));
    }
}
