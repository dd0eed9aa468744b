/*
 * Stream and file helpers: reading a whole file as UTF-8 text, hashing it with MD5, copying,
 * deleting recursively, and closing streams and HTTP entities quietly. The read, copy and hash
 * methods catch any Exception and return null or stop, and the file streams they open are closed
 * in finally through closeQuietly.
 */
package com.brivovia.sdk.core.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;

public class FileUtil {

    /**
     * The text of a crash dump file, or null if it can't be read.
     */
    public static String readStackFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at end of file, which ends the loop; the whole file is held in
            // memory before it is decoded.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static void closeQuietly(Closeable c) {
        // Null is ignored and a failing close is swallowed, so it can run in finally blocks
        // without replacing the exception already in flight.
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Releases what is left of a response entity.
     */
    public static void consumeEntity(HttpEntity entity) {
        if (entity != null) {
            try {
                // Closing the content stream is what releases the entity; a null entity or a
                // failing getContent is ignored.
                closeQuietly(entity.getContent());
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File f) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion.
        // Children go first because a folder must be empty before it can be deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /**
     * Copies src over dst, creating dst's folder; a missing src copies nothing.
     */
    public static void copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File from = new File(src);
            // A missing source, or a folder, returns before dst is touched.
            if (!from.isFile()) {
                return;
            }
            File to = new File(dst);
            if (to.getParentFile() != null) {
                to.getParentFile().mkdirs();
            }
            in = new FileInputStream(from);
            // FileOutputStream truncates an existing dst; an error partway through prints the
            // trace and can leave a partial copy.
            out = new FileOutputStream(to);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Lower-case hex MD5 of the file, or null if it can't be read.
     */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                md.update(buf, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Masking with 0xff keeps negative bytes at two digits, e.g. -1 becomes "ff", so
                // the result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }
}
