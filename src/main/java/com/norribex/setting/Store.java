/*
 * Saves and reads the chosen language code under the key "language" in the default
 * SharedPreferences. commit writes synchronously, so a read right after setLanguageLocal sees the
 * new value, and getLanguageLocal returns "" when nothing has been saved.
 */
package com.norribex.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Store {

    public static void setLanguageLocal(Context mContext, String language) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("language", language);
        editor.commit();
    }

    public static String getLanguageLocal(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sp.getString("language", "");
    }


}
