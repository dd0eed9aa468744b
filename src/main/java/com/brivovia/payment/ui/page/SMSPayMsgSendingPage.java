/*
 * Shows the screen that sends an order's SMS and then lets the user send it again or leave. On
 * start the page registers two broadcast receivers and sends the text once. The sent-status
 * broadcast reaches SendReceiver, which logs the result code and posts a success or failure
 * message to handlerResult. On success the handler opens page 10003 with the current data bundle;
 * on failure it shows a reusable error dialog. initLayout builds the tips area and the two-button
 * bar from a JSON config and may start a title countdown that exits the SDK, and the receivers are
 * unregistered in onStop or onDestroy, whichever runs first.
 */
package com.brivovia.payment.ui.page;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.core.control.SdkWebViewController;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.dialog.DialogHelper;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.ColorPalette;
import com.brivovia.payment.lib.ui.style.DrawableFactory;
import com.brivovia.payment.lib.ui.style.LayoutDirection;
import com.brivovia.payment.ui.BasePage;
import com.brivovia.payment.ui.config.BaseWidgetCtrl;
import com.brivovia.payment.ui.config.SMSPayMsgSendingPageConfig;

/**
 * 短信付费信息发送页面<br>
 */
public class SMSPayMsgSendingPage extends BasePage {
	/**
	 * Action strings of the sent and delivery broadcasts; sentIntent and deliverIntent carry them
	 * and the IntentFilters in onStart match them, so all of these must stay equal.
	 */
	public static String SMSPayMsgSendingPageSMSSendAction = "SMSPayMsgSendingPageSMSSendAction";
	public static String SMSPayMsgSendingPageSMSDeliverAction = "SMSPayMsgSendingPageSMSDeliverAction";
	private static final String TAG = "SMSPayMsgSendingPage";
	/**
	 * Countdown start value in seconds; initLayout starts the countdown only when the title text
	 * contains this number as text.
	 */
	private static final int FIVE_SECOND = 5;
	private LinearLayout bottom;
	private TextView tView;

	/**
	 * Parsed on the first initLayout call and reused by later layout builds.
	 */
	private SMSPayMsgSendingPageConfig _config;
	/**
	 * Measured header height, kept so onConfigurationChanged can add it to the new content height
	 * without measuring the header again.
	 */
	private int titleHeight = 0;

	/**
	 * Kept as fields because onConfigurationChanged changes these params in place after the layout
	 * is built.
	 */
	LinearLayout.LayoutParams smsRootParams;
	LinearLayout.LayoutParams bottomParams;
	SendReceiver send;

	DeliverReceiver deliver;
	Intent sentIntent = new Intent(SMSPayMsgSendingPageSMSSendAction);
	Intent deliverIntent = new Intent(SMSPayMsgSendingPageSMSDeliverAction);
	/**
	 * Guards unRegistReceiver so that the calls from onStop and onDestroy unregister only once.
	 */
	private boolean registReceiver = false;

	/**
	 * Message codes that SendReceiver posts to handlerResult, which turns them into navigation or
	 * the failure dialog.
	 */
	private final int SMS_DELIVER_SUCCESS = 10;
	private final int SMS_DELIVER_FAIL = 11;

    private String config_file = "SMSPayMsgSendingPage.json";

	/**
	 * Receives the broadcast fired through sentPI. RESULT_OK logs success and posts
	 * SMS_DELIVER_SUCCESS; each error code logs its reason and leaves successful false, which
	 * posts SMS_DELIVER_FAIL once after the switch.
	 */
	class SendReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean successful = true;
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				// Logging errors, such as a missing data bundle, are caught so they never stop the
				// result message from being posted.
				try {
					Logs.report(TAG, "Send SMS", "oid="
							+ getData().getString("trade_id")
							+ "&retries=Try Again&rs=succ"
							+ "&desc=User Pressed Try Again Btn[start to processPage]");
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerResult.sendEmptyMessage(SMS_DELIVER_SUCCESS);
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				String errCode = "Unknown error. No 'errorCode' field.";
				// The extra is read with -10 as a sentinel, so a code of -10 counts as no code and
				// errCode keeps its default text; an errorCode extra of 5 gives the text 5.
				try {
					if (intent.hasExtra("errorCode")
							&& -10 != intent
									.getIntExtra("errorCode",
											-10))
						errCode = intent.getIntExtra("errorCode",
								-10) + "";
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Logs.report(TAG, "Send SMS", "oid="
							+ getData().getString("trade_id")
							+ "&retries=Try Again&rs=fail&desc="
							+ "can not send SMS"
							+ "[Generic failure actions(" + errCode + ")]");
				} catch (Exception e) {
					e.printStackTrace();
				}
				successful = false;
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				successful = false;
				try {
					Logs.report(TAG, "Send SMS", "oid="
							+ getData().getString("trade_id")
							+ "&retries=Try Again&rs=fail&desc="
							+ "can not send SMS" + "[Radio off failure actions]");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				successful = false;
				try {
					Logs.report(TAG, "Send SMS", "oid="
							+ getData().getString("trade_id")
							+ "&retries=Try Again&rs=fail&desc="
							+ "can not send SMS" + "[Null PDU failure actions]");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				successful = false;
				try {
					Logs.report(TAG, "Send SMS", "oid="
							+ getData().getString("trade_id")
							+ "&retries=Try Again&rs=fail&desc="
							+ "can not send SMS" + "[Unknow]");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			if (!successful) {
				handlerResult.sendEmptyMessage(SMS_DELIVER_FAIL);
			}
		}
	}

	/**
	 * Registered so the delivery PendingIntent has a receiver; delivery reports cause no action.
	 */
	class DeliverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Created on the thread that builds the page, so its messages run there and can touch views
	 * and dialogs.
	 */
	@SuppressLint("HandlerLeak")
	Handler handlerResult = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SMS_DELIVER_SUCCESS:
				// The progress dialog is dismissed before either navigating or showing the failure
				// dialog.
				dismissProgressDialogSafety();
				// The three keys are read from and written back into the same page bundle, which
				// is then passed on with this page's id as the origin.
				Bundle data = getData();
				data.putString("trade_id", getData().getString("trade_id"));
				data.putString("order_time", getData().getString("order_time"));
				data.putString("ext_info", getData().getString("ext_info"));
				startPage(10003, data, pageId);
				break;
			case SMS_DELIVER_FAIL:
				dismissProgressDialogSafety();
				showSmsSendFailDialog();
				break;
			default:
				break;
			}
		}
	};

    private Dialog smsSendFailDialog;

	private TextView mTitleView = null;

	/**
	 * pageId 10005 identifies this page and is passed as the origin when handlerResult opens page
	 * 10003.
	 */
	public SMSPayMsgSendingPage() {
		BASE_TAG = TAG;
		pageId = 10005;
	}

	@Override
    protected View initLayout(Context context) {
        // Config is read from SMSPayMsgSendingPage.json through BaseWidgetCtrl.
        if (_config == null) {
            _config = SMSPayMsgSendingPageConfig.parse(BaseWidgetCtrl.readConfigJson(config_file));
        }
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(_config.pageRoot.params.width,
				_config.pageRoot.params.height);
		LinearLayout pageRoot = new LinearLayout(context);
		pageRoot.setLayoutParams(rootParams);
		pageRoot.setGravity(_config.pageRoot.gravity);
		pageRoot.setOrientation(_config.pageRoot.orientation);

		// getSMSTips must run first because it sets mTitleView, which the countdown check below
		// reads.
		pageRoot.addView(getSMSTips(context));
		pageRoot.addView(getBottomPart(context));

		// If the localized title contains 5, the number counts down once per second and the page
		// then exits.
		if (mTitleView!=null&&mTitleView.getText().toString().contains(FIVE_SECOND + "")) {
			startCountDown(FIVE_SECOND, 1000,mTitleView);
		}
		return pageRoot;
	}

	/**
	 * Schedules one tick per delay on the title view. Each tick replaces the current number in the
	 * title with one less and schedules the next; a run with count 0 calls exitSDK(false). With
	 * count 5 and delay 1000, the text shows 4 after one second, 0 after five, and the exit
	 * happens after about six seconds. replace changes every occurrence of the number's text in
	 * the title.
	 */
	private void startCountDown(final int count, final int delay,
								final TextView title) {
		if (title!=null) {
			try {
				title.postDelayed(new Runnable() {
					@Override
					public void run() {
						int times = count;
						if (times > 0) {
							times--;
							String s = title.getText().toString();
							s = s.replace(count + "", times + "");
							title.setText(s);
							startCountDown(times, delay, title);
						} else {
							exitSDK(false);
						}
					}
				}, delay);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/** 短信发送后的提示 **/
	private View getSMSTips(Context context) {
        // Content height is a fixed design value, 180 in landscape and 240 in portrait, scaled to
        // the screen width by PageUtil, plus the measured header height.
        int contentHeight;
		if(this.baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			contentHeight=PageUtil.countIntByScreen(180, screenWidth);
		}else{
			contentHeight=PageUtil.countIntByScreen(240, screenWidth);
		}

		View view = PageSectionComponent.getContentHeaderWithIcon(context,
				LocaleStrings.get("sendSMSTitle"),
				getDrawable(context, "uc.9game.smile.png"), _config.withIconHeader);
		// measure(0,0) measures with unspecified size, so the header's natural height is known
		// before the parent is laid out.
		view.measure(0,0);
		mTitleView= (TextView) view.findViewById(PageSectionComponent.HEADER_TITLE_ID);
		titleHeight=view.getMeasuredHeight();
		contentHeight+=titleHeight;

		smsRootParams = new LinearLayout.LayoutParams(_config.contentRoot.params.width,
                contentHeight);
		LinearLayout contentRoot = new LinearLayout(context);
		contentRoot.setLayoutParams(smsRootParams);
		contentRoot.setGravity(_config.contentRoot.gravity);
		contentRoot.setOrientation(_config.contentRoot.orientation);
		contentRoot.setBackgroundDrawable(DrawableFactory.createBackgroundDrawable());

		contentRoot.addView(view);

		LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(_config.tips.params.width, _config.tips.params.height);
		tipsParams.setMargins(
				PageUtil.countIntByScreen(_config.tips.params.marginLeft, screenWidth),
				PageUtil.countIntByScreen(_config.tips.params.marginTop, screenWidth),
				PageUtil.countIntByScreen(_config.tips.params.marginRight, screenWidth),
				PageUtil.countIntByScreen(_config.tips.params.marginBottom, screenWidth));
		TextView tips = new TextView(context);
		tips.setText(LocaleStrings.get("smsReSendTips"));
		// Extra line spacing is applied only for right-to-left layouts.
		if(LayoutDirection.isRtl()) {
			tips.setLineSpacing(1, 1.2f);
		}
		tips.setTextColor(_config.tips.textColor);
		tips.setTextSize(_config.tips.textSize);
		tips.setGravity(_config.tips.gravity);
		tips.setLayoutParams(tipsParams);
		contentRoot.addView(tips);

		return contentRoot;
	}

	/** 返回游戏/重发短信按钮 **/
	private LinearLayout getBottomPart(Context context) {

		bottomParams = new LinearLayout.LayoutParams(_config.bottom.params.width, _config.bottom.params.height);
		bottomParams.setMargins(
				PageUtil.countIntByScreen(_config.bottom.params.marginLeft, screenWidth),
				PageUtil.countIntByScreen(_config.bottom.params.marginTop, screenWidth),
				PageUtil.countIntByScreen(_config.bottom.params.marginRight, screenWidth),
				PageUtil.countIntByScreen(_config.bottom.params.marginBottom, screenWidth));
		bottom = new LinearLayout(context);
		bottom.setLayoutParams(bottomParams);
		bottom.setOrientation(_config.bottom.orientation);
		bottom.setGravity(_config.bottom.gravity);
		// Device orientation overrides the configured orientation: the buttons sit side by side in
		// landscape and are stacked in portrait.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bottom.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			bottom.setOrientation(LinearLayout.VERTICAL);
		}
		// Width comes from config unchanged, while height and margins are scaled by screen width.
		LinearLayout.LayoutParams sendMsgBtnParams=new LinearLayout.LayoutParams(_config.exitBtn.params.width, PageUtil.countIntByScreen(_config.exitBtn.params.height, screenWidth));
		sendMsgBtnParams.setMargins(
				PageUtil.countIntByScreen(_config.exitBtn.params.marginLeft, screenWidth),
				PageUtil.countIntByScreen(_config.exitBtn.params.marginTop, screenWidth),
				PageUtil.countIntByScreen(_config.exitBtn.params.marginRight, screenWidth),
				PageUtil.countIntByScreen(_config.exitBtn.params.marginBottom, screenWidth));
		sendMsgBtnParams.weight=_config.exitBtn.params.weight;
		Button sendMsgBtn = new Button(context);
		sendMsgBtn.setLayoutParams(sendMsgBtnParams);
		sendMsgBtn.setText(LocaleStrings.get("sendForMeBtnTxt"));
		// Two rounded backgrounds with a corner radius of 33 scaled units are combined into a
		// state drawable for the button's states.
		Drawable sendMsgBtnDrawable = DrawableFactory
				.createStateDrawable(
						DrawableFactory.createRoundedBackground(0xFF79BC1A, PageUtil.countIntByScreen(33, screenWidth)),
						DrawableFactory.createRoundedBackground(0xFF69A417, PageUtil.countIntByScreen(33, screenWidth)));
		sendMsgBtn.setBackgroundDrawable(sendMsgBtnDrawable);
		sendMsgBtn.setTextColor(_config.exitBtn.textColor);
		sendMsgBtn.setTextSize(_config.exitBtn.textSize);
		sendMsgBtn.measure(0, 0);

		// Both buttons take the larger of the send button's measured height and 60 scaled units,
		// so they keep the same height even when their texts differ.
		int measuredHeight=sendMsgBtn.getMeasuredHeight();
		int minHeight = PageUtil.countIntByScreen(60, screenWidth);
		sendMsgBtnParams.height=measuredHeight>minHeight?measuredHeight:minHeight;
		// This button sends the SMS again, going through the same permission check as the first
		// send.
		sendMsgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logs.trace("SMSPayMsgSendingPage:sendSMS");
				sendSms();
			}
		});

		LinearLayout.LayoutParams hadSentBtnParams=new LinearLayout.LayoutParams(_config.hadSentBtn.params.width, PageUtil.countIntByScreen(_config.hadSentBtn.params.height, screenWidth));
		hadSentBtnParams.weight=_config.hadSentBtn.params.weight;
		hadSentBtnParams.setMargins(
				PageUtil.countIntByScreen(_config.hadSentBtn.params.marginLeft, screenWidth),
				PageUtil.countIntByScreen(_config.hadSentBtn.params.marginTop, screenWidth),
				PageUtil.countIntByScreen(_config.hadSentBtn.params.marginRight, screenWidth),
				PageUtil.countIntByScreen(_config.hadSentBtn.params.marginBottom, screenWidth));
		Button hadSentBtn = new Button(context);
		hadSentBtn.setText(LocaleStrings.get("hadSentbtnTxt"));
		Drawable hadSentBtnDrawable = DrawableFactory
				.createStateDrawable(
						DrawableFactory.createRoundedBackground(ColorPalette.buttonNormal, PageUtil.countIntByScreen(33, screenWidth)),
						DrawableFactory.createRoundedBackground(0xFFEB9307, PageUtil.countIntByScreen(33, screenWidth)));
		hadSentBtn.setBackgroundDrawable(hadSentBtnDrawable);
		hadSentBtn.setTextColor(_config.hadSentBtn.textColor);
		hadSentBtn.setTextSize(_config.hadSentBtn.textSize);
		hadSentBtn.setLayoutParams(hadSentBtnParams);

		hadSentBtnParams.height=measuredHeight > minHeight ? measuredHeight : minHeight;
		// This button leaves the SDK without sending again.
		hadSentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logs.trace("SMSPayMsgSendingPage:exitSDK");
				exitSDK(false);
			}
		});

		bottom.addView(sendMsgBtn);
		bottom.addView(hadSentBtn);
		// The bar is measured after both buttons are added, so its height wraps them in the chosen
		// orientation.
		bottom.measure(0, 0);
		bottomParams.height=bottom.getMeasuredHeight();
		bottom.setLayoutParams(bottomParams);
		return bottom;
	}

	/**
	 * Creates the failure dialog once and reuses it. It is shown only when not already visible, so
	 * repeated failures do not stack dialogs, and its OK callback only dismisses it.
	 */
	private void showSmsSendFailDialog() {
		if (smsSendFailDialog == null) {
			smsSendFailDialog = DialogHelper.singleButtonDialog(baseContext,
                    screenWidth,
					LocaleStrings.get("tips"),
					LocaleStrings.get("smsSendFailTips"),
					LocaleStrings.get("OkBtnTxt"), false,new ABSCallBack(){
						@Override
						public void call(Object... params) {
							if (smsSendFailDialog != null && smsSendFailDialog.isShowing()) {
								smsSendFailDialog.dismiss();
							}
						}});
		}
		if (!smsSendFailDialog.isShowing()) {
			smsSendFailDialog.show();
		}
	}

	@Override
	public void onConfigurationChanged(Context context) {
		int contentHeight;
		if(this.baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			contentHeight=PageUtil.countIntByScreen(180, screenWidth);
		}else{
			contentHeight=PageUtil.countIntByScreen(240, screenWidth);
		}

		smsRootParams.height=titleHeight+contentHeight;

		if (bottom.getOrientation() == LinearLayout.VERTICAL) {
			bottom.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			bottom.setOrientation(LinearLayout.VERTICAL);
		}
		bottom.measure(0, 0);
		bottomParams.height=bottom.getMeasuredHeight();
		bottom.setLayoutParams(bottomParams);
		Logs.trace("SMSPayMsgSendingPage:onConfigurationChanged");
	}

	@Override
    protected void initListener(Context context) {
	}

	@Override
    protected void initData(Context context) {
	}

	@Override
	protected void setTitleText(TextView tv) {
	}

	@Override
	public boolean onBackPressed() {
		exitSDK(true);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		send = new SendReceiver();
		deliver = new DeliverReceiver();
		registerLocalReceiver(send, new IntentFilter(SMSPayMsgSendingPageSMSSendAction));
		registerLocalReceiver(deliver, new IntentFilter(SMSPayMsgSendingPageSMSDeliverAction));
		registReceiver = true;
		if (!smsSent) {
			smsSent = true;
			sendSms();
		}
	}

	private boolean smsSent = false;

	/**
	 * 发送订单的短信(sms_cmd 到 sms_port); 没有短信权限时提示去设置
	 */
	private void sendSms() {
		// Without SEND_SMS permission nothing is sent and a prompt is shown, so after granting it
		// the user sends with the button.
		if (baseContext.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
			SdkWebViewController.getInstance().getPageController().showPermissionPromptDialog(Manifest.permission.SEND_SMS, screenWidth);
			return;
		}
		try {
			// FLAG_IMMUTABLE is used from API 23. Setting the package limits each broadcast to
			// this app's receivers from onStart. Both PendingIntents use request code 0 but differ
			// by action, so they stay distinct.
			int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
			PendingIntent sentPI = PendingIntent.getBroadcast(baseContext, 0, sentIntent.setPackage(baseContext.getPackageName()), flags);
			PendingIntent deliverPI = PendingIntent.getBroadcast(baseContext, 0, deliverIntent.setPackage(baseContext.getPackageName()), flags);
			// sms_port is the destination and sms_cmd the message body, both taken from the page
			// data; the outcome arrives later in SendReceiver.
			SmsManager.getDefault().sendTextMessage(getData().getString("sms_port"), null, getData().getString("sms_cmd"), sentPI, deliverPI);
			Logs.report(TAG, "Send SMS", "oid=" + getData().getString("trade_id") + "&rs=start");
		} catch (Exception e) {
			Logs.e(TAG, "send sms fail: " + e.getMessage(), 6066);
			showSmsSendFailDialog();
		}
	}

	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receivers are registered as not exported, so other apps cannot send them
		// these actions.
		if (Build.VERSION.SDK_INT >= 33) {
			baseContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			baseContext.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		unRegistReceiver();
	}

	private void unRegistReceiver() {
		// Both receivers are unregistered together; an exception is logged and the flag is still
		// cleared.
		if (registReceiver) {
			try {
				if (send != null && deliver != null) {
					baseContext.unregisterReceiver(send);
					baseContext.unregisterReceiver(deliver);
				}
			} catch (Exception e) {
				Logs.d(TAG, "cant no unregister boardcast");
				e.printStackTrace();
			}
			registReceiver = false;
		}
	}

	@Override
	public void onDestroy() {
		unRegistReceiver();
		super.onDestroy();
	}
}
