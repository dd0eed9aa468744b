/*
 * Integer status codes for local logs, grouped in ranges: 5000, 6000 to 6015, 6020 to 6022, 6030
 * to 6032, 6040 to 6044, 6050 to 6054 and 6060 to 6076. Each constant is named after its own
 * value, so a call site reads as the raw number.
 */
package com.brivovia.api.constants;

/**
 * 本地日志状态码
 */
public interface LogCodes {
    /**
     * This block is declared ahead of 5000 and the 6000 group; declaration order has no effect on
     * the values.
     */
    int CODE_6043 = 6043;
    int CODE_6044 = 6044;
    int CODE_6050 = 6050;
    int CODE_6051 = 6051;
    int CODE_6052 = 6052;
    int CODE_6053 = 6053;
    int CODE_6054 = 6054;
    int CODE_6060 = 6060;
    int CODE_6061 = 6061;
    int CODE_6062 = 6062;
    int CODE_6063 = 6063;
    int CODE_6064 = 6064;
    int CODE_6065 = 6065;
    int CODE_6066 = 6066;
    int CODE_6067 = 6067;
    int CODE_6068 = 6068;
    int CODE_6069 = 6069;
    int CODE_6070 = 6070;
    int CODE_6071 = 6071;
    int CODE_6072 = 6072;
    int CODE_6073 = 6073;
    int CODE_6074 = 6074;
    int CODE_6075 = 6075;
    int CODE_6076 = 6076;

    int CODE_5000 = 5000;

    int CODE_6000 = 6000;
    int CODE_6001 = 6001;
    int CODE_6002 = 6002;
    int CODE_6003 = 6003;
    int CODE_6004 = 6004;
    int CODE_6005 = 6005;
    int CODE_6006 = 6006;
    int CODE_6007 = 6007;
    int CODE_6008 = 6008;
    int CODE_6009 = 6009;
    int CODE_6010 = 6010;
    int CODE_6011 = 6011;
    int CODE_6012 = 6012;
    int CODE_6013 = 6013;
    int CODE_6014 = 6014;
    int CODE_6015 = 6015;

    int CODE_6020 = 6020;
    int CODE_6021 = 6021;
    int CODE_6022 = 6022;

    int CODE_6030 = 6030;
    int CODE_6031 = 6031;
    int CODE_6032 = 6032;

    int CODE_6040 = 6040;
    int CODE_6041 = 6041;
    int CODE_6042 = 6042;
}
