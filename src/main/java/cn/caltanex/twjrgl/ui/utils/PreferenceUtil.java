/*
 * Wraps one private SharedPreferences file with string and integer accessors plus Gson-based
 * object storage. Objects are kept under their runtime class name, so one value per class exists
 * and a later putObject of the same class replaces it. Every write uses commit, which writes
 * synchronously.
 */
package cn.caltanex.twjrgl.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 偏好设置：字符串、整数，以及以类名为键、存成 JSON 的对象
 */
public final class PreferenceUtil {

    private static final String NAME = "preference_util";
    private static final Gson GSON = new Gson();

    private final SharedPreferences mPreferences;

    private PreferenceUtil(Context context) {
        mPreferences = preferences(context);
    }

    /**
     * SharedPreferences 由系统按文件缓存，这里每次只包一层，总是对应当前的 Application
     */
    public static PreferenceUtil getInstance(Context context) {
        // Builds a new wrapper on every call and caches nothing of its own.
        return new PreferenceUtil(context);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 读取保存的对象，没有时返回 null */
    public <T> T getObject(Context context, Class<T> clazz) {
        // The key is the fully qualified class name, so an object saved with putObject from a
        // subclass instance is not found by getObject(Base.class), which returns null.
        String json = preferences(context).getString(clazz.getName(), null);
        return json == null ? null : GSON.fromJson(json, clazz);
    }

    public void putObject(Context context, Object object) {
        // The key comes from the object's runtime class; unlike setInt and setString, the commit
        // result is not returned.
        preferences(context).edit().putString(object.getClass().getName(), GSON.toJson(object)).commit();
    }

    public void removeObject(Context context, Class<?> clazz) {
        preferences(context).edit().remove(clazz.getName()).commit();
    }

    /** 没有时返回 0 */
    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    /** 返回是否写入成功 */
    public boolean setInt(String key, int value) {
        return mPreferences.edit().putInt(key, value).commit();
    }

    /** 没有时返回空字符串 */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    /** 返回是否写入成功 */
    public boolean setString(String key, String value) {
        return mPreferences.edit().putString(key, value).commit();
    }
}
