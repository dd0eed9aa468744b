/*
 * Turns the price list cached in ShareVars.authResponse into two forms: a list of Product objects
 * and a JSON array string. updatePriceCache stores both forms through ShareVars and
 * IShareVarsOperater. Both readers return null when no auth response is cached and an empty result
 * when it has no price_info. The cache therefore reflects whichever auth response is current when
 * updatePriceCache runs.
 */
package com.brivovia.payment.biz.api;

import com.brivovia.payment.biz.entity.AuthResponse.ResponseBody.PriceInfo;
import com.brivovia.payment.biz.notify.ShareVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceListLoader {
    private final static String LOG_TAG = "GetPrice";

    /**
     * Returns null before any auth response exists, and a new empty list when price_info is null.
     * Optional numeric fields are copied as strings through String.valueOf only when non-null, so
     * absent ones keep the Product defaults.
     */
    public static List<Product> getProductList() {
        if (ShareVars.authResponse == null) {
            return null;
        }
        List<PriceInfo> priceInfos = ShareVars.authResponse.getRsp_data().getPrice_info();
        List<Product> products = new ArrayList<Product>();
        if (priceInfos == null) {
            return new ArrayList<Product>();
        }
        for (int i = 0; i < priceInfos.size(); i++) {
            Product product = new Product();
            product.setId(priceInfos.get(i).getPrd_id());
            product.setCurrencyId(priceInfos.get(i).getCurrency_id());
            product.setName(priceInfos.get(i).getName());
            if (priceInfos.get(i).getPrice() != null) {
                product.setPrice(String.valueOf(priceInfos.get(i).getPrice()));
            }
            if (priceInfos.get(i).getOriginalPrice() != null)
            {
                product.setOriginPrice(String.valueOf(priceInfos.get(i).getOriginalPrice()));
            }
            if (priceInfos.get(i).getRate() != null) {
                product.setRate(String.valueOf(priceInfos.get(i).getRate()));
            }
            if (priceInfos.get(i).getType() != null) {
                // The type's getName text must be a decimal integer. Integer.valueOf throws
                // NumberFormatException otherwise, and nothing here catches it.
                product.setType(Integer.valueOf(priceInfos.get(i).getType().getName()));
            }
            if (priceInfos.get(i).getExt_info() != null) {
                product.setExtInfo(priceInfos.get(i).getExt_info());
            }
            products.add(product);
        }
        return products;
    }

    /**
     * The JSON keys differ from the Product fields: the original price is written as "org_price"
     * and ext info as "extInfo". Optional fields that are null are omitted.
     */
    public static String getPriceJson() {
        if (ShareVars.authResponse == null) {
            return null;
        }
        JSONArray priceList = new JSONArray();
        List<PriceInfo> priceInfos = ShareVars.authResponse.getRsp_data().getPrice_info();

        if (priceInfos == null) {
            return "[]";
        }

        try {
            for (int i = 0; i < priceInfos.size(); i++) {
                JSONObject infoJson = new JSONObject();

                PriceInfo price = priceInfos.get(i);
                // Putting a null value into a JSONObject removes the key, so a missing id, name or
                // currency simply does not appear in the entry.
                infoJson.put("id", price.getPrd_id());
                infoJson.put("name", price.getName());
                infoJson.put("currencyId", price.getCurrency_id());
                if (price.getPrice() != null) {
                    infoJson.put("price", price.getPrice());
                }
                if (price.getOriginalPrice() != null)
                {
                    infoJson.put("org_price", price.getOriginalPrice());
                }
                if (price.getRate() != null) {
                    infoJson.put("rate", price.getRate());
                }
                if (price.getType() != null) {
                    infoJson.put("type", price.getType().getName());
                }
                if (price.getExt_info() != null) {
                    infoJson.put("extInfo", price.getExt_info());
                }
                priceList.put(infoJson);
            }
        } catch (Exception e) {
            Logs.e(LOG_TAG, "Unable to change data to json",6031);
            return "[]";
        }
        return priceList.toString();
    }
    
    /**
     * Both forms are read from the current authResponse. Calling this before auth stores null for
     * both the list and the JSON string.
     */
    public static  void updatePriceCache(){
    	ShareVars.products= getProductList();
    	IShareVarsOperater.setPriceList(ShareVars.products);
    	IShareVarsOperater.setPriceJsonStr(getPriceJson());
    }
}
