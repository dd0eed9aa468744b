/*
 * Decides whether an API call may proceed, keyed by the name plus "|version" when a version is
 * given. After the first call, keys listed in a whitelist file pass directly, and all others go
 * through a sliding-window limiter of MAX_CALLS per CALL_PERIOD for each key. The whitelist is
 * loaded lazily from the app assets or the files directory through GlobalVars.context, so that
 * context must be set before the second call. All state is static, and the synchronized isAllowed
 * guards the shared map and list.
 */
package com.brivovia.payment.core.control;

import android.content.Context;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.text.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ApiCheckController {

    private static final String LOG_TAG = "APICheckCtrl";

    public static final String WHITE_LIST_ASSET = "ucgamesdk/config/api_white_list.conf";
    public static final String WHITE_LIST_CONF = "conf/api_white_list.conf";
    /**
     * The very first call skips the whitelist and goes straight to the limiter; loading only
     * starts on the second call.
     */
    public static boolean firstCall = true;
    /**
     * Set to false when neither whitelist source opens, after which loading is never retried and
     * every key goes through the limiter.
     */
    public static boolean whiteListEnabled = true;
    // a key the list doesn't hold may be called MAX_CALLS times within CALL_PERIOD milliseconds
    private static final int MAX_CALLS = 5;
    private static final long CALL_PERIOD = 60 * 1000L;

    private static HashMap<String, Queue<Long>> callRecords = new HashMap<String, Queue<Long>>();

    private static List<String> whiteList = new ArrayList<String>();

    /**
     * Example: ("pay", "2.0") gives the key "pay|2.0", while an empty version gives just "pay".
     */
    public synchronized static boolean isAllowed(String apiName, String version) {
        String key;
        if (StringUtil.isNotEmpty(version)) {
            key = apiName + "|" + version;
        } else {
            key = apiName;
        }
        boolean result;
        if (firstCall) {
            firstCall = false;
            result = isKeyAllowed(key);
        } else {
            // An empty list causes a reload on each call, so a file holding only "#" lines is
            // re-read every time.
            if (whiteListEnabled && whiteList.size() == 0) {
                loadWhiteList();
            }

            if (whiteListEnabled && whiteList.contains(key)) {
                result = true;
            } else {
                result = isKeyAllowed(key);
            }
        }

        return result;
    }

    private static void loadWhiteList() {
        InputStream inputStream = openWhiteListStream();
        if (inputStream != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            try {
                while (br.ready()) {
                    String functionName = br.readLine();
                    // Every line not starting with "#" is taken verbatim as a key, so entries must
                    // match "name" or "name|version" exactly.
                    if (!functionName.startsWith("#")) {
                        whiteList.add(functionName);
                    }
                }
                inputStream.close();
            } catch (IOException e) {
                Logs.w(LOG_TAG, "解析白名单文件出现异常");
            }
        } else {
            whiteListEnabled = false;
        }
    }

    private static InputStream openWhiteListStream() {
        Context context = GlobalVars.context;
        try {
            return context.getAssets().open(WHITE_LIST_ASSET);
        } catch (IOException e) {
            try {
                return new FileInputStream(new File(context.getFilesDir(), WHITE_LIST_CONF));
            } catch (IOException e1) {
                Logs.w(LOG_TAG, "没有白名单文件");
                return null;
            }
        }
    }

    /**
     * Example with 5 calls per 60000 ms: calls at 0, 10, 20, 30 and 40 s pass, and a call at 50 s
     * finds 5 entries and is refused. A refused call is not recorded, so at 61 s the 0 s entry is
     * dropped, 4 remain and the call passes.
     */
    private static boolean isKeyAllowed(String key) {
        long now = System.currentTimeMillis();
        Queue<Long> times = callRecords.get(key);
        if (times == null) {
            times = new LinkedList<Long>();
            callRecords.put(key, times);
        }
        // Times are appended in arrival order, so the oldest is at the head and expiry stops at
        // the first entry still inside the window.
        while (!times.isEmpty() && now - times.peek() >= CALL_PERIOD) {
            times.poll();
        }
        if (times.size() >= MAX_CALLS) {
            Logs.w(LOG_TAG, "调用过于频繁: " + key);
            return false;
        }
        times.offer(now);
        return true;
    }

}
