/*
 * Gathers changing runtime state for reports: collect nests a memory section and a network section
 * under a "ver" of "1", and adds a thread trace when RuntimeFlags.traceRequested is set. Each
 * section builder catches its own exceptions and returns the fields it had filled. Values are read
 * through SdkState.appContext.
 */
package com.brivovia.log.collect;

import android.content.Context;

import com.brivovia.common.settings.SdkState;
import com.brivovia.sdk.core.common.util.MemoryUtils;
import com.brivovia.payment.lib.util.NetworkUtil;
import com.brivovia.common.settings.runtime.RuntimeFlags;
import com.brivovia.sdk.core.common.util.SystemMemory;
import com.brivovia.sdk.core.common.util.TraceUtils;

import org.json.JSONObject;

public class RuntimeInfoCollector
{
    public static final int FORMAT_VERSION = 1;

    public JSONObject collect(Context context) {
        final JSONObject runtime = new JSONObject();
        try {
            runtime.put("ver", "1");
            runtime.put("device", deviceInfo());
            runtime.put("net", netInfo(context));
            // the trace is reported only once per request
            if (RuntimeFlags.traceRequested) {
                runtime.put("trace", TraceUtils.getTrace());
                // The flag is cleared only after the trace was put, so if getTrace or put throws,
                // the flag stays set and the next collect tries again.
                RuntimeFlags.traceRequested = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return runtime;
    }

    protected JSONObject deviceInfo() {
        final JSONObject device = new JSONObject();
        try {
            device.put("ram_free", SystemMemory.getFreeRam(SdkState.appContext));
            final String inmemMb = MemoryUtils.toMb(MemoryUtils.getInternalMemory(SdkState.appContext));
            device.put("inmem", inmemMb);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * rssi and connected are stored as strings, and apn joins the app version code with the APN
     * name, e.g. code 12 and APN "internet" give "12(internet)".
     */
    protected JSONObject netInfo(Context context) {
        JSONObject net = new JSONObject();
        try {
            net.put("rssi", "" + NetworkUtil.getRssi(SdkState.appContext));
            net.put("connected", "" + NetworkUtil.isConnected(SdkState.appContext));
            net.put("apn", SdkState.appVersionCode + "(" + NetworkUtil.getApn(SdkState.appContext) + ")");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return net;
    }
}
