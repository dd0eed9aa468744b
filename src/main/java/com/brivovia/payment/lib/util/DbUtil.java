package com.brivovia.payment.lib.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库结构查询
 */
public class DbUtil {

    public static boolean tableExists(String table, SQLiteDatabase db) {
        // The name is a bound argument, so it is matched literally. The cursor is closed in
        // finally even when reading fails.
        Cursor c = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
                new String[]{table});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    public static boolean columnExists(String table, String column, SQLiteDatabase db) {
        Cursor c = db.rawQuery("select count(*) from pragma_table_info(?) where name = ?",
                new String[]{table, column});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }
}
