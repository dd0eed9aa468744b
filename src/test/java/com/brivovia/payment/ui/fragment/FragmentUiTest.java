/*
 * Drives the SDK's fragment UI through the example shell under Robolectric. One test initialises
 * the SDK, opens ShellActivity with the fragment_ui flag and walks from the main screen to
 * fragment one, a dialog, back, and exit, checking FragmentHelper's current fragment after each
 * step. The other sends the same flag through ActivityCallback to a plain Activity and checks that
 * nothing appears. Each test must assign shell, because tearDown stops that shell's server.
 */
package com.brivovia.payment.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.brivovia.payment.core.R;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.ui.fragment.base.FragmentHelper;
import com.example.shell.Shell;
import com.example.shell.ShellActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 11: the fragment UI hosted through FragmentHelper, from the example shell's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentUiTest {
    private Shell shell;

    @After
    public void tearDown() {
        shell.server.stop();
    }

    /**
     * Clicks and fragment transactions are posted to the main looper, so without running its
     * queued tasks the asserts would still see the previous screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fragmentScreensNavigateAndExit() {
        shell = new Shell(RuntimeEnvironment.getApplication());
        // InitSdk runs first, with its own throwaway Activity, before the shell activity is built.
        shell.invoke(Commands.InitSdk, shell.initParams("IN"), Robolectric.buildActivity(android.app.Activity.class).setup().get());
        Bundle data = new Bundle();
        data.putBoolean("fragment_ui", true);
        // The fragment_ui flag travels as a Bundle under the intent's "data" extra; after setup
        // and idling, MainFragment is expected to be current.
        ShellActivity activity = Robolectric.buildActivity(ShellActivity.class,
                new Intent().putExtra("data", data)).setup().get();
        idle();
        assertTrue(FragmentHelper.getInstance().getCurrentFragment() instanceof MainFragment);

        activity.findViewById(R.id.btn_jump_fragment_one).performClick();
        idle();
        assertTrue(FragmentHelper.getInstance().getCurrentFragment() instanceof FragmentOne);

        activity.findViewById(R.id.btn_dialog).performClick();
        idle();
        // The dialog is found only if it was shown under the tag "dialog" in the activity's
        // support fragment manager.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof DialogFragmentOne);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Dialog Fragment One", ((android.widget.TextView) dialog.getView().findViewById(R.id.tv)).getText().toString());
        // Idling after dismiss lets the dialog's removal finish before the back press.
        dialog.dismiss();
        idle();

        // Back returns to MainFragment but must not finish the activity; only the exit button
        // does.
        activity.onBackPressed();
        idle();
        assertTrue(FragmentHelper.getInstance().getCurrentFragment() instanceof MainFragment);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_exit).performClick();
        // No idle happens before this check, so the exit click must call finish on the calling
        // thread.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentUiOnPlainActivityShowsNothing() {
        shell = new Shell(RuntimeEnvironment.getApplication());
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle data = new Bundle();
        data.putBoolean("fragment_ui", true);
        // Without InitSdk and on an activity that is not ShellActivity, the call still reports
        // status 0, yet no view is added and no activity is started.
        Bundle result = shell.invoke(Commands.ActivityCallback, data, plain);
        assertEquals(0, result.getInt("status"));
        ViewGroup content = plain.findViewById(android.R.id.content);
        assertEquals(0, content.getChildCount());
        assertNull(shell.openStartedActivity());
    }
}
