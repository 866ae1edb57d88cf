/*
 * Stores saved places in one SQLite table in SavedLocations.db, schema version 1, with an
 * auto-increment Id and text columns for name, latitude, longitude, note and time-date. Callers
 * insert, list, fetch, update and delete rows by Id, and the list and fetch methods return raw
 * cursors over every column.
 */
package com.zenvinex.compassmap.traffic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class DataBaseHandler extends SQLiteOpenHelper {

    public static final String DATA_BASE_NAME = "SavedLocations.db";

    public static final String LocationTable = "SaveLocations";
    public static final String ColumnId = "Id";
    public static final String ColumnName = "Name";
    public static final String ColumnLatitude = "Latitude";
    public static final String ColumnLongitude = "Longitude";
    public static final String ColumnNote = "Note";
    public static final String ColumnTimeDate = "TimeDate";

    public DataBaseHandler(Context context) {
        super(context, DATA_BASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
                // Latitude and longitude are stored as TEXT, so callers pass them in and read them
                // back as strings.
                db.execSQL("create table " + LocationTable + "(Id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                        " " + ColumnName + " TEXT , " + ColumnLatitude + " TEXT , " + ColumnLongitude + " TEXT, " + ColumnNote + " TEXT, " + ColumnTimeDate + " TEXT )");
    }

    /**
     * Raising the version passed to the constructor makes this run, and every saved row is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + LocationTable);

        // Create tables again
        onCreate(db);
    }
    // insert data in table
    public boolean insertLocation(String Name, String latitude, String longitude, String Note, String timeDate) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(ColumnName, Name);
        contentValues.put(ColumnLatitude, latitude);
        contentValues.put(ColumnLongitude, longitude);
        contentValues.put(ColumnNote, Note);
        contentValues.put(ColumnTimeDate, timeDate);
        // db.insert returns -1 on failure and the new row id otherwise.
        long result = db.insert(LocationTable, null, contentValues);
        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }
// get all save location from table
    public Cursor All_SavedLocation() {

        SQLiteDatabase db = this.getWritableDatabase();
        // The cursor starts before the first row and covers all columns; the caller must move and
        // close it.
        return db.rawQuery("SELECT * FROM " + LocationTable, null);
    }
// find single saved location from table
    public Cursor Single_SaveLocation( String id) {

        // id must parse as an int, or Integer.valueOf throws NumberFormatException. For "7" the
        // query is WHERE Id='7', and the column's INTEGER affinity makes that text compare equal
        // to 7.
        int id_int = Integer.valueOf(id);
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM " + LocationTable + " WHERE Id='" + id_int + "'", null);
    }
//update location data from table
    public boolean UpdateData(String id, String Name, String latitude, String longitude, String Note, String timeDate) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ColumnName, Name);
        cv.put(ColumnLatitude, latitude);
        cv.put(ColumnLongitude, longitude);
        cv.put(ColumnNote, Note);
        cv.put(ColumnTimeDate, timeDate);
        // "ID" matches the Id column because SQLite column names ignore case. The method returns
        // true without checking how many rows db.update changed.
        db.update(LocationTable, cv, "ID = ?", new String[]{id});
        return true;
    }
// delete single saved location
    public void Delete_SaveLocation(String id, Context context) {
        int id_int = Integer.valueOf(id);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + LocationTable + " WHERE Id='" + id_int + "'");
        // The toast appears after execSQL whether or not any row matched the id.
        Toast.makeText(context, "Deleted successfully.", Toast.LENGTH_SHORT).show();
    }
}
