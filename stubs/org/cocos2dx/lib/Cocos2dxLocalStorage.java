// Stands in for the cocos2d-x engine's local storage: a key-value table in an Android SQLite database.
package org.cocos2dx.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Cocos2dxLocalStorage {
    private static SQLiteDatabase sDb;
    private static String sTable;

    /**
     * This stub returns nothing, whereas the engine's init returns a boolean saying whether the
     * database opened.
     */
    public static void init(String dbName, String tableName) {
        sTable = tableName;
        sDb = Cocos2dxActivity.getContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        sDb.execSQL("CREATE TABLE IF NOT EXISTS " + sTable + " (key TEXT PRIMARY KEY, value TEXT)");
    }

    public static String getItem(String key) {
        try (Cursor c = sDb.rawQuery("SELECT value FROM " + sTable + " WHERE key = ?", new String[] {key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static void setItem(String key, String value) {
        sDb.execSQL("REPLACE INTO " + sTable + " (key, value) VALUES (?, ?)", new Object[] {key, value});
    }

    public static void destroy() {
        sDb.close();
    }
}
