/*
 * Wraps one named, private SharedPreferences file behind overloaded putValue and getValue pairs
 * for strings, ints, booleans, floats, longs and string sets. Each call fetches the preferences
 * again through the Context using the stored name, so instances that share a name read and write
 * the same data. Writes go through apply, so they are visible in memory at once and reach disk
 * asynchronously.
 */
package com.velvivan.signature.fast.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SharedPreferencesUtils {

    /**
     * Key and file-name constants for callers, and no method here refers to them.
     */
    public static final String KEY_ACTIVITY_START_TIME      = "key_activity_start_time";
    public static final String KEY_IS_HAS_COUPON            = "key_is_has_coupon";

    //    常量
    public static final String SP_NAME_CONSTANT = "sp_name_constant";

    private final Context context;
    private final String  name;

    public SharedPreferencesUtils(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void putValue(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    public String getValue(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    public void putValue(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    /**
     * The overload chosen by the default's type must match the type stored under the key, or
     * SharedPreferences throws ClassCastException.
     */
    public int getValue(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    public void putValue(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public boolean getValue(String key, boolean defValue) {
        return getSharedPreferences().getBoolean(key, defValue);
    }

    public void putValue(String key, float value) {
        getEditor().putFloat(key, value).apply();
    }

    public float getValue(String key, float defValue) {
        return getSharedPreferences().getFloat(key, defValue);
    }

    public long getValue(String key, long defValue) {
        return getSharedPreferences().getLong(key, defValue);
    }

    public void putValue(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public void putValue(String key, Set<String> values) {
        getEditor().putStringSet(key, values).apply();
    }

    public Set<String> getValue(String key, Set<String> defValues) {
        return getSharedPreferences().getStringSet(key, defValues);
    }

    //    清除指定的key值
    public void remove(String key) {
        getEditor().remove(key).apply();
    }

    //删除所有的key值 慎用
    public void clear() {
        getEditor().clear().apply();
    }

    //检查是否包含指定的key值
    public boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    //得到所有的键值对
    public Map<String, ?> getAll() {
        return getSharedPreferences().getAll();
    }

    /**
     * The name picks the preferences file, and MODE_PRIVATE limits it to this app.
     */
    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }
}
