package com.brivovia.payment.core.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.brivovia.payment.lib.global.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 11: the API white list (shipped asset) and the per-key call limit for keys it doesn't hold. */
@RunWith(RobolectricTestRunner.class)
public class ApiWhiteListTest {

    @Test
    public void listedKeysPassOthersAreLimitedAndAMissingListDisablesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // an app without the asset and without the conf file: no list
        GlobalVars.context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        ApiCheckController.firstCall = true;
        for (int i = 0; i < 5; i++) {
            assertTrue(ApiCheckController.isAllowed("Pay", null));
        }
        assertFalse(ApiCheckController.whiteListEnabled);
        assertFalse(ApiCheckController.isAllowed("Pay", null));

        // the shipped list: a listed key always passes, an unlisted one up to the limit
        GlobalVars.context = app;
        ApiCheckController.whiteListEnabled = true;
        for (int i = 0; i < 10; i++) {
            assertTrue(ApiCheckController.isAllowed("Pay", ""));
        }
        for (int i = 0; i < 5; i++) {
            assertTrue(ApiCheckController.isAllowed("Pay", "9.9"));
        }
        assertFalse(ApiCheckController.isAllowed("Pay", "9.9"));
    }
}
