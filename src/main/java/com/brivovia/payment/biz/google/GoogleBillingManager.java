/*
 * Keeps the single Google Play in-app billing session as an enum singleton holding the context, a
 * BillingHelper, a purchases-updated receiver and a setup flag. init stores the context and, when
 * the Play Store package is installed, starts setup with the key held in GlobalVars.errorMessage.
 * A successful setup registers the receiver and queries the inventory. Inventory results all go
 * through handleInventory. It sends subscriptions and in-app purchases that carry a developer
 * payload to OrderStatusNotifier, and passes in-app purchases without a payload to
 * GooglePromoHandler. In-app purchases check the inventory for an unconsumed SKU before launching,
 * subscription purchases need setup to be finished, and dispose clears the helper, the receiver
 * and the flag so that billing can be set up again.
 */
package com.brivovia.payment.biz.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.payment.biz.sync.handler.GooglePromoHandler;
import com.brivovia.payment.biz.sync.handler.OrderStatusNotifier;
import com.brivovia.payment.lib.callback.Callback;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.google.util.BillingHelper;
import com.brivovia.payment.lib.google.util.IabBroadcastReceiver;
import com.brivovia.payment.lib.google.util.IabResult;
import com.brivovia.payment.lib.google.util.Inventory;
import com.brivovia.payment.lib.google.util.Purchase;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public enum GoogleBillingManager {
	/**
	 * Every caller shares this one instance's context, helper and setup state.
	 */
	INSTANCE;
	
	public void init(Context context) {
		// Purchase launches cast this context to Activity; with any other context the launch fails
		// and the callback gets -1008.
		this.context = context;
		if (isGooglePlayInstalled()) {
			// With a null callback, the setup outcome is only logged.
			setupBilling(null);			
		}
	}

	private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
	private static final String TAG = "GoogleInAppBilling";
	private Context context;
	private BillingHelper billingHelper;
	private IabBroadcastReceiver purchasesReceiver;
	/**
	 * Becomes true only after setup succeeds while the helper still exists.
	 */
	private boolean setupDone = false;

	public static final int PURCHASE_REQUEST_CODE = 1000;
	public static final int SUBS_REQUEST_CODE = 1001;

	/**
	 * Setup runs only when the key is non-empty and no helper exists yet. If the key is empty or
	 * a helper already exists, for example while an earlier setup is pending, this returns and
	 * purchCallback gets a -1008 result. A failed setup drops its helper, so a later call sets up
	 * again, and purchCallback gets the failed result.
	 */
	private void setupBilling(final Callback purchCallback) {
		// The billing key is read from GlobalVars.errorMessage; if it is empty, no helper is
		// created.
		if (TextUtils.isEmpty(GlobalVars.errorMessage)) { // initialized with
															// empty key
			Logs.e(TAG, "GooglePublicKey is Empty", 6001);
			setupDone = false;
			if (purchCallback != null) {
				purchCallback.call(new IabResult(-1008, "谷歌内部支付流程失败"));
			}
			return;
		} else if (billingHelper == null) {
			// The helper is assigned before setup starts, so a second call made while setup is
			// pending takes the else branch.
			billingHelper = new BillingHelper(context, GlobalVars.errorMessage);
			billingHelper.enableDebugLogging(GlobalVars.debugMode);
		} else {
			if (purchCallback != null) {
				purchCallback.call(new IabResult(-1008, "谷歌内部支付流程失败"));
			}
			return;
		}

		Logs.d(TAG, "Starting setup.");
		try {
			billingHelper
					.startSetup(new BillingHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							Logs.d(TAG, "Setup finished.");
							if (!result.isSuccess()) {
								Logs.d(TAG,"Problem setting up in-app billing: " + result);
								// dispose may have cleared the helper before setup finished.
								if (billingHelper != null) {
									billingHelper.dispose();
									billingHelper = null;
								}
								// A failure is passed on as one argument, which the setup callback
								// in startInAppPurchase forwards unchanged to the purchase caller.
								if (purchCallback != null) {
									purchCallback.call(result);
								}
							} else {
								// If dispose ran while setup was pending, the success is ignored
								// and setupDone stays false.
								if (billingHelper == null) {
									return;
								}
								setupDone = true;
								registerPurchasesReceiver();
								if (purchCallback != null) {
									// A call with no arguments means setup succeeded;
									// startInAppPurchase tells this apart from failure by the
									// argument count.
									purchCallback.call();
								}
								Logs.d(TAG, "Setup successful. Querying inventory.");
								try {
									billingHelper.queryInventoryAsync(new BillingHelper.QueryInventoryFinishedListener() {
										public void onQueryInventoryFinished(IabResult result,
												Inventory inv) {
											// Scene 1 is the startup scan: owned subscriptions are
											// reported and promo eligibility is looked up.
											handleInventory(result, inv, true,true,1,null);
										}
									});
								} catch (BillingHelper.IabAsyncInProgressException e) {
									Logs.d(TAG,"Error querying inventory. Another async operation in progress.");
								}
							}
						}
					});
		} catch (Exception e) {
			// When startSetup throws, the helper stays assigned and setupDone stays false, so
			// later setupBilling calls take the early -1008 return until dispose clears the
			// helper.
			Logs.d(TAG,"Setup fail.");
		}

	}

	/**
	 * 应用外的购买变化（如在 Google Play 兑换了优惠码）时，Google Play 广播 PURCHASES_UPDATED：
	 * 按启动场景重新查询已拥有商品。
	 */
	private void registerPurchasesReceiver() {
		purchasesReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.Listener() {
			public void onPurchasesUpdated() {
				Logs.d(TAG, "Purchases updated. Querying inventory.");
				try {
					// The helper is read when the broadcast arrives; if dispose has cleared it,
					// the exception is caught and logged below.
					billingHelper.queryInventoryAsync(new BillingHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
							handleInventory(result, inv, true, true, 1, null);
						}
					});
				} catch (Exception e) {
					Logs.d(TAG, "Error querying inventory: " + e.getMessage());
				}
			}
		});
		// Registered on the application context, which matches the unregister call in dispose;
		// RECEIVER_EXPORTED lets the Play Store's broadcast reach this receiver.
		context.getApplicationContext().registerReceiver(purchasesReceiver,
				new IntentFilter(IabBroadcastReceiver.ACTION_PURCHASES_UPDATED), Context.RECEIVER_EXPORTED);
	}

	/**
	 * Completion handler for in-app purchase flows. Whenever the helper still exists,
	 * purchaseCallBack receives (result, purchase) on every branch.
	 */
	private void onPurchaseFinished(final IabResult result,
			Purchase purchase, final String productId, final Callback purchaseCallBack) {
		Logs.d(TAG, "Purchase finished: " + result + ", purchase: "
				+ purchase);
		// After dispose, the purchase callback is never called.
		if (billingHelper == null) {
			return;
		}

		try {
			// Response 7, logged as product owned, also starts a scene 3 inventory scan without
			// the promo lookup or subscription reporting. The callback runs right away and does
			// not wait for that scan.
			if (result.isFailure()) {
				//如果已经购买过
				if(result.getResponse() == 7){  
					Logs.e(TAG, "APPBILLING_PRODUCT_OWNED Error", 6002);
					try{
						billingHelper.queryInventoryAsync(new BillingHelper.QueryInventoryFinishedListener() {
							public void onQueryInventoryFinished(IabResult result, Inventory inv) {
								handleInventory(result, inv, false,false, 3,null);
							}
						});
					}catch (Exception e){
						e.printStackTrace();
					} 
										
					purchaseCallBack.call(result,purchase);
					return;
				}else{
					Logs.e(TAG, "APPBILLING Fail For " + result + " Error", 6004);
					purchaseCallBack.call(result,purchase);
					return;
				}
			} else {

				Logs.d(TAG, "Purchase successful.");
				purchaseCallBack.call(result,purchase);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Completion handler for subscription flows; it handles results the same way as
	 * onPurchaseFinished.
	 */
	private void onPurchaseCompleted(final IabResult result,
			Purchase purchase, final String productId, final Callback purchaseCallBack) {
		Logs.d(TAG, "Purchase finished: " + result + ", purchase: "
				+ purchase);
		if (billingHelper == null) {
			return;
		}

		try {
			if (result.isFailure()) {
				//如果已经购买过
				if(result.getResponse() == 7){  
					Logs.e(TAG, "APPBILLING_PRODUCT_OWNED Error", 6002);
					try{
						billingHelper.queryInventoryAsync(new BillingHelper.QueryInventoryFinishedListener() {
							public void onQueryInventoryFinished(IabResult result, Inventory inv) {
								handleInventory(result, inv, false,false, 3,null);
							}
						});
					}catch (Exception e){
						e.printStackTrace();
					} 
										
					purchaseCallBack.call(result,purchase);
					return;
				}else{
					Logs.e(TAG, "APPBILLING Fail For " + result + " Error", 6004);
					purchaseCallBack.call(result,purchase);
					return;
				}
			} else {

				Logs.d(TAG, "Purchase successful.");
				purchaseCallBack.call(result,purchase);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理已拥有的商品，返回 sku 对应的商品是否仍未消耗
	 */
	private boolean handleInventory(IabResult result, Inventory inventory, boolean fetchPromoInfo, boolean fetchSubscriptionsStatus, int biz_scene, String sku) {
		boolean isProductOwn = false;
		Logs.d(TAG, "Query inventory finished.");

        if (billingHelper == null) {
        	return isProductOwn;
        }
        
        if (result.isFailure()) {
        	Logs.e(TAG, "Consume Purchase Fail For:"+result.getMessage(),6005);
        	return isProductOwn;
        }

        Logs.d(TAG, "Query inventory was successful.");
        
        try{
        	if(fetchSubscriptionsStatus){
	        	List<String> productsSubs = inventory.getSkusOfType("subs");
	        	Logs.i(TAG,"subs product size: " + productsSubs.size());
	        	// Every owned subscription is tagged with the scene and reported in one batch.
	        	if (ListUtils.isEmpty(productsSubs) == false) {
	        		List<Purchase> purchaseSubsList = new ArrayList<Purchase>();
	        		for (String productId : productsSubs) {
	                    final Purchase purchase = inventory.getPurchase(productId);
	                    // The scene tells the notifier where the scan came from: 1 for setup or
	                    // the broadcast, 2 for the pre-purchase check, 3 for an already-owned
	                    // result or fixSubscriptions.
	                    purchase.setScene(biz_scene);
	                    purchaseSubsList.add(purchase);
	                }
	        		OrderStatusNotifier.notifyPurchases(purchaseSubsList);
	        	}
        	}
        	
            List<String> productsInApp = inventory.getSkusOfType("inapp");
            if (ListUtils.isEmpty(productsInApp) == false) {
            	Logs.i(TAG,"old product size: " + productsInApp.size());
	            List<Purchase> purchaseList = new ArrayList<Purchase>();
	            List<Purchase> promoPurchaseList = new ArrayList<Purchase>();
	            for (String productId : productsInApp) {
	                final Purchase purchase = inventory.getPurchase(productId);
	                purchase.setScene(biz_scene);
	                String purchaseSku = purchase.getSku();
	                // An empty developer payload routes the purchase to the promo list; purchases
	                // that carry a payload go to the notifier.
	                if (TextUtils.isEmpty(purchase.getDeveloperPayload())) {
		                promoPurchaseList.add(purchase);
	                } else {
	                	purchaseList.add(purchase);
	                }
	                // Any owned in-app purchase with the requested SKU, promo or not, makes the
	                // result true.
	                if(purchaseSku.equals(sku)){
	    				isProductOwn = true;
	    			}
	            }
	            
	            if(purchaseList.size() > 0){
	            	OrderStatusNotifier.notifyPurchases(purchaseList);
	            }
	            // The promo lookup runs only when fetchPromoInfo is true, which in the calls shown
	            // is only scene 1.
	            if (fetchPromoInfo && promoPurchaseList.size() > 0) {
		            // 查询用户的优惠资格
	            	new GooglePromoHandler().queryPromos(promoPurchaseList);
	            }
            }
        }catch (Exception e){
        	e.printStackTrace();
        	// An exception partway through skips any notifications not yet sent and reports the
        	// SKU as not owned.
        	isProductOwn = false;
        }
          
        return isProductOwn;
    }

	protected boolean isGooglePlayInstalled() {
		PackageInfo info = null;
		// Uses GlobalVars.context rather than the stored context, so this check does not depend on
		// init having run.
		PackageManager pk = GlobalVars.context.getPackageManager();
		try {
			info = pk.getPackageInfo(GOOGLE_PLAY_PACKAGE,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			Logs.d(TAG, "isHaveGooglePlay = false");
		}
		return info != null;
	}

	public void startPurchase(final String sku, final String extraData, final int requestCode,
			final String type, final Callback purchaseCallBack) {
		// Any type other than "inapp", including null, is treated as a subscription.
		if ("inapp"
				.equals(type)) {
			startInAppPurchase(sku, extraData, requestCode, purchaseCallBack);
		}else{
			startSubsPurchase(sku, extraData, requestCode, purchaseCallBack);
		}
	}

	public void startInAppPurchase(final String sku, final String extraData,  final int requestCode, final Callback purchaseCallBack) {
		if (isGooglePlayInstalled() == false) {
			DebugLog.log("googlePay", "purchase","!isHaveGooglePlay");
			IabResult ret = new IabResult(
					-1004,
					"没有安装 Google Play");
			// -1004 is reported when the Play Store package is missing.
			purchaseCallBack.call(ret);
			return;
		}
		// Without setup, the inventory check and purchase run from the setup callback. If
		// setupBilling fails or returns early, it hands its result on to purchaseCallBack.
		if (!setupDone) {
			DebugLog.log("googlePay", "purchase", "google 没初始化，!iabHelperSetupped ");
			this.setupBilling(new Callback() {
				@Override
				public void call(Object... objs) {
					// Arguments mean setup failed or returned early, so the result goes straight
					// to the caller.
					if (objs.length > 0) {
						purchaseCallBack.call(objs);
						return;
					}
					try {
						billingHelper.queryInventoryAsync(new BillingHelper.QueryInventoryFinishedListener() {
							public void onQueryInventoryFinished(IabResult result, Inventory inv) {
								// Response 0 means the inventory query succeeded; any other result
								// is forwarded as it is.
								if (result.getResponse() == 0) {
									// Scene 2 only checks ownership. If the SKU is still owned,
									// the caller gets code 4 instead of a new purchase flow.
									if (handleInventory(result, inv, false,false,2,sku)) {
										IabResult ret = new IabResult(
												4,
												"存在未消耗商品");
										purchaseCallBack.call(ret);
									} else {
										try {
											launchPurchaseFlow((Activity)context, sku, requestCode, extraData,
													purchaseCallBack);
										} catch (Exception e2) {
											IabResult ret = new IabResult(
													-1008,
													"谷歌内部支付流程失败");
											purchaseCallBack.call(ret);
										}
									}
								} else {
									purchaseCallBack.call(result);
								}
							}
						});
					} catch (BillingHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
						purchaseCallBack.call(new IabResult(-1008, "谷歌内部支付流程失败"));
					} catch (Exception e) {
						e.printStackTrace();
						purchaseCallBack.call(new IabResult(-1008, "谷歌内部支付流程失败"));
					}
				}
			});
			return;
		} else {
			try {
				// The same inventory check and launch as the setup path, run at once because setup
				// is already done.
				billingHelper.queryInventoryAsync(new BillingHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						if (result.getResponse() == 0) {
							if (handleInventory(result, inv, false,false,2,sku)) {
								IabResult ret = new IabResult(4, "存在未消耗商品");
								purchaseCallBack.call(ret);
							} else {
								try {
									launchPurchaseFlow((Activity)context, sku, requestCode, extraData,purchaseCallBack);
								} catch (Exception e2) {
									IabResult ret = new IabResult(-1008, "谷歌内部支付流程失败");
									purchaseCallBack.call(ret);
								}
							}
						} else {
							purchaseCallBack.call(result);
						}
					}
				});
			} catch (BillingHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
				purchaseCallBack.call(new IabResult(-1008, "谷歌内部支付流程失败"));
			} catch (Exception e) {
				e.printStackTrace();
				purchaseCallBack.call(new IabResult(-1008, "谷歌内部支付流程失败"));
			}
		}
	}

	public void startSubsPurchase(final String sku, final String extraData,  final int requestCode, final Callback purchaseCallBack) {
		// Without setup, purchaseCallBack gets a -1008 result at once.
		if (!setupDone) {
			purchaseCallBack.call(new IabResult(-1008, "谷歌内部支付流程失败"));
			return;
		}
		
		try {
			// The flow's completion goes through onPurchaseCompleted; errors thrown while
			// launching become -1008.
			billingHelper.launchSubscriptionPurchaseFlow((Activity)context, sku,  requestCode,
					new BillingHelper.OnIabPurchaseFinishedListener() {
						public void onIabPurchaseFinished(IabResult result,
								Purchase purchase) {
							onPurchaseCompleted(result, purchase, sku, purchaseCallBack);
						}
					}, extraData);
		} catch (BillingHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
			purchaseCallBack.call(new IabResult(-1008, "谷歌内部支付流程失败"));
		} catch (Exception e) {
			e.printStackTrace();
			purchaseCallBack.call(new IabResult(-1008, "谷歌内部支付流程失败"));
		}
	}

	private void launchPurchaseFlow(Activity act, final String productId,
			final int requestCode, final String extraData, final Callback purchaseCallBack) {
		try {
			// The flow's completion goes through onPurchaseFinished; errors thrown synchronously
			// while launching become -1008.
			billingHelper.launchPurchaseFlow(act, productId, requestCode,
					new BillingHelper.OnIabPurchaseFinishedListener() {
						public void onIabPurchaseFinished(IabResult result,
								Purchase purchase) {
							onPurchaseFinished(result, purchase, productId, purchaseCallBack);
						}
					}, extraData);
		} catch (BillingHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
			purchaseCallBack.call(new IabResult(-1008, "谷歌内部支付流程失败"));
		} catch (Exception e) {
			e.printStackTrace();
			purchaseCallBack.call(new IabResult(-1008, "谷歌内部支付流程失败"));
		}
	}
	
	/**
	 * Uses the caller's listener; consumeAsync below uses the shared listener, which only logs.
	 */
	public void consumeWithListener(Purchase purchase, BillingHelper.OnConsumeFinishedListener listener) throws BillingHelper.IabAsyncInProgressException {
		billingHelper.consumeAsync(purchase, listener);
	}

	/**
	 * Only logs the outcome; a failed consumption is not retried or reported further.
	 */
	BillingHelper.OnConsumeFinishedListener consumeListener = new BillingHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Logs.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (!result.isSuccess()) {
				Logs.d(TAG, "Error while consuming: " + result);
			}
		}
	};
	
	/**
	 * Scene 3 scan that reports subscriptions and in-app purchases with a payload, without the
	 * promo lookup. All errors are only printed.
	 */
	public void fixSubscriptions(){
		Logs.d(TAG,"queryAndFixSubsProduct");
		try {
			billingHelper.queryInventoryAsync(new BillingHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					handleInventory(result, inv, false ,true,3,null);
				}
			});
		} catch (BillingHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The promo dialog's give-up button calls this to consume a purchase.
	 */
	public void consumeAsync(Purchase purchase)
			throws BillingHelper.IabAsyncInProgressException {
		billingHelper.consumeAsync(purchase,
				consumeListener);
	}

	/**
	 * setupDone is cleared with the helper, so the next purchase sets billing up again.
	 */
	public void dispose() throws BillingHelper.IabAsyncInProgressException {
		if (billingHelper != null) {
			// The helper is disposed before its reference is cleared.
			billingHelper.dispose();
		}
		if (purchasesReceiver != null) {
			context.getApplicationContext().unregisterReceiver(purchasesReceiver);
			purchasesReceiver = null;
		}
		billingHelper = null;
		setupDone = false;
	}
	
	/**
	 * Returns false when there is no helper or the helper throws; otherwise it returns the
	 * helper's own answer.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (billingHelper != null) {   
                return billingHelper.handleActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
	}
	
	public boolean isReady() {
		// Ready needs all four: the Play Store installed, a helper, a non-empty key and finished
		// setup.
		return isGooglePlayInstalled() && billingHelper != null && TextUtils.isEmpty(GlobalVars.errorMessage) == false && setupDone;
	}
	
	public boolean isGooglePlayAvailable() {
		return isGooglePlayInstalled();
	}
}
