/*
 * Reads and writes SDK-wide settings through static accessors. Most methods read or assign a
 * single field on GlobalVars, and the rest go through SdkState, PageConstants or the static
 * countryCode field of this class. Nothing is held apart from countryCode, so any value set here
 * is seen by every other caller of these classes. Getter names do not always match the field they
 * return, so the field read by each getter is named below.
 */
package com.brivovia.payment.lib.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.common.settings.SdkState;
import com.brivovia.payment.ui.page.PageConstants;
import com.brivovia.payment.lib.country.CountryCode;
import com.brivovia.payment.lib.global.GlobalVars;

import java.util.List;

public class IShareVarsOperater
{
  public static Context getGlobalContext()
  {
    return GlobalVars.context;
  }
  
  public static void setInitValue(boolean logEnabled)
  {
    GlobalVars.logEnabled = logEnabled;
  }
  
  public static boolean isServiceDestroy()
  {
    return GlobalVars.initialized;
  }
  
  /**
   * The argument is cast to a raw List, so passing any other non-null type throws
   * ClassCastException.
   */
  public static void setPriceList(Object productList)
  {
    GlobalVars.productList = (List)productList;
  }
  
  /**
   * Stores the argument in GlobalVars.extraInfo. Any non-String argument throws
   * ClassCastException.
   */
  public static void setPriceJsonStr(Object priceJson)
  {
    GlobalVars.extraInfo = (String)priceJson;
  }
  
  public static boolean showProductList()
  {
    // The flag must already be in featureFlags; if the key is absent, unboxing the null result
    // throws NullPointerException.
    return GlobalVars.featureFlags.get("show_product_list").booleanValue();
  }
  
  public static void setMainPageId(int pageId)
  {
    PageConstants.MAIN_PAGE = pageId;
  }
  
  public static void setCountrySelected()
  {
    // Writes false for show_country_choice, which overwrites any value stored earlier for that
    // key.
    GlobalVars.featureFlags.put("show_country_choice", false);
  }
  
  private static CountryCode countryCode;
  
  public static void setCountryVars(String code)
  {
    // An unknown code still replaces countryCode with null but leaves SdkState.countryName
    // unchanged. After that, getCountryName can return the earlier country while getCountryCode
    // returns null.
    countryCode = CountryCode.fromCode(code);
    if (countryCode != null) {
      SdkState.countryName = countryCode.getName();
    }
  }
  
  public static String getCountryName()
  {
    return SdkState.countryName;
  }
  
  public static CountryCode getCountryCode()
  {
    return countryCode;
  }
  
  public static void setGooglePublicKey(String publicKey)
  {
    // The key is stored in GlobalVars.errorMessage, which is also the field that
    // hasGooglePublicKey checks.
    GlobalVars.errorMessage = publicKey;
  }
  
  public static boolean hasGooglePublicKey()
  {
    // TextUtils.isEmpty is true for both null and a zero-length string, so either one reports that
    // no key is set.
    return !TextUtils.isEmpty(GlobalVars.errorMessage);
  }
  
  /**
   * Each getter from here on returns the GlobalVars field in its body, and that field is often not
   * the one its name suggests, e.g. this one returns deviceModel.
   */
  public static String getEQUIPMENT_IMEI()
  {
    return GlobalVars.deviceModel;
  }
  
  public static String getEQUIPMENT_MAC()
  {
    return GlobalVars.cpuInfo;
  }
  
  public static String getEQUIPMENT_MODEL()
  {
    return GlobalVars.deviceInfo;
  }
  
  public static String getEQUIPMENT_OS()
  {
    return GlobalVars.screenInfo;
  }
  
  public static String getEQUIPMENT_OS_NAME()
  {
    return GlobalVars.platform;
  }
  
  public static String getPHONE_NUMBER()
  {
    return GlobalVars.clientType;
  }
  
  public static String getPHONE_IMSI()
  {
    return GlobalVars.memoryInfo;
  }
  
  public static String getNETWORK_TYPE()
  {
    return GlobalVars.simInfo;
  }
  
  public static String getOS_SDK()
  {
    return GlobalVars.ipAddress;
  }
  
  public static String getCHANNEL_ID()
  {
    return GlobalVars.channelId;
  }
  
  public static String getPRIVATE_KEY()
  {
    return GlobalVars.privateKey;
  }
  
  public static String getPUBLIC_KEY()
  {
    return GlobalVars.publicKey;
  }
  
  public static String getAPP_ID()
  {
    return GlobalVars.appId;
  }
  
  public static String getSIM_OPERATOR()
  {
    return GlobalVars.operatorCode;
  }
  
  public static String getSDK_VERSION()
  {
    return GlobalVars.sdkVersion;
  }
  
  public static String getAPP_VERSION_CODE()
  {
    return GlobalVars.networkType;
  }
}
