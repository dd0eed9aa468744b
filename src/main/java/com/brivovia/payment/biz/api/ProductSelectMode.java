/*
 * Declares two product selection modes, Default and Select, with no fields or behavior.
 */
package com.brivovia.payment.biz.api;

public enum ProductSelectMode {

    Default, Select
}
