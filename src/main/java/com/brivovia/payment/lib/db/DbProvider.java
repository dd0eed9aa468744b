/*
 * Lazily creates one LocalDatabase on the first call and returns that same instance afterwards;
 * the synchronized getter keeps two concurrent first calls from creating two.
 */
package com.brivovia.payment.lib.db;

import com.brivovia.payment.lib.db.local.LocalDatabase;

/**
 * 本地数据库存储provider
 */
public class DbProvider {
    
    private static LocalDatabase instance = null;

    /**
     * 获取全局实例.
     */
    public static synchronized LocalDatabase getInstance() {
        if (instance == null) {
            instance = new LocalDatabase();
        }
        return instance;
    }

}
