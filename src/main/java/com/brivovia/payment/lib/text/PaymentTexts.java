/*
 * Holds one shared lookup table from key names to display texts, message fragments and a few
 * non-display values, filled once by a static initializer when the class is first initialized.
 * Callers read entries by key, and a key that was never put returns null from get. Because the
 * field is public, non-final and a plain HashMap, any code can also add or replace entries after
 * initialization. Keys fall into groups: screen and menu labels, progress and dialog messages,
 * upper-case result and error code names, permission prompts, and Google billing error messages.
 */
package com.brivovia.payment.lib.text;

import java.util.HashMap;

/**
 * Traditional Chinese UI and error texts of the payment SDK, keyed by name.
 */

public class PaymentTexts {

    /**
     * Created when the class is initialized, so it already exists when the static block runs.
     * HashMap keeps no order, so iterating it does not follow the put order below.
     */
    public static HashMap<String, String> texts = new HashMap<String, String>();

    static {

        // Each put stores one entry. A repeated key overwrites the earlier value, so a key keeps
        // its own text only if it is put once.
        texts.put("title", "九游國際");
        texts.put("subTitle", "九游國際支付SDK");
        texts.put("sdkFrameTitle", "支付");
        texts.put("sdkFrameFooter", "www.aligames.com");
        texts.put("feedback", "支援服務");
        // fbInstance and fbLang hold identifiers (an instance name and the zh-tw language tag),
        // not text shown to the user.
        texts.put("fbInstance", "client_sdk_report_tw");
        texts.put("fbLang", "zh-tw");
        texts.put("fbExitTip", "您確認要退出嗎？");
        texts.put("creditCardPayTitleTxt", "My Card,GASH 點數卡");
        texts.put("amountInputTitleTxt", "請輸入金額");
        texts.put("chooseAmountTitle", "請選擇金額");
        texts.put("buyBtnTxt", "購買");
        texts.put("googleWalletTitleTxt", "谷歌錢包");
        texts.put("payMainPageTitle", "支付");
        texts.put("menuPhoneNoTxt", "電信帳單");
        texts.put("menuCreditCardPayTxt", "My Card,GASH 點數卡等");
        texts.put("menuDebitCardTxt", "金融卡");
        texts.put("menuGoogleWalletPayTxt", "谷歌錢包");
        texts.put("menuBrivoViaTestPayTxt", "测试");
        texts.put("menuNetBankTxt", "網路銀行");
        texts.put("menuOneCardTxt", "OneCard點數卡");
        texts.put("menuPayTMTxt", "PayTM電子錢包");
        texts.put("menuCashUTxt", "CashU點數卡");
        texts.put("menuCarrierBilling", "電信帳單");
        texts.put("menuUnipinExpress", "Unipin點數卡");
        texts.put("menuTelkomselVoucher", "電信Telkomsel點數卡");
        texts.put("menuXLVoucher", "電信XL點數卡");
        texts.put("menuMOL", "MOL電子錢包");
        texts.put("menuATM", "ATM轉帳");
        texts.put("menuCodaSeven", "7-11代碼繳費");
        texts.put("menuUPI", "UPI");

        texts.put("initSDK", "正在初始化...");
        texts.put("loadWeb", "正在加載...");
        texts.put("payProgressPageTitle", "支付");
        texts.put("enquiryBtnTxt", "查詢結果");
        texts.put("backToGameBtnTxt", "返回遊戲");
        texts.put("progressContentTips", "請等待支付結果，支付結果取決於您的手機賬戶餘額和運營商");
        texts.put("productListPageTitleTxt", "商品列表");
        texts.put("mobilePaymentPageTitleTxt", "電信帳單");
        texts.put("phoneNumInputTitle", "電話號碼:");
        // msgSendTips, msgToTips and msgfromTips end with two spaces, so a value appended directly
        // after them stays visibly separated from the label.
        texts.put("msgSendTips", "請發送:  ");
        texts.put("msgToTips", "到:  ");
        texts.put("msgfromTips", "電話號碼:  ");
        texts.put("sendForMeBtnTxt", "重新發送");
        texts.put("hadSentbtnTxt", "返回遊戲");
        texts.put("mobileInputHint", "請輸入您的電話號碼。。。");
        texts.put("orderInputHint", "訂單金額");
        texts.put("dialogTitle", "退出");
        texts.put("dialogTips1", "您還沒有完成支付。");
        texts.put("dialogTips2", "確定要退出嗎?");
        texts.put("dialogCancelBtnTxt", "不");
        texts.put("dialogContinueBtnTxt", "是");
        texts.put("countryBar", "確認地區");
        texts.put("countryTitle", "請設置您當前所在地區:");
        texts.put("countrySure", "確認");
        texts.put("tips", "提示");
        texts.put("countrySettingTips", "請設置地區");
        texts.put("orderCreatintgTips", "正在處理，請稍候");
        texts.put("orderCreatintgFailTips", "訂單創建失敗，請稍候再試 。");
        texts.put("amountSelectTips", "請選擇金額 !");
        texts.put("OkBtnTxt", "確認");
        texts.put("selectCountryDialogTitle", "確認");
        texts.put("selectCountryDialogTips", "請選擇您所在的地區");
        texts.put("selectCountryDialogHint", "請選擇");
        texts.put("selectCountryDialogOkTxt", "完成");
        texts.put("smsOrderCreateDialogTitle", "注意");
        texts.put("smsOrderCreateDialogTips", "系統將會發送短信到運營商，才能成功支付，是否繼續？");
        texts.put("dialogContinuePayBtnTxt", "繼續發送");
        texts.put("progressDialogTxt", "請稍候");
        texts.put("smsSendFailTips", "短信發送失敗！");
        texts.put("templeRun", "Temple Run");
        texts.put("chooseItemTxt", "請選擇一個條目:");
        // These three are fragments: paid2 ends with an opening parenthesis and paid3 starts with
        // the closing one. Joining paid1 + paid2 + X + paid3 therefore gives 您已成功支付購買(X)，請繼續您的遊戲。
        // with the inserted text in parentheses.
        texts.put("paid1", "您已成功支付");
        texts.put("paid2", "購買(");
        texts.put("paid3", ")，請繼續您的遊戲。");
        texts.put("paySuccess", "支付成功");
        texts.put("payFail", "支付失敗");
        texts.put("payError", "錯誤");
        texts.put("failTitle", "失敗原因:");
        texts.put("failTips1", "1.  餘額不足");
        texts.put("failTips2", "2.  運營商拒絕該訂單");
        texts.put("failTips3", "3.  網絡異常");
        texts.put("failTips4", "請稍後重試");
        texts.put("failTips21", "2.  交易異常");
        texts.put("failPageTips1", "抱歉，系統發生異常。");
        texts.put("failPageTips2", "請返回遊戲，稍後重試。");
        texts.put("footerTips1", "如果對於支付存在任何疑問，請");
        texts.put("footerTips2", "聯絡我們。");
        texts.put("notificationTickerTxt", "通知");
        texts.put("notificationTitle", "支付结果");
        texts.put("notificationSuccessContent", "支付成功");
        texts.put("notificationFailContent", "支付失敗！");
        texts.put("notificationErrorContent", "結果查詢失敗!");
        // contactTel is a tel: URI rather than a display label.
        texts.put("contactTel", "tel:10086");
        texts.put("progressText", "處理中...");
        texts.put("orderQuerying", "正在查詢支付結果");
        texts.put("orderQueryingToast", "正在查詢支付結果...");
        texts.put("moneyInvalidTips", "請輸入正確的價格");
        texts.put("waitingTips", "請稍候");
        texts.put("sendSMSTitle", "發送短信");
        texts.put("smsReSendTips", "發送失敗，請重新發送或返回遊戲。");
        texts.put("noAvalilalblePayType", "沒有可用的支付方式!");
        texts.put("quickDialogTips1", "您將支付");
        texts.put("quickDialogTips2", "以獲取物品");
        texts.put("quickDialogTips3", "點擊進入支付頁面...");
        // This uses the same bracket pattern as paid2 and paid3: text placed between
        // quickDialogTips4 and quickDialogTips5 ends up inside the parentheses.
        texts.put("quickDialogTips4", "你將購買遊戲商品 (");
        texts.put("quickDialogTips5", ")");
        texts.put("paymentUnavailableTxt", "抱歉,沒有可用的支付方式");
        texts.put("paymentNoCompletedTxt", "抱歉,您的設備不支持谷歌內付費服務");
        texts.put("cancelPaymentTxt", "你確定要取消支付嗎?");
        texts.put("txtYes", "是");
        texts.put("txtNo", "否");
        texts.put("quickConfirmDialogBtn", "確認");

        // The upper-case keys name result and error codes, so a lookup must use the exact code
        // name, for example texts.get("ORDER_EXISTS") returns 訂單已存在.
        texts.put("FAILURE", "失敗");
        texts.put("SUCCESSFUL", "成功");
        texts.put("UNSUPPORT_ENCODING", "錯誤的編碼");
        texts.put("NETWORK_ERROR", "網絡異常");
        texts.put("PARSE_DATA_ERROR", "數據解析錯誤");
        texts.put("SIGNATURE_ERROR", "簽名錯誤");
        texts.put("VERIFY_ERROR", "校驗錯誤");
        texts.put("UNSUPPORT_SIGNATURE_METHOD", "不支持的簽名方法");
        texts.put("AUTHORIZE_BODY_EMPTY", "授權體為空");
        texts.put("AUTHORIZE_TYPE_EMPTY", "授權類型為空");
        texts.put("SERVER_SYSTEM_ERROR", "服務器錯誤");
        texts.put("SERVER_INVALID_REQUEST_IP", "請求IP非法");
        texts.put("SERVER_INVALID_REQUEST_PARAM", "請求參數非法");
        texts.put("INVALID_APP_ID", "無效應用編號");
        texts.put("INVALID_ORDER_ID", "無效的訂單號");
        texts.put("ORDER_EXISTS", "訂單已存在");
        texts.put("UNSUPPORT_AMOUNT", "不支持的金額");
        // Both amount texts stop mid-sentence, so the limit value goes after them. The MIN text
        // ends in two spaces, so appending 10 gives 最小金額必須大於  10.
        texts.put("INVALID_AMOUNT_MAX", "最大金額不得超過");
        texts.put("INVALID_AMOUNT_MIN", "最小金額必須大於  ");
        texts.put("INVALID_ATTACH_INFO", "附加信息過長");
        texts.put("INVALID_NOTIFY_URL", "無效的通知地址");
        texts.put("INVALID_USER_ID", "無效的用戶ID");
        // The key strings must match the callers' keys exactly (no trailing space).
        texts.put("INVALID_PAY_TYPE", " 無效的支付方式");
        texts.put("ORDER_NOT_EXISTS", "訂單不存在");
        texts.put("INVALID_CHANNEL_ID", "無效渠道編號");
        texts.put("INVALID_VERSION", "無效的版本號");
        texts.put("INVALID_MERCHANT", "無效的商戶");
        texts.put("INVALID_COUNTRY_ID", "無效的國家代碼");
        texts.put("INVALID_CURRENCY_ID", "無效的幣種代碼");
        texts.put("permissionPromptTitle", "權限提醒");
        texts.put("readPhoneStatePromptTips", "購買道具需要你的電話權限授權!");
        texts.put("permissionPromptSettingTxt", "去設置");
        // The text has two %s placeholders, and String.format fills them in order. Passing the
        // permissionPhone value twice gives …需要電話電話權限授權，請您在設置->應用->權限裡面打開電話權限!
        texts.put("permissionPromptTips", "購買道具需要電話%s權限授權，請您在設置->應用->權限裡面打開%s權限!");
        // This second put of permissionPromptSettingTxt replaces the value stored above with an
        // identical string, so the map still holds one entry with the same text.
        texts.put("permissionPromptSettingTxt", "去設置");
        texts.put("permissionPhone", "電話");
        texts.put("permissionSMS", "短信");
        texts.put("menuMyCardPayTxt", "MyCard");
        texts.put("refresh", "刷新");

        // Google billing error messages
        texts.put("googleError_2", "網路異常，請稍後重試。{code：50010002}");
        // The number after googleError_ is only part of the key used for lookup. The code in
        // braces is part of the message text itself, so it is shown to the user along with it.
        texts.put("googleError_3", "購買失敗，Googpaly版本過低，請升級谷歌服務。{code：50010003}");
        texts.put("googleError_4", "購買失敗，請稍後重試或聯繫客服。{code：50010004}");
        texts.put("googleError_5", "购买异常，購買異常，可嘗試重啟遊戲或聯繫客服。{code：50010005}");
        texts.put("googleError_6", "購買異常，可嘗試重啟遊戲或聯繫客服。{code：50010006}");
        texts.put("googleError_7", "购买失败，購買失敗，請稍後重試或重啟遊戲重新購買。{code：50010007}");
        texts.put("googleError_8", "購買失敗，可嘗試重啟遊戲重新購買或聯繫客服。{code：50010008}");
        //google subscription error code
        //单次商品重复购买
        texts.put("googleError_1001", "購買失敗，您已購買當前訂閱商品，不需重複購買。{code：10000011}");
        //已在其他账号下订阅该商品
        texts.put("googleError_10000028", "您已在其他帳號訂閱過該商品，請在有效期結束後再訂閱。{code：10000028}");
        // Unlike the googleError entries, common_trade_error carries no code in braces, so its
        // message shows no numeric code.
        texts.put("common_trade_error", "購買異常，請聯繫客服。");



    }
}
