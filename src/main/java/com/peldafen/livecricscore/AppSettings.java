/*
 * Keeps channel details as strings in the private "app_settings" SharedPreferences, one key each,
 * so that one screen can store them and SingleLinkDetailsActivity can read them back. Every setter
 * applies its own edit: the value is visible to later reads in the process at once and reaches
 * disk in the background.
 */
package com.peldafen.livecricscore;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
    private final SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public void setId(String id) {
        // Setting several values takes one separate edit and apply per value.
        preferences.edit().putString("id", id).apply();
    }

    public void setIcon(String icon) {
        preferences.edit().putString("icon", icon).apply();
    }

    public void setTitle(String title) {
        preferences.edit().putString("title", title).apply();
    }

    public String getTitle() {
        // A missing key reads as an empty string, so the details screen shows blank text until a
        // title is stored.
        return preferences.getString("title", "");
    }

    public void setDetail(String detail) {
        preferences.edit().putString("detail", detail).apply();
    }

    public String getDetail() {
        return preferences.getString("detail", "");
    }
}
