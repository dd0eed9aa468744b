/*
 * Prepares a database from a list of DbTable definitions by creating missing tables, adding
 * missing columns and raising the stored version. The constructor runs init, which always sets up
 * a main database under the app's data directory. When SD storage is preferred and writable, it
 * also sets up a second database with the same tables on the SD card, and that one becomes the
 * default path. Tables and columns are added according to whether they exist, not according to the
 * version number. The getters rerun init when their file has disappeared, then return shared
 * connections from DbConnectionCache.
 */
package com.brivovia.payment.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.text.StringUtil;
import com.brivovia.payment.lib.util.DbUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 数据库操作Helper,用于初始化数据库,更新字段,新建表等功能
 */
public class DbSetupHelper {

    public final static String TAG = "DataBaseHelper";

    //是否使用SDCard
    private boolean preferSdCard  = true;

    private Context context;
    private ArrayList<DbTable> sqlList;

    private String dbName;
    private String sdCardSubDir;
    private int dbVersion;

    /**
     * dbPath is the default database: the SD file when one could be prepared, otherwise the same
     * as mainDbPath, which always lies under the DB folder.
     */
    private String dbPath;
    private String mainDbPath;

    public DbSetupHelper(
        ArrayList<DbTable> sqlCreateList, //表创建语句
        int    dbVersion,  // 会更新的版本号
        String dbName, //库名字
        String sdCardDir //SD卡上的数据库目录
        ) {
        this(sqlCreateList, dbVersion, dbName, sdCardDir, true);
    }

    /**
     * 数据库操作Helper
     */
    public DbSetupHelper(
            ArrayList<DbTable> sqlCreateList, //表创建语句
            int    dbVersion,  // 会更新的版本号
            String dbName, //库名字
            String sdCardDir, //SD卡上的数据库目录
            boolean sdcardPrefer
            ) {
        
        this.dbVersion  = dbVersion;
        this.dbName     = dbName;
        this.sdCardSubDir = sdCardDir;
        this.sqlList    = sqlCreateList;
        this.preferSdCard = sdcardPrefer;

        this.context    = GlobalVars.context;

        init();
    }
    
    private void init() {
        // getFilesDir().getParent() is the app's data directory, so these databases live in a DB
        // folder beside files rather than in the standard databases folder.
        String rootDir = context.getFilesDir().getParent()+ "/DB/";
        File file = new File(rootDir);
        if(!file.exists()) {
            file.mkdirs();
        }
        dbPath = rootDir + dbName;
        mainDbPath = dbPath;
        File sdcardFile = Environment.getExternalStorageDirectory();
        String dbSdCardAbsolutePath = sdcardFile.getAbsolutePath() + sdCardSubDir;

        boolean usingSdCard = false;
        if (preferSdCard && sdcardFile != null && sdcardFile.canWrite()) {
            File f = new File(dbSdCardAbsolutePath);
            // f.exists() short-circuits, so mkdirs runs only for a missing directory; if mkdirs
            // fails, dbPath stays on the main path.
            if (f.exists() || f.mkdirs()) {
                usingSdCard = true;
                // Avoids a doubled separator: "/pay/" and "/pay" both end in ".../pay/<dbName>".
                if (dbSdCardAbsolutePath.endsWith(File.separator)) {
                    dbPath = dbSdCardAbsolutePath + dbName;
                } else {
                    dbPath = dbSdCardAbsolutePath + File.separator + dbName;
                }
            }
        }

        if (usingSdCard) {
            SQLiteDatabase sdCardDb = DbConnectionCache.getReadWriteDb(dbPath);
            if (sdCardDb != null) {
                try {
                    // The order matters: columns are added to tables that now exist, and the
                    // version is raised only after both steps succeed; an exception skips
                    // setDbVersion and leaves the old version in place.
                    createTables(sdCardDb);
                    updateTables(sdCardDb);
                    boolean isSuccessed = setDbVersion(sdCardDb);
                    if (!isSuccessed) {
                        Logs.e("initDB", "设置应用程序内部数据库版本号失败", 0);
                    }
                } catch (Exception e) {
                    Logs.e("initDB", "应用程序内部数据库创建或更新失败", 0);
                }
            }
        }

        // The main database is prepared even when the SD database is in use, so both carry the
        // same tables.
        SQLiteDatabase mainDb = DbConnectionCache.getReadWriteDb(mainDbPath);
        if (mainDb != null) {
            try {
                createTables(mainDb);
                updateTables(mainDb);
                boolean isSuccessed = setDbVersion(mainDb);
                if (!isSuccessed) {
                    if (usingSdCard) {
                        Logs.e("initDB", "设置SD Card内数据库版本号失败", 0);
                    } else {
                        Logs.e("initDB", "设置应用程序内数据库版本号失败", 0);
                    }
                }
            } catch (Exception e) {
                if (usingSdCard) {
                    Logs.e("initDB", "SD Card内数据库创建或更新失败", 0);
                } else {
                    Logs.e("initDB", "应用程序内部数据库创建或更新失败", 0);
                }
            }
        }
    }

    /**
     * 创建全部表,存在则不创建
     */
    private void createTables(SQLiteDatabase db) throws SQLException {
        // Only missing tables are created. An existing table is never compared to its createSql,
        // so later changes to it must come through update columns.
        for (int i = 0; i < sqlList.size(); i++) {
            String table =  sqlList.get(i).getTableName();
            if(StringUtil.isNotEmpty(table) && !DbUtil.tableExists(table, db)) {
                db.execSQL(sqlList.get(i).getCreateSql());
            }
        }
    }
    
    /**
     * 更新所有表字段
     */
    private void updateTables(SQLiteDatabase db) throws SQLException {
        for (int i = 0; i < sqlList.size(); i++) {
            DbTable table = sqlList.get(i);

            String tableName = table.getTableName();
            String[] updateSqlArray = table.getUpdateSqls();
            String[] updateColArray = table.getUpdateColumns();
            // A table with no updates is skipped, and the later tables are still checked.
            if(updateSqlArray == null && updateColArray == null){
                // 没有更改,跳过此表
                Logs.d("onUpdateDB", tableName + " table no need Update");
                continue;
            }
            // Statement i runs only if column i is missing. Example: {"ALTER TABLE t ADD COLUMN
            // fee INTEGER"} with {"fee"} adds fee once and is skipped on every later init.
            if(updateSqlArray.length == updateColArray.length){
                 for (int index = 0; index < updateSqlArray.length; index++) {
                     // 写入更新字段sql
                     this.updateColumn(tableName,updateSqlArray[index], updateColArray[index],db);
                }
            }else{
                // On a length mismatch none of this table's updates run, and the loop goes on to
                // the next table.
                Logs.e("onUpdateDB", "更新语句与更新字段数目不匹配，updateSqlArray 为" + updateSqlArray.toString() +" ; upateColArray 为 "  + updateColArray.toString(), 0);
            }
        }
    }

    /**
     * 设置最新版本号
     * @param dataBase 数据库
     */
    private boolean setDbVersion(SQLiteDatabase dataBase) {
        // Never lowers the version; a stored version at or above dbVersion returns true untouched.
        // Otherwise success means the stored version now equals dbVersion, checked in finally even
        // if setVersion threw. Example: stored 1, dbVersion 3, setVersion(3), reread 3, true.
        boolean isSuccess = false;
        if (dataBase.getVersion() < dbVersion) {
            try {
                dataBase.setVersion(dbVersion);
            } catch (Exception e) {
                isSuccess = false;
                if (dataBase.getVersion() == dbVersion) {
                    isSuccess = true;
                }
            } finally {
                if (dataBase.getVersion() == dbVersion) {
                    isSuccess = true;
                }
            }
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 更新字段,更新前查询字段是否存在,已经存在则不执行更新语句,避免错误
     */
    private void updateColumn(String tableName,String updateSql,String updateColName, SQLiteDatabase db) throws SQLException {
        // Skips statements whose column already exists, so init can run again without repeating an
        // ALTER.
        if (!DbUtil.columnExists(tableName,updateColName,db)) {
            db.execSQL(updateSql);
        }
    }
    
    /**
     * 获取数据库操作
     */
    public synchronized SQLiteDatabase getWritableDb() {
        // A missing file triggers a full init, which recomputes dbPath; if the SD card is no
        // longer writable, dbPath falls back to mainDbPath and the connection returned is for that
        // file.
        File file = new File(dbPath);
        if (!file.exists()) {
            init();
        }
        return DbConnectionCache.getReadWriteDb(dbPath);
    }

    public synchronized SQLiteDatabase getReadableDb() {
        File file = new File(dbPath);
        if (!file.exists()) {
            init();
        }
        // The read-only cache uses the same dbPath key but reuses its entry without checking the
        // file.
        return DbConnectionCache.getReadOnlyDb(dbPath);
    }

    public synchronized SQLiteDatabase getMainWritableDb() {
        // The main getters always target the internal database, whatever dbPath holds; a missing
        // main file also reruns the whole init, which prepares the SD database as well.
        File file = new File(mainDbPath);
        if (!file.exists()) {
            init();
        }
        return DbConnectionCache.getReadWriteDb(mainDbPath);
    }

    public synchronized SQLiteDatabase getMainReadableDb() {
        File file = new File(mainDbPath);
        if (!file.exists()) {
            init();
        }
        return DbConnectionCache.getReadOnlyDb(mainDbPath);
    }
}
