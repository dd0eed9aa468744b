/*
 * Tests the crash reporting pipeline. It checks that an uncaught Java exception is recorded as a
 * fatal upload and then handed on, that a main-thread message running past its limit is reported
 * as an ANR, and that a native dump file is uploaded with its text. Each test triggers the event,
 * waits on the log thread with drain, and reads the first matching upload the gateway server
 * received.
 */
package com.brivovia.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.util.Printer;

import com.brivovia.common.settings.SdkState;
import com.brivovia.log.LogTests;
import com.brivovia.log.bootstrap.LogInitializer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

import stub.gateway.GatewayServer;

/** Issue 2 jobs 3 and 4: Java crash, main-thread block and native dump records, uploaded. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private GatewayServer server;
    private final Throwable[] passedOn = new Throwable[1];
    private Thread.UncaughtExceptionHandler before;

    @Before
    public void setUp() {
        server = LogTests.start();
        before = Thread.getDefaultUncaughtExceptionHandler();
        // The recording handler is installed before LogInitializer.init. The tests expect the
        // handler set during init to forward to it, so passedOn shows the exception was handed on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        Intent intent = new Intent().putExtra("userid", "u2").putExtra("game_id", "20002");
        LogInitializer.init(RuntimeEnvironment.getApplication(), intent);
    }

    @After
    public void tearDown() {
        // Restores the process-wide handler so later tests in the same JVM start clean.
        Thread.setDefaultUncaughtExceptionHandler(before);
        server.stop();
    }

    @Test
    public void uncaughtExceptionIsRecordedThenPassedOn() throws Exception {
        // LogTests.start set app_id 10001. The intent's game_id is expected to replace it with
        // 20002.
        assertEquals("20002", SdkState.appId);
        RuntimeException boom = new RuntimeException("boom");
        // Calls the installed handler directly instead of throwing on a thread, so the test thread
        // keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertSame(boom, passedOn[0]);
        LogTests.drain();
        JSONObject fatal = LogTests.upload(server, "4").getJSONArray("data").getJSONObject(0);
        assertEquals("JAVA_", fatal.getString("class"));
        assertEquals("fatal", fatal.getString("level"));
        assertTrue(fatal.getString("stack").contains("java.lang.RuntimeException: boom"));
    }

    @Test
    public void longMainThreadMessageIsRecordedAsAnr() throws Exception {
        // what Looper.loop prints around one message, with the message itself blocking
        Printer printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        // The printer taken from the main looper is fed the same dispatch and finish lines
        // Looper.loop prints. The 2300 ms sleep between them stands in for a slow message.
        printer.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
        Thread.sleep(2300);
        printer.println("<<<<< Finished to Handler (android.os.Handler) {1} null");
        LogTests.drain();
        JSONObject anr = LogTests.upload(server, "5").getJSONArray("data").getJSONObject(0);
        assertEquals("ANR_ui.thread.block", anr.getString("class"));
        // The test runs on the main thread, so the captured stack is expected to include this test
        // method, which was blocked in the sleep.
        assertTrue(anr.getString("stack").contains("longMainThreadMessageIsRecordedAsAnr"));
        assertTrue(anr.getLong("duration") >= 2300);
    }

    @Test
    public void nativeDumpIsUploadedWithItsText() throws Exception {
        File dump = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crash.dmp");
        FileWriter w = new FileWriter(dump);
        w.write("signal 11 (SIGSEGV) in libgame.so");
        w.close();
        NativeCrashReporter.reportDump(dump.getAbsolutePath());
        LogTests.drain();
        JSONObject fatal = LogTests.upload(server, "4").getJSONArray("data").getJSONObject(0);
        assertEquals("JNI_", fatal.getString("class"));
        // The stack field must equal the dump file's content exactly.
        assertEquals("signal 11 (SIGSEGV) in libgame.so", fatal.getString("stack"));
    }
}
