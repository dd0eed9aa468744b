package com.brivovia.payment.biz.entity;

/**
 * 商品类型; getName 返回数字码 (与 Product.getType 一致: 1 道具, 2 订阅)
 */
public enum ProductType {
    //1:道具
    ITEM("1"),
    //2:订阅
    SUBSCRIPTION("2");

    private String name;

    private ProductType(String name) {
        this.name = name;
    }

    /**
     * 按数字码查找, 未知或为空时返回 null
     */
    public static ProductType stringToValue(String type) {
        for (ProductType productType : values()) {
            if (productType.name.equals(type)) {
                return productType;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }
}
