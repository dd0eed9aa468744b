/*
 * Holds one table's name, create statement and optional upgrade data for DbSetupHelper, which
 * creates the table when it is missing and runs each update statement whose paired column is
 * absent.
 */
package com.brivovia.payment.lib.db;

/**
 * 数据库表
 */
public class DbTable {

    private String tableName = "";
    private String createSql;
    /**
     * Parallel arrays: updateSqls[i] runs only when the column updateColumns[i] is missing.
     */
    private String[] updateSqls;
    private String[] updateColumns;

    /**
     * 数据库表,单建表使用,没有涉及到字段变动的表使用
     */
    public DbTable (String tableName, String createSql) {
        this.tableName = tableName;
        this.createSql = createSql;
    }
    
    /**
     * 数据库表，用于创建表和更新字段
     */
    public DbTable (String tableName, String createSql, String[] updateSqls, String[] updateColumns) {
        this.createSql = createSql;
        this.tableName = tableName;
        this.updateSqls = updateSqls;
        this.updateColumns = updateColumns;
    }
    
    public String getTableName() {
        return tableName;
    }

    public String getCreateSql() {
        return createSql;
    }

    public String[] getUpdateSqls() {
        return updateSqls;
    }
    
    public String[] getUpdateColumns() {
        return updateColumns;
    }
    
}
