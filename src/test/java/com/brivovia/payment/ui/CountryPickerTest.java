/*
 * Drives first-run init on a device whose locale country the SDK does not know. InitSdk opens a
 * shell activity with a country picker dialog, the test confirms the preselected country, and the
 * shell's request log shows that country in the auth call. A second InitSdk then checks that the
 * choice, saved in the "Init" shared preferences, is reused without opening any activity. tearDown
 * restores the JVM default locale and stops the shell's server.
 */
package com.brivovia.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.country.Country;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.example.shell.Shell;
import com.example.shell.ShellActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Issue 10: InitSdk with no known country asks for one, saves it and authorises.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {
    private Shell shell;
    /**
     * Captured when the test object is built, so tearDown can restore the JVM-wide default that
     * the test overrides.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        shell.server.stop();
    }

    /**
     * Depth-first search that returns the first view of the given type whose text equals text, or
     * the first of that type when text is null. A non-null text casts the match to TextView, so
     * text should only be passed with TextView types.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads country_id from the most recent auth request in the server's log. If no auth request
     * was logged, get(-1) throws.
     */
    private String authCountry() throws Exception {
        List<JSONObject> auths = shell.server.requests("com.aligames.sdk.auth");
        return auths.get(auths.size() - 1).getString("country_id");
    }

    @Test
    public void countryPickedSavedAndAuthorised() throws Exception {
        Locale.setDefault(new Locale("en", "ZZ")); // a device country the SDK does not know
        shell = new Shell(RuntimeEnvironment.getApplication());
        // Clears any country saved by an earlier run so that the picker must appear.
        RuntimeEnvironment.getApplication().getSharedPreferences("Init", Context.MODE_PRIVATE).edit().clear().commit();
        shell.invoke(Commands.InitSdk, shell.initParams(null), Robolectric.buildActivity(android.app.Activity.class).setup().get());
        ShellActivity activity = shell.openStartedActivity();
        // The picker dialog is posted to the main looper, so it is drained before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        View decor = picker.getWindow().getDecorView();
        assertEquals(Country.IN.getDisplayName(), find(decor, Spinner.class, null).getSelectedItem());
        // Records the listener count before confirming, so awaitHeard waits for the callback this
        // click causes.
        int n = shell.heard.size();
        find(decor, TextView.class, LocaleStrings.get("selectCountryDialogOkTxt")).performClick();
        assertTrue(shell.awaitHeard(n, 15000));
        assertEquals(1, shell.lastCode);
        assertEquals(100, shell.lastResponse.getType());
        assertEquals("IN", authCountry());
        assertTrue(activity.isFinishing());

        // next time the saved country is used at once
        n = shell.heard.size();
        shell.invoke(Commands.InitSdk, shell.initParams(null), Robolectric.buildActivity(android.app.Activity.class).setup().get());
        // A null result means no activity was started, so the saved country was used without
        // asking.
        assertNull(shell.openStartedActivity());
        // Waits for one callback beyond the count taken before this second init.
        assertTrue(shell.awaitHeard(n + 1, 15000));
        assertEquals("IN", authCountry());
    }
}
