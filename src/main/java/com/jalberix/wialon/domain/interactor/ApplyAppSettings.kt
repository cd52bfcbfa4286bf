/*
 * Saves user-chosen app settings through the settings repository. params records which settings to
 * change, every one optional, and run hands each recorded value to use with its matching save
 * call; when nothing but the clustering-changed flag was recorded, run instead calls saveSettings.
 * Call params before run, since run reads only the fields params last set.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SettingsRepository

import javax.inject.Inject

class ApplyAppSettings
@Inject
constructor(private val repository: SettingsRepository) : UseCase() {

    // Null here means the caller did not pass this setting in the last params call.
    private var mapLayer: Int? = null
    private var isClustering: Boolean? = null
    private var isClusteringAlreadyChanged: Boolean? = null
    private var useIcon: Boolean? = null
    private var useName: Boolean? = null
    private var geofenceInsteadAddress: Boolean? = null
    private var geofences: Boolean? = null
    private var googleTraffic: Boolean? = null
    private var zoomButton: Boolean? = null
    private var ringtoneId: Int? = null
    private var blockScreenMode: Int? = null
    private var isShowNotificationEventsInHistory: Boolean? = null

    // Every field is overwritten on each call, so settings left out become null and values from an
    // earlier params call are not kept; e.g. params(zoomButton = true) after params(layer = 2)
    // clears mapLayer.
    fun params(layer: Int? = null,
               isClustering: Boolean? = null,
               isClusteringAlreadyChanged: Boolean? = null,
               useIcon: Boolean? = null,
               useName: Boolean? = null,
               googleTraffic: Boolean? = null,
               zoomButton: Boolean? = null,
               geofenceInsteadAddress: Boolean? = null,
               geofences: Boolean? = null,
               ringtoneId: Int? = null,
               blockScreenMode: Int? = null,
               isShowNotificationEventsInHistory: Boolean? = null): ApplyAppSettings {
        this.mapLayer = layer
        this.isClustering = isClustering
        this.isClusteringAlreadyChanged = isClusteringAlreadyChanged
        this.useIcon = useIcon
        this.useName = useName
        this.geofenceInsteadAddress = geofenceInsteadAddress
        this.geofences = geofences
        this.googleTraffic = googleTraffic
        this.zoomButton = zoomButton
        this.ringtoneId = ringtoneId
        this.blockScreenMode = blockScreenMode
        this.isShowNotificationEventsInHistory = isShowNotificationEventsInHistory
        return this
    }

    // Values are handed to the repository in the listed order, one save call per field.
    override suspend fun run(): Any {
        use(mapLayer) { value -> repository.saveMapLayer(value) }
        use(isClustering) { value -> repository.saveClustering(value) }
        use(isClusteringAlreadyChanged) { value -> repository.saveClusteringAlreadyChangedAutomatically(value)}
        use(useIcon) { value -> repository.saveUseIcon(value) }
        use(useName) { value -> repository.saveUseName(value) }
        use(geofenceInsteadAddress) { value -> repository.saveGeoFencesInsteadLayer(value) }
        use(geofences) { value -> repository.saveGeoFences(value) }
        use(googleTraffic) { value -> repository.saveUseGoogleTraffic(value) }
        use(zoomButton) { value -> repository.saveShowZoomButton(value) }
        use(ringtoneId) { value -> repository.saveRingtoneId(value) }
        use(blockScreenMode) { value -> repository.saveBlockScreenMode(value) }
        use(isShowNotificationEventsInHistory) { value -> repository.saveIsShowNotificationEventsInHistory(value) }
        // isClusteringAlreadyChanged is not part of this check, so a bare params() or
        // params(isClusteringAlreadyChanged = true) both lead to saveSettings.
        if (geofenceInsteadAddress == null && useName == null && useIcon == null && zoomButton == null
                && geofences == null && googleTraffic == null && mapLayer == null
                && isClustering == null && ringtoneId == null && blockScreenMode == null
                && isShowNotificationEventsInHistory == null)  repository.saveSettings()
        // The result is always Unit wrapped by right, whichever saves ran.
        return right(Unit)
    }
}
