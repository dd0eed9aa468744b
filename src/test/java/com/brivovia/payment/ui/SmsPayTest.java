/*
 * Follows an SMS payment from the pay screen. Choosing SMS and an amount creates an order and
 * sends a text through the shadowed SmsManager. The sent PendingIntent's broadcast moves the flow
 * to a result page, and order queries then report payment. setUp runs InitSdk and opens the pay
 * screen for a gem product whose ext_info later appears in the data given to the game. Pages are
 * awaited by id because order calls finish on other threads, and awaitGame advances the looper
 * clock so the polling timers fire.
 */
package com.brivovia.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.notify.ShareVars;
import com.brivovia.payment.biz.order.store.OrderRecord;
import com.brivovia.payment.biz.order.store.OrderStore;
import com.brivovia.payment.core.R;
import com.brivovia.payment.core.control.SdkWebViewController;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.ui.page.PageSectionComponent;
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
import org.robolectric.shadows.ShadowSmsManager;

import java.util.HashMap;

/**
 * Issue 6: pay by SMS from the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsPayTest {
    private Shell shell;
    private ShellActivity activity;

    @Before
    public void setUp() throws Exception {
        shell = new Shell(RuntimeEnvironment.getApplication());
        int n = shell.heard.size();
        shell.invoke(Commands.InitSdk, shell.initParams("IN"), Robolectric.buildActivity(android.app.Activity.class).setup().get());
        assertTrue(shell.awaitHeard(n + 1, 15000));
        Bundle pay = new Bundle();
        pay.putString("pay_info", "{\"prd_id\":\"gem_100\",\"currency\":\"INR\",\"order_amt\":\"10\",\"prd_type\":1,\"ext_info\":\"lvl-7\"}");
        shell.invoke(Commands.Pay, pay, Robolectric.buildActivity(Activity.class).setup().get());
        activity = shell.openStartedActivity();
        idle();
    }

    @After
    public void tearDown() {
        shell.server.stop();
    }

    /** Lets the order polling's timers run (one second a step) until the game hears something new. */
    private boolean awaitGame(int before, int seconds) throws InterruptedException {
        // The short sleep lets other threads post their results. Returns true once the listener
        // log grows past before, or false after the given number of one-second steps.
        for (int i = 0; i < seconds && shell.heard.size() <= before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(30);
        }
        return shell.heard.size() > before;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The id of the page the SDK's page controller has in front, which awaitPage compares against.
     */
    private int pageId() {
        return SdkWebViewController.getInstance().getPageController().currentPage.getPageId();
    }

    private void awaitPage(int pageId) throws InterruptedException {
        // Polls up to 300 times at 20 ms each, about six seconds. It then asserts, so a timeout
        // fails showing both ids.
        for (int i = 0; i < 300 && pageId() != pageId; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(pageId, pageId());
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly. It returns null
     * when none matches, so callers that click the result directly get an exception instead.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** SMS, 20, buy: the operator order, then the sending page. */
    private ShadowSmsManager.TextSmsParams orderBySms() throws Exception {
        // The SMS tap leads to page 10004, where the view tagged "20" picks the amount. Buy then
        // creates the order, and the flow reaches 10005 with the message already sent.
        View page = activity.findViewById(100002);
        page.findViewWithTag(PaymentType.SMS).performClick();
        awaitPage(10004);
        page.findViewWithTag("20").performClick();
        withText(page, LocaleStrings.get("buyBtnTxt")).performClick();
        awaitPage(10005);
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** The radio's answer to a sent SMS, as an ordered broadcast with its result code. */
    private void sentResult(PendingIntent sent, int resultCode) {
        // The PendingIntent's saved intent is re-sent as an ordered broadcast, so its receiver
        // reads resultCode as the SMS send result.
        Intent intent = shadowOf(sent).getSavedIntent();
        activity.sendOrderedBroadcast(intent, null, null, null, resultCode, null, null);
        idle();
    }

    @Test
    public void smsOrderSentPaidByOperatorAndGameTold() throws Exception {
        // Granting the permission lets the send go through without the prompt tested in the other
        // case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ShadowSmsManager.TextSmsParams sms = orderBySms();
        assertEquals("10086", sms.getDestinationAddress());
        // The trade id is the last space-separated word of the SMS text, and the server's order
        // record is looked up by it.
        String tradeId = sms.getText().substring(sms.getText().lastIndexOf(' ') + 1);
        assertEquals("20", shell.server.order(tradeId).getString("order_amt"));

        sentResult(sms.getSentIntent(), Activity.RESULT_OK);
        awaitPage(10003);
        boolean stored = false;
        // Reads the pending orders kept by the SDK's order store, to confirm this trade id was
        // saved after a successful send.
        for (OrderRecord order : OrderStore.loadPendingOrders(activity)) {
            stored |= order.tradeId.equals(tradeId);
        }
        assertTrue(stored);
        boolean polled = false; // SMS orders are FortumoOrderHandler's
        for (HashMap<String, JSONObject> order : ShareVars.pendingSmsOrders) {
            polled |= order.containsKey(tradeId);
        }
        assertTrue(polled);
        View page = activity.findViewById(100002);
        TextView result = (TextView) page.findViewById(PageSectionComponent.HEADER_TITLE_ID);
        assertEquals(LocaleStrings.get("orderQuerying"), result.getText().toString());
        // Counts the existing query requests so the loop below waits for the one this enquiry tap
        // adds.
        int queries = shell.server.requests("com.aligames.order.query").size();
        withText(page, LocaleStrings.get("enquiryBtnTxt")).performClick();
        for (int i = 0; i < 300 && shell.server.requests("com.aligames.order.query").size() == queries; i++) {
            Thread.sleep(20);
        }
        // The extra sleep and drain let the query answer reach the page before its header text is
        // read.
        Thread.sleep(100);
        idle();
        assertEquals(LocaleStrings.get("orderQuerying"), result.getText().toString()); // not yet paid

        // Tells the server that this text reached this number, which marks the order paid for the
        // next query.
        assertTrue(shell.server.smsReceived(sms.getDestinationAddress(), sms.getText()));
        int n = shell.heard.size();
        withText(page, LocaleStrings.get("enquiryBtnTxt")).performClick();
        for (int i = 0; i < 300 && !LocaleStrings.get("paySuccess").equals(result.getText().toString()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(LocaleStrings.get("paySuccess"), result.getText().toString());
        // FortumoOrderHandler's polling tells the game once
        assertTrue(awaitGame(n, 300));
        // Type 101 carries the order data, including the amount chosen on the page and the
        // ext_info from pay_info.
        assertEquals(101, shell.lastResponse.getType());
        JSONObject told = new JSONObject(shell.lastResponse.getData());
        assertEquals("20", told.getString("order_amt"));
        assertEquals("lvl-7", told.getString("ext_info"));
        // Up to 30 more simulated seconds must pass with no second callback.
        assertFalse(awaitGame(n + 1, 30)); // the game answered "00": the polling stops
    }

    @Test
    public void failedSendResendAndPermissionPrompt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ShadowSmsManager.TextSmsParams sms = orderBySms();
        // A radio-off result code makes the receiver treat the send as failed and show the
        // smsSendFailTips dialog.
        sentResult(sms.getSentIntent(), SmsManager.RESULT_ERROR_RADIO_OFF);
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                LocaleStrings.get("smsSendFailTips")) != null);
        ShadowDialog.getLatestDialog().dismiss();
        View page = activity.findViewById(100002);
        withText(page, LocaleStrings.get("sendForMeBtnTxt")).performClick();
        // Reference inequality proves that the resend recorded a new message.
        assertTrue(sms != shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // permission refused: the prompt explains it and opens the app's settings
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        withText(page, LocaleStrings.get("sendForMeBtnTxt")).performClick();
        // Confirming the permission dialog is what starts the settings screen checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The hadSent button ends the flow and finishes the activity.
        withText(page, LocaleStrings.get("hadSentbtnTxt")).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
