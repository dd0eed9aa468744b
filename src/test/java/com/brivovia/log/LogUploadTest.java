/*
 * Tests the log pipeline end to end. It checks records written by Logs, rolling and uploading of
 * the sys file, immediate mark uploads, what stays on disk when uploads are refused or throw, and
 * the logcat output for a null error message. setUp starts a fresh gateway server and log pipeline
 * for each test. drain waits for the single log thread before any file or upload is checked.
 */
package com.brivovia.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brivovia.log.util.LogFileUtil;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.NativeApi;
import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.sdk.core.log.LogConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import stub.gateway.GatewayServer;

/** Issue 2 job 1: Logs → record file → roll → upload to the log URL; mark events at once. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    private GatewayServer server;

    @Before
    public void setUp() {
        server = LogTests.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsAreRecordedRolledAndUploaded() throws Exception {
        Logs.w("Pay", "first");
        LogTests.drain();
        File sys = new File(LogTests.logDir(), LogFileUtil.buildLogFileName(DebugLog.TYPE_SYS));
        // A record is stored as a 4-byte big-endian length followed by that many bytes in the
        // native m9 encoding. Decoded, those bytes are UTF-8 JSON.
        DataInputStream in = new DataInputStream(new FileInputStream(sys));
        byte[] record = new byte[in.readInt()];
        in.readFully(record);
        in.close();
        JSONObject first = new JSONObject(new String(NativeApi.m9decode(record), "UTF-8"));
        assertEquals("first", first.getString("msg"));
        assertEquals("Pay_", first.getString("class"));

        for (int i = 0; i < 20; i++) {
            Logs.e("Pay", "failed " + i, 6001);
        }
        Logs.markFail("auth", "no_network", 120);
        LogTests.drain();

        JSONObject sysUpload = LogTests.upload(server, "1");
        assertEquals("u1", sysUpload.getString("userid"));
        assertTrue(sysUpload.has("cty"));
        assertEquals("10001", sysUpload.getJSONObject("base").getJSONObject("app").getString("appid"));
        JSONArray events = sysUpload.getJSONArray("data");
        // The warning and the 20 errors are expected to be rolled into one sys upload: 1 + 20 = 21
        // events, with the warning first and the last error at index 20.
        assertEquals(21, events.length());
        assertEquals("warning", events.getJSONObject(0).getString("level"));
        assertEquals("error", events.getJSONObject(20).getString("level"));
        assertEquals("6001", events.getJSONObject(20).getString("code"));
        assertTrue(events.getJSONObject(20).has("runtime"));
        assertFalse(sys.exists());
        // After a successful upload the rolled file is deleted and the log folder is empty.
        assertEquals(0, LogTests.logDir().list().length);

        JSONObject mark = LogTests.upload(server, "3").getJSONArray("data").getJSONObject(0);
        assertEquals("auth", mark.getString("code"));
        assertEquals("fail", mark.getString("rs"));
        assertEquals("no_network", mark.getString("reason"));
        // The mark event is uploaded on its own as type 3. Its duration comes back as the string
        // "120".
        assertEquals("120", mark.getString("duration"));
    }

    @Test
    public void refusedUploadLeavesTheRolledFile() throws Exception {
        server.refuseLogs(true);
        Logs.w("Pay", "first");
        DebugLog.log("JAVA", "", "java.lang.IllegalStateException: boom", true, null);
        LogTests.drain();
        assertTrue(server.logs().isEmpty());
        String[] left = LogTests.logDir().list();
        assertEquals(2, left.length);
        for (String name : left) {
            // Because && binds tighter than ||, this accepts a sys_ file, or a fatal_ file whose
            // name contains _upload.
            assertTrue(name, name.startsWith("sys_") || name.startsWith("fatal_") && name.contains("_upload"));
        }
    }

    @Test
    public void errorWithoutMessageIsWrittenToLogcat() throws Exception {
        // A null message is passed to check that logcat still receives some text.
        Logs.e("Pay", null, 6001);
        LogTests.drain();
        // logcat on a device rejects a null message
        assertNotNull(ShadowLog.getLogsForTag("Pay_GPS").get(0).msg);
    }

    @Test
    public void uploadThatThrowsKeepsTheFile() throws Exception {
        Logs.w("Pay", "kept");
        LogTests.drain();
        File sys = new File(LogTests.logDir(), LogFileUtil.buildLogFileName(DebugLog.TYPE_SYS));
        // The flag is set to true first, so only this failed upload can decide whether the file is
        // kept.
        LogConfig.uploadSuccess = true; // an earlier upload went through
        server.stop();
        LogFileUtil.uploadLog(sys.getPath(), true);
        assertTrue(sys.exists());
    }
}
