// Stand-in for LitePal (not served): a small reflection ORM over android.database.sqlite; static queries and updates.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.litepal.crud.Mapper;

public class LitePal {

    /** Keeps the application context; the database (assets/litepal.xml) opens on first use. */
    public static void initialize(Context context) {
        Mapper.init(context);
    }

    /** conditions[0] is the where clause with ? marks, the rest are its values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return Mapper.find(modelClass, null, null, null);
    }

    public static int delete(Class<?> modelClass, long id) {
        return Mapper.delete(modelClass, "id = ?", new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return Mapper.delete(modelClass, null, null);
        }
        return Mapper.delete(modelClass, conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return Mapper.update(modelClass, values, "id = ?", new String[]{String.valueOf(id)});
    }
}
