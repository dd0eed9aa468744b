/*
 * Parses and checks the signed reply of the auth server. It turns the reply into payment methods,
 * their amount rules, a display order, a Google public key and product prices for the SDK to use.
 * parse first requires status ok and RSA secure mode. It then verifies the RSA signature over
 * status, secure_mode and the raw rsp_data text before reading anything inside rsp_data. While
 * parsing it also writes shared state: the log URL, the Google key and billing init, remote
 * config, ShareVars.authResponse and the price cache.
 */
package com.brivovia.payment.biz.entity;

import android.text.TextUtils;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.sdk.core.config.ConfigStore;
import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.payment.biz.api.ApiUrlChecker;
import com.brivovia.payment.biz.api.PriceListLoader;
import com.brivovia.payment.biz.google.GoogleBillingManager;
import com.brivovia.payment.biz.notify.ShareVars;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.crypto.RsaSigner;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.ParamSigner;
import com.brivovia.payment.lib.task.TaskExecutor;
import com.brivovia.payment.lib.util.QueryStringBuilder;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.SDKError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the envelope strings status, secure_mode and sign plus the decoded rsp_data body; parse
 * sets all four on the instances it returns.
 */
public class AuthResponse {
    private static final String TAG = "AuthResponse";
    private String status;
    private String secure_mode;
    private String sign;
    private ResponseBody rsp_data;

    /**
     * Builds an AuthResponse from raw JSON text. It throws SDKError with a negative code for a
     * rejected reply and JSONException for malformed text or a missing required key. Checks run in
     * the order status, secure mode, signature, body, pay types, so the earliest failing check
     * decides the error. Writes to shared state start only after the signature passes.
     */
    public static AuthResponse parse(String content) throws JSONException, SDKError {

        AuthResponse authResponse = new AuthResponse();

        JSONObject jsonObject = new JSONObject(content);
        String status = jsonObject.optString("status");
        // optString gives an empty string, not null, for a missing key, so a reply without status
        // fails here as not ok. error_code and error_msg must both be present, or getString throws
        // JSONException instead of SDKError.
        if(status == null || !status.equalsIgnoreCase("ok")){
            String errorCode = jsonObject.getString("error_code");
            int code = EntityUtils.translateCode(errorCode);
            throw new SDKError("Auth Server return error. status is not ok. msg:"+jsonObject.getString("error_msg"),code);
        }
        String secure_mode = jsonObject.getString("secure_mode");
        // Only the mode named by ParamSigner.RSA_MODE is accepted, compared without case; any
        // other mode ends with code -260.
        if (!secure_mode.equalsIgnoreCase(ParamSigner.RSA_MODE)) {
            throw new SDKError("SDK not support "+secure_mode+" secure mode.",-260);
        }
        String sign = jsonObject.getString("sign");

        String rsp_data = jsonObject.getString("rsp_data");
        // The signed text is rebuilt from exactly these three fields, with rsp_data as its raw
        // string rather than a parsed object. Any change to the key names or to how rsp_data is
        // read must still match what the server signed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", status);
        params.put("secure_mode", secure_mode);
        params.put("rsp_data", rsp_data);
        String waitingSign = QueryStringBuilder.build(params);
        // The key comes from IShareVarsOperater.getPUBLIC_KEY(); a false result ends with code
        // -259 before any field is stored.
        boolean flag = RsaSigner.verify(waitingSign, sign, IShareVarsOperater.getPUBLIC_KEY());
        if (!flag) {
            throw new SDKError("Verify signature occur error,invalid data.",-259);
        }
        authResponse.setStatus(jsonObject.getString("status"));
        authResponse.setSecure_mode(jsonObject.getString("secure_mode"));
        authResponse.setSign(jsonObject.getString("sign"));

        // rsp_data is read again as the same string that was verified; it must hold a JSON object,
        // and an empty one ends with code -261.
        String todecodestring = jsonObject.getString("rsp_data");
        Logs.d(TAG, "Response:" + todecodestring);
        if (TextUtils.isEmpty(todecodestring)) {
            throw new SDKError("Auth body is empty.",-261);
        }
        JSONObject rspdata = new JSONObject(todecodestring);
        ResponseBody response_body = new ResponseBody();
        authResponse.setRsp_data(response_body);

        // An absent api_url gives an empty string, which is passed unchanged to the background
        // check.
        String api_url = rspdata.optString("api_url");

        String log_url = rspdata.optString("log_url");
        // The shared log URL is replaced only when the reply carries a non-empty one; otherwise
        // the earlier value stays.
        if (!TextUtils.isEmpty(log_url)) {
            DefaultConfig.logUrl = log_url;
        }

        // The API URL check runs through TaskExecutor, so parse does not wait for it and its
        // outcome is not part of the returned object.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ApiUrlChecker.checkApiUrl(api_url);
            }
        });


        // pay_type_info is required. A missing key throws JSONException and an empty value ends
        // with code -262; the value is itself the text of a JSON array.
        todecodestring = rspdata.getString("pay_type_info");

        DebugLog.print(TAG, "支付方式：", todecodestring);
        if (TextUtils.isEmpty(todecodestring)) {
            throw new SDKError("Auth pay type body is empty.",-262);
        }

        Logs.a(TAG,"auth","rs=parse&pt=" + todecodestring);

        JSONArray pay_type_array = new JSONArray(todecodestring);

        response_body.pay_type_info = new ArrayList<ResponseBody.PayType>();

        // Each element becomes one PayType with its id and the type codes it offers. When the
        // element has type_rule, it also gets a map from type code to TypeRule.
        for (int i = 0; i < pay_type_array.length(); i++) {
            JSONObject each_pay_type = pay_type_array.getJSONObject(i);

            ResponseBody.PayType each_type = new ResponseBody.PayType();

            each_type.setId(each_pay_type.getInt("id"));

            HashMap<String, ResponseBody.TypeRule> type_rule_map = new HashMap<String, ResponseBody.TypeRule>();

            JSONArray typelist = each_pay_type.getJSONArray("type_list");

            List<String> strTypeList = new ArrayList<String>();
            // Example: type_list ["201","301"] on a device without Google Play gives strTypeList
            // ["301"]. Because the skip comes before the rule parsing, only "301" gets a rule
            // entry.
            for (int k = 0; k < typelist.length(); k++) {

                //Google钱包不可用时跳过该支付方式
                String paymentType = typelist.get(k).toString();
                if (paymentType.equals(PaymentType.GOOGLEWALLET.toString()) && !GoogleBillingManager.INSTANCE.isGooglePlayAvailable()) {
                    continue;
                } else {
                    strTypeList.add(paymentType);
                }

                // Without a type_rule key the PayType keeps a null rule map. With it, each kept
                // type code is read as its own object under type_rule holding an amt_list array;
                // max_value and min_value are optional strings.
                if (each_pay_type.has("type_rule")) {
                    JSONObject type_rule_array = each_pay_type.optJSONObject("type_rule");

                    JSONObject each_type_rule = type_rule_array.optJSONObject(typelist.get(k).toString());

                    ResponseBody.TypeRule type_rule = new ResponseBody.TypeRule();

                    if (each_type_rule.has("max_value")) {
                        type_rule.setMax_value(each_type_rule.getString("max_value"));
                    }

                    if (each_type_rule.has("min_value")) {
                        type_rule.setMin_value(each_type_rule.getString("min_value"));
                    }


                    JSONArray amt_list_array = each_type_rule.getJSONArray("amt_list");

                    List<String> amtList = new ArrayList<String>();
                    for (int j = 0; j < amt_list_array.length(); j++) {
                        amtList.add(amt_list_array.get(j).toString());
                    }

                    type_rule.setAmt_list(amtList);

                    type_rule_map.put(typelist.get(k).toString(), type_rule);

                    // The same map instance is set again on each pass, so the PayType ends up
                    // holding the rules of every kept code.
                    each_type.setType_rule(type_rule_map);
                }


            }

            // The PayType is added before its type list is set; the list holds the object itself,
            // so the stored entry still carries strTypeList.
            response_body.pay_type_info.add(each_type);
            each_type.setType_list(strTypeList);
        }

        // show_type must be a decimal integer string. When it is absent, optString gives an empty
        // string and Integer.parseInt throws NumberFormatException, which parse does not declare.
        int showType = Integer.parseInt(rspdata.optString("show_type"));
        response_body.setPayMethodShowType(showType);

        // show_sort is a comma-separated list of type codes; an absent key passes an empty string
        // on.
        String str_ids = rspdata.optString("show_sort");

        response_body.setSortedPayMethods(str_ids);

        // A non-empty gp_pub_key is stored both on the body and in IShareVarsOperater, and then
        // Google billing is initialised with the global context. In every other case the body gets
        // an empty string and billing is not initialised here.
        if (rspdata.has("gp_pub_key")) {
            todecodestring = rspdata.getString("gp_pub_key");
            if (!TextUtils.isEmpty(todecodestring)) {
                response_body.setGp_pub_key(todecodestring);
                IShareVarsOperater.setGooglePublicKey(todecodestring);

                //初始化googlewallet
                GoogleBillingManager.INSTANCE.init(GlobalVars.context);
            } else {
                response_body.setGp_pub_key("");
            }
        } else {
            response_body.setGp_pub_key("");
        }

        // Remote config is loaded only when config_info is present and non-empty.
        if(rspdata.has("config_info")){
            String configInfo = rspdata.getString("config_info");
            if(!TextUtils.isEmpty(configInfo)){
                ConfigStore.INSTANCE.loadConfig(configInfo);
            }
        }

        // price_info: an array, or its JSON text, of {prd_id, currency_id, type, name, price, rate,
        // original_price, ext_info}. It becomes the product list through PriceListLoader below.
        String priceText = rspdata.optString("price_info");
        // When price_info is missing or empty, the body's price list stays null. A missing price
        // or rate leaves that Double null, while a missing prd_id, currency_id, name or type reads
        // as an empty string.
        if (!TextUtils.isEmpty(priceText)) {
            JSONArray priceArray = new JSONArray(priceText);
            List<ResponseBody.PriceInfo> priceInfos = new ArrayList<ResponseBody.PriceInfo>();
            for (int i = 0; i < priceArray.length(); i++) {
                JSONObject item = priceArray.getJSONObject(i);
                ResponseBody.PriceInfo priceInfo = new ResponseBody.PriceInfo();
                priceInfo.setPrd_id(item.optString("prd_id"));
                priceInfo.setCurrency_id(item.optString("currency_id"));
                priceInfo.setType(ProductType.stringToValue(item.optString("type")));
                priceInfo.setName(item.optString("name"));
                if (item.has("price")) priceInfo.setPrice(item.getDouble("price"));
                if (item.has("rate")) priceInfo.setRate(item.getDouble("rate"));
                if (item.has("original_price")) priceInfo.setOriginalPrice(item.getString("original_price"));
                if (item.has("ext_info")) priceInfo.setExt_info(item.getString("ext_info"));
                priceInfos.add(priceInfo);
            }
            response_body.setPrice_info(priceInfos);
        }

        // Published to ShareVars only after every field above is parsed, so a failure anywhere
        // earlier leaves the previously shared response in place.
        ShareVars.authResponse = authResponse;



        // The price cache is refreshed after the shared response has been replaced.
        PriceListLoader.updatePriceCache();

        return authResponse;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSecure_mode() {
        return secure_mode;
    }

    public void setSecure_mode(String secure_mode) {
        this.secure_mode = secure_mode;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public ResponseBody getRsp_data() {
        return rsp_data;
    }

    public void setRsp_data(ResponseBody rsp_data) {
        this.rsp_data = rsp_data;
    }

    /**
     * Decoded contents of rsp_data, filled field by field in parse.
     */
    public static class ResponseBody {
        private List<PayType> pay_type_info;
        /**
         * Filled by parse from rsp_data.price_info; stays null when the reply has none.
         */
        private List<PriceInfo> price_info;
        /**
         * Google public key text, or an empty string when the reply has none; parse never leaves
         * it null.
         */
        private String gp_pub_key;

        /**
         * Display mode number taken from show_type through Integer.parseInt.
         */
        private int mPayMethodShowType;
        /**
         * Package-private, and null until setSortedPayMethods keeps at least one code.
         */
        String[] mSortedPayMethods;

        public void setPayMethodShowType(int showType) {
            this.mPayMethodShowType = showType;
        }

        public int getPayMethodShowType() {
            return this.mPayMethodShowType;
        }

        /**
         * Splits on commas and drops the Google wallet code "201" when Google Play is unavailable.
         * Example: "201,301" without Play gives ["301"]. "201" alone gives an empty list, so the
         * array keeps its old value, which is null for a fresh body. An empty input splits into
         * one empty string and so yields [""].
         */
        public void setSortedPayMethods(String str_ids) {

            String[] codes = str_ids.split(",");
            List<String> listSortedPayTypes = new ArrayList<String>();
            if (GoogleBillingManager.INSTANCE.isGooglePlayAvailable()) {
                for(String item : codes) {
                    listSortedPayTypes.add(item);
                }
            } else {
                for(String item : codes) {
                    if (!PaymentType.GOOGLEWALLET.toString().equals(item)) {
                        listSortedPayTypes.add(item);
                    }
                }
            }
            if(listSortedPayTypes.size() > 0) {
                mSortedPayMethods = listSortedPayTypes.toArray(new String[listSortedPayTypes.size()]);
            }

        }

        public String[] getSortedPayMethods() {
            return this.mSortedPayMethods;
        }

        public List<PriceInfo> getPrice_info() {
            return price_info;
        }

        public void setPrice_info(List<PriceInfo> price_info) {
            this.price_info = price_info;
        }

        public List<PayType> getPay_type_info() {
            return pay_type_info;
        }

        public void setPay_type_info(List<PayType> pay_type_info) {
            this.pay_type_info = pay_type_info;
        }


        public String getGp_pub_key() {
            return gp_pub_key;
        }

        public void setGp_pub_key(String gp_pub_key) {
            this.gp_pub_key = gp_pub_key;
        }

        /**
         * One entry of pay_type_info: a server id, the offered type codes in reply order after
         * filtering, and their amount rules, which stay null when the reply has no type_rule.
         */
        public static class PayType {
            private Integer id;
            private List<String> type_list;
            private HashMap<String, TypeRule> type_rule;

            public Integer getId() {
                return id;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public List<String> getType_list() {
                return type_list;
            }

            public void setType_list(List<String> type_list) {
                this.type_list = type_list;
            }

            public HashMap<String, TypeRule> getType_rule() {
                return type_rule;
            }

            public void setType_rule(HashMap<String, TypeRule> type_rule) {
                this.type_rule = type_rule;
            }

        }


        /**
         * Amount limits for one type code, kept as the server's strings. min_value and max_value
         * stay null when absent; amt_list holds the listed amounts in reply order.
         */
        public static class TypeRule {
            private String min_value;
            private String max_value;
            private List<String> amt_list;

            public List<String> getAmt_list() {
                return amt_list;
            }

            public void setAmt_list(List<String> amt_list) {
                this.amt_list = amt_list;
            }

            public String getMin_value() {
                return min_value;
            }

            public void setMin_value(String min_value) {
                this.min_value = min_value;
            }

            public String getMax_value() {
                return max_value;
            }

            public void setMax_value(String max_value) {
                this.max_value = max_value;
            }
        }


        /**
         * One product from price_info. price and rate are boxed Doubles, so an absent value stays
         * null rather than becoming zero.
         */
        public static class PriceInfo {
            private String prd_id;
            private String currency_id;
            private ProductType type;
            private String name;
            private Double price;
            private Double rate;
            private String originalPrice;

            private String ext_info;

            public String getPrd_id() {
                return prd_id;
            }

            public void setPrd_id(String prd_id) {
                this.prd_id = prd_id;
            }

            public ProductType getType() {
                return type;
            }

            public void setType(ProductType type) {
                this.type = type;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCurrency_id() {
                return currency_id;
            }

            public void setCurrency_id(String currency_id) {
                this.currency_id = currency_id;
            }

            public Double getPrice() {
                return price;
            }

            public void setPrice(Double price) {
                this.price = price;
            }

            public String getOriginalPrice() {
                return originalPrice;
            }

            public void setOriginalPrice(String originalPrice) {
                this.originalPrice = originalPrice;
            }

            public Double getRate() {
                return rate;
            }

            public void setRate(Double rate) {
                this.rate = rate;
            }

            public String getExt_info() {
                return ext_info;
            }

            public void setExt_info(String ext_info) {
                this.ext_info = ext_info;
            }

        }


    }

}
