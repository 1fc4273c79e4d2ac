/*
 * Wraps a SQLite table named settings_table, reached through DatabaseHelper at schema version 1.
 * get and update each first close the current connection and the helper and then reopen, so a
 * handle obtained earlier by openDatabase or insert is closed after either call. insert reuses a
 * writable handle without closing anything.
 */
package com.dalbevia.lite.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class Database implements BaseColumns
{
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase sqLiteDatabase = null;

    private String LOG_TAG = "Database";

    public Database(Context context)
    {
        databaseHelper = new DatabaseHelper(context, null, DATABASE_VERSION);
    }

    public void openDatabase()
    {
        sqLiteDatabase = databaseHelper.getWritableDatabase();
    }

    public synchronized void close()
    {
        if (sqLiteDatabase != null)
            sqLiteDatabase.close();
        databaseHelper.close();
    }

    public void insert(String column, int value)
    {
        sqLiteDatabase = databaseHelper.getWritableDatabase();
        ContentValues newValues = new ContentValues();
        newValues.put(column, value);
        sqLiteDatabase.insert("settings_table", null, newValues);
    }

    /**
     * Returns columns 1 and 2 of the row whose _ID equals id; if several rows match the last one
     * wins, and if none match or the cursor is null the result stays {0, 0}.
     */
    public int[] get(int id)
    {
        close();
        sqLiteDatabase = databaseHelper.getReadableDatabase();
        Cursor cur = sqLiteDatabase.rawQuery("SELECT * FROM settings_table WHERE " + _ID + "='" + id + "'", null);
        int values[] = new int[2];

        if (cur != null)
        {
            if (cur.moveToFirst())
            {
                do
                {
                    values[0] = cur.getInt(1);
                    values[1] = cur.getInt(2);
                    Log.d(LOG_TAG, values[0] + "  " + values[1]);
                }
                while (cur.moveToNext());
            }
            cur.close();
        }
        else
        {
            Log.d(LOG_TAG, "get null");
        }
        return values;
    }

    /**
     * Sets one column of the row whose _ID equals id; if no row matches, nothing changes.
     */
    public void update(String column, int id, int new_value)
    {
        close();
        sqLiteDatabase = databaseHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(column, new_value);
        sqLiteDatabase.update("settings_table", cv, _ID + "=" + id, null);
    }
}
