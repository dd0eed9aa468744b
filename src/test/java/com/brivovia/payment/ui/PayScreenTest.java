/*
 * Exercises the Pay command through the example shell. It covers refusal before init or without
 * parameters, the pay screen's title bar and method order, the product-id check, the leave
 * confirmation, and failure dialogs with their error codes. initedShell runs InitSdk and waits for
 * its callback. pay starts the screen and drains the main looper so the page is built before views
 * are read. The text helpers read what is on screen.
 */
package com.brivovia.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.notify.ShareVars;
import com.brivovia.payment.core.R;
import com.brivovia.payment.core.control.SdkWebViewController;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.ui.page.PayMainPage;
import com.example.shell.Shell;
import com.example.shell.ShellActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Issue 4: Pay opens the SDK's pay screen, run from the example shell.
 */
@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {
    private Shell shell;

    /**
     * Creates a fresh shell, merges any extra init keys over the defaults for country "IN", and
     * waits up to 15 seconds for the InitSdk callback. The test fails if none arrives.
     */
    private Shell initedShell(Bundle extra) {
        shell = new Shell(RuntimeEnvironment.getApplication());
        Bundle init = shell.initParams("IN");
        if (extra != null) {
            init.putAll(extra);
        }
        int n = shell.heard.size();
        shell.invoke(Commands.InitSdk, init, Robolectric.buildActivity(android.app.Activity.class).setup().get());
        assertTrue(shell.awaitHeard(n + 1, 15000));
        return shell;
    }

    /**
     * Returns the activity that Pay started, or null when none was started. The looper is drained
     * so the screen's posted setup has run before callers look at its views.
     */
    private ShellActivity pay(Bundle pay) {
        shell.invoke(Commands.Pay, pay, Robolectric.buildActivity(android.app.Activity.class).setup().get());
        ShellActivity activity = shell.openStartedActivity();
        idle();
        return activity;
    }

    private Bundle payInfo(String productId) {
        Bundle pay = new Bundle();
        // The pay_info JSON is the same in every call. Only the optional product_id changes, and
        // the product check compares it against the loaded products.
        pay.putString("pay_info", "{\"prd_id\":\"coin_100\",\"currency\":\"INR\",\"order_amt\":\"100\",\"prd_type\":1}");
        if (productId != null) {
            pay.putString("product_id", productId);
        }
        return pay;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Collects the text of every TextView under view in depth-first order. List positions
     * therefore follow layout order, which the method-order check relies on.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @After
    public void tearDown() {
        // The null check covers a test that fails before any shell is created.
        if (shell != null) {
            shell.server.stop();
        }
    }

    @Test
    public void payBeforeInitOrWithoutParamsIsRefused() {
        shell = new Shell(RuntimeEnvironment.getApplication());
        GlobalVars.logEnabled = false; // a process where InitSdk has not run
        Bundle result = shell.invoke(Commands.Pay, payInfo(null), null);
        // This Pay runs before any init and with no activity. The shell records error 4095 and the
        // returned bundle holds status -1.
        assertEquals(4095, shell.lastError.getCode());
        assertEquals(-1, result.getInt("status"));
        initedShell(null);
        // Null params after a successful init give a different code, 4103, and open no screen.
        shell.invoke(Commands.Pay, null, null);
        assertEquals(4103, shell.lastError.getCode());
        assertNull(shell.openStartedActivity());
    }

    @Test
    public void screenOpeningAfterInitIsUndoneClosesUnbuilt() {
        initedShell(null);
        // The flag is cleared after Pay is invoked but before the started activity opens, so the
        // screen meets the uninitialised state while it starts.
        shell.invoke(Commands.Pay, payInfo(null), Robolectric.buildActivity(android.app.Activity.class).setup().get());
        GlobalVars.logEnabled = false; // the SDK is no longer initialised when the screen opens
        ShellActivity activity = shell.openStartedActivity();
        idle();
        assertTrue(activity.isFinishing());
        // The view with id 100002 missing shows that the screen finished before building its page.
        assertNull(activity.findViewById(100002));
    }

    @Test
    public void noPayMethodOrGoogleUnavailableShowsDialogOnGameActivity() throws Exception {
        shell = new Shell(RuntimeEnvironment.getApplication());
        // the auth reply offers only Google Play, which this device lacks: no pay method is left
        shell.server.auth().put("show_sort", "201");
        int n = shell.heard.size();
        shell.invoke(Commands.InitSdk, shell.initParams("IN"), Robolectric.buildActivity(android.app.Activity.class).setup().get());
        assertTrue(shell.awaitHeard(n + 1, 15000));
        shell.invoke(Commands.Pay, payInfo(null), Robolectric.buildActivity(android.app.Activity.class).setup().get());
        // With no usable method, Pay answers 4104 and shows the dialog on the activity passed in,
        // not on a new screen.
        assertEquals(4104, shell.lastError.getCode());
        assertEquals(LocaleStrings.get("paymentUnavailableTxt"), text(ShadowDialog.getLatestDialog(), R.id.tv_content_tips));
        assertNull(shell.openStartedActivity());
        // Stopped here because initedShell replaces shell, and tearDown only stops the latest one.
        shell.server.stop();

        Bundle gp = new Bundle();
        // Init is run with publish_platform set to the SDK's own publishChannel. The test expects
        // the same 4104 code but with paymentNoCompletedTxt as the dialog text.
        gp.putString("publish_platform", GlobalVars.publishChannel);
        initedShell(gp);
        // Reset so the next assertion sees only the error from this Pay call.
        shell.lastError = null;
        shell.invoke(Commands.Pay, payInfo(null), Robolectric.buildActivity(android.app.Activity.class).setup().get());
        assertEquals(4104, shell.lastError.getCode());
        assertEquals(LocaleStrings.get("paymentNoCompletedTxt"), text(ShadowDialog.getLatestDialog(), R.id.tv_content_tips));
        assertNull(shell.openStartedActivity());
    }

    @Test
    public void payOpensWindowWithTitleBarAndMethodsInOrder() {
        initedShell(null);
        String[] sorted = ShareVars.authResponse.getRsp_data().getSortedPayMethods();
        ShellActivity activity = pay(payInfo(null));
        assertNotNull(activity);
        assertNotNull(activity.findViewById(R.id.iv_close));
        assertEquals(LocaleStrings.get("payMainPageTitle"), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        List<String> shown = new ArrayList<String>();
        texts(activity.findViewById(100002), shown);
        // Each method name must appear after the previous one. indexOf gives -1 for a missing
        // name, and that fails because at must be greater than last, which starts at -1. Example:
        // methods A and B whose names sit at 3 and 1 fail on B, since 1 > 3 is false.
        int last = -1;
        for (String code : sorted) {
            String name = LocaleStrings.get(PayMainPage.getMenuTextKey(PaymentType.stringToValue(code)));
            int at = shown.indexOf(name);
            assertTrue(name + " in " + shown, at > last);
            last = at;
        }
        // product check: a known id in any case passes, an unknown one answers 4099
        String known = ShareVars.products.get(0).getId();
        shell.lastError = null;
        // The known id is upper-cased to show that the product match ignores case.
        assertNotNull(pay(payInfo(known.toUpperCase())));
        assertNull(shell.lastError);
        // A refused product still opens the activity, which then finishes.
        ShellActivity refused = pay(payInfo("no_such_product"));
        assertEquals(4099, shell.lastError.getCode());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void closeAsksBeforeLeaving() {
        initedShell(null);
        ShellActivity activity = pay(payInfo(null));
        activity.findViewById(R.id.iv_close).performClick();
        idle();
        Dialog leaving = ShadowDialog.getLatestDialog();
        // startsWith is used because the dialog text can carry more after the localized prefix.
        assertTrue(text(leaving, R.id.tv_content_tips).startsWith(LocaleStrings.get("dialogTips1")));
        leaving.findViewById(R.id.btn_cancel).performClick();
        assertFalse(leaving.isShowing());
        assertFalse(activity.isFinishing());

        // Back takes the same path as the close icon and shows the leave dialog again. Confirming
        // it then finishes the activity.
        activity.onBackPressed();
        idle();
        leaving = ShadowDialog.getLatestDialog();
        assertTrue(leaving.isShowing());
        leaving.findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orderFailureShowsItsOwnMessage() throws Exception {
        initedShell(null);
        ShellActivity activity = pay(payInfo(null));
        // a page's failure that stays on the page
        Message m = new Message();
        // showFailDialog reads these message fields: obj becomes the dialog text, and with these
        // values confirming leaves the activity open.
        m.what = 1001;
        m.obj = "first failure";
        m.arg1 = 0;
        SdkWebViewController.getInstance().getPageController().currentPage.showFailDialog(m);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("first failure", text(dialog, R.id.tv_content_tips));
        dialog.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertFalse(activity.isFinishing());
        // the gateway refuses the order: its code's message, 4104, and OK leaves
        shell.server.refuse("com.aligames.order.create", "INVALID_CURRENCY_ID", "currency not supported");
        activity.findViewById(100002).findViewWithTag(PaymentType.CREDIT_CARD).performClick();
        // Order creation finishes off the main thread, so the loop alternates looper drains with
        // 20 ms sleeps. It stops at up to 200 rounds, about four seconds, or as soon as an error
        // is recorded.
        for (int i = 0; i < 200 && shell.lastError == null; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertEquals(4104, shell.lastError.getCode());
        dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the localized text keyed by the server's error code, not the server's
        // own message.
        assertEquals(LocaleStrings.get("INVALID_CURRENCY_ID"), text(dialog, R.id.tv_content_tips));
        dialog.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
