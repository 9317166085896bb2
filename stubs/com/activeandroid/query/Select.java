/*
 * Stand-in for ActiveAndroid (no registry serves it): reads a model's rows, the where clause's values as SQL parameters.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class Select {

    private Class<? extends Model> type;
    private String where = "1";
    private String[] args = new String[0];

    /**
     * Here from() returns this Select, but ActiveAndroid returns a separate From object that
     * carries where() and execute().
     */
    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public Select where(String clause, Object... values) {
        where = clause;
        args = new String[values.length];
        for (int i = 0; i < values.length; i++) args[i] = String.valueOf(values[i]);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> rows = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM " + Model.table(type) + " WHERE " + where, args);
        try {
            while (cursor.moveToNext()) {
                T row = (T) type.newInstance();
                row.load(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
