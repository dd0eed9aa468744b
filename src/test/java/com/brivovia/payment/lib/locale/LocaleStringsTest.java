/*
 * Checks that GlobalVars.init picks the text table for the language in its bundle and derives the
 * country from the telephony network operator. The operator is set on the shadowed
 * TelephonyManager before init runs, so init sees it. The second init with another language shows
 * that a later init replaces the texts chosen by the earlier one.
 */
package com.brivovia.payment.lib.locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.text.PaymentTexts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 3/4: GlobalVars.init loads the texts for its language and finds the country. */
@RunWith(RobolectricTestRunner.class)
public class LocaleStringsTest {

    /**
     * Builds the smallest init bundle, a fixed app id plus the language tag. Each call runs
     * GlobalVars.init again, so calling it twice in one test redoes the language choice.
     */
    private static void init(Application app, String language) {
        Bundle b = new Bundle();
        b.putString("app_id", "1");
        b.putString("language", language);
        GlobalVars.init(app, b);
    }

    @Test
    public void initChoosesTextsByLanguageAndCountryByOperator() {
        Application app = RuntimeEnvironment.getApplication();
        // This must come before init because the country check below depends on the operator init
        // reads.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("51010");

        init(app, "zh-TW");
        assertEquals(PaymentTexts.texts.get("tips"), LocaleStrings.get("tips"));
        assertEquals("訂單不存在", LocaleStrings.get("ORDER_NOT_EXISTS")); // key without the old trailing space
        assertEquals("noSuchKey", LocaleStrings.get("noSuchKey"));           // a miss gives a value, no throw
        assertEquals("ID", String.valueOf(IShareVarsOperater.getCountryCode())); // MCC 510

        init(app, "zh-Hans");
        assertEquals("订单不存在", LocaleStrings.get("ORDER_NOT_EXISTS"));
    }
}
