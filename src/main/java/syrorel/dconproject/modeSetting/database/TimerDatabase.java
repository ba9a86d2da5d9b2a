/*
 * Wraps the timer table in SQLiteOpenHelper calls: the helper creates the table from
 * DatabaseTables.CREATE_TABLE on first open, and each method opens the database, runs one insert,
 * query, update or delete, and returns a plain result. Rows are found by serial number plus mode
 * type, and single rows also by timer number, with the group command as the stored payload.
 * Nothing here stops two rows from sharing serial, mode and timer number; update and delete act on
 * every row that matches.
 */
package syrorel.dconproject.modeSetting.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TimerDatabase extends SQLiteOpenHelper{

    private static final String DATABASE_NAME = "timer_db";
    /**
     * Raising this number makes onUpgrade run on the next open.
     */
    private static final int DATABASE_VERSION = 2;

    public TimerDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DatabaseTables.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: the table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseTables.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public long insertTimer(String serialNumber, String modeType, String timerNumber, String groupCmd) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseTables.SERIAL_NUMBER, serialNumber);
        values.put(DatabaseTables.MODE_TYPE, modeType);
        values.put(DatabaseTables.TIMER_NUM, timerNumber);
        values.put(DatabaseTables.GROUP_CMD, groupCmd);
        long id = db.insert(DatabaseTables.TABLE_NAME, null, values);
        db.close();
        return id;
    }

    public List<DatabaseTables> getAllTimer() {
        List<DatabaseTables> timerList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Newest rows come first, since id grows with each insert. The holder has no timer number
        // field, so only id, serial, mode and group command are read.
        String selectQuery = "SELECT  * FROM " + DatabaseTables.TABLE_NAME + " ORDER BY id DESC";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                DatabaseTables t = new DatabaseTables();
                t.setId(c.getInt(c.getColumnIndex(DatabaseTables.COLUMN_ID)));
                t.setSerialnumber(c.getString(c.getColumnIndex(DatabaseTables.SERIAL_NUMBER)));
                t.setModetype(c.getString(c.getColumnIndex(DatabaseTables.MODE_TYPE)));
                t.setGroupcmd(c.getString(c.getColumnIndex(DatabaseTables.GROUP_CMD)));
                timerList.add(t);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return timerList;
    }

    /**
     * Collects the group command of every row matching both serial number and mode type; an empty
     * list means no row matches.
     */
    public List<String> getTimer(String serialNumber,String modeType) {

        List<String> timer = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(DatabaseTables.TABLE_NAME,
                new String[] {DatabaseTables.GROUP_CMD},
                DatabaseTables.SERIAL_NUMBER + "=? AND " + DatabaseTables.MODE_TYPE + "=?",
                new String[]{serialNumber,modeType},
                null, null, null,null);
        // The finally block closes the cursor and database even if reading a row throws.
        try {
            if (cursor.moveToFirst()){
                do {
                    timer.add(cursor.getString(cursor.getColumnIndex(DatabaseTables.GROUP_CMD)));
                } while (cursor.moveToNext());
            }
        } finally {

            cursor.close();
            db.close();
        }
        return timer;

    }

    public boolean deleteAllTimerDB(String serial, String mode) {
        SQLiteDatabase db = this.getWritableDatabase();
        int deleteTimer = db.delete(DatabaseTables.TABLE_NAME, DatabaseTables.SERIAL_NUMBER + "=?" + " AND " + DatabaseTables.MODE_TYPE + "=?",
                new String[]{serial,mode});
        db.close();
        // True when at least one row matched and was deleted.
        return deleteTimer > 0;
    }

    public void deleteSingleTimerDB(String serial, String mode, String timerNum){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(DatabaseTables.TABLE_NAME, DatabaseTables.SERIAL_NUMBER + "=?" + " AND " + DatabaseTables.MODE_TYPE + "=?" + " AND " + DatabaseTables.TIMER_NUM +"=?",
                new String[]{serial,mode,timerNum});
        db.close();
    }

    public void updateTimerDB(String serial, String mode, String timer,String cmd){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseTables.GROUP_CMD,cmd);
        // Only the group command changes; if no row matches, nothing is changed and no new row is
        // made.
        db.update(DatabaseTables.TABLE_NAME, values,
                DatabaseTables.SERIAL_NUMBER + "=? AND " + DatabaseTables.MODE_TYPE + "=? AND " +DatabaseTables.TIMER_NUM + "=?",
                new String[]{serial,mode, String.valueOf(timer)});
    }

    /**
     * Reports whether at least one row has this serial, mode and timer number; moveToFirst is
     * false on an empty result.
     */
    public boolean isTimerStored(String serial, String mode, String timer){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + DatabaseTables.TABLE_NAME
                + " WHERE " + DatabaseTables.SERIAL_NUMBER + "=? AND "
                + DatabaseTables.MODE_TYPE + "=? AND "
                + DatabaseTables.TIMER_NUM + "=?";
        Cursor cursor = db.rawQuery(query, new String[]{serial,mode,timer});
        if (cursor.moveToFirst()){
            cursor.close();
            return true;
        }else {
            cursor.close();
            return false;
        }
    }

    public void logOutDBDelete(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row but keeps the table; with AUTOINCREMENT, later ids continue after the
        // highest id used before rather than restarting at 1.
        db.execSQL("delete from timers");
        db.close();
    }
}
