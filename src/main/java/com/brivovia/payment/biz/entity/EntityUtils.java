/*
 * Turns a server error_code string into an int after trimming; null, blank or non-numeric text
 * gives 0.
 */
package com.brivovia.payment.biz.entity;

/**
 * 实体解析的公共方法
 */
public class EntityUtils {

    /**
     * 服务器返回的 error_code 转为整数; 非数字的码为 0
     */
    public static int translateCode(String code) {
        try {
            return Integer.parseInt(code.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
