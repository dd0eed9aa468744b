/*
 * Maps error codes to localized user messages through LocaleStrings. getMsgByErrorCode handles
 * order-creation codes, and getErrorMsg handles two billing codes and a generic fallback.
 */
package com.brivovia.payment.ui.page;

import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.sdk.Product;

public class UIUtil {

	/**
	 * Gets the msg by error code.
	 * 
	 * @param errorCode
	 *            the error code
	 * @param channel
	 *            the channel
	 * @param productItem
	 *            the product item
	 * @return the msg by error code
	 */
	public static String getMsgByErrorCode(String errorCode,
			PaymentType channel, Product productItem) {
		// Stays "pay fail" only when the lookup throws, for example for a null errorCode; every
		// comparison below ignores case.
		String content = "pay fail";
		try {
			// These nine codes serve as their own string keys. The two amount-limit codes below
			// share the UNSUPPORT_AMOUNT message, and any other code gets the generic
			// order-creation failure text.
			if (errorCode.equalsIgnoreCase("INVALID_ORDER_ID")
					|| errorCode.equalsIgnoreCase("ORDER_EXISTS")
					|| errorCode.equalsIgnoreCase("UNSUPPORT_AMOUNT")
					|| errorCode.equalsIgnoreCase("INVALID_ATTACH_INFO")
					|| errorCode.equalsIgnoreCase("INVALID_NOTIFY_URL")
					|| errorCode.equalsIgnoreCase("INVALID_PAY_TYPE")
					|| errorCode.equalsIgnoreCase("ORDER_NOT_EXISTS")
					|| errorCode.equalsIgnoreCase("INVALID_COUNTRY_ID")
					|| errorCode.equalsIgnoreCase("INVALID_CURRENCY_ID")) {
				content = LocaleStrings.get(errorCode);
			} else if (errorCode.equalsIgnoreCase("INVALID_AMOUNT_MAX")) {
				content = LocaleStrings.get("UNSUPPORT_AMOUNT");
			} else if (errorCode.equalsIgnoreCase("INVALID_AMOUNT_MIN")) {
				content = LocaleStrings.get("UNSUPPORT_AMOUNT");
			} else if(errorCode.equalsIgnoreCase("10000011")){
				content = LocaleStrings.get("googleError_1001");
			} else if(errorCode.equalsIgnoreCase("10000028")){
				content = LocaleStrings.get("googleError_10000028");
			} else {
				content = LocaleStrings.get("orderCreatintgFailTips");
			}
		} catch (Exception e) {
		}
		return content;
	}

    /**
     * 获取google play返回错误的详细信息
     * @param errorCode code
     * @return msg
     */
	public static String getErrorMsg(String errorCode)
	{
		String content = "";
		// Matching here is case-sensitive, and a null errorCode throws because nothing catches it.
		// Unknown codes get the common error text with the code appended; code 42 gives that text
		// followed by .{code：42}.
		switch(errorCode)
		{
			case "10000011":
				content = LocaleStrings.get("googleError_1001");
				break;
			case "10000028":
				content = LocaleStrings.get("googleError_10000028");
				break;
			default: content = LocaleStrings.get("common_trade_error")+".{code："+errorCode+"}";
				break;
		}

		return content;
	}
}
