/*
 * Keeps one t_Order row per trade id. saveOrder inserts the row, updateOrderStatus and
 * setQueryStatus record query progress, setNotifyStatus stores the game's answer and clears
 * isSynced, and markSynced sets isSynced once the server has the answer. loadPendingOrders and
 * loadUnsyncedOrders select rows by those two columns. All access goes through database 0 of
 * DbProvider, and failures are logged rather than thrown: a failed write leaves the row as it was,
 * and a failed read returns the rows gathered so far.
 */
package com.brivovia.payment.biz.order.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivovia.payment.lib.db.DbProvider;
import com.brivovia.payment.lib.db.DbTable;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.NativeApi;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 网页支付订单的本地记录 (t_Order): 下单时写入, 查询到结果与 CP 应答后更新,
 * 应答同步到服务器后标记. extInfo 与 GoogleOrderStore 一样经 m9encode 后存储.
 */
public class OrderStore {
    private static final String TAG = "OrderStore";

    /** t_Order, built by LocalDatabase with the other tables */
    public static final DbTable TABLE = new DbTable("t_Order", "create table if not exists t_Order ("
            + "tradeId TEXT PRIMARY KEY, orderTime TEXT, extInfo TEXT, "
            + "orderStatus TEXT DEFAULT '0', queryStatus TEXT DEFAULT '0', "
            + "notifyStatus TEXT, isSynced INTEGER DEFAULT 0);");

    /**
     * 打开数据库 (表不存在时由 LocalDatabase 建立), 可重复调用
     */
    public static void initialize() {
        // The returned database is discarded; the call is made only for its opening side effect.
        DbProvider.getInstance().getDatabase(0);
    }

    private static SQLiteDatabase db() {
        return DbProvider.getInstance().getDatabase(0);
    }

    /**
     * Every exception is logged with code 0 and swallowed, so callers can't tell whether the
     * statement ran.
     */
    private static void exec(String sql, Object[] args) {
        try {
            db().execSQL(sql, args);
        } catch (Exception e) {
            Logs.e(TAG, "t_Order write fail:" + e.getMessage(), 0);
        }
    }

    /** 已存在的订单保持不变 */
    public static void saveOrder(Context context, String tradeId, String orderTime, String extInfo) {
        // insert or ignore leaves an existing row with the same tradeId untouched, statuses
        // included. A new row starts with orderStatus and queryStatus '0', notifyStatus null and
        // isSynced 0.
        exec("insert or ignore into t_Order (tradeId,orderTime,extInfo) values (?,?,?);",
                new Object[]{tradeId, orderTime, encode(extInfo)});
    }

    public static void updateOrderStatus(Context context, String tradeId, String status) {
        // An update for a tradeId that has no row changes nothing and logs no error.
        exec("update t_Order set orderStatus = ? where tradeId = ?;", new Object[]{status, tradeId});
    }

    public static void setQueryStatus(Context context, String tradeId, String status) {
        exec("update t_Order set queryStatus = ? where tradeId = ?;", new Object[]{status, tradeId});
    }

    /** 新的应答需要重新同步 */
    public static void setNotifyStatus(Context context, String tradeId, String status) {
        exec("update t_Order set notifyStatus = ?, isSynced = 0 where tradeId = ?;", new Object[]{status, tradeId});
    }

    public static void markSynced(Context context, String tradeId) {
        exec("update t_Order set isSynced = 1 where tradeId = ?;", new Object[]{tradeId});
    }

    public static void removeOrder(Context context, String tradeId) {
        exec("delete from t_Order where tradeId = ?;", new Object[]{tradeId});
    }

    /** CP 尚未应答的订单 */
    public static ArrayList<OrderRecord> loadPendingOrders(Context context) {
        // The column order tradeId, extInfo, notifyStatus must match the indexes 0, 1 and 2 read
        // in load.
        return load("select tradeId,extInfo,notifyStatus from t_Order where notifyStatus is null;");
    }

    /** CP 已应答但尚未同步到服务器的订单 */
    public static ArrayList<OrderRecord> loadUnsyncedOrders(Context context) {
        return load("select tradeId,extInfo,notifyStatus from t_Order where notifyStatus is not null and isSynced = 0;");
    }

    private static ArrayList<OrderRecord> load(String sql) {
        ArrayList<OrderRecord> orders = new ArrayList<OrderRecord>();
        Cursor cursor = null;
        try {
            cursor = db().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                OrderRecord record = new OrderRecord();
                record.tradeId = cursor.getString(0);
                // A row whose extInfo fails to decode comes back with extInfo null rather than
                // being skipped.
                record.extInfo = decode(cursor.getString(1));
                record.notifyStatus = cursor.getString(2);
                orders.add(record);
            }
        } catch (Exception e) {
            Logs.e(TAG, "t_Order read fail:" + e.getMessage(), 0);
        } finally {
            // Closed in finally, so the cursor is released even when reading fails part way.
            if (cursor != null) {
                cursor.close();
            }
        }
        return orders;
    }

    private static String encode(String value) {
        // Null and empty values are stored as they are, and decode returns them unchanged.
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            // The UTF-8 bytes pass through NativeApi.m9encode, are read back as UTF-8 text and
            // then URL-encoded; any failure stores null instead.
            return URLEncoder.encode(new String(NativeApi.m9encode(value.getBytes("UTF-8")), "UTF-8"), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static String decode(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            // Undoes encode in reverse order: URL-decode, then m9decode the UTF-8 bytes and read
            // them as UTF-8; any failure gives null.
            return new String(NativeApi.m9decode(URLDecoder.decode(value, "UTF-8").getBytes("UTF-8")), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
