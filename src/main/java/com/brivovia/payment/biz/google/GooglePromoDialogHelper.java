/*
 * Shows three kinds of promotion dialogs built from a GooglePromoInfo on GlobalVars.context. Every
 * button callback gets the dialog as its first argument and dismisses it. The over-time dialog
 * records a stat for each button, and its give-up button consumes the purchase through
 * GoogleBillingManager. The redeem dialog records a stat for each button, and its confirm button
 * passes the purchase to OrderStatusNotifier.
 */
package com.brivovia.payment.biz.google;

import com.brivovia.payment.biz.sync.handler.OrderStatusNotifier;
import com.brivovia.payment.biz.promo.model.GooglePromoInfo;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.dialog.DesignDialog;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;

public class GooglePromoDialogHelper {
	/**
	 * Also used as the tag for the stats events below.
	 */
	public static final String TAG = "GooglePromoDialogHelper";
	
	/**
	 * 优惠提示弹框
	 */
	public void showPromoDialog(final GooglePromoInfo promo) {
		// Has a single button that only dismisses; no stat is recorded and the purchase is left as
		// it is.
		DesignDialog d = new DesignDialog.Builder(GlobalVars.context)
				.setTitle(promo.actTitle)
				.setMessage(promo.actMsg)
				.setOkText(promo.btnOk).setOkCallback(new ABSCallBack() {
					@Override
					public void call(Object... objs) {
						((DesignDialog) objs[0]).dismiss();
					}
				}).build();
		d.show();
	}

	/**
	 * 带放弃按钮的优惠提示弹框
	 */
	public void showPromoDialogWithCancel(final GooglePromoInfo promo) {
		DesignDialog d = new DesignDialog.Builder(GlobalVars.context)
				.setTitle(promo.actTitle)
				.setMessage(promo.actMsg)
				.setOkText(promo.btnOk).setOkCallback(new ABSCallBack() {
					@Override
					public void call(Object... objs) {
						((DesignDialog) objs[0]).dismiss();
						// Records "rs=clickConfirm&pid=" followed by the SKU; confirming leaves
						// the purchase unconsumed.
						Logs.stat(TAG,"gw_promo_over_time","rs=clickConfirm&pid=" + promo.purchase.getSku());
					}
				})
				.setCancelText(promo.btnGiveup).setCancelCallback(new ABSCallBack() {
					@Override
					public void call(Object... objs) {
						((DesignDialog) objs[0]).dismiss();
						Logs.stat(TAG,"gw_promo_over_time","rs=clickCancel&pid=" + promo.purchase.getSku());
						// A failed consume is only printed, because the dialog has already been
						// dismissed.
						try {
							// 为用户进行商品消耗操作
							GoogleBillingManager.INSTANCE.consumeAsync(promo.purchase);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})

				.build();
		d.show();
	}

	/**
	 * 兑换优惠提示弹框
	 */
	public void showRedeemDialog(final GooglePromoInfo promo) {
		DesignDialog d = new DesignDialog.Builder(GlobalVars.context)
				.setTitle(promo.actTitle)
				.setMessage(promo.actMsg)
				.setOkText(promo.btnConfirm).setOkCallback(new ABSCallBack() {
					@Override
					public void call(Object... objs) {
						((DesignDialog) objs[0]).dismiss();
						Logs.stat(TAG,"gw_promo_redeem","rs=clickConfirm&pid=" + promo.purchase.getSku());
						// Confirming sends the promo purchase on for order processing.
						OrderStatusNotifier.notifyPurchase(promo.purchase);
					}
				})
				.setCancelText(promo.btnCancel).setCancelCallback(new ABSCallBack() {
					@Override
					public void call(Object... objs) {
						Logs.stat(TAG,"gw_promo_redeem","rs=clickCancel&pid=" + promo.purchase.getSku());
						((DesignDialog) objs[0]).dismiss();
					}
				})
				.build();
		d.show();
	}
	
}
