package com.jalberix.wialon.domain.entities.video

/**
 * What the live screen of a unit shows: its map, and each camera with whether it is shown and
 * whether its full screen shows the mini map.
 */
class UnitStreamsSettings(
    var isMainMapVisible: Boolean = true,
    val camerasList: MutableList<StreamCamera> = mutableListOf()
)

/** A camera of the unit; a disabled one is not offered. */
class StreamCamera(
    val id: Int,
    val name: String,
    val isVisible: Boolean,
    val isEnabled: Boolean = true,
    val isMapVisibleOnFullScreen: Boolean?
)
