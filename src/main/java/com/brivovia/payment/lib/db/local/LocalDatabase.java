/*
 * Owns the SDK's SQLite database, which holds the Google order table and the order table, and
 * hands out connections to it.
 */
package com.brivovia.payment.lib.db.local;

import android.database.sqlite.SQLiteDatabase;

import com.brivovia.payment.biz.order.cache.GoogleOrderStore;
import com.brivovia.payment.biz.order.store.OrderStore;
import com.brivovia.payment.lib.db.DbSetupHelper;
import com.brivovia.payment.lib.db.DbTable;

import java.util.ArrayList;

/**
 * SDK 本地数据库：表在首次使用时由 DbSetupHelper 建立。
 */
public class LocalDatabase {

    /**
     * The selector for getDatabase: 0 gives the writable connection and any other int gives the
     * read-only one.
     */
    private static final int DB_WRITABLE = 0;
    private static final String DB_NAME = "paysdk.db";
    private static final int DB_VERSION = 1;

    private final DbSetupHelper helper;

    public LocalDatabase() {
        ArrayList<DbTable> tables = new ArrayList<DbTable>();
        tables.add(GoogleOrderStore.TABLE);
        tables.add(OrderStore.TABLE);
        // Both tables are registered before the helper is built, so they are part of its setup
        // from the first use.
        helper = new DbSetupHelper(tables, DB_VERSION, DB_NAME, "/brivovia/db/", false);
    }

    /**
     * DB_WRITABLE gives the read-write connection, anything else the read-only one.
     */
    public SQLiteDatabase getDatabase(int type) {
        return type == DB_WRITABLE ? helper.getMainWritableDb() : helper.getMainReadableDb();
    }
}
