package com.jalberix.wialon.domain.entities

/**
 * The app's settings. blockScreenMode: 0 keeps the screen on while charging, 1 never locks, 2 locks
 * as usual; mapLayer is a MapLayers layer.
 */
data class Settings(
    val blockScreenMode: Int = 2,
    val mapLayer: Int = 0,
    val isClustering: Boolean = true,
    val isClusteringAlreadyChanged: Boolean = false,
    val useIcon: Boolean = true,
    val useName: Boolean = true,
    val geofenceInsteadAddress: Boolean = false,
    val geofences: Boolean = false,
    val googleTraffic: Boolean = false,
    val zoomButton: Boolean = true,
    val ringtoneId: Int = 0,
    val isShowNotificationEventsInHistory: Boolean = false
)
