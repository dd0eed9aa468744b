package com.brivovia.payment.lib.google.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存查询到的商品详情和购买记录。
 */

public class Inventory {
    /**
     * Both maps are keyed by SKU, so one SKU holds at most one entry of each kind.
     */
    Map<String, SkuDetails> skuDetails = new HashMap<>();
    Map<String, Purchase> purchases = new HashMap<>();

    /**
     * Package-private, so inventories are only built and filled inside this package.
     */
    Inventory() {
    }

    /** 返回有关给定商品的详细信息，或null，如果没有这样的信息 */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /** 返回给定商品的购买记录，如果没有这样的购买则为null。 */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** Returns whether or not there exists a purchase of the given product. */
    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /** Returns whether or not details about the given product are available. */
    public boolean hasSkuDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    /**
     * Erase a purchase (locally) from the inventory.
     */
    public void removePurchase(String sku) {
        // Only the local map changes; an unknown SKU is ignored.
        if (purchases.containsKey(sku)) {
            purchases.remove(sku);
        }
    }

    /** Returns a list of all owned product IDs. */
    List<String> getPurchasedSkus() {
        // Returns a copy in HashMap order, which is unspecified; changing it leaves the inventory
        // untouched.
        return new ArrayList<>(purchases.keySet());
    }

    /** Returns the product IDs of all purchases of the given item type. */
    public List<String> getSkusOfType(String itemType) {
        List<String> result = new ArrayList<>();
        for (Purchase p : purchases.values())
            if (p.getItemType().equals(itemType)) result.add(p.getSku());

        return result;
    }

    List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases.values());
    }

    void addSkuDetails(SkuDetails d) {
        skuDetails.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        // A later purchase with the same SKU replaces the earlier one.
        purchases.put(p.getSku(), p);
    }
}
