/*
 * GpRulesController should show Google Play only on the GP_1 channel, and only while at least one
 * of the two limits passed to setRules still holds. The test moves the install time stored in the
 * "gp_rules" preferences back to pass the day limit. GlobalVars.context and GlobalVars.channelId
 * are shared statics, so they are set before any check.
 */
package com.brivovia.payment.biz.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivovia.payment.lib.global.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 11: Google Play display rules, on and off the GP_1 channel. */
@RunWith(RobolectricTestRunner.class)
public class GpRulesTest {

    @Test
    public void shownWhileUnderEitherLimitOnTheGpChannelOnly() {
        Context app = RuntimeEnvironment.getApplication();
        GlobalVars.context = app;
        GlobalVars.channelId = "GP_1";
        GpRulesController.setRules(2, 0); // run 1 of 2
        assertTrue(GpRulesController.shouldShowGp());
        GpRulesController.setRules(2, 3); // run 2: past the runs, day 0 of 3
        assertTrue(GpRulesController.shouldShowGp());
        // Writing install_time as now minus 3 × 86,400,000 ms makes the day count 3, which reaches
        // the limit of 3. commit writes synchronously, so the next shouldShowGp reads the new
        // value.
        app.getSharedPreferences("gp_rules", Context.MODE_PRIVATE).edit()
                .putLong("install_time", System.currentTimeMillis() - 3 * 86400000L).commit();
        assertFalse(GpRulesController.shouldShowGp()); // past both

        // Limits of 9 and 9 cannot have run out, so the false answer that follows comes from the
        // GP_2 channel alone.
        GpRulesController.setRules(9, 9);
        GlobalVars.channelId = "GP_2";
        assertFalse(GpRulesController.shouldShowGp());
    }
}
