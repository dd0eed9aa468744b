/*
 * Opens the database for one SQLite table, either in the app's database directory or as a file
 * under external storage, and creates or rebuilds the table when its stored version is zero or
 * older than dbVersion. The constructor picks the path and opens a read-write connection through
 * DbConnectionCache before any getter runs. A SQLiteOpenHelper, cached per path across all
 * instances, serves the internal-storage getters. Subclasses read and write through getWritableDb
 * and getReadableDb. These go to the shared cached connections when the file is on the SD card and
 * to the helper otherwise.
 */
package com.brivovia.payment.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;

import java.io.File;
import java.util.HashMap;

/**
 * 支持SDCard的SQlite的基础操作
 */
public class BaseDao {
    
    private static final String TAG = "DBBaseDao";
    
    public final static int STORAGE_INTERNAL = 0;
    public final static int STORAGE_SDCARD   = 1;
    
    protected String tag;
    private String sdSubDir;
    private String dbName;
    private int dbVersion;
    protected String tableName;
    private String createSql;
    private boolean usingSdStorage;

    private SQLiteDatabase database;
    private OpenHelper helper;
    /**
     * Set to true only when initDb built a path under external storage, while usingSdStorage is
     * just the requested choice; the getters switch on this.
     */
    private boolean onSdCard;

    /**
     * Either the bare dbName for internal storage or the absolute SD file path; it is the key for
     * openHelperCache and, on the SD card, for DbConnectionCache.
     */
    private String dbPath;
    protected Context context;
    protected SQLiteOpenHelper openHelper;

    /**
     * Helpers shared by every BaseDao instance and keyed by dbPath. OpenHelper is an inner class,
     * so a cached helper uses the createSql, tableName and dbVersion of the instance that first
     * created it.
     */
    private final static HashMap<String, OpenHelper> openHelperCache;
    static {
        openHelperCache = new HashMap<String, OpenHelper>(2);
    }

    /**
     * All setup, including table creation or rebuilding, runs inside the constructor through
     * initDb, so the context from GlobalVars must already be set.
     */
    public BaseDao(String tag, String sdSubDir, String dbName, int dbVersion, String tableName, String createSql,
        boolean usingSDStorage, String dbUpdateVerSql) {
        this.tag = tag;
        this.sdSubDir = sdSubDir;
        this.dbName = dbName;
        this.dbVersion = dbVersion;
        this.tableName = tableName;
        this.createSql = createSql;
        this.context = GlobalVars.context;
        this.usingSdStorage = usingSDStorage;

        initDb();
    }

    /**
     * Runs createSql and then stamps dbVersion, so for a positive dbVersion the next initDb sees a
     * nonzero version and leaves the table alone unless dbVersion has grown.
     */
    private void createTable() {
        database.execSQL(createSql);
        database.setVersion(dbVersion);
    }

    /**
     * 重新创建表
     */
    private void recreateTable() {
        // Dropping the table discards all its rows; upgrades in this class keep no data.
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
        createTable();
    }
    
    /**
     * Returns the helper cached for dbPath, or creates and caches one; ctx is used only the first
     * time a path is seen.
     */
    public OpenHelper getOpenHelper(Context ctx, String dbPath) {
        OpenHelper openHelper;
        if (openHelperCache.containsKey(dbPath)) {
            openHelper = openHelperCache.get(dbPath);
        } else {
            openHelper = new OpenHelper(ctx, dbPath);
            openHelperCache.put(dbPath, openHelper);
        }
        return openHelper;
    }

    private void initDb() {
        /**
         * dbPath是DB的全路径名。如果在sdcard上创建database，路径为sdcard目录 + sdSubDir + "/" + dbName。<br>
         * 否则直接使用dbName。<br>
         */
        dbPath = dbName;
        // sdSubDir is appended straight to the storage root with no separator, so a value such as
        // "/pay" yields "<root>/pay/<dbName>".
        File path = Environment.getExternalStorageDirectory();
        if (path != null && path.canWrite() && usingSdStorage) {
            boolean isSDCardAvailable = false;
            File f = new File(path.getAbsolutePath() + sdSubDir);
            // If the directory cannot be created, dbPath stays the bare dbName and the internal
            // branch below is taken.
            if (!f.exists()) {
                isSDCardAvailable = f.mkdirs();
            } else {
                isSDCardAvailable = true;
            }

            if (isSDCardAvailable) {
                StringBuilder builder = new StringBuilder();
                builder.append(path.getAbsolutePath());
                builder.append(sdSubDir);
                builder.append("/").append(dbName);
                dbPath = builder.toString();
            } else {
                dbPath = dbName;
            }
        } else {
            // 如果SD卡不可用，那么仍旧使用dbname作为数据库名称
            dbPath = dbName;
        }
        Logs.d("checkSDCfg", "DB Path:" + dbPath);
        // A path equal to dbName, ignoring case, means no SD path was built and the database lives
        // in the app's database directory.
        if (dbPath.equalsIgnoreCase(dbName.toLowerCase())) {
            // The internal connection is keyed by the full path from getDatabasePath, while the
            // helper is keyed by the bare name, which SQLiteOpenHelper resolves to that same
            // directory.
            database = DbConnectionCache.getReadWriteDb(context.getDatabasePath(dbPath).getPath());
            helper = getOpenHelper(context, dbPath);
            if (database != null) {
                try {
                    // Version 0 means a new or never-stamped file, so the table is created.
                    // Example: stored 2 with dbVersion 3 drops and recreates the table; stored 3
                    // or higher leaves it as is.
                    if (database.getVersion() == 0) {
                        createTable();
                    } else {
                        // 如果数据库有新版本更新，那么执行更新，目前简单的做法是，重新创建数据表
                        if (database.getVersion() < dbVersion) {
                            recreateTable();
                        }
                    }
                } catch (Exception e) {
                    // Failures are only logged, and construction still completes with whatever
                    // schema the file already has.
                    Logs.e("checkSDCfg", "数据库创建或更新失败@" + dbPath, 0);
                }
            }
            onSdCard = false;
        } else {
            onSdCard = true;
            database = DbConnectionCache.getReadWriteDb(dbPath);
            // On the SD card the helper opens the SD file too, so getHelperWritableDb and
            // getHelperReadableDb use the same database.
            helper = getOpenHelper(context, dbPath);
            if (database != null) {
                try {
                    if (database.getVersion() == 0) {
                        createTable();
                    } else {
                        // 如果数据库有新版本更新，那么执行更新，目前简单的做法是，重新创建数据表
                        if (database.getVersion() < dbVersion) {
                            recreateTable();
                        }
                    }
                } catch (Exception e) {
                    Log.e("checkSDCfg", "数据库创建或更新失败@" + dbPath);
                }
            }
        }
    }
    
    public boolean isSdCardAvailable() {
        // A stricter check than the one in initDb, which tests only that the storage root is
        // writable and not whether it is mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && Environment.getExternalStorageDirectory().canWrite();
    }

    protected SQLiteDatabase getWritableDb() {
        // On the SD card this returns the shared cached connection, which DbConnectionCache
        // reopens if the file has vanished; otherwise it returns the helper's database, which may
        // run onCreate or onUpgrade on first open.
        return onSdCard && usingSdStorage ? DbConnectionCache.getReadWriteDb(dbPath) : helper
                .getWritableDatabase();
    }
    
    protected SQLiteDatabase getHelperWritableDb() {
        return helper.getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDb() {
        // The SD branch uses the read-only cache, which keeps handing out its connection even
        // after the file is gone.
        return onSdCard && usingSdStorage ? DbConnectionCache.getReadOnlyDb(dbPath) : helper
                .getReadableDatabase();
    }
    
    protected SQLiteDatabase getHelperReadableDb() {
        return helper.getReadableDatabase();
    }

    /**
     * 用于判断当前的数据库是否被设置为使用SD卡。
     * 不代表SDCard可用，如果SD卡不可用，并且允许使用SDCard，实际上使用的还是本地的database
     */
    public boolean isUsingSdStorage() {
        return usingSdStorage;
    }

    /**
     * Opens the database named by the path it was built with; onCreate and onUpgrade touch only
     * this one table.
     */
    private class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context, String db) {
            super(context, db, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(tag, "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            // Any version increase drops the table and all its rows before recreating it through
            // onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            onCreate(db);
        }
    }
}
