package com.dalbevia.lite.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Opens the settings database behind Database: one table, settings_table, whose single row
 * (_id 0) holds whether the editor help (column 1) and the share help (column 2) were shown.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "settings.db";

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, DATABASE_NAME, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE settings_table (" + BaseColumns._ID + " INTEGER PRIMARY KEY, help INTEGER, help_share INTEGER)");
        ContentValues values = new ContentValues();
        values.put(BaseColumns._ID, 0);
        values.put("help", 0);
        values.put("help_share", 0);
        db.insert("settings_table", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
