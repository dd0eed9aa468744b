/*
 * Tests database setup. LocalDatabase creates t_GoogleOrder with isOrderCreate and isQuery
 * starting at 0. DbSetupHelper adds an update column only once across a version bump and still
 * applies updates after a table that has none. BaseDao uses the file its helper opened, with the
 * last-but-one flag false or true. Each test first sets GlobalVars.context, the context used to
 * find database files.
 */
package com.brivovia.payment.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivovia.payment.lib.db.local.LocalDatabase;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.util.DbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The local database builds its tables through DbSetupHelper; column updates run once. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    @Test
    public void createsGoogleOrderTableWithZeroFlags() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new LocalDatabase().getDatabase(0);
        // Only tradeId and extInfo are inserted, so a count of 1 for rows with both flags at 0
        // shows those columns start at 0.
        db.execSQL("insert into t_GoogleOrder (tradeId, extInfo) values (?, ?)", new Object[]{"t1", "x"});
        Cursor c = db.rawQuery("select count(*) from t_GoogleOrder where isOrderCreate = 0 and isQuery = 0", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void addsAMissingColumnOnlyOnce() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        ArrayList<DbTable> tables = new ArrayList<DbTable>();
        // The table comes with one alter statement and the column name note, which columnExists
        // checks afterwards.
        tables.add(new DbTable("t_a", "create table t_a (id INTEGER)",
                new String[]{"alter table t_a add column note TEXT"}, new String[]{"note"}));
        // Version 1 creates t_a with the update applied. Opening the same file at version 2 runs
        // the upgrade path over a table that already has note.
        new DbSetupHelper(tables, 1, "t.db", "/t/", false);
        DbSetupHelper again = new DbSetupHelper(tables, 2, "t.db", "/t/", false); // would fail on a duplicate column
        SQLiteDatabase db = again.getMainWritableDb();
        assertTrue(DbUtil.columnExists("t_a", "note", db));
        // getVersion 2 shows the upgrade finished despite the repeated update.
        assertEquals(2, db.getVersion());
    }

    @Test
    public void aTableWithoutUpdatesDoesNotStopLaterUpdates() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        ArrayList<DbTable> tables = new ArrayList<DbTable>();
        // t_p has no update arrays. t_b, listed after it, must still get its note column.
        tables.add(new DbTable("t_p", "create table t_p (id INTEGER)"));
        tables.add(new DbTable("t_b", "create table t_b (id INTEGER)",
                new String[]{"alter table t_b add column note TEXT"}, new String[]{"note"}));
        SQLiteDatabase db = new DbSetupHelper(tables, 1, "u.db", "/u/", false).getMainWritableDb();
        assertTrue(DbUtil.columnExists("t_b", "note", db));
    }

    @Test
    public void daoUsesTheFileItsHelperOpens() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        // With the flag false, the file appears where GlobalVars.context.getDatabasePath looks.
        new BaseDao("t", "/d", "dao_in.db", 1, "t_d", "create table t_d (id INTEGER)", false, null);
        assertTrue(GlobalVars.context.getDatabasePath("dao_in.db").exists());
        BaseDao sd = new BaseDao("t", "/dao", "dao_sd.db", 1, "t_s", "create table t_s (id INTEGER)", true, null);
        // With the flag true, a row written through getWritableDb is counted through
        // getHelperReadableDb, so both handles reach the same file.
        sd.getWritableDb().execSQL("insert into t_s values (1)");
        Cursor c = sd.getHelperReadableDb().rawQuery("select count(*) from t_s", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
