/*
 * Keeps each unit's stream settings as JSON in private preferences named "session", under
 * "streams_" followed by the unit id; for unit 42 the key is streams_42.
 */
package com.jalberix.wialon.local.session

import android.content.Context
import com.google.gson.Gson
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.data.repository.session.SessionLocal
import javax.inject.Inject

/** Keeps the settings in the app's preferences, as JSON by unit. */
class SessionStorage @Inject constructor(context: Context) : SessionLocal {

    private val preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    /**
     * Null when nothing was saved for the unit.
     */
    override fun getUnitStreamsSettings(unitId: Long): UnitStreamsSettingsData? =
        preferences.getString(KEY_STREAMS + unitId, null)?.let { Gson().fromJson(it, UnitStreamsSettingsData::class.java) }

    /**
     * apply writes in the background, so the call returns before the value reaches disk.
     */
    override fun saveUnitStreamsSettings(unitId: Long, settings: UnitStreamsSettingsData) =
        preferences.edit().putString(KEY_STREAMS + unitId, Gson().toJson(settings)).apply()

    companion object {
        private const val KEY_STREAMS = "streams_"
    }
}
