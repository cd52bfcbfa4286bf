package com.jalberix.wialon.data.repository

/** One camera's live-view settings as kept on the device. */
class StreamCameraData(
    val id: Int,
    val name: String,
    val isVisible: Boolean,
    val isEnabled: Boolean,
    var isMapOnFullScreenVisible: Boolean?
)

/** A unit's live-view settings as kept on the device. */
class UnitStreamsSettingsData(val isMapVisible: Boolean, val camerasList: List<StreamCameraData>)
