/*
 * Operation names passed from the shell to core modules; they also key the dispatcher map.
 */
package com.brivovia.payment.face;

/**
 * 壳与核心模块之间的调用命令
 */
public enum Commands {
    InitSdk, Pay, ExitSdk, GetProductList, StartService, StopService, CheckAndDownload, SetInfo, ActivityCallback
}
