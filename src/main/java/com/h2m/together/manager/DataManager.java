package com.h2m.together.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.h2m.together.R;
import com.h2m.together.model.Common.PostData;

/**
 ******************************************************************************
 * @class : DataManager
 * @brief : 전역변수와 일부 데이터를 관리힌디.
 * - singleton pattern
 ******************************************************************************
 */
public class DataManager {
    //=============================================================================
    // static member variables
    private static DataManager m_instance;
    /**
     * Process-wide static slot for a single PostData, reached through the class rather than the
     * instance.
     */
    public static PostData postData;

    //=============================================================================
    // member variables
    private Context m_context;

    //=============================================================================
    // member functions
    //-----------------------------------------------------------------------
    // singleton pattern : To prevent a class instantiated more than once.
    private DataManager() {
    }

    /**
     * @fn : getInstance
     * @brief : return static variable.
     */
    public static DataManager getInstance() {
        // Created lazily on the first call; later calls return the same object.
        if (m_instance == null) {
            m_instance = new DataManager();
        }
        return m_instance;
    }

    /**
     * @fn : setContext
     * @brief : set context
     */
    public void setContext(Context context) {
        // Must be called before any preference method, because they all use this context. An
        // application context keeps the singleton from holding an activity alive.
        m_context = context;
    }

    /**
     * @fn : getContext
     * @brief : return context
     */
    public Context getContext() {
        return m_context;
    }

    /**
     * @fn : setPrefBoolean
     * @brief : set boolean preference
     */
    public void setPrefBoolean(String key, boolean value) {
        // Every preference call opens the same file, named by the app_label string resource, so
        // all keys share one namespace.
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // apply writes to disk asynchronously. The new value is visible in memory at once, but a
        // failed disk write is not reported.
        editor.apply();
    }

    /**
     * @fn : setPrefInteger
     * @brief : set integer preference
     */
    public void setPrefInteger(String key, int value) {
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * @fn : setPrefLong
     * @brief : set long preference
     */
    public void setPrefLong(String key, long value) {
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * @fn : setPrefString
     * @brief : set string preference
     */
    public void setPrefString(String key, String value) {
        // Per SharedPreferences, a null value removes the key.
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * @fn : getPrefBoolean
     * @brief : return boolean preference
     */
    public boolean getPrefBoolean(String key, boolean defaultValue) {
        // Returns defaultValue when the key is absent. A value stored under the same key with
        // another type makes the typed getter throw ClassCastException.
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * @fn : getPrefInteger
     * @brief : return integer preference
     */
    public int getPrefInteger(String key, int defaultValue) {
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    /**
     * @fn : getPrefLong
     * @brief : return long preference
     */
    public long getPrefLong(String key, long defaultValue) {
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    /**
     * @fn : getPrefString
     * @brief : return preference string
     */
    public String getPrefString(String key, String defaultValue) {
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }
}
