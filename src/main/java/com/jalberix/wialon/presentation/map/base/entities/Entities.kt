/*
 * Plain holders for map geometry and camera state. MapCameraPosition starts at zero in every field
 * and is filled in field by field, and EventMarker wraps an event's map objects.
 */
package com.jalberix.wialon.presentation.map.base.entities

class Position(val latitude: Double, val longitude: Double)

class GeoRect(val southwest: Position, val northeast: Position)

class MapCameraPosition {
    var latitude = 0.0
    var longitude = 0.0
    var bearing = 0f
    var zoom = 0f
}

/**
 * The map objects of an event: its pin, and for a route its finish pin and line.
 */
class EventMarkerData(val startMarker: Any, val endMarker: Any? = null, val route: Any? = null)

class EventMarker(val data: EventMarkerData)
