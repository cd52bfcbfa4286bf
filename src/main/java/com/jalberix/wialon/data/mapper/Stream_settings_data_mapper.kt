/*
 * Turns a unit's domain live-view settings into the stored form, copying each camera field by
 * field in list order. The main-map flag becomes isMapVisible.
 */
package com.jalberix.wialon.data.mapper

import com.jalberix.wialon.data.repository.StreamCameraData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

internal fun UnitStreamsSettings.toData() = UnitStreamsSettingsData(isMainMapVisible, camerasList.map {
    StreamCameraData(it.id, it.name, it.isVisible, it.isEnabled, it.isMapVisibleOnFullScreen)
})
