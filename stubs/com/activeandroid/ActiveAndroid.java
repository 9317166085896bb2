/*
 * Stand-in for ActiveAndroid (no registry serves it): opens the app's SQLite database for Model and Select.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {

    private static SQLiteDatabase database;

    public static synchronized void initialize(Context context) {
        // ActiveAndroid itself defaults to Application.db, overridable through AA_DB_NAME.
        database = context.openOrCreateDatabase("activeandroid.db", Context.MODE_PRIVATE, null);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return database;
    }
}
