/*
 * Counts of how often each navigation app was chosen, stored as one JSON string. The preferences
 * file is the same "app_settings" file that AppSettingsRepositoryImpl uses, under its own key.
 */
package com.jalberix.wialon.data.repository.application

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject

/**
 * What the app keeps on the device about its own use: how often each navigation app was chosen.
 */
class AppSettingsLocal @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /**
     * Each read parses a new map, so changes to it are lost until the whole map is assigned back.
     * A missing key gives an empty map.
     */
    var mostUsedNavigationApps: MutableMap<String, Int>
        get() = preferences.getString(MOST_USED_NAVIGATION_APPS, null)
            ?.let { Gson().fromJson<MutableMap<String, Int>>(it, object : TypeToken<MutableMap<String, Int>>() {}.type) }
            ?: mutableMapOf()
        set(value) = preferences.edit().putString(MOST_USED_NAVIGATION_APPS, Gson().toJson(value)).apply()

    companion object {
        private const val MOST_USED_NAVIGATION_APPS = "most_used_navigation_apps"
    }
}
