/*
 * Stores the app's display and alert settings: loadSettings reads all of them at once, each save
 * call writes a single setting, and saveSettings writes the whole set.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.Settings

interface SettingsRepository {
    /**
     * Gives every setting in one entity; the save calls below then change them one at a time.
     */
    fun loadSettings(): Settings
    fun saveMapLayer(layer: Int)
    fun saveClustering(isClustering: Boolean)
    fun saveClusteringAlreadyChangedAutomatically(isChanged: Boolean)
    fun saveUseIcon(useIcon: Boolean)
    fun saveUseName(useName: Boolean)
    fun saveGeoFencesInsteadLayer(geofenceInsteadAddress: Boolean)
    fun saveGeoFences(geofences: Boolean)
    fun saveUseGoogleTraffic(googleTraffic: Boolean)
    fun saveShowZoomButton(zoomButton: Boolean)
    fun saveRingtoneId(ringtoneId: Int)
    fun saveBlockScreenMode(blockScreenMode: Int)
    fun saveIsShowNotificationEventsInHistory(isShow: Boolean)

    /**
     * Saves the settings as they are, so that each of them is stored from now on.
     */
    fun saveSettings()
}
