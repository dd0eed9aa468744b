/*
 * Shows the amount list for one payment type and, when the buy button is clicked, checks the
 * chosen price against that type's min and max rule, then creates a WAP order on a background
 * task. The task stores the result in the shared response field and reports back through a Handler
 * with one of two message codes. On failure the handler shows an error dialog; on success it fills
 * the page data with order details and opens page 10009. setTitleText picks a locale key from
 * pay_type and keeps it in title, which the success branch reuses as pay_title.
 */
package com.brivovia.payment.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.biz.api.WapOrderCreator;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.entity.WapOrderResponse;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.task.TaskExecutor;
import com.brivovia.payment.ui.config.BaseWidgetCtrl;
import com.brivovia.payment.ui.config.PaymentAmtListPageConfig;

public class PaymentWallPayPage extends PaymentAmtListPage{
    /**
     * Written by the background task and read by the handler only after the success message, which
     * is sent after the assignment.
     */
    private WapOrderResponse response;
    private static final String TAG = "PaymentWallPayPage";
    private final int ORDER_CREATE_FAIL  = 5;
    private final int PAYMENT_WALL_ORDER_CREATE_SUCCESS = 6;
    
    /**
     * Locale key chosen in setTitleText; stays empty when pay_type matches none of its cases.
     */
    private String title = "";
    private String config_file = "PaymentWallPayPage.json";
    
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ORDER_CREATE_FAIL:
                    dismissProgressDialogSafety();
                    // msg.obj is either the fixed tip key or the server error code, and both are
                    // mapped to display text.
                    showOrderCreateFailDialog(UIUtil.getMsgByErrorCode(msg.obj.toString(), mPaymentType, info));
                    break;
                case PAYMENT_WALL_ORDER_CREATE_SUCCESS:
                    dismissProgressDialogSafety();
                    Bundle data = getData();
                    data.putString("pay_title", LocaleStrings.get(title));
                    data.putString("order_time", response.getRsp_data().getOrder_time());
                    // A null ext info is sent on as an empty string.
                    data.putString("ext_info", info.getExtInfo()==null?"":info.getExtInfo());
                    data.putString("pay_url", response.getRsp_data().getPay_url());
                    data.putString("trade_id", response.getRsp_data().getTrade_id());
                    // open the web view payment page
                    startPage(10009, data, pageId);
                    break;
                default:
            }
        }
	};
	
    public PaymentWallPayPage() {
        BASE_TAG = TAG;
        pageId = 10006;
    }
    
    @Override
    protected View initLayout(Context context) {
        // The JSON config is parsed only when no config is already set, so repeated layouts reuse
        // it.
        if(_config == null){
            _config = PaymentAmtListPageConfig.parse(BaseWidgetCtrl.readConfigJson(config_file));
        }
        return super.initLayout(context);
    }
    
    @Override
    public LinearLayout getBottomPart(Context context) {
        LinearLayout bottom = super.getBottomPart(context);
        mBuyBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View v) {
				Logs.trace(TAG + ": mBuyBtn click, price=" + mPrice);
				if(TextUtils.isEmpty(mPrice)){
					showSelectPriceDialog();
				}else{
					try {
						// Bounds are looked up by the payment type's name. Any exception here,
						// such as a missing rule or an unparsable number, skips the range check
						// and the order still goes ahead. For example, min "10", max "500" and
						// price "600" gives a comparison above zero, so the invalid-money dialog
						// shows.
						String minPrice = mPaymentType.getType().getType_rule().get(mPaymentType.getName()).getMin_value();
						String maxPrice = mPaymentType.getType().getType_rule().get(mPaymentType.getName()).getMax_value();
						if(Double.valueOf(mPrice).compareTo(Double.valueOf(maxPrice)) > 0 || Double.valueOf(mPrice).compareTo(Double.valueOf(minPrice)) < 0){
							showMoneyInvalidDialog();
							return;
						}
					} catch (Exception e) {
						
					}
					
					// The price is set on info before the task starts, and the failure branch uses
					// info to map error codes.
					info.setPrice(mPrice);
					showProgressDialog();
					
					TaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							Bundle bundle = getData();
							String payInfo = withPrice(bundle.getString("pay_info"), mPrice);
							String pt = bundle.getString("pay_type");
							PaymentType paymentType = PaymentType.stringToValue(pt);
							Logs.logEvent(TAG, "select_type", "pt=" + pt);
							
							response = WapOrderCreator.createOrder(paymentType, payInfo);
							
							// A null response is reported with a fixed tip key instead of a server
							// error code.
							if(response == null){
								Message msg = new Message();
								msg.what = ORDER_CREATE_FAIL;
								msg.obj = "orderCreatintgFailTips";
								handler.sendMessage(msg);
								
								try {
									Logs.logEvent(TAG, "place_order", "pt=301&rs=fail&desc=Network Error Or Other Unknow Reason");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else if(!response.getStatus().equalsIgnoreCase("ok")){
								Message msg = new Message();
								msg.what = ORDER_CREATE_FAIL;
								msg.obj = response.getErrorCode();
								handler.sendMessage(msg);
								
								try {
								    String errorMsg = UIUtil.getMsgByErrorCode(response.getErrorCode(), mPaymentType, info);
								    Logs.logEvent(TAG, "place_order", "pt=301&rs=fail&desc=" + errorMsg);
								} catch (Exception e) {
								    e.printStackTrace();
								}
								
							}else{
							    try {
							        Logs.logEvent(TAG, "place_order", "pt=301&rs=succ&desc=" + response.getRsp_data().getTrade_id());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
								
								// This message carries no data, so the handler reads the order
								// details from the response field.
								handler.sendEmptyMessage(PAYMENT_WALL_ORDER_CREATE_SUCCESS);
							}
						}
					});
				}
			}
		});
        return bottom;
    }
    
    @Override
    protected void setTitleText(TextView titleBarTxt) {
        String pt = getData().getString("pay_type");
        PaymentType type = PaymentType.stringToValue(pt);
        switch (type) {
        case ONE_CARD:
            title = "menuOneCardTxt";
            break;
        case PAYTM_WALLET:
            title = "menuPayTMTxt";
            break;
        case NINEGAMETEST:
            title = "menuBrivoViaTestPayTxt";
            break;
        case CASH_U:
            title = "menuCashUTxt";
            break;
        case NET_BANK:
            title = "menuNetBankTxt";
            break;
        case MY_CARD:
            title = "menuMyCardPayTxt";
            break;
        case CREDIT_CARD:
            title = "menuCreditCardPayTxt";
            break;
        case DEBIT_CARD:
            title = "menuDebitCardTxt";
            break;
        default:
        }
        // An unmatched type leaves the previous title value, which is empty on first use.
        titleBarTxt.setText(LocaleStrings.get(title));
    }
}
