/*
 * Adapts the app's map interface to a Yandex MapKit map view hosted in a Conductor controller.
 * onCreateView inflates the layout, creates a traffic layer, then runs initMap, which sets the
 * start camera, registers the camera and input listeners and posts the ready callback; the
 * activity start and stop hooks start and stop MapKit and the view in step. Unit, user and event
 * markers become placemarks and polylines in the map's object collection, and their handles are
 * stored in UnitMarker and EventMarker so that later calls can move, centre on or remove them. The
 * camera listener keeps the zoom inside the limits stored in the companion object and passes
 * gesture, zoom and camera changes on to the listeners. The zoom limits, the traffic layer and the
 * geofence tile layer live in the companion object, so every instance sees the same values.
 */
package com.jalberix.wialon.presentation.map.base.yandex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.main.units.history.createEventMarkerBitmap
import com.jalberix.wialon.presentation.map.base.AppMap
import com.jalberix.wialon.presentation.map.base.MapLayers
import com.jalberix.wialon.presentation.map.base.OnCameraChangeListener
import com.jalberix.wialon.presentation.map.base.OnMapClickListener
import com.jalberix.wialon.presentation.map.base.OnMapLongClickListener
import com.jalberix.wialon.presentation.map.base.OnMapMovedByGestureListener
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.map.base.OnMapUpdateListener
import com.jalberix.wialon.presentation.map.base.OnMarkerClickListener
import com.jalberix.wialon.presentation.map.base.entities.EventMarker
import com.jalberix.wialon.presentation.map.base.entities.EventMarkerData
import com.jalberix.wialon.presentation.map.base.entities.EventType
import com.jalberix.wialon.presentation.map.base.entities.GeoRect
import com.jalberix.wialon.presentation.map.base.entities.MapCameraPosition
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColorFromResource
import com.jalberix.wialon.presentation.support.textAsBitmap
import com.jalberix.wialon.presentation.support.vectorDrawableToBitmap
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.BoundingBoxHelper
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.geometry.geo.Projection
import com.yandex.mapkit.geometry.geo.Projections
import com.yandex.mapkit.layers.Layer
import com.yandex.mapkit.layers.LayerOptions
import com.yandex.mapkit.logo.Alignment
import com.yandex.mapkit.logo.HorizontalAlignment
import com.yandex.mapkit.logo.VerticalAlignment
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.InputListener
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.resource_url_provider.DefaultUrlProvider
import com.yandex.mapkit.tiles.UrlProvider
import com.yandex.mapkit.traffic.TrafficLayer
import com.yandex.runtime.image.ImageProvider

@Suppress("LocalVariableName")
class YandexMapController : Controller(),
    AppMap {

    /**
     * Companion fields are static, so they outlive any single controller or view; setMinMaxZoom
     * writes the zoom limits and the camera listener and zoom getters read them.
     */
    companion object {
        /**
         * Active markers use 27 and ordinary markers 26, so an active unit is drawn above the
         * rest; event lines share the active marker level.
         */
        const val MARKER_Z_INDEX = 26f
        const val ACTIVE_MARKER_Z_INDEX = 27f
        const val LINE_Z_INDEX = 27f
        /**
         * Null means no limit has been set, and getMinZoomLevel and getMaxZoomLevel then fall back
         * to the map's own limits.
         */
        private var minZoom: Int? = null
        private var maxZoom: Int? = null
        /**
         * Replaced on every onCreateView with a layer bound to the new view's map window;
         * showTraffic only toggles whichever layer is current.
         */
        var trafficLayer: TrafficLayer? = null
        /**
         * The layer added by showGeoFences; it stays here until hideGeoFences or the next
         * showGeoFences removes it.
         */
        private var geoFencesTileOverlay: Layer?= null
    }

    override var onMapReadyListener: OnMapReadyListener? = null
    override var onMarkerClickListener: OnMarkerClickListener? = null
    override var onMapClickListener: OnMapClickListener? = null
    override var onMapLongClickListener: OnMapLongClickListener? = null
    override var onMapUpdateListener: OnMapUpdateListener? = null
    override var onCameraChangeListener: OnCameraChangeListener? = null
    override var onMapMovedByGestureListener: OnMapMovedByGestureListener? = null
    /**
     * The setter stores the flag, then applies it to zoom gestures, scroll gestures and
     * clickability of the current view; with no view only the stored flag changes.
     */
    override var mapEnable = true
        set(value) {
            field = value
            mapView?.map?.isZoomGesturesEnabled = field
            mapView?.map?.isScrollGesturesEnabled = field
            mapView?.isClickable = field
        }

    /**
     * Set in onCreateView and cleared in onDestroyView; methods that use !! on it throw when
     * called outside that window, while those using ?. do nothing.
     */
    private var mapView: MapView? = null
    /**
     * When true, the ready callback posted by initMap is skipped; nothing in this class sets it to
     * true.
     */
    var alreadyReady = false

    /**
     * Top inset in pixels saved by setMapPadding; every focus rectangle built below adds it to its
     * top edge so fitted content stays clear of it.
     */
    private var topPadding = 0
    /**
     * Tile URL provider for the current geofence layer, replaced on each showGeoFences call.
     */
    private var urlProvider: UrlProvider? = null
    /**
     * Passed with every geofence layer as its resource URL provider; created once per controller.
     */
    private val resourceUrlProvider = DefaultUrlProvider()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.controller_yandex_map, container, false)
        mapView = v.findViewById<MapView>(R.id.mapView)
        // The traffic layer is created from the new view's map window before initMap, so
        // showTraffic works as soon as the view exists.
        trafficLayer = (MapKitFactory.getInstance().createTrafficLayer(mapView!!.mapWindow))
        initMap(v)
        // Starting here covers a view created while the activity is already started;
        // onActivityStarted handles later restarts of the activity.
        MapKitFactory.getInstance().onStart()
        mapView!!.onStart()
        return v
    }

    /**
     * Restarts MapKit and the view when the activity comes back from the stopped state; with no
     * view only MapKit is started.
     */
    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        MapKitFactory.getInstance().onStart()
        mapView?.onStart()
    }

    /**
     * Shared by every unit placemark; it passes the tapped object's userData, which addUnitMarker
     * sets to the marker's clusterData, and returning true marks the tap as handled.
     */
    private val mapObjectTapListener = object : MapObjectTapListener {
        override fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean {
            onMarkerClickListener?.onMarkerClick(mapObject.userData)
            return true
        }
    }

    private val inputListener = object : InputListener {
        override fun onMapLongTap(p0: Map, point: Point) {
            // The zoom is truncated to an integer, so a camera at 12.7 reports 12; with no camera
            // position it reports 0.
            val currentZoom = mapView!!.map?.cameraPosition?.zoom?.toInt() ?: 0
            onMapLongClickListener?.onMapLongClick(point.latitude, point.longitude, currentZoom)
        }

        override fun onMapTap(p0: Map, p1: Point) {
            onMapClickListener?.onMapClick()
        }
    }

    private var lastZoom = -1f

    /**
     * Runs on every camera change, whether from gestures or from the move calls in this class.
     */
    private val cameraListener = object : CameraListener {
        override fun onCameraPositionChanged(
            map: Map,
            cameraPosition: CameraPosition,
            cameraUpdateReason: CameraUpdateReason,
            finished: Boolean
        ) {
            // A zoom above the stored maximum is pulled back to it, keeping target, azimuth and
            // tilt; for example, with a maximum of 17 a pinch to 18.3 moves the camera to 17. The
            // early return keeps the out-of-range position from reaching any listener.
            if (maxZoom != null && cameraPosition.zoom > maxZoom!!) {
                val newCameraPosition = CameraPosition(
                    cameraPosition.target,
                    maxZoom!!.toFloat(),
                    cameraPosition.azimuth,
                    cameraPosition.tilt
                )
                mapView!!.map.move(newCameraPosition)
                return
            }

            // The same clamp for the minimum: with a minimum of 3, a zoom of 2.4 is moved up to 3
            // and nothing else in this callback runs.
            if (minZoom != null && cameraPosition.zoom < minZoom!!) {
                val newCameraPosition = CameraPosition(
                    cameraPosition.target,
                    minZoom!!.toFloat(),
                    cameraPosition.azimuth,
                    cameraPosition.tilt
                )
                mapView!!.map.move(newCameraPosition)
                return
            }

            // Only camera moves caused by user gestures reach this listener; moves made by code
            // are not reported here.
            if (cameraUpdateReason == CameraUpdateReason.GESTURES) onMapMovedByGestureListener?.onMapMovedByGesture()

            // onMapUpdate fires only when the zoom differs from the last one seen, so a pan at a
            // steady zoom does not trigger it; the starting value of -1 makes the first callback
            // fire.
            if (lastZoom != cameraPosition.zoom) {
                onMapUpdateListener?.onMapUpdate()
                lastZoom = cameraPosition.zoom

            }
            // Every in-range change is reported with the target, the zoom and the azimuth passed
            // as the bearing.
            onCameraChangeListener?.onCameraChangeListener(
                cameraPosition.target.latitude,
                cameraPosition.target.longitude,
                cameraPosition.zoom,
                cameraPosition.azimuth
            )
        }
    }

    /**
     * Listeners are removed and all map objects cleared before the view and MapKit stop. Nulling
     * mapView turns later ?. calls into no-ops and makes the posted ready callback skip itself.
     */
    override fun onDestroyView(view: View) {
        mapView?.map?.removeCameraListener(cameraListener)
        mapView?.map?.removeInputListener(inputListener)
        mapView?.map?.mapObjects?.clear()
        mapView?.onStop()
        MapKitFactory.getInstance().onStop()
        mapView = null
        super.onDestroyView(view)
    }

    /**
     * Stops the view before MapKit, the reverse of the start order used above.
     */
    override fun onActivityStopped(activity: Activity) {
        mapView?.onStop()
        MapKitFactory.getInstance().onStop()
        super.onActivityStopped(activity)
    }

    /**
     * With no view or camera the returned object keeps MapCameraPosition's default values.
     */
    override fun getCameraPosition(): MapCameraPosition =
        MapCameraPosition().apply {
            mapView?.map?.cameraPosition?.let {
                latitude = it.target.latitude
                longitude = it.target.longitude
                bearing = it.azimuth
                zoom = it.zoom
            }
        }

    /**
     * Keeps target and zoom, applies the new bearing as azimuth, resets tilt to zero and animates
     * over 0.3 seconds.
     */
    override fun changeCameraPositionBearing(bearing: Float) {
        mapView?.map?.cameraPosition?.let {
            val cameraPosition = CameraPosition(it.target, it.zoom, bearing, .0f)
            mapView!!.map.move(
                cameraPosition,
                Animation(Animation.Type.SMOOTH, 0.3f),
                null
            )
        }
    }

    private fun initMap(v: View) {
        // mapView was already assigned from the same id in onCreateView; this lookup sets it to
        // the same view again.
        mapView = v.findViewById<MapView>(R.id.mapView)
        mapView?.map?.logo?.setAlignment(Alignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM))

        // Starting camera: latitude and longitude zero at zoom 3, with no rotation or tilt.
        val startPosition = CameraPosition(
            yandexPoint(.0, .0),
            3f,
            .0f,
            .0f
        )
        // A smooth animation with zero duration, so the camera jumps straight to the start
        // position.
        mapView?.map?.move(startPosition, Animation(Animation.Type.SMOOTH, .0f), null)
        mapView?.map?.addCameraListener(cameraListener)
        mapView?.map?.addInputListener(inputListener)

        // onMapReady is posted after a 10 ms delay so that it runs after onCreateView returns.
        // alreadyReady, or the view's destruction, suppresses it when it comes before then.
        v.postDelayed({
            if (!alreadyReady && mapView != null) onMapReadyListener?.onMapReady()
        }, 10)
        // Clears any objects the collection already holds before markers are added.
        mapView?.map?.mapObjects?.clear()
    }

    /**
     * Returns the stored limit when one exists, otherwise the map's own minimum; with no limit and
     * no view the !! throws.
     */
    override fun getMinZoomLevel(): Float {
        return minZoom?.toFloat() ?: mapView!!.map.minZoom
    }

    override fun getMaxZoomLevel(): Float {
        return maxZoom?.toFloat() ?: mapView!!.map.maxZoom
    }

    /**
     * Any existing valid geofence layer is removed first, then a new provider built from the base
     * URL and session id feeds a cacheable PNG layer named "geofence" in spherical Mercator
     * projection.
     */
    override fun showGeoFences(baseUrl: String, sessionId: String) {
        // Only a layer that still reports itself valid is cleared and removed; errors from clear
        // or remove are printed and the field is nulled anyway.
        if (geoFencesTileOverlay?.isValid == true) {
            try {
                geoFencesTileOverlay?.clear()
                geoFencesTileOverlay?.remove()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            geoFencesTileOverlay = null
        }
        urlProvider = GeoFenceTileProvider(baseUrl, sessionId)
        // projection is declared at the end of the class, but its initializer runs during
        // construction, so it is set before this method can be called.
        geoFencesTileOverlay = mapView!!.map.addLayer(
            "geofence",
            "image/png",
            LayerOptions().setCacheable(true), urlProvider!!,
            resourceUrlProvider, projection
        )
        geoFencesTileOverlay?.invalidate("")
    }

    /**
     * Same removal as at the start of showGeoFences, without adding a new layer; with no valid
     * layer nothing happens.
     */
    override fun hideGeoFences() {
        if (geoFencesTileOverlay?.isValid == true) {
            try {
                geoFencesTileOverlay?.clear()
                geoFencesTileOverlay?.remove()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            geoFencesTileOverlay = null
        }
    }

    /**
     * Uses the distance calculation that AppMap provides; createIgnitionMarker compares its result
     * against 60.
     */
    override fun calculateDistance(startPoint: Position, endPoint: Position): Float {
        return super.calculateDistance(startPoint, endPoint)
    }

    /**
     * Every argument is ignored; the call only clears all map objects, including unit and event
     * placemarks whose handles are still held elsewhere.
     */
    override fun initMapLayer(
        mapLayer: MapLayers.Layers,
        baseUrl: String,
        sessionId: String,
        userId: Long,
        clear: Boolean
    ) {
        mapView?.map?.mapObjects?.clear()
    }

    /**
     * The limits are stored in the companion first so the camera listener enforces them from now
     * on, then the current camera is clamped at once. Both checks compare the original zoom, so
     * with minimum 5 and maximum 15 a zoom of 16 moves to 15 and only that branch runs.
     */
    override fun setMinMaxZoom(minZoom: Int, maxZoom: Int) {
        YandexMapController.minZoom = minZoom
        YandexMapController.maxZoom = maxZoom

        mapView?.map?.cameraPosition?.let {
            if (it.zoom > maxZoom) {
                val newCameraPosition = CameraPosition(
                    it.target,
                    maxZoom.toFloat(),
                    it.azimuth,
                    it.tilt
                )
                mapView!!.map.move(newCameraPosition)
            }

            if (it.zoom < minZoom) {
                val newCameraPosition = CameraPosition(
                    it.target,
                    minZoom.toFloat(),
                    it.azimuth,
                    it.tilt
                )
                mapView!!.map.move(newCameraPosition)
            }
        }
    }

    /**
     * Moves to the fixed Greenwich coordinates at the no-data zoom, keeping the current azimuth
     * and tilt; the camera read uses !!, so this throws with no view.
     */
    override fun centerOnGreenwich() {
        val currentCameraPosition = mapView!!.map.cameraPosition
        val startPosition = CameraPosition(
            yandexPoint(51.4934, 0.0098),
            AppMap.NO_DATA_UNIT_ZOOM.toFloat(),
            currentCameraPosition.azimuth,
            currentCameraPosition.tilt
        )
        mapView?.map?.move(startPosition, Animation(Animation.Type.SMOOTH, 0.3f), null)
    }

    /**
     * Returns to the same position initMap starts at, animated over 0.3 seconds.
     */
    override fun centerOnZero() {
        val startPosition = CameraPosition(
            yandexPoint(0.0, .0),
            3f,
            .0f,
            .0f
        )
        mapView?.map?.move(startPosition, Animation(Animation.Type.SMOOTH, 0.3f), null)
    }

    /**
     * Read only in addUnitMarker, so changing it affects markers added afterwards and leaves
     * existing labels as they are.
     */
    private var isUseUnitName: Boolean = false

    override fun setShowUnitsName(show: Boolean) {
        isUseUnitName = show
    }

    /**
     * isActive is not passed on; the marker is built from the unit alone.
     */
    override fun createUnitMarker(unit: UnitModel, isActive: Boolean): UnitMarker =
        UnitMarker.createMarker(unit)

    override fun createClusterMarker(lat: Double, lng: Double): UnitMarker =
        UnitMarker.createCluster(lat, lng)

    /**
     * Removes both the icon placemark and the name label; removeMapObject ignores a null label.
     */
    override fun removeUnitMarker(unitMarker: UnitMarker) {
        removeMapObject(unitMarker.data)
        removeMapObject(unitMarker.text)
    }

    /**
     * Throws through !! when there is no view. The icon placemark is stored in data so
     * moveUnitMarker and removeUnitMarker can reach it.
     */
    override fun addUnitMarker(unitMarker: UnitMarker, bitmapDescriptor: Bitmap) {
        unitMarker.data = mapView?.map?.mapObjects?.addPlacemark(
            yandexPoint(
                unitMarker.latitude,
                unitMarker.longitude
            )
        )!!.apply {
            setIcon(
                ImageProvider.fromBitmap(
                    bitmapDescriptor
                )
            )
            // Carries the cluster data to mapObjectTapListener, which hands it to
            // onMarkerClickListener.
            userData = unitMarker.clusterData
            zIndex = if (unitMarker.isActive) ACTIVE_MARKER_Z_INDEX else MARKER_Z_INDEX
            addTapListener(mapObjectTapListener)
            // A centred anchor puts the icon's middle on the unit's position; flat icons lie on
            // the map surface.
            setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)).setFlat(true))
        }

        // The name label is a second placemark at the same point; it has no tap listener, so
        // tapping the label does not report a marker click.
        if (isUseUnitName) {
            unitMarker.text =
                mapView?.map?.mapObjects?.addPlacemark(
                    yandexPoint(
                        unitMarker.latitude,
                        unitMarker.longitude
                    )
                )!!.apply {
                    setIcon(
                        ImageProvider.fromBitmap(
                            textAsBitmap(
                                unitMarker.name,
                                activity!!.resources.displayMetrics.density,
                                getColorFromResource(activity!!, R.color.colorPrimary)
                            )
                        )
                    )
                    zIndex = if (unitMarker.isActive) ACTIVE_MARKER_Z_INDEX else MARKER_Z_INDEX
                    // An anchor y of -1.8 lies above the top of the text bitmap, so the label is
                    // drawn below the unit's icon.
                    setIconStyle(IconStyle().setAnchor(PointF(0.5f, -1.8f)))
                }
        }
    }

    override fun createUserMarker(
        currentLocation: Location,
        myLocationBitmap: Bitmap
    ): UnitMarker {
        // A marker with id -1 and empty strings; it gets no tap listener and no z-index, unlike
        // unit markers.
        val unitMarker = UnitMarker(-1, currentLocation.latitude, currentLocation.longitude, "", "")
        unitMarker.data = mapView?.map?.mapObjects?.addPlacemark(
            yandexPoint(
                unitMarker.latitude,
                unitMarker.longitude
            )
        )!!.apply {
            setIcon(ImageProvider.fromBitmap(myLocationBitmap))
            setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)).setFlat(true))
        }
        return unitMarker
    }

    /**
     * Keeps azimuth and tilt; withZoom switches to the default centring zoom, otherwise the
     * current zoom is kept, and the zero-duration animation makes the move instant.
     */
    override fun centerOnUserMarker(marker: UnitMarker, withZoom: Boolean) {
        val currentCameraPosition = mapView!!.map.cameraPosition
        val startPosition = CameraPosition(
            yandexPoint(marker.latitude, marker.longitude),
            if (withZoom) AppMap.DEFAULT_CENTER_ON_ZOOM.toFloat() else currentCameraPosition.zoom,
            currentCameraPosition.azimuth,
            currentCameraPosition.tilt
        )
        mapView!!.map.move(startPosition, Animation(Animation.Type.SMOOTH, 0.0f), null)
    }


    /**
     * Updates both the stored coordinates and the placemark's geometry; a marker without a
     * placemark only gets the new coordinates.
     */
    override fun updateUserPosition(
        myLocationMarker: UnitMarker,
        currentLocation: Location
    ): UnitMarker {
        myLocationMarker.latitude = currentLocation.latitude
        myLocationMarker.longitude = currentLocation.longitude

        myLocationMarker.data?.let {
            if (it is PlacemarkMapObject) {
                it.geometry = yandexPoint(
                    currentLocation.latitude,
                    currentLocation.longitude
                )
            }
        }
        return myLocationMarker

    }

    /**
     * Screen coordinates are truncated to whole pixels, so 120.9 becomes 120; the !! throws when
     * there is no view or no screen point.
     */
    override fun toScreenLocation(latitude: Double, longitude: Double): android.graphics.Point =
        mapView?.mapWindow?.worldToScreen(yandexPoint(latitude, longitude))!!
            .let { android.graphics.Point(it.x.toInt(), it.y.toInt()) }

    /**
     * The bottom-left corner of the visible region becomes the south-west corner and the top-right
     * becomes the north-east corner.
     */
    override fun getVisibleRegion(): GeoRect =
        mapView?.map?.visibleRegion!!.let {
            GeoRect(
                southwest = com.jalberix.wialon.presentation.map.base.entities.Position(
                    latitude = it.bottomLeft.latitude,
                    longitude = it.bottomLeft.longitude
                ),
                northeast = com.jalberix.wialon.presentation.map.base.entities.Position(
                    latitude = it.topRight.latitude,
                    longitude = it.topRight.longitude
                )
            )
        }

    /**
     * Returns null when there is no view or no world point for the given screen position.
     */
    override fun fromScreenLocation(x: Float, y: Float) = mapView?.mapWindow?.screenToWorld(
        ScreenPoint(
            x,
            y
        )
    )?.let {
        com.jalberix.wialon.presentation.map.base.entities.Position(
            latitude = it.latitude,
            longitude = it.longitude
        )
    }

    /**
     * Works like centerOnUserMarker, but only the camera read throws when there is no view.
     */
    override fun centerOnUnitMarker(unitMarker: UnitMarker, withZoom: Boolean) {
        val currentCameraPosition = mapView!!.map.cameraPosition
        val startPosition = CameraPosition(
            yandexPoint(unitMarker.latitude, unitMarker.longitude),
            if (withZoom) AppMap.DEFAULT_CENTER_ON_ZOOM.toFloat() else currentCameraPosition.zoom,
            currentCameraPosition.azimuth,
            currentCameraPosition.tilt
        )
        mapView?.map?.move(startPosition, Animation(Animation.Type.SMOOTH, 0.0f), null)
    }

    /**
     * An empty list leaves the camera alone. Otherwise the camera fits the bounding box of all
     * marker positions inside a focus rectangle inset by 38 dp; if dpToPx(38f) gives 114 and
     * topPadding is 200 on a 1080 by 1920 view, the rectangle runs from (114, 314) to (966, 1806).
     */
    override fun centerOnUnitMarkers(unitMarkers: List<UnitMarker>) {
        if (unitMarkers.isNotEmpty()) {
            val points = mutableListOf<Point>()
            unitMarkers.forEach {
                points.add(Point(it.latitude, it.longitude))
            }

            val padding = dpToPx(38f).toFloat()
            mapView!!.apply {
                setFocusRect(
                    ScreenRect(
                        ScreenPoint(padding, padding + topPadding),
                        ScreenPoint(width() - padding, height() - padding)
                    )
                )
                map.move(
                    map.cameraPosition(BoundingBoxHelper.getBounds(Polyline(points))),
                    Animation(Animation.Type.SMOOTH, 0.0f), null
                )
            }
        }
    }

    /**
     * Each placemark is moved in its own try, so a failure on the icon still lets the label move;
     * the marker's latitude and longitude fields are not updated here.
     */
    override fun moveUnitMarker(
        unitMarkerFrom: UnitMarker,
        position: Pair<Double, Double>
    ) {
        val marker = unitMarkerFrom.data
        val text = unitMarkerFrom.text

        try {
            marker?.let {
                if (it is PlacemarkMapObject) {
                    it.geometry = yandexPoint(
                        position.first,
                        position.second
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            text?.let {
                if (it is PlacemarkMapObject) {
                    it.geometry = yandexPoint(
                        position.first,
                        position.second
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rejects the padding when it would leave less than 150 dp of height or 80 dp of width; for
     * example, on a 1920 px tall screen a top of 300 and bottom of 1500 leave 120 px, and if
     * dpToPx(150f) gives 450 nothing changes. Left and right are used only in this check.
     */
    override fun setMapPadding(l: Int, t: Int, r: Int, b: Int, isNeedCenter: Boolean) {
        val dm = DisplayMetrics()
        val windowManager = activity!!.windowManager
        windowManager.defaultDisplay.getMetrics(dm)

        if (dm.heightPixels - t - b < dpToPx(150f) || dm.widthPixels - l - r < dpToPx(80f)) return

        // Only the bottom inset becomes view padding; the top inset is kept in topPadding and
        // applied through focus rectangles.
        mapView?.apply {
            setPadding(0, 0, 0, b)
        }
        topPadding = t
    }

    /**
     * Zooms in by one level over 0.3 seconds; the camera listener clamps the actual move. The
     * listener below receives the clamped value at once, so with a maximum of 17 and zoom 16.4 it
     * hears 17, not 17.4.
     */
    override fun zoomIn() {
        val currentCameraPosition = mapView!!.map.cameraPosition
        val startPosition = CameraPosition(
            currentCameraPosition.target,
            currentCameraPosition.zoom + 1,
            currentCameraPosition.azimuth,
            currentCameraPosition.tilt
        )
        mapView!!.map.move(
            startPosition,
            Animation(Animation.Type.SMOOTH, 0.3f), null
        )
        // The listener gets the target and the zoom the animation ends at; the bearing is zero.
        onCameraChangeListener?.onCameraChangeListener(
            currentCameraPosition.target.latitude,
            currentCameraPosition.target.longitude,
            startPosition.zoom.coerceIn(getMinZoomLevel(), getMaxZoomLevel()),
            .0f
        )
    }

    /**
     * Mirror of zoomIn: with a minimum of 2 and zoom 2.5, the request is 1.5 and the listener
     * hears 2.
     */
    override fun zoomOut() {
        val currentCameraPosition = mapView!!.map.cameraPosition
        val startPosition = CameraPosition(
            currentCameraPosition.target,
            currentCameraPosition.zoom - 1,
            currentCameraPosition.azimuth,
            currentCameraPosition.tilt
        )
        mapView!!.map.move(
            startPosition,
            Animation(Animation.Type.SMOOTH, 0.3f), null
        )

        // Like zoomIn, the listener gets the current target and the clamped end zoom, with bearing
        // zero.
        onCameraChangeListener?.onCameraChangeListener(
            currentCameraPosition.target.latitude,
            currentCameraPosition.target.longitude,
            startPosition.zoom.coerceIn(getMinZoomLevel(), getMaxZoomLevel()),
            .0f
        )
    }

    /**
     * Returns zero when there is no view.
     */
    override fun getZoom(): Float {
        return mapView?.map?.cameraPosition?.zoom ?: .0f
    }

    /**
     * TRIP and TOTAL events get start and end pins with a track line, SPEEDING a hidden-pin red
     * track, IGNITION a start/end pair from the event's from and to points, and every other type a
     * single pin.
     */
    override fun createEventMarker(event: UnitEvent): EventMarker = when {
        EventType.fromInt(event.type) == EventType.TRIP ||
                EventType.fromInt(event.type) == EventType.TOTAL ->
            createTwoPointsEventMarker(event)
        EventType.fromInt(event.type) == EventType.SPEEDING ->
            createSpeedingMarker(event)
        EventType.fromInt(event.type) == EventType.IGNITION ->
            createIgnitionMarker(event)
        else ->
            createOnePointEventMarker(event)
    }

    /**
     * The event's from and to points must both be set, as must the view; the !! calls throw
     * otherwise. The zeros fill the remaining Position fields, which are used only for the
     * distance check.
     */
    private fun createIgnitionMarker(event: UnitEvent): EventMarker {
        val fromPos = Position(
            event.from?.latitude!!,
            event.from?.longitude!!,
            0.0, 0, 0, 0, 0L, 0L
        )

        val toPos = Position(
            event.to?.latitude!!,
            event.to?.longitude!!,
            0.0, 0, 0, 0, 0L, 0L
        )

        val startMarker = (mapView?.map?.mapObjects?.addPlacemark(
            Point(
                fromPos.latitude,
                fromPos.longitude
            )
        ))!!

        startMarker.setIcon(
            ImageProvider.fromBitmap(
                vectorDrawableToBitmap(activity!!, R.drawable.ic_route_start)
            )
        )
        // An anchor at 0.9 of the icon height places the pin's lower part on the point.
        startMarker.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

        val endMarker = (mapView?.map?.mapObjects?.addPlacemark(
            yandexPoint(toPos.latitude, toPos.longitude)
        ))!!
        endMarker.setIcon(
            ImageProvider.fromBitmap(
                vectorDrawableToBitmap(activity!!, R.drawable.ic_route_finish)
            )
        )
        endMarker.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

        var polyLine: PolylineMapObject? = null

        val route = mutableListOf<Point>()
        route.addAll(
            listOf(
                yandexPoint(fromPos.latitude, fromPos.longitude),
                yandexPoint(toPos.latitude, toPos.longitude)
            )
        )
        mapView?.map?.mapObjects?.addPolyline(
            Polyline(route)
        ).also { polyLine = it }
        // The line is coloured before the distance check, so it is styled even when it is removed
        // right after.
        polyLine?.strokeColor = ContextCompat.getColor(activity!!, R.color.event_track)
        // The threshold is 60 in whatever units calculateDistance returns. At 60 or below, only
        // the start marker is stored in the event data, and the end pin and line leave the map.
        val data = if (calculateDistance(
                fromPos,
                toPos
            ) > 60
        ) EventMarkerData(
            startMarker,
            endMarker,
            polyLine
        ) else EventMarkerData(startMarker).also { removeMapObject(endMarker); removeMapObject(polyLine) }
        return EventMarker(data)
    }

    /**
     * Uses the from point, except for THEFT and FUELING events that carry both latDiff and
     * lonDiff, which are then used as the marker's coordinates.
     */
    private fun createOnePointEventMarker(event: UnitEvent): EventMarker {
        var latitude = event.from?.latitude!!
        var longitude = event.from?.longitude!!

        if ((EventType.fromInt(event.type) == EventType.THEFT ||
                    EventType.fromInt(event.type) == EventType.FUELING) &&
            event.latDiff != null &&
            event.lonDiff != null
        ) {
            latitude = event.latDiff!!
            longitude = event.lonDiff!!
        }

        val marker = mapView?.map?.mapObjects?.addPlacemark(
            Point(
                latitude,
                longitude
            )
        ).apply {
            // The icon bitmap is drawn from the event itself; the !! here throws when there is no
            // view.
            this!!.setIcon(ImageProvider.fromBitmap(createEventMarkerBitmap(activity!!, event)))
            setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
        }

        val data = EventMarkerData(marker!!)
        return EventMarker(data)
    }

    /**
     * The track must not be empty, since first() and last() throw on an empty list. Start and end
     * pins are created but hidden, so only the red track shows.
     */
    private fun createSpeedingMarker(event: UnitEvent): EventMarker {
        val from = event.track.first()
        val to = event.track.last()
        val startMarker = mapView?.map?.mapObjects?.addPlacemark(
            yandexPoint(
                from.latitude,
                from.longitude
            )
        ).apply {
            this?.setIcon(
                ImageProvider.fromBitmap(
                    vectorDrawableToBitmap(activity!!, R.drawable.ic_route_start)
                )
            )
            this?.setVisible(false)
            this?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
        }

        val endMarker = mapView?.map?.mapObjects?.addPlacemark(
            yandexPoint(to.latitude, to.longitude)
        ).apply {
            this?.setIcon(
                ImageProvider.fromBitmap(
                    vectorDrawableToBitmap(activity!!, R.drawable.ic_route_finish)
                )
            )
            this?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
            this?.setVisible(false)
        }

        var polyline: PolylineMapObject? = null

        val route = mutableListOf<Point>()
        route.addAll(event.track.toYandexPoints())

        mapView?.map?.mapObjects?.addPolyline(
            Polyline(route)
        ).also { polyline = it }

        polyline?.strokeColor = ContextCompat.getColor(activity!!, R.color.red_2)
        polyline?.strokeWidth = dpToPx(1.0f).toFloat()
        // Z-index 28 puts the speeding line above all markers and above other event lines at 27.
        polyline?.zIndex = 28f
        polyline?.isGeodesic = true

        val data = EventMarkerData(startMarker!!, endMarker, polyline)
        return EventMarker(data)
    }

    /**
     * Start and finish pins are visible, and the track is drawn 1 dp wide with a 2 dp white
     * outline at the line z-index; an empty track makes first() throw.
     */
    private fun createTwoPointsEventMarker(event: UnitEvent): EventMarker {
        val from = event.track.first()
        val to = event.track.last()
        val startMarker = mapView?.map?.mapObjects?.addPlacemark(
            yandexPoint(
                from.latitude,
                from.longitude
            )
        ).apply {
            this?.setIcon(
                ImageProvider.fromBitmap(
                    vectorDrawableToBitmap(activity!!, R.drawable.ic_route_start)
                )
            )
            this?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
        }

        val endMarker = mapView?.map?.mapObjects?.addPlacemark(
            yandexPoint(to.latitude, to.longitude)
        ).apply {
            this?.setIcon(
                ImageProvider.fromBitmap(
                    vectorDrawableToBitmap(activity!!, R.drawable.ic_route_finish)
                )
            )
            this?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
        }

        var polyline: PolylineMapObject? = null

        val route = mutableListOf<Point>()
        route.addAll(event.track.toYandexPoints())

        mapView?.map?.mapObjects?.addPolyline(
            Polyline(route)
        ).also { polyline = it }

        polyline?.strokeColor = ContextCompat.getColor(activity!!, R.color.event_track)
        polyline?.outlineColor = ContextCompat.getColor(activity!!, R.color.white)
        polyline?.outlineWidth = dpToPx(2.0f).toFloat()
        polyline?.strokeWidth = dpToPx(1.0f).toFloat()
        polyline?.zIndex = LINE_Z_INDEX
        polyline?.isGeodesic = true

        val data = EventMarkerData(startMarker!!, endMarker, polyline)
        return EventMarker(data)
    }

    /**
     * Returns at once unless the start is a placemark. A single-point event is centred at the
     * default zoom with azimuth and tilt reset; a two-point event is fitted to the bounding box of
     * both pins and every route point.
     */
    override fun centerOnEventMarker(eventMarker: EventMarker) {
        if (eventMarker.data.startMarker !is PlacemarkMapObject) return

        try {
            if (eventMarker.data.endMarker == null) {
                val geometry = eventMarker.data.startMarker.geometry
                val position = CameraPosition(
                    geometry,
                    AppMap.DEFAULT_CENTER_ON_ZOOM.toFloat(),
                    0.0f,
                    0.0f
                )
                mapView!!.map.move(
                    position,
                    Animation(Animation.Type.SMOOTH, 0.0f),
                    null
                )
            } else {
                if (eventMarker.data.endMarker !is PlacemarkMapObject) return
                val listPoints = arrayListOf<Point>()
                listPoints.add(eventMarker.data.startMarker.geometry)
                listPoints.add(eventMarker.data.endMarker.geometry)

                // route is cast to PolylineMapObject, so any other non-null type throws and is
                // caught by the surrounding try.
                if (eventMarker.data.route != null) {
                    (eventMarker.data.route as PolylineMapObject).geometry.points.forEach {
                        listPoints.add(it)
                    }
                }

                val padding = dpToPx(38f).toFloat()
                // The fit runs 100 ms later on the view's queue; the surrounding try only covers
                // work done before posting, and errors from the focus rectangle are swallowed.
                mapView!!.postDelayed({
                    try {
                        mapView!!.setFocusRect(
                            ScreenRect(
                                ScreenPoint(
                                    padding,
                                    padding + topPadding
                                ),
                                ScreenPoint(
                                    mapView!!.width() - padding,
                                    mapView!!.height() - padding
                                )
                            )
                        )
                    } catch (e: Exception) {

                    }

                    mapView?.map?.move(
                        mapView!!.map.cameraPosition(
                            BoundingBoxHelper.getBounds(
                                Polyline(
                                    listPoints
                                )
                            )
                        ),
                        Animation(Animation.Type.SMOOTH, 0.3f),
                        null
                    )
                }, 100)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same corners as getVisibleRegion: bottom-left as south-west and top-right as north-east;
     * throws with no view.
     */
    override fun getLatLngBounds(): GeoRect {
        val visibleRegion = mapView!!.map.visibleRegion
        return GeoRect(
            com.jalberix.wialon.presentation.map.base.entities.Position(
                visibleRegion.bottomLeft.latitude,
                visibleRegion.bottomLeft.longitude
            ),
            com.jalberix.wialon.presentation.map.base.entities.Position(
                visibleRegion.topRight.latitude,
                visibleRegion.topRight.longitude
            )
        )
    }

    /**
     * Removes the start pin, end pin and route; parts that are null, as after a short ignition
     * event, are skipped.
     */
    override fun removeEventMarker(eventMarker: EventMarker) {
        removeMapObject(eventMarker.data.startMarker)
        removeMapObject(eventMarker.data.endMarker)
        removeMapObject(eventMarker.data.route)
    }

    /**
     * Ignores null and anything that is not a MapObject; failures during removal are printed and
     * not rethrown.
     */
    private fun removeMapObject(mapObject: Any?) {
        try {
            if (mapObject != null && mapObject is MapObject) {
                mapView?.map?.mapObjects?.remove(mapObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when the padding would leave less than 80 dp of screen height or width. The two
     * corners of the rectangle become a polyline whose bounds the camera fits inside a focus
     * rectangle inset by padding, plus topPadding at the top.
     */
    override fun centerOn(geoRect: GeoRect, padding: Int) {
        val dm = DisplayMetrics()
        val windowManager = activity!!.windowManager
        windowManager.defaultDisplay.getMetrics(dm)
        if (dm.heightPixels - padding < dpToPx(80f) || dm.widthPixels - padding < dpToPx(80f)) return

        val listPoints = mutableListOf<Point>()
        listPoints.add(yandexPoint(geoRect.southwest.latitude, geoRect.southwest.longitude))
        listPoints.add(yandexPoint(geoRect.northeast.latitude, geoRect.northeast.longitude))
        // Posted 100 ms later; the runnable reads mapView again, so most calls become no-ops if
        // the view is gone by then.
        mapView!!.postDelayed({
            mapView?.setFocusRect(
                ScreenRect(
                    ScreenPoint(
                        padding.toFloat(),
                        padding.toFloat() + topPadding
                    ),
                    ScreenPoint(
                        mapView!!.width() - padding.toFloat(),
                        mapView!!.height() - padding.toFloat()
                    )
                )
            )
            mapView?.map?.move(
                mapView!!.map.cameraPosition(BoundingBoxHelper.getBounds(Polyline(listPoints))),
                Animation(Animation.Type.SMOOTH, 0.0f),
                null
            )
        }, 100)
    }

    /**
     * Does nothing when no traffic layer exists; exceptions from the layer are ignored.
     */
    override fun showTraffic(value: Boolean) {
        try {
            trafficLayer?.setTrafficVisible(value)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * The focus rectangle spans the full view below topPadding, so the target is placed in the
     * area under the top inset; tilt is always reset to zero.
     */
    override fun setMapCameraPosition(mapCameraPosition: MapCameraPosition) {
        val cameraPosition = CameraPosition(
            yandexPoint(
                mapCameraPosition.latitude,
                mapCameraPosition.longitude
            ),
            mapCameraPosition.zoom,
            mapCameraPosition.bearing,
            .0f
        )
        mapView!!.setFocusRect(
            ScreenRect(
                ScreenPoint(
                    0f,
                    topPadding.toFloat()
                ),
                ScreenPoint(
                    mapView!!.width().toFloat(),
                    mapView!!.height().toFloat()
                )
            )
        )
        mapView!!.map.move(
            cameraPosition,
            Animation(Animation.Type.SMOOTH, 0f), null
        )
    }

    override fun addEventMarker(eventMarker: EventMarker) {
    }

    /**
     * hideGeoFences removes the current layer, then showGeoFences builds a new one with the new
     * session id.
     */
    override fun updateGeoFencesLayer(baseUrl: String, sid: String) {
        hideGeoFences()
        showGeoFences(baseUrl, sid)
    }

    /**
     * Builds a MapKit point in latitude, longitude order.
     */
    private fun yandexPoint(latitude: Double, longitude: Double) = Point(latitude, longitude)

    /**
     * Keeps track order and sizes the list up front; an empty track gives an empty list.
     */
    private fun List<Position>.toYandexPoints() = run {
        val destination = ArrayList<Point>(size)
        for (item in this) {
            destination.add(Point(item.latitude, item.longitude))
        }
        destination
    }

    /**
     * Spherical Mercator projection passed to every geofence tile layer.
     */
    private var projection: Projection = Projections.getSphericalMercator()
}
