/*
 * Exercises the CheckAndDownload command through the example shell against the test gateway, whose
 * setUpdate fixes the check result, update type and version it answers with. check() resets
 * CheckAndDownloadCall's private runCount by reflection so each call behaves as the first of a
 * fresh process, and invoke() returns how many callbacks the game heard. The native library file
 * at NativeApi.getSoFullPath and a backup zip under filesDir tell an install, a refused package
 * and a rollback apart.
 */
package com.brivovia.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.brivovia.payment.face.Commands;
import com.brivovia.payment.sdk.NativeApi;
import com.brivovia.upgrade.check.CheckAndDownloadCall;
import com.example.shell.Shell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/** Issue 9: CheckAndDownload against the stand-in gateway, started from the game's UI thread. */
@RunWith(RobolectricTestRunner.class)
public class CheckAndDownloadTest {

    private Shell shell;
    private Activity activity;
    private File so;

    @Before
    public void setUp() {
        shell = new Shell(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        so = new File(NativeApi.getSoFullPath(activity));
    }

    @After
    public void tearDown() {
        shell.server.stop();
    }

    /** Runs CheckAndDownload as a fresh process would (once per process) and returns what the game heard. */
    private int check(int checkResult, int updateType) throws Exception {
        // runCount is private; left nonzero, a later call is refused, as the bad-package test
        // shows.
        Field runCount = CheckAndDownloadCall.class.getDeclaredField("runCount");
        runCount.setAccessible(true);
        ((AtomicInteger) runCount.get(null)).set(0);
        shell.server.setUpdate(checkResult, updateType, "2.3.0");
        return invoke();
    }

    private int invoke() {
        // Cleared so values left by an earlier call cannot satisfy the asserts.
        shell.lastCode = -1;
        shell.lastError = null;
        shell.invoke(Commands.CheckAndDownload, shell.initParams(null), activity);
        int n = shell.heard.size();
        // Waits up to 20 s for the first callback, then 500 ms for a stray second one; a result of
        // 1 means exactly one arrived.
        assertTrue(shell.awaitHeard(n, 20000));
        shell.awaitHeard(n + 1, 500); // a second callback would show here
        return shell.heard.size() - n;
    }

    @Test
    public void noUpdate() throws Exception {
        // Result 0, type 0: one callback with code 0 and no library written.
        assertEquals(1, check(0, 0));
        assertEquals(0, shell.lastCode);
        assertFalse(so.exists());
    }

    @Test
    public void forcedUpdateInstallsAndKeepsThePreviousPackage() throws Exception {
        assertEquals(1, check(1, 1));
        assertEquals(1, shell.lastCode);
        assertTrue(so.exists());
        // The latest dialog is taken to be the download progress dialog, which must be closed once
        // the install ends.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress != null && !progress.isShowing());
        File backup = new File(activity.getFilesDir(), "ucpaysdk/backup/resource.zip");
        // After one forced update there is no backup; the second forced update moves the first
        // package into backup/resource.zip.
        assertFalse(backup.exists());
        assertEquals(1, check(1, 1));
        assertTrue(backup.exists());
    }

    @Test
    public void badPackageIsRefusedAndTheCheckRunsOnce() throws Exception {
        shell.server.breakPackage(true);
        assertEquals(1, check(1, 1));
        assertEquals(-1, shell.lastCode);
        assertTrue(shell.lastError != null);
        assertFalse(so.exists());
        shell.lastError = null;
        // runCount is not reset here, so this call must fail with an error instead of running the
        // check again.
        shell.invoke(Commands.CheckAndDownload, shell.initParams(null), activity);
        assertTrue(shell.lastError.getMessage().contains("已经运行过"));
    }

    @Test
    public void rollbackRestoresTheBackupOnce() throws Exception {
        check(1, 1);
        check(1, 1); // the first package is now the backup
        // Deleting the library means it can only reappear by restoring the backup, which the test
        // expects check result 2 to do.
        assertTrue(so.delete());
        assertEquals(1, check(2, 0));
        assertEquals(1, shell.lastCode);
        assertTrue(so.exists());
        // The rollback must also leave a UCPaySDK directory in filesDir.
        assertTrue(new File(activity.getFilesDir(), "UCPaySDK").isDirectory());
    }
}
