/*
 * Single-method callbacks through which a map view reports that it is ready, taps, long presses
 * with their coordinates and zoom, moves by gesture, zoom changes and camera changes. Being fun
 * interfaces, they accept Kotlin lambdas.
 */
package com.jalberix.wialon.presentation.map.base

fun interface OnMapReadyListener {
    fun onMapReady()
}

/**
 * data is what the tapped marker carries: a UnitMarker, or a Cluster of them.
 */
fun interface OnMarkerClickListener {
    fun onMarkerClick(data: Any?)
}

fun interface OnMapClickListener {
    fun onMapClick()
}

fun interface OnMapLongClickListener {
    fun onMapLongClick(latitude: Double, longitude: Double, zoom: Int)
}

fun interface OnMapMovedByGestureListener {
    fun onMapMovedByGesture()
}

/**
 * Told when the map's zoom changes.
 */
fun interface OnMapUpdateListener {
    fun onMapUpdate()
}

fun interface OnCameraChangeListener {
    fun onCameraChangeListener(latitude: Double, longitude: Double, zoom: Float, bearing: Float)
}
