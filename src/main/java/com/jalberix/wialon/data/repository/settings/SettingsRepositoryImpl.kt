/*
 * Reads and writes the app's display and alert settings in a private SharedPreferences file.
 * loadSettings reads each value from its key and falls back to the value of a fresh Settings, so
 * keys never written give defaults. Every writer goes through save, which queues the edit and then
 * raises one event per call; saveSettings writes every key in one edit.
 */
package com.jalberix.wialon.data.repository.settings

import android.content.Context
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.SettingsRepository
import javax.inject.Inject

/**
 * Settings kept on the device; every change is announced with Event.SETTINGS_UPDATE.
 */
class SettingsRepositoryImpl @Inject constructor(
    context: Context,
    private val eventObservable: EventObservable
) : SettingsRepository {

    /**
     * The file name and the key names fix where values live; renaming either makes stored values
     * unreadable, and loads fall back to defaults.
     */
    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * run makes a default Settings the receiver, so each getter's fallback is that default, e.g.
     * an unset MAP_LAYER gives Settings().mapLayer.
     */
    override fun loadSettings() = Settings().run {
        Settings(
            blockScreenMode = preferences.getInt(BLOCK_SCREEN_MODE, blockScreenMode),
            mapLayer = preferences.getInt(MAP_LAYER, mapLayer),
            isClustering = preferences.getBoolean(CLUSTERING, isClustering),
            isClusteringAlreadyChanged = preferences.getBoolean(CLUSTERING_CHANGED, isClusteringAlreadyChanged),
            useIcon = preferences.getBoolean(USE_ICON, useIcon),
            useName = preferences.getBoolean(USE_NAME, useName),
            geofenceInsteadAddress = preferences.getBoolean(GEOFENCE_INSTEAD_ADDRESS, geofenceInsteadAddress),
            geofences = preferences.getBoolean(GEOFENCES, geofences),
            googleTraffic = preferences.getBoolean(TRAFFIC, googleTraffic),
            zoomButton = preferences.getBoolean(ZOOM_BUTTON, zoomButton),
            ringtoneId = preferences.getInt(RINGTONE, ringtoneId),
            isShowNotificationEventsInHistory = preferences.getBoolean(NOTIFICATION_EVENTS, isShowNotificationEventsInHistory)
        )
    }

    /**
     * Each saver writes one key and sends its own event; values are not checked, e.g.
     * saveMapLayer(-1) stores -1.
     */
    override fun saveMapLayer(layer: Int) = save { putInt(MAP_LAYER, layer) }
    override fun saveClustering(isClustering: Boolean) = save { putBoolean(CLUSTERING, isClustering) }
    override fun saveClusteringAlreadyChangedAutomatically(isChanged: Boolean) = save { putBoolean(CLUSTERING_CHANGED, isChanged) }
    override fun saveUseIcon(useIcon: Boolean) = save { putBoolean(USE_ICON, useIcon) }
    override fun saveUseName(useName: Boolean) = save { putBoolean(USE_NAME, useName) }
    override fun saveGeoFencesInsteadLayer(geofenceInsteadAddress: Boolean) = save { putBoolean(GEOFENCE_INSTEAD_ADDRESS, geofenceInsteadAddress) }
    override fun saveGeoFences(geofences: Boolean) = save { putBoolean(GEOFENCES, geofences) }
    override fun saveUseGoogleTraffic(googleTraffic: Boolean) = save { putBoolean(TRAFFIC, googleTraffic) }
    override fun saveShowZoomButton(zoomButton: Boolean) = save { putBoolean(ZOOM_BUTTON, zoomButton) }
    override fun saveRingtoneId(ringtoneId: Int) = save { putInt(RINGTONE, ringtoneId) }
    override fun saveBlockScreenMode(blockScreenMode: Int) = save { putInt(BLOCK_SCREEN_MODE, blockScreenMode) }
    override fun saveIsShowNotificationEventsInHistory(isShow: Boolean) = save { putBoolean(NOTIFICATION_EVENTS, isShow) }

    /**
     * Writes back what loadSettings returns, turning every default into a stored value; what later
     * loads return is unchanged, but one event is still sent.
     */
    override fun saveSettings() = loadSettings().let {
        save {
            putInt(BLOCK_SCREEN_MODE, it.blockScreenMode)
            putInt(MAP_LAYER, it.mapLayer)
            putBoolean(CLUSTERING, it.isClustering)
            putBoolean(CLUSTERING_CHANGED, it.isClusteringAlreadyChanged)
            putBoolean(USE_ICON, it.useIcon)
            putBoolean(USE_NAME, it.useName)
            putBoolean(GEOFENCE_INSTEAD_ADDRESS, it.geofenceInsteadAddress)
            putBoolean(GEOFENCES, it.geofences)
            putBoolean(TRAFFIC, it.googleTraffic)
            putBoolean(ZOOM_BUTTON, it.zoomButton)
            putInt(RINGTONE, it.ringtoneId)
            putBoolean(NOTIFICATION_EVENTS, it.isShowNotificationEventsInHistory)
        }
    }

    private fun save(change: android.content.SharedPreferences.Editor.() -> Unit) {
        // The inner apply runs the edits on the editor; the outer one is SharedPreferences'
        // asynchronous write, whose values reads see at once in memory.
        preferences.edit().apply(change).apply()
        // Sent after the values are in memory, so a listener that calls loadSettings sees the
        // change.
        eventObservable.notify(Event.SETTINGS_UPDATE)
    }

    /**
     * Keys in the preferences file; each is read in loadSettings and written by one saver and by
     * saveSettings.
     */
    companion object {
        private const val BLOCK_SCREEN_MODE = "block_screen_mode"
        private const val MAP_LAYER = "map_layer"
        private const val CLUSTERING = "clustering"
        private const val CLUSTERING_CHANGED = "clustering_changed"
        private const val USE_ICON = "use_icon"
        private const val USE_NAME = "use_name"
        private const val GEOFENCE_INSTEAD_ADDRESS = "geofence_instead_address"
        private const val GEOFENCES = "geofences"
        private const val TRAFFIC = "traffic"
        private const val ZOOM_BUTTON = "zoom_button"
        private const val RINGTONE = "ringtone"
        private const val NOTIFICATION_EVENTS = "notification_events"
    }
}
