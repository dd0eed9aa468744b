/*
 * A serializable bean for one product of the price list: id, name, current and original price,
 * currency, rate, a numeric type and free-form extra info. Each field is read and written only
 * through its plain getter and setter. Prices and rate are kept as strings, so any parsing or
 * arithmetic happens in the callers.
 */
package com.brivovia.payment.sdk;

import java.io.Serializable;

/**
 * A product of the price list.
 */
public class Product implements Serializable {

    /**
     * Kept fixed so that serialized products still load after compatible edits to this class.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String price;
    private String originPrice;
    private String currencyId;
    private String rate;
    /**
     * No meaning is enforced here. A new Product has type 0 and all its strings null.
     */
    private int type;
    private String extInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
