/*
 * Extracts every entry of a zip file into the destination folder, one entry at a time through a
 * shared 4 KB buffer. It returns true only if all entries are written. It returns false, after
 * logging code 8014, as soon as an entry would land outside the folder or any exception occurs.
 * Files already written before the stop stay in place.
 */
package com.brivovia.upgrade.util;

import android.content.Context;

import com.brivovia.common.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压升级包到目录
 */
public class ZipExtractor {

    private static final String TAG = "ZipExtractor";

    public static boolean unzip(Context context, String zipPath, String destDir) {
        ZipInputStream zis = null;
        try {
            File dest = new File(destDir);
            // The trailing separator makes the prefix test exact. Without it, "/data/up" would
            // also match "/data/update".
            String destPath = dest.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[4096];
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                File file = new File(dest, entry.getName());
                // Canonical paths resolve ".." segments and links. An entry such as "../x"
                // therefore fails this test and aborts the whole extraction.
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    Logger.error(TAG, 8014, "非法路径: " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries may arrive before their folder entries, so the parent folder is created
                // for each file.
                file.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(file);
                try {
                    for (int len = zis.read(buffer); len != -1; len = zis.read(buffer)) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    IoUtils.closeQuietly(os);
                }
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, 8014, "解压失败: " + e.getMessage());
            return false;
        } finally {
            IoUtils.closeQuietly(zis);
        }
    }
}
