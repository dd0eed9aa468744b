/*
 * Builds a single lookup table, filled once when the class is first initialized, that maps short
 * keys to the Chinese display texts of a payment screen flow. The table also holds a few
 * non-display settings, messages for upper-case result-code names and messages keyed by a numeric
 * suffix. Callers read it through the static field, with no instance needed. Some values are
 * fragments or format patterns that only read correctly once the caller joins them with other
 * text.
 */
package com.brivovia.payment.lib.text;

import java.util.HashMap;

public class PayTextMap {
    /**
     * Public, static and not final, so any class can read, add or replace entries, or swap the
     * whole map; get returns null for a key that was never put.
     */
    public static HashMap<String, String> texts;

	static {
		// The map is created before the puts below; because this runs in the static initializer,
		// the JVM fills the table completely before any other class can read the field.
		texts = new HashMap<String, String>();
		// HashMap.put replaces an existing value, so if a key were repeated further down, the
		// later text would be the one returned.
		texts.put("title", "环球游戏");
		texts.put("subTitle", "环球游戏支付SDK");
		texts.put("sdkFrameTitle", "支付");
		texts.put("sdkFrameFooter", "www.gamepay.example");
		texts.put("feedback", "意见反馈");
		// Unlike their neighbours, this entry and the next are plain setting values rather than
		// Chinese text shown to the user.
		texts.put("fbInstance", "client_sdk_report_en");
		texts.put("fbLang", "en");

		texts.put("fbExitTip", "您确认要退出吗？");
		texts.put("creditCardPayTitleTxt", "银行卡支付");
		texts.put("amountInputTitleTxt", "请输入金额");
		texts.put("chooseAmountTitle", "请选择金额");
		texts.put("buyBtnTxt", "购买");
		texts.put("googleWalletTitleTxt", "谷歌钱包");
		texts.put("payMainPageTitle", "支付");
		texts.put("menuPhoneNoTxt", "手机支付");
		texts.put("menuCreditCardPayTxt", "更多支付方式");
		
		texts.put("menuDebitCardTxt", "储蓄卡");
		texts.put("menuGoogleWalletPayTxt", "谷歌钱包");
		texts.put("menuBrivoViaTestPayTxt", "测试");
		texts.put("menuNetBankTxt", "网银");
		texts.put("menuOneCardTxt", "点卡 OneCard");
		texts.put("menuPayTMTxt", "电子钱包 PayTM");
		texts.put("menuCashUTxt", "点卡 CashU");
		texts.put("menuCarrierBilling", "话费扣款");
		texts.put("menuUnipinExpress", "点卡 Unipin");
		texts.put("menuTelkomselVoucher", "Telkomsel 运营商点卡");
		texts.put("menuXLVoucher", "XL 运营商点卡");
		
		texts.put("menuMOL", "电子钱包 MOL");
		texts.put("menuATM", "ATM转账");
		texts.put("menuCodaSeven", "便利店 7-11");
		texts.put("menuUPI", "UPI");
		texts.put("initSDK", "正在初始化...");
		texts.put("loadWeb", "正在加载...");
		texts.put("payProgressPageTitle", "支付");
		texts.put("enquiryBtnTxt", "查询结果");
		texts.put("backToGameBtnTxt", "返回游戏");
		// The trailing space is part of the value, so text appended directly after it stays
		// separated.
		texts.put("progressContentTips", "请等待支付结果，支付结果取决于您的手机账户余额和运营商 ");
		texts.put("productListPageTitleTxt", "商品列表");
		texts.put("mobilePaymentPageTitleTxt", "手机支付");
		texts.put("phoneNumInputTitle", "手机号码:");
		// This label and the two after it end in two spaces, keeping a value appended after the
		// colon apart from it.
		texts.put("msgSendTips", "请发送:  ");
		texts.put("msgToTips", "到:  ");
		texts.put("msgfromTips", "手机号:  ");
		texts.put("sendForMeBtnTxt", "重新发送");
		texts.put("hadSentbtnTxt", "返回游戏");
		texts.put("mobileInputHint", "请输入您的手机号。。。");
		texts.put("orderInputHint", "订单金额");
		texts.put("dialogTitle", "退出");
		texts.put("dialogTips1", "您还没有完成支付。");
		texts.put("dialogTips2", "确定要退出吗?");
		texts.put("dialogCancelBtnTxt", "否");
		texts.put("dialogContinueBtnTxt", "是");
		
		texts.put("countryBar", "确认地区");
		texts.put("countryTitle", "请设置您当前所在地区:");
		texts.put("countrySure", "确认");
		texts.put("tips", "提示");
		texts.put("countrySettingTips", "请设置地区");
		texts.put("orderCreatintgTips", "正在处理，请稍候");
		texts.put("orderCreatintgFailTips", "订单创建失败，请稍后再试 。");
		texts.put("amountSelectTips", "请选择金额 !");
		texts.put("OkBtnTxt", "确定");
		texts.put("selectCountryDialogTitle", "确认");
		texts.put("selectCountryDialogTips", "请选择您所在的地区");
		texts.put("selectCountryDialogHint", "请选择");
		texts.put("selectCountryDialogOkTxt", "完成");
		texts.put("smsOrderCreateDialogTitle", "注意");
		texts.put("smsOrderCreateDialogTips", "系统将会发送短信到运营商，才能成功支付，是否继续？");
		texts.put("dialogContinuePayBtnTxt", "继续发送");
		texts.put("progressDialogTxt", "请稍候");
		
		texts.put("smsSendFailTips", "短信发送失败！");
		
		texts.put("templeRun", "Temple Run");
		texts.put("chooseItemTxt", "请选择一个条目:");
		// The three paid texts are pieces of one sentence: paid2 opens a parenthesis and paid3
		// closes it, so an item name placed between them reads as 购买(name)，请继续您的游戏。
		texts.put("paid1", "您已成功支付");
		texts.put("paid2", "购买(");
		texts.put("paid3", ")，请继续您的游戏。");
		texts.put("paySuccess", "支付成功");
		texts.put("payFail", "支付失败");
		texts.put("payError", "错误");
		texts.put("failTitle", "失败原因:");
		texts.put("failTips1", "1.  余额不足");
		texts.put("failTips2", "2.  运营商拒绝该订单");
		texts.put("failTips3", "3.  网络异常");
		texts.put("failTips4", "请稍后重试");
		texts.put("failTips21", "2.  交易异常");
		texts.put("failPageTips1", "抱歉，系统发生异常。");
		texts.put("failPageTips2", "请返回游戏，稍后重试。");
		texts.put("footerTips1", "如果对于支付存在任何疑问，请");
		texts.put("footerTips2", "联系我们。");
		texts.put("notificationTickerTxt", "通知");
		texts.put("notificationTitle", "支付结果");
		texts.put("notificationSuccessContent", "支付成功");
		texts.put("notificationFailContent", "支付失败！");
		texts.put("notificationErrorContent", "结果查询失败!");
		texts.put("contactTel", "tel:10086");
		texts.put("progressText", "处理中...");
		texts.put("orderQuerying", "正在查询支付结果");
		texts.put("orderQueryingToast", "正在查询支付结果...");

		texts.put("moneyInvalidTips", "请输入正确的价格");
		texts.put("waitingTips", "请稍候");
		texts.put("sendSMSTitle", "发送短信");
		texts.put("smsReSendTips", "发送失败，请重新发送或返回游戏。");
		texts.put("noAvalilalblePayType", "没有可用的支付方式!");

		texts.put("quickDialogTips1", "您将支付");
		texts.put("quickDialogTips2", "以获取物品");
		texts.put("quickDialogTips3", "点击进入支付页面...");
		// Opens a parenthesis that quickDialogTips5 closes, so an item name belongs between the
		// two.
		texts.put("quickDialogTips4", "你将购买游戏商品 (");
		texts.put("quickDialogTips5", ")");
		
		texts.put("paymentUnavailableTxt", "抱歉,没有可用的支付方式");
		texts.put("paymentNoCompletedTxt", "抱歉,您的设备不支持谷歌内付费服务");

		texts.put("cancelPaymentTxt", "你确定要取消支付吗?");
		texts.put("txtYes", "是");
		texts.put("txtNo", "否");

		texts.put("quickConfirmDialogBtn", "确认");
		
		//错误码 Map表
		texts.put("FAILURE", "失败");
		// Keys in this block are upper-case result-code names rather than screen keys, so the same
		// map resolves both kinds of lookup.
		texts.put("SUCCESSFUL", "成功");
		texts.put("UNSUPPORT_ENCODING", "错误的编码");
		texts.put("NETWORK_ERROR", "网络异常");
		texts.put("PARSE_DATA_ERROR", "数据解析错误");
		texts.put("SIGNATURE_ERROR", "签名错误");
		texts.put("VERIFY_ERROR", "校验错误");
		texts.put("UNSUPPORT_SIGNATURE_METHOD", "不支持的签名方法");
		texts.put("AUTHORIZE_BODY_EMPTY", "授权体为空");
		texts.put("AUTHORIZE_TYPE_EMPTY", "授权类型为空");
		texts.put("SERVER_SYSTEM_ERROR", "服务器错误");
		texts.put("SERVER_INVALID_REQUEST_IP", "请求IP非法");
		texts.put("SERVER_INVALID_REQUEST_PARAM", "请求参数非法");
		texts.put("INVALID_APP_ID", "无效应用编号");
		texts.put("INVALID_ORDER_ID", "无效的订单号");
		texts.put("ORDER_EXISTS", "订单已存在");
		texts.put("UNSUPPORT_AMOUNT", "不支持的金额");
		// This text and the next stop where the limit value would go and carry no amount
		// themselves; the minimum text keeps two trailing spaces.
		texts.put("INVALID_AMOUNT_MAX", "最大金额不得超过");
		texts.put("INVALID_AMOUNT_MIN", "最小金额必须大于  ");
		texts.put("INVALID_ATTACH_INFO", "附加信息过长");
		texts.put("INVALID_NOTIFY_URL", "无效的通知地址");
		texts.put("INVALID_USER_ID", "无效的用户ID");
		texts.put("INVALID_PAY_TYPE", " 无效的支付方式");
		texts.put("ORDER_NOT_EXISTS", "订单不存在");
		texts.put("INVALID_CHANNEL_ID", "无效渠道编号");
		texts.put("INVALID_VERSION", "无效的版本号");
		texts.put("INVALID_MERCHANT", "无效的商户");
		texts.put("INVALID_COUNTRY_ID", "无效的国家代码");
		texts.put("INVALID_CURRENCY_ID", "无效的币种代码");
		
		texts.put("permissionPromptTitle", "权限提醒");
		texts.put("readPhoneStatePromptTips", "购买道具需要你的电话权限授权!");
		texts.put("permissionPromptSettingTxt", "去设置");
		// Holds two %s placeholders, so String.format needs two arguments. Passing the
		// permissionPhone text twice fills both with 电话, while passing only one argument makes
		// String.format throw MissingFormatArgumentException.
		texts.put("permissionPromptTips", "购买道具需要手机%s权限授权，请您在设置->应用->权限里面打开%s权限!");
		texts.put("permissionPhone", "电话");
		texts.put("permissionSMS", "短信");
		
		texts.put("menuMyCardPayTxt", "MyCard");
		
		texts.put("refresh", "刷新");
		
		// These keys share the googleError_ prefix followed by a number, so a key formed with a
		// number that isn't listed finds no entry and get returns null. The common_trade_error
		// entry at the end holds a general message with no code in it.
		texts.put("googleError_2", "网络异常，请稍后重试。{code：50010002}");
		texts.put("googleError_3", "购买失败，谷歌商店版本过低，请升级谷歌服务。{code：50010003}");
		texts.put("googleError_4", "购买失败，请稍后重试或联系客服。{code：50010004}");
		texts.put("googleError_5", "购买异常，可尝试重启游戏或联系客服。{code：50010005}");
		texts.put("googleError_6", "购买异常，可尝试重启游戏或联系客服。{code：50010006}");
		texts.put("googleError_7", "购买失败，请稍后重试或重启游戏重新购买。{code：50010007}");
		texts.put("googleError_8", "购买失败，可尝试重启游戏重新购买或联系客服。{code：50010008}");
		texts.put("googleError_1001", "购买失败，您已购买当前订阅商品，不需重复购买。{code：10000011}");
		texts.put("googleError_10000028", "您已在其他账号订阅过该商品，请在有效期结束后再订阅。{code：10000028}");
		texts.put("common_trade_error", "购买异常，请联系客服。");
	}
}
