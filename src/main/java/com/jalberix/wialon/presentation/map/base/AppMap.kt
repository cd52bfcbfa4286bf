/*
 * Sets out the operations the presentation layer needs from a map engine. These cover camera and
 * zoom control, padding, screen-to-geo conversion, and a settable listener for each kind of map
 * event. They also cover tile and geofence layers keyed by base URL and session id, and markers
 * for units, clusters, events and the user. Creating a marker and adding it to the map are
 * separate calls, and addUnitMarker also needs the bitmap to draw. Only cancelAsyncCacheInit,
 * calculateDistance and showTraffic have default bodies, so an implementation must supply
 * everything else.
 */
package com.jalberix.wialon.presentation.map.base

import android.graphics.Bitmap
import android.graphics.Point

import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.map.base.entities.EventMarker
import com.jalberix.wialon.presentation.map.base.entities.GeoRect
import com.jalberix.wialon.presentation.map.base.entities.MapCameraPosition
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.jalberix.wialon.presentation.model.UnitModel

interface AppMap {

    fun getVisibleRegion(): GeoRect

    fun setMinMaxZoom(minZoom: Int, maxZoom: Int)

    fun getLatLngBounds(): GeoRect

    fun getZoom(): Float

    fun getMinZoomLevel(): Float

    fun getMaxZoomLevel(): Float

    fun zoomIn()

    fun zoomOut()

    /**
     * isNeedCenter defaults to false, so by default only the padding changes.
     */
    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, isNeedCenter: Boolean = false)

    fun toScreenLocation(latitude: Double, longitude: Double): Point

    fun centerOnZero()

    fun centerOnGreenwich()

    fun centerOn(latLngBounds: GeoRect, padding: Int)

    fun centerOnUnitMarkers(unitMarkers: List<UnitMarker>)
    /**
     * changeZoom defaults to true, so by default the camera zoom changes as well as its center.
     */
    fun centerOnUnitMarker(unitMarker: UnitMarker, changeZoom: Boolean = true)

    fun centerOnEventMarker(eventMarker: EventMarker)

    fun changeCameraPositionBearing(degree: Float)

    /**
     * Written with the full name because the domain Position is also imported. The result is null
     * when the point cannot be converted.
     */
    fun fromScreenLocation(x: Float, y: Float): com.jalberix.wialon.presentation.map.base.entities.Position?

    var onMarkerClickListener: OnMarkerClickListener?

    var onMapClickListener: OnMapClickListener?

    var onMapLongClickListener: OnMapLongClickListener?

    var mapEnable: Boolean

    var onMapMovedByGestureListener: OnMapMovedByGestureListener?

    var onMapUpdateListener: OnMapUpdateListener?

    var onMapReadyListener: OnMapReadyListener?

    var onCameraChangeListener: OnCameraChangeListener?

    fun getCameraPosition(): MapCameraPosition

    fun setMapCameraPosition(mapCameraPosition: MapCameraPosition)

    fun showGeoFences(baseUrl: String, sessionId: String)

    fun hideGeoFences()

    fun updateGeoFencesLayer(baseUrl: String, sessionId: String)

    /**
     * isHost defaults to false, and the layer is picked from the MapLayers.Layers value.
     */
    fun initMapLayer(
        mapLayer: MapLayers.Layers, baseUrl: String,
        sessionId: String, userId: Long, isHost: Boolean = false
    )

    fun setShowUnitsName(isCheck: Boolean)

    /**
     * isNoDataUnitIcon defaults to false. It asks for the icon used for a unit without position
     * data.
     */
    fun createUnitMarker(unitModel: UnitModel,isNoDataUnitIcon:Boolean = false): UnitMarker

    fun moveUnitMarker(unitMarkerFrom: UnitMarker, to: Pair<Double, Double>)

    fun addUnitMarker(unitMarker: UnitMarker, markerBitmap: Bitmap)

    fun removeUnitMarker(unitMarker: UnitMarker)

    fun createClusterMarker(latitude: Double, longitude: Double): UnitMarker

    fun createEventMarker(unitEvent: UnitEvent): EventMarker

    fun addEventMarker(eventMarker: EventMarker)

    fun removeEventMarker(eventMarker: EventMarker)

    fun createUserMarker(location: Location, iconMarker: Bitmap): UnitMarker

    /**
     * Returns a marker for the new location, which may not be the one passed in, so callers should
     * keep the returned value.
     */
    fun updateUserPosition(yourPositionMarker: UnitMarker, location: Location): UnitMarker

    /**
     * An empty default, so an engine without an asynchronous cache does not need to override it.
     */
    fun cancelAsyncCacheInit() {}

    fun centerOnUserMarker(marker: UnitMarker, withZoom: Boolean = true)

    /**
     * Builds two android.location.Location objects from the positions and returns distanceTo, the
     * distance in meters. The provider names "point A" and "point B" are only labels.
     */
    fun calculateDistance(startPoint: Position, endPoint: Position): Float {
        val locationA = android.location.Location("point A")

        locationA.latitude = startPoint.latitude
        locationA.longitude = startPoint.longitude

        val locationB = android.location.Location("point B")

        locationB.latitude = endPoint.latitude
        locationB.longitude = endPoint.longitude

        return locationA.distanceTo(locationB)
    }

    /**
     * An empty default, so engines without a traffic layer ignore the call.
     */
    fun showTraffic(value: Boolean){}

    /**
     * Zoom levels shared by the implementations. The geofence limit sits one level below
     * DEFAULT_MAX_ZOOM.
     */
    companion object {

        const val DEFAULT_MIN_ZOOM = 3

        const val DEFAULT_MAX_ZOOM = 18

        const val DEFAULT_GEOFENCES_MAX_ZOOM = 17

        const val NO_DATA_UNIT_ZOOM = 4

        const val DEFAULT_CENTER_ON_ZOOM = 16
    }
}
