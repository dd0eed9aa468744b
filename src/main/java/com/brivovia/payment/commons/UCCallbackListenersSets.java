/*
 * Holds the SDK-wide init, pay and exit callback listeners in static fields and delivers the init
 * outcome to the init listener on the main thread through GlobalVars.mainHandler. The setters and
 * getters only swap the shared references, and callbackInitResult reads initListener when the
 * posted Runnable runs, not when it is posted, so a listener set in between is the one that gets
 * called.
 */
package com.brivovia.payment.commons;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;

public class UCCallbackListenersSets {
	private static final String LOG_TAG = "UCCallbackListenersSets";
	
	private static SDKCallbackListener initListener;
	private static SDKCallbackListener payListener;
	private static SDKCallbackListener exitListener;

	/**
	 * Status 1 means success: a Response of type 100 goes to onSuccessful and logging is switched
	 * on. Any other code switches logging off and passes msg and the code in an SDKError. If no
	 * init listener is set when the Runnable runs, the result is dropped.
	 */
	public static void callbackInitResult(final int statusCode, final String msg) {
		GlobalVars.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (initListener != null) {
					if (statusCode == 1) {
						Response response = new Response();
						response.setType(100);
						GlobalVars.logEnabled = true;
						// An exception thrown by the listener is caught and logged with code 6014,
						// so it does not escape into the main-thread handler; the error branch has
						// no such guard.
						try {
							initListener.onSuccessful(1, response);
						} catch (Exception e) {
							Logs.e(LOG_TAG, "CP APP Cause Err:" + e.getMessage() + " when INIT SUCCESS on callback", 6014);
						}
						Logs.d(LOG_TAG, "Init Success");
					} else {
						GlobalVars.logEnabled = false;
						initListener.onErrorResponse(new SDKError(msg, statusCode));
					}
				}
			}
		});

	}

	public static void setInitListener(SDKCallbackListener listener) {
		UCCallbackListenersSets.initListener = listener;
	}

	public static void setPayListener(SDKCallbackListener listener) {
		UCCallbackListenersSets.payListener = listener;
	}

	public static void setExitListener(SDKCallbackListener listener) {
		UCCallbackListenersSets.exitListener = listener;
	}

	public static SDKCallbackListener getInitListener() {
		return UCCallbackListenersSets.initListener;
	}

	public static SDKCallbackListener getPayListener() {
		return UCCallbackListenersSets.payListener;
	}

	public static SDKCallbackListener getExitListener() {
		return UCCallbackListenersSets.exitListener;
	}

}
