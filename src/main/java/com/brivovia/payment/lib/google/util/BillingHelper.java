/*
 * Wraps Google Play In-app Billing v3. startSetup binds the vending package's billing service and
 * checks inapp and subs support; only after it succeeds may launchPurchaseFlow,
 * queryInventoryAsync or consumeAsync run. Each of these claims one async slot through
 * flagStartAsync and frees it with flagEndAsync, so a second call made meanwhile throws
 * IabAsyncInProgressException. A purchase finishes in handleActivityResult, which the host
 * Activity must forward. Inventory and consume work run on worker threads and post results to the
 * main thread. A purchase must pass a signatureBase64 check before it is reported as successful or
 * added to an Inventory.
 */
package com.brivovia.payment.lib.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.brivovia.payment.lib.logger.Logs;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play 应用内计费 (IAB v3) 帮助类：绑定 com.android.vending 的计费服务，查询已拥有商品，
 * 发起购买/订阅，消耗商品。异步操作同一时间只允许一个，结果回调在主线程。
 */
public class BillingHelper {
    private static final String TAG = "BillingHelper";
    private static final String VENDING_PACKAGE = "com.android.vending";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * Codes 0 and up come from the billing service. Codes from -1001 to -1010 are produced only by
     * this helper. getResponseDesc describes both ranges.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    /**
     * Bundle and Intent keys of the billing service protocol that this helper reads.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private final Context context;
    private final String signatureBase64;
    /**
     * Bound to the main looper, so listener calls posted from worker threads run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog = false;
    /**
     * Set only after inapp billing is confirmed; checkSetupDone guards every operation with it.
     */
    private boolean setupDone = false;
    /**
     * Once true it stays true. Late connection, inventory and consume results are then dropped
     * instead of being delivered.
     */
    private boolean disposed = false;
    private boolean subscriptionsSupported = false;
    /**
     * Read and written only through the synchronized flagStartAsync and flagEndAsync.
     * asyncOperation names the holder for the error message.
     */
    private boolean asyncInProgress = false;
    private String asyncOperation = "";
    /**
     * Null until the service connects, and again after a disconnect or dispose. Calls made on it
     * while it is null end in the callers' catch blocks.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConn;

    /**
     * State of the one purchase in flight. handleActivityResult matches requestCode and then
     * clears purchaseListener.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** 另一个异步操作尚未结束时抛出。 */
    public static class IabAsyncInProgressException extends Exception {
        private static final long serialVersionUID = 1L;

        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The application context is kept, so binding and package lookups don't depend on the caller's
     * Activity.
     */
    public BillingHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * 绑定 Google Play 计费服务并检查 v3 支持；没有可绑定的服务时以 3 (Billing Unavailable) 结束。
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A second setup after a successful one is refused. dispose resets setupDone.
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored and the listener is not
                // called.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Proxy.asInterface(binder);
                String packageName = context.getPackageName();
                try {
                    // A null interface counts as response 3 (Billing Unavailable). Any non-zero
                    // response ends setup with setupDone still false.
                    int response = service == null ? 3 : service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        subscriptionsSupported = false;
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscriptions are optional: setup succeeds whether or not subs are
                    // supported.
                    subscriptionsSupported = service.isBillingSupported(3, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    setupDone = true;
                } catch (Exception e) {
                    // A failure in either support check reports -1001 and leaves setupDone false.
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(VENDING_PACKAGE);
        // The service is checked for existence before binding. If it is missing, or bindService
        // returns false, the listener gets code 3 at once on the calling thread.
        List<?> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty() && context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            return;
        }
        listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
    }

    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        // Unbinds only when a service is connected. An unbind error is logged, and the state below
        // is still cleared.
        if (serviceConn != null && service != null) {
            try {
                context.unbindService(serviceConn);
            } catch (Exception e) {
                Logs.d(TAG, "unbind fail: " + e.getMessage());
            }
        }
        disposed = true;
        service = null;
        serviceConn = null;
        purchaseListener = null;
    }

    /**
     * requestCode must differ from the Activity's other request codes, because
     * handleActivityResult claims results by this code alone.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * 向计费服务取购买 Intent 并以 requestCode 启动；结果经 handleActivityResult 回到 listener。
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // Setup is checked before the slot is claimed, so calling on a helper that isn't set up
        // throws without taking the slot.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        // Every early exit frees the slot before calling the listener, so the listener can start
        // another operation straight away.
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            // extraData is sent as the developer payload; OrderStatusNotifier later reads the
            // payload as the SDK order number.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored only once the buy intent is ready. The slot stays claimed until
            // handleActivityResult receives the result.
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = itemType;
            // A null service, a missing PendingIntent or a send failure all reach the catch and
            // report -1004.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            flagEndAsync();
            Logs.d(TAG, "launchPurchaseFlow fail: " + e);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * 处理购买界面的结果。requestCode 不是当前购买流程的返回 false。
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with a different code, or one arriving when no purchase is pending, returns
        // false and leaves the slot alone, so the caller can handle it.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        // The listener is cleared and the slot freed before any reporting. A duplicate result then
        // returns false, and the listener may start a new operation.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as 0. Note that requestCode and resultCode are
        // separate from this code.
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // RESULT_OK with code 7 (Item Already Owned) goes to the second branch and reports 7 with
        // no Purchase. RESULT_OK with code 0 goes through parsing and the signature check.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            logDebug("Successful resultcode from purchase activity.");
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // A purchase that parses but fails the signature check is still handed to the
            // listener, with code -1003.
            if (!verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
                Logs.d(TAG, "Purchase signature verification FAILED for sku " + purchase.getSku());
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel reports -1005 whatever code the service sent; that code is only logged.
            logDebug("Purchase canceled - Response: " + getResponseDesc(responseCode));
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * 在后台线程查询已拥有的 inapp 与 subs 商品（签名校验不过的丢弃），结果回到主线程；
     * 结果交到主线程时才结束本次异步操作，此前发起的异步操作均被拒绝。
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Each query runs on a new thread, because the service calls block.
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = new Inventory();
                try {
                    int r = queryPurchases(inv, ITEM_TYPE_INAPP);
                    // Subs are queried only when inapp succeeded and subscriptions are supported.
                    // The first non-zero code becomes the result.
                    if (r == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported) {
                        r = queryPurchases(inv, ITEM_TYPE_SUBS);
                    }
                    if (r != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(r, "Error refreshing inventory (querying owned items).");
                    }
                } catch (Exception e) {
                    // Purchases added before the failure stay in inv, and inv is still delivered
                    // along with this error.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                }
                final IabResult result_f = result;
                final Inventory inv_f = inv;
                // After dispose the result is dropped and the listener is not called.
                if (!disposed) {
                    handler.post(new Runnable() {
                        public void run() {
                            // The slot is freed on the main thread just before the listener runs,
                            // so any operation started before then was rejected.
                            flagEndAsync();
                            listener.onQueryInventoryFinished(result_f, inv_f);
                        }
                    });
                }
            }
        }, "iab-inventory").start();
    }

    /**
     * Pages through owned items. If the first call returns token "t1", the second call passes
     * "t1"; once a page comes back with an empty or missing token, the loop ends.
     */
    private int queryPurchases(Inventory inv, String itemType) throws Exception {
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            // All three lists must be present. If not, the method returns -1002, even though
            // earlier pages may already have added items to inv.
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                return IABHELPER_BAD_RESPONSE;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The data and signature lists are read as parallel lists by index.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // Purchases that fail the check are left out and only logged. The query still
                // counts as successful.
                if (verifyPurchase(signatureBase64, purchaseData, signature)) {
                    inv.addPurchase(new Purchase(itemType, purchaseData, signature));
                } else {
                    Logs.d(TAG, "Purchase signature verification **FAILED**. Not adding item.");
                }
            }
            // A null token ends the loop the same way an empty one does.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * 在后台线程消耗一件 inapp 商品，结果回到主线程。
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                // Subscriptions can't be consumed. This reports -1010 without calling the service,
                // as does a missing token.
                if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                    result = new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
                } else if (TextUtils.isEmpty(purchase.getToken())) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                        result = response == BILLING_RESPONSE_RESULT_OK
                                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                                : new IabResult(response, "Error consuming sku " + purchase.getSku());
                    } catch (Exception e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                }
                // Unlike the inventory query, the slot is freed here on the worker thread, and it
                // is freed even when the result won't be delivered.
                flagEndAsync();
                final IabResult result_f = result;
                // A null listener is allowed; the consume still happens and the slot is still
                // freed.
                if (!disposed && listener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onConsumeFinished(purchase, result_f);
                        }
                    });
                }
            }
        }, "iab-consume").start();
    }

    /**
     * 返回结果码的可读描述。
     */
    public static String getResponseDesc(int code) {
        // Service codes index this array directly: code 7 gives "7:Item Already Owned".
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] iabHelperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        // Helper codes map by -1000 - code. -1003 gives index 3, "-1003:Purchase signature
        // verification failed". -1011 gives index 11, past the 11 entries, so it is reported as
        // unknown.
        if (code <= -1000) {
            int index = -1000 - code;
            if (index >= 0 && index < iabHelperMsgs.length) {
                return iabHelperMsgs[index];
            }
            return code + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iabMsgs.length) {
            // Codes from -999 to -1, and codes of 9 and above, have no entry.
            return code + ":Unknown";
        }
        return iabMsgs[code];
    }

    private static int getResponseCodeFromBundle(Bundle b) {
        // A null bundle, or a bundle without the key, counts as OK.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    private static int getResponseCodeFromIntent(Intent i) {
        // A null extras Bundle gives OK through getResponseCodeFromBundle.
        return getResponseCodeFromBundle(i.getExtras());
    }

    /**
     * 用 Google Play 公钥 (Base64 X.509) 校验购买数据的 SHA1withRSA 签名。
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Empty data, an empty key or an empty signature fails before any crypto runs.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            // Any error while decoding the key or the signature is caught below and returns false.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logs.d(TAG, "Signature verification fail: " + e.getMessage());
            return false;
        }
    }

    /**
     * Throws an unchecked exception, so callers see IllegalStateException, not
     * IabAsyncInProgressException.
     */
    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * synchronized makes the check and the claim one atomic step, so only one of two racing calls
     * gets the slot.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    /**
     * Frees the slot whichever operation holds it. Only the current holder's code path should call
     * this.
     */
    private synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Logs.d(TAG, msg);
        }
    }
}
