/*
 * Holds one promotion matched to a Google purchase, built from a gateway response. parseList reads
 * the "activity_info" string, parses it as a JSON object keyed by SKU, and calls parse for each
 * purchase whose SKU has an entry. The three integer flags are read through boolean accessors that
 * accept only the value 1.
 */
package com.brivovia.payment.biz.promo.model;

import com.brivovia.payment.lib.google.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePromoInfo {
    public Purchase purchase; //当前的order
    public int popWindow; // 1为弹窗，0为静默
    public int exchange; // 1为兑换中，0为活动时间外
    public int actStatus; //1为活动进行中,0为活动已结束
    public String actMsg; //活动文案
    public String actTitle; //活动title
    public String btnConfirm;  //您尊享的优惠活动兑换按钮
    public String btnCancel; //活动时间外有“放弃兑换”“离开”按钮
    public String btnGiveup; //活动时间外有“放弃兑换”“离开”按钮
    public String btnOk; //对应当ACT_STATUS为0时（活动结束）按钮的文案



    /**
     * The three integer flags are required, because getInt throws when a key is missing or not
     * numeric; the text fields are optional. A null object gives null.
     */
    public static GooglePromoInfo parse(JSONObject object, Purchase purchase) {
        GooglePromoInfo info = null;
        if (object != null) {
            info = new GooglePromoInfo();
            try {
                info.popWindow = object.getInt("pop_window");
                info.exchange = object.getInt("exchange");
                info.actStatus = object.getInt("act_status");
                info.actMsg = object.optString("act_msg");
                info.actTitle = object.optString("act_title");
                info.btnConfirm = object.optString("btn_confirm");
                info.btnCancel = object.optString("btn_cancel");
                info.btnGiveup = object.optString("btn_giveup");
                info.btnOk = object.optString("btn_ok");
                info.purchase = purchase;
            } catch (JSONException e) {
                e.printStackTrace();
                // Drops the partly filled instance, so a caller never receives a record with some
                // flags missing.
                info = null;
            }
        }
        return info;
    }

    /**
     * Returns null for a null response or an unparsable "activity_info"; otherwise returns a list
     * in purchase order, possibly empty. Example: purchases with SKUs a and b, and entries only
     * for a, give a list of one item for a. Purchases that share a SKU each get their own instance
     * built from the same entry.
     */
    public static List<GooglePromoInfo> parseList(JSONObject response, List<Purchase> purchaseList) {
        String json;
        if (response != null) {
            json = response.optString("activity_info");
            if (json != null) {
                JSONObject listObj = null;
                try {
                    listObj = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (listObj != null) {
                    List<GooglePromoInfo> list = new ArrayList<>();
                    for (Purchase purchase : purchaseList) {
                        String sku = purchase.getSku();
                        JSONObject pro = listObj.optJSONObject(sku);
                        if (pro != null) {
                            GooglePromoInfo promo = parse(pro, purchase);
                            if (promo != null) {
                                list.add(promo);
                            }
                        }
                    }
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * A flag value of 2 or -1 counts as false, exactly like 0.
     */
    public boolean isPopWindow() {
        return popWindow == 1;
    }

    public boolean isExchange() {
        return exchange == 1;
    }

    public boolean isActive() {
        return actStatus == 1;
    }

}
