package com.pridario.gps.speedometer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 *         This is the SQLiteDatabase adapter class which used to establish
 *         connection of the application with SQLite3 database to remove, add
 *         and edit data. getDataFromColumn is static and can be accessed
 *         directly by {@link SPM_DBAdapter}.functionName.
 */
public class SPM_DBAdapter {

    private Context context;
    private SPM_DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public SPM_DBAdapter(Context context) {
        this.context = context;
    }

    /**
     * Errors while opening are ignored and the adapter is always returned, so the database field
     * may still be unset afterwards.
     */
    public SPM_DBAdapter open() throws SQLException {
        try {
            dbHelper = new SPM_DatabaseHelper(context);
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * True only when the statement ran without throwing; IF NOT EXISTS lets repeated calls
     * succeed.
     */
    public boolean createMetaData() {
        boolean isTableCreated = false;
        try {
            database.execSQL(SPM_DatabaseHelper.DATABASE_CREATE_ANDROID_METADATA);
            isTableCreated = true;
        } catch (Exception e) {
        }
        return isTableCreated;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Insert data in specified Table
     *
     * @param TABLE_NAME
     * @param ContentValuesValue
     * @return
     */
    public long insertTableData(String TABLE_NAME, ContentValues ContentValuesValue) {
        // Each insert commits in its own transaction; insert returns the new row id, or -1 when
        // the row could not be added.
        database.beginTransaction();
        long rowAffected = database.insert(TABLE_NAME, null, ContentValuesValue);
        database.setTransactionSuccessful();
        database.endTransaction();
        return rowAffected;
    }

    /**
     * updateTableData :- Update data in database into specified table
     *
     * @param TABLE_NAME
     * @param ContentValuesValue
     * @param where
     * @param whereValue
     * @return
     */
    public long updateTableData(String TABLE_NAME, ContentValues ContentValuesValue, String where, String whereValue[]) {
        database.beginTransaction();
        // update returns the number of rows changed by the where clause.
        long rowAffected = database.update(TABLE_NAME, ContentValuesValue, where, whereValue);
        database.setTransactionSuccessful();
        database.endTransaction();
        return rowAffected;
    }

    /**
     * MAX yields a single row, so the loop normally runs once; -1 is returned only if no row comes
     * back.
     */
    public int getMaxID(Activity activity, String Table_Name, String columnName) {
        String QUERY = "SELECT Max(" + columnName + ") AS max_id FROM " + Table_Name;
        Cursor resultSet = database.rawQuery(QUERY, null);
        // The activity closes this cursor as part of its lifecycle, so it is not closed here.
        activity.startManagingCursor(resultSet);
        int code = -1;
        if (resultSet.getCount() > 0) {
            while (resultSet.moveToNext()) {
                code = resultSet.getInt(resultSet.getColumnIndex("max_id"));
                Log.e("Max ID:- ", "" + code);
            }
        }
        return code;
    }

    /**
     * This method deletes all data from table which is specified
     *
     * @param TABLE_NAME (String)
     */
    public void deleteTableData(String TABLE_NAME) {
        // Null where clause removes every row of the table.
        database.execSQL("BEGIN TRANSACTION;");
        database.delete(TABLE_NAME, null, null);
        database.execSQL("END TRANSACTION;");
    }

    public synchronized boolean deleteRow(String TABLE_NAME, String id) {

        int row = database.delete(TABLE_NAME, "id = ?", new String[]{id});
        return row > 0;
    }

    /**
     * Null selection and columns return every row and column; Order is the ORDER BY text, or null
     * for none.
     */
    public synchronized Cursor fetchAllData(String TABLE_NAME, String Order) {
        return database.query(TABLE_NAME, null, null, null, null, null,
                Order);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public synchronized Cursor execQuery(String QUERY, String[] condition) {

        return (database.rawQuery(QUERY, condition));
    }

    public synchronized void execSQL(String query) {

        database.execSQL(query);
    }

    /**
     * used to get the data in String from cursor object of specified column
     * name
     *
     * @param cursor
     * @param columnName
     * @return column value
     */
    public static final String getDataFromColumn(Cursor cursor, String columnName) {
        // The column must exist in the cursor, and the cursor must be on a row.
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getString(columnIndex);
    }

    /**
     * Runs in its own transaction and returns the count of deleted rows.
     */
    public synchronized int delete(String tableName, String whereClause, String[] whereArgs) {
        database.beginTransaction();
        int row = database.delete(tableName, whereClause, whereArgs);
        database.setTransactionSuccessful();
        database.endTransaction();
        Log.e("No.of rows deleted:", "" + row);
        return row;
    }

}
