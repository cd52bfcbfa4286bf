/*
 * Converts video stream settings and their cameras from data records to domain entities, field for
 * field.
 */
package com.jalberix.wialon.data.mapper

import com.jalberix.wialon.data.repository.StreamCameraData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

/**
 * The mapped cameras are copied into a mutable list.
 */
internal fun UnitStreamsSettingsData.toDomain() = UnitStreamsSettings(isMapVisible, camerasList.toDomain().toMutableList())

internal fun StreamCameraData.toDomain() = StreamCamera(id, name, isVisible, isEnabled, isMapOnFullScreenVisible)

internal fun Collection<StreamCameraData>.toDomain() = this.map { it.toDomain() }
