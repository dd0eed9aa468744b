/*
 * Runs SDK initialization one run at a time. init returns at once, and a background thread fills
 * the country variables if they are unset, authorizes with retries, and reports the result through
 * UCCallbackListenersSets, which delivers it on the main thread. initInProgress, guarded by LOCK,
 * drops calls made while a run is underway.
 */
package com.brivovia.payment.core.control;

import android.content.Context;

import com.brivovia.payment.biz.api.AuthRequest;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.lib.country.CountryCodeProvider;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.SDKError;

public class InitController {
    
    private static final String LOG_TAG = "InitCtrl";
    
    private static final Object LOCK = new Object();
    private static boolean initInProgress = false;
    
    public static void init(Context context) {
    	// The check and the set happen under one lock, so two concurrent callers cannot both start
    	// a thread.
    	synchronized (LOCK) {
            if (initInProgress) {
                return;
            } else {
                initInProgress = true;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (IShareVarsOperater.getCountryCode() == null) {
                    IShareVarsOperater.setCountryVars(CountryCodeProvider.getInstance().getCountryVars());
                }
                long start = System.currentTimeMillis();

                try {
                    Logs.a(LOG_TAG, "auth", "rs=start");
                    AuthRequest.authWithRetry();
                    
                    // The flag is cleared before the callback, so a listener may start a new init
                    // from within it.
                    synchronized (LOCK) {
                        initInProgress = false;
                    }
                    UCCallbackListenersSets.callbackInitResult(1,"Init Success");
                    long duration = System.currentTimeMillis() - start;
                    Logs.a(LOG_TAG, "auth", "rs=succ&duration=" + duration);
                } catch (SDKError e) {
                    synchronized (LOCK) {
                        initInProgress = false;
                    }
                    // The callback receives the exception's own message; the -257 replacement
                    // below only changes what is logged.
                    String msg = e.getMessage();
                    UCCallbackListenersSets.callbackInitResult(0,msg);
                    // -257: no network during init
                    if (e.getCode() == -257) {
                        msg = "no_network";
                    }
                    Logs.a(LOG_TAG, "auth", "rs=fail&msg=" + msg);
                }
            }
        }).start();
    }
    
}
