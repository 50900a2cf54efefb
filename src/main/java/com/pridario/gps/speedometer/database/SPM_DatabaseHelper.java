/*
 * Creates and versions the app's SQLite file through SQLiteOpenHelper. onCreate builds the
 * tracking table the first time the database is opened. A higher DATABASE_VERSION makes onUpgrade
 * drop that table and rebuild it, which loses its rows. The metadata statement and the table name
 * constants are used by the adapter.
 */
package com.pridario.gps.speedometer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * DatabaseHelper : This class is used to create, destroy, upgrade database in
 * SQLiteDatabase.
 */
public class SPM_DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file name is fixed, so every helper instance opens the same database file.
     */
    public static final String DATABASE_NAME = "gpsSpeedometer" + ".sqlite3";


    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Every column except id is Text, so distances, speeds and times are stored and read back as
     * strings.
     */
    private static final String DATABASE_CREATE_TRACKING = "CREATE TABLE IF NOT EXISTS tracking (" +
            "id" + " " + "integer PRIMARY KEY AUTOINCREMENT," +
            "LocationData" + " " + "Text," +
            "Distance" + " " + "Text," +
            "MaxSpeed" + " " + "Text," +
            "AvgSpeed" + " " + "Text," +
            "StartTime" + " " + "Text," +
            "EndTime" + " " + "Text," +
            "ElapsedTime" + " " + "Text," +
            "TrackingDate" + " " + "Text)";


    /**
     * Not run by onCreate. The adapter executes it separately in createMetaData.
     */
    public static final String DATABASE_CREATE_ANDROID_METADATA = "CREATE TABLE IF NOT EXISTS android_metadata " +
            "(locale text)";
    public static final String TABLE_NAME_ANDROID_METADATA = "android_metadata";
    public static final String TABLE_NAME_TRACKING = "tracking";
    public SPM_DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * onCreate is overridden function of SQLiteOpenHelper class which is used
     * to create SQLiteDatabase for first time.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // A failed CREATE is only logged, so opening still succeeds without the tracking table.
        try {

            database.execSQL(DATABASE_CREATE_TRACKING);// Creates Table
        } catch (Exception exception) {
            Log.e("Create Table", exception.toString());
        }
    }

    /**
     * onUpgrade is overridden function of SQLiteOpenHelper class which is used
     * to upgrade the database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SPM_DatabaseHelper.class.getName(),
                " Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // The table is dropped before onCreate recreates it empty. Without the drop, IF NOT EXISTS
        // would keep the old schema.
        db.execSQL("DROP TABLE IF EXISTS tracking");
        onCreate(db);
    }

    /**
     * getColumnIndex returns -1 when the column is absent from the cursor.
     */
    public static final String getDataFromColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getString(columnIndex);
    }

}
