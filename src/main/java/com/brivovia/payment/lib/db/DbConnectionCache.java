/*
 * Keeps one shared SQLiteDatabase per file path and access mode, opening it on first request with
 * CREATE_IF_NECESSARY and returning the same object afterwards. Both getters and closeAll are
 * synchronized on the class, so the maps are never changed concurrently through them. closeDb is
 * not synchronized and closes whatever it is given.
 */
package com.brivovia.payment.lib.db;

import android.database.sqlite.SQLiteDatabase;

import com.brivovia.payment.lib.util.NetworkUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 数据库连接缓存
 */
public class DbConnectionCache {

    /**
     * One shared connection is kept per path and mode until closeAll, or for read-write until its
     * file is gone. Connections handed out here are shared, so close them only through closeAll.
     */
    private final static HashMap<String, SQLiteDatabase> readOnlyCache;
    private final static HashMap<String, SQLiteDatabase> readWriteCache;
    static {
        readOnlyCache = new HashMap<String, SQLiteDatabase>(2);
        readWriteCache = new HashMap<String, SQLiteDatabase>(2);
    }
    
    /**
     * 获取只读连接
     */
    public static synchronized SQLiteDatabase getReadOnlyDb(String dbLocation) {
        SQLiteDatabase db;
        // Read-only entries are reused without checking that the file still exists.
        if(readOnlyCache.containsKey(dbLocation)) {
            db = readOnlyCache.get(dbLocation);
        } else {
            try {
                // On any exception the path goes through NetworkUtil.ensureFile and the open is
                // tried once more; a second failure propagates to the caller and nothing is
                // cached.
                db = SQLiteDatabase.openDatabase(dbLocation, null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                                | SQLiteDatabase.CREATE_IF_NECESSARY);
                readOnlyCache.put(dbLocation, db);
            } catch (Exception e) {
                NetworkUtil.ensureFile(dbLocation);
                db = SQLiteDatabase.openDatabase(dbLocation, null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                                | SQLiteDatabase.CREATE_IF_NECESSARY);
                readOnlyCache.put(dbLocation, db);
            }
        }
        return db;
    }
    
    /**
     * 获取可读写连接
     */
    public static synchronized SQLiteDatabase getReadWriteDb(String dbLocation) {
        SQLiteDatabase db;
        // A read-write entry is reused only while its file exists. Otherwise the cached
        // connection is closed, and a new one is opened and replaces the entry.
        if(readWriteCache.containsKey(dbLocation) 
                && new File(dbLocation).exists()) {
            db = readWriteCache.get(dbLocation);
        } else {
            // closeDb ignores null, so a path that was never cached passes straight to the open
            // below.
            closeDb(readWriteCache.get(dbLocation));
            try {
                db = SQLiteDatabase.openDatabase(dbLocation, null,
                        SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                                | SQLiteDatabase.CREATE_IF_NECESSARY);
                readWriteCache.put(dbLocation, db);
            } catch (Exception e) {
                // Same single retry as the read-only getter; an exception from this second open
                // reaches the caller.
                NetworkUtil.ensureFile(dbLocation);
                db = SQLiteDatabase.openDatabase(dbLocation, null,
                        SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                                | SQLiteDatabase.CREATE_IF_NECESSARY);
                readWriteCache.put(dbLocation, db);
            }
        }
        return db;
    }

    /**
     * 关闭数据库
     */
    public static void closeDb(SQLiteDatabase db) {
        // Skips null and already-closed connections, so a second call on the same object does
        // nothing.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * 关闭并清除所有的缓存
     */
    public static synchronized void closeAll(){
        closeCache(readOnlyCache);
        closeCache(readWriteCache);
    }
    
    /**
     * Closes every connection and then empties the map. If a close throws, the exception is
     * printed, the loop stops, and the map keeps all its entries, including the ones already
     * closed.
     */
    private static void closeCache(HashMap<String, SQLiteDatabase> dbCache) {
        if (dbCache != null) {
            try {
                Iterator<String> keyIter = dbCache.keySet().iterator();
                while (keyIter.hasNext()) {
                    SQLiteDatabase db = dbCache.get(keyIter.next());
                    if (db != null) {
                        db.close();
                    }
                }
                dbCache.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
