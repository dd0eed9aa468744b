/*
 * Loads a JSON config into the shared ConfigStore instance and checks its typed getters. Numbers
 * given as strings or as JSON numbers both parse, and a missing name or a value of the wrong form
 * returns the caller's default.
 */
package com.brivovia.sdk.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 2 job 6: the server's config_info, loaded and read back. */
@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

    @Test
    public void loadedConfigAnswersTypedReads() {
        ConfigStore store = ConfigStore.INSTANCE;
        store.loadConfig("{\"log_upload\":\"true\",\"order_query_interval\":\"5\",\"log_upload_interval\":300,"
                + "\"max_size\":\"8589934592\",\"scheme\":\"upi://pay,weixin://\"}");
        assertTrue(store.getBoolean("log_upload", false));
        assertEquals(5, store.getInt("order_query_interval", 0));
        assertEquals(300, store.getInt("log_upload_interval", 0));
        assertEquals(8589934592L, store.getLong("max_size", 0));
        assertEquals("upi://pay,weixin://", store.getString("scheme", ""));
        // missing names and values of the wrong form give the default
        assertEquals(7, store.getInt("missing", 7));
        // 8589934592 is 2^33, beyond int range, so getInt returns the default -1 while getLong
        // reads it.
        assertEquals(-1, store.getInt("max_size", -1));
        assertFalse(store.getBoolean("scheme", true));
    }
}
