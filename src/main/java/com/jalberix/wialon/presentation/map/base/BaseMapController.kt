/*
 * Sets up the provider map in a child router, then waits for two events in either order. The
 * provider's ready callback sets isMapShown, and showSettings stores the settings and the session.
 * tellReadyIfNeeded runs after each one. Once both are in, it sets the zoom range and layer,
 * applies the settings, draws markers and calls the outer ready listener once per view; later
 * settings only run applySettings again. unitMarkers holds what callers gave and shownMarkers what
 * is drawn, clusters included; each draw removes shownMarkers and rebuilds them from unitMarkers.
 */
package com.jalberix.wialon.presentation.map.base

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.MapSession
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.map.base.clustering.Cluster
import com.jalberix.wialon.presentation.map.base.entities.EventMarker
import com.jalberix.wialon.presentation.map.base.entities.GeoRect
import com.jalberix.wialon.presentation.map.base.entities.MapCameraPosition
import com.jalberix.wialon.presentation.map.base.entities.Position
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.jalberix.wialon.presentation.map.base.yandex.YandexMapController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.circleBitmap
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.vectorDrawableToBitmap
import kotlin.math.PI
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

/**
 * A map for other screens to put their units and events on. It hosts the map provider (an AppMap)
 * in a child router, applies the app's map settings (layer, clustering, unit names, geofences,
 * traffic, zoom buttons), draws unit markers and joins those too close on the screen into
 * clusters. It tells its map ready once both the map and the settings are there.
 *
 * isHost goes to the provider's layer set-up; a geofences map zooms in no further than the
 * geofence layer is drawn.
 */
class BaseMapController(args: Bundle) : BaseController<BaseMapContract.ContractView, BaseMapPresenter>(args),
    BaseMapContract.ContractView {

    /**
     * Both flags go into args so the args constructor can rebuild the controller.
     */
    constructor(isHost: Boolean, isGeoFencesMap: Boolean = false) :
            this(bundleOf(IS_HOST to isHost, IS_GEOFENCES_MAP to isGeoFencesMap))

    /**
     * The provider controller taken from the child router, set again in each onCreateView.
     */
    private var appMap: AppMap? = null
    private var settings: Settings? = null
    private var session: MapSession? = null
    /**
     * Set by the provider's ready callback and cleared with the view.
     */
    private var isMapShown = false
    /**
     * True once set-up has run for this view. It stops set-up from running twice and keeps markers
     * from being drawn before the layer exists.
     */
    private var isReady = false

    /**
     * Set by callers. The provider's callbacks read these fields each time they fire, so a
     * listener set after onCreateView still takes effect.
     */
    private var onMapReadyListener: OnMapReadyListener? = null
    private var onMarkerClickListener: OnMarkerClickListener? = null
    private var onMapClickListener: OnMapClickListener? = null
    private var onMapLongClickListener: OnMapLongClickListener? = null
    private var onMapMovedByGestureListener: OnMapMovedByGestureListener? = null
    private var cameraChangeListener: OnCameraChangeListener? = null

    private var forceShowGeoFences = false
    /**
     * Kept so that applySettings shows the button again on each settings pass.
     */
    private var showNavButton = false

    /** Hides the zoom buttons whatever the settings say. */
    @set:JvmName("setDisableZoomButtonValue")
    var disableZoomButton = false
        set(value) {
            // Takes effect at once; showZoomButtons does nothing while there is no view.
            field = value
            showZoomButtons()
        }

    /** The units' markers as given, and what is drawn of them (markers and clusters). */
    private var unitMarkers = listOf<UnitMarker>()
    /**
     * Emptied in onDestroyView, so the first draw after the next set-up removes nothing.
     */
    private var shownMarkers = listOf<UnitMarker>()
    /**
     * The device-location marker, reused so that each nav tap moves it rather than adding another.
     */
    private var userMarker: UnitMarker? = null

    override fun createPresenter() = component.baseMapPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_base_map, container, false)
        // setPopsLastView(false) keeps the provider as the root when back is pressed.
        val router = getChildRouter(view.findViewById(R.id.providerMapContainer)).setPopsLastView(false)
        // Only the first view creates the provider; later views find the one the router kept, by
        // its tag.
        if (!router.hasRootController()) router.setRoot(RouterTransaction.with(YandexMapController()).tag(PROVIDER_TAG))
        // The provider must implement AppMap, or the cast throws.
        appMap = (router.getControllerWithTag(PROVIDER_TAG) as AppMap).apply {
            onMapReadyListener = OnMapReadyListener {
                isMapShown = true
                tellReadyIfNeeded()
            }
            onMarkerClickListener = OnMarkerClickListener { this@BaseMapController.onMarkerClickListener?.onMarkerClick(it) }
            onMapClickListener = OnMapClickListener { this@BaseMapController.onMapClickListener?.onMapClick() }
            onMapLongClickListener = OnMapLongClickListener { latitude, longitude, zoom ->
                this@BaseMapController.onMapLongClickListener?.onMapLongClick(latitude, longitude, zoom)
            }
            onMapMovedByGestureListener = OnMapMovedByGestureListener {
                this@BaseMapController.onMapMovedByGestureListener?.onMapMovedByGesture()
            }
            onCameraChangeListener = OnCameraChangeListener { latitude, longitude, zoom, bearing ->
                cameraChangeListener?.onCameraChangeListener(latitude, longitude, zoom, bearing)
            }
            // Clusters depend on the zoom.
            onMapUpdateListener = OnMapUpdateListener { if (isReady && settings?.isClustering == true) showUnitMarkers() }
        }
        // Attaches the provider the router kept to the new container.
        router.rebindIfNeeded()
        view.findViewById<View>(R.id.zoomInButton).setOnClickListener { appMap?.zoomIn() }
        view.findViewById<View>(R.id.zoomOutButton).setOnClickListener { appMap?.zoomOut() }
        view.findViewById<View>(R.id.navButton).setOnClickListener { showUserLocation() }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Settings load on every attach, so changes made elsewhere show.
        presenter.loadSettings()
    }

    /**
     * Without these resets, the next view would skip set-up and draw on a map with no layer.
     */
    override fun onDestroyView(view: View) {
        isMapShown = false
        isReady = false
        shownMarkers = listOf()
        userMarker = null
        super.onDestroyView(view)
    }

    override fun update(isActive: Boolean) {
        // Reloads when the tab becomes active again; before attach, onAttach does the loading.
        if (isActive && isAttached) presenter.loadSettings()
    }

    override fun showSettings(settings: Settings, session: MapSession) {
        this.settings = settings
        this.session = session
        // After set-up, new settings only apply again; before it, they may be what completes
        // set-up.
        if (isReady) applySettings() else tellReadyIfNeeded()
    }

    private fun tellReadyIfNeeded() {
        val appMap = appMap ?: return
        val settings = settings ?: return
        // Example: the settings arrive while isMapShown is false, so nothing happens; the ready
        // callback later finds the settings and runs set-up.
        if (!isMapShown || isReady) return
        isReady = true
        appMap.setMinMaxZoom(
            AppMap.DEFAULT_MIN_ZOOM,
            if (args.getBoolean(IS_GEOFENCES_MAP)) AppMap.DEFAULT_GEOFENCES_MAX_ZOOM else AppMap.DEFAULT_MAX_ZOOM
        )
        // Setting the layer up clears the map, so it comes before anything is put on it.
        appMap.initMapLayer(
            MapLayers.fromInt(settings.mapLayer), session!!.baseUrl, session!!.sessionId, session!!.userId,
            args.getBoolean(IS_HOST)
        )
        applySettings()
        // The outer listener hears only after the layer, the settings and the markers are on the
        // map.
        onMapReadyListener?.onMapReady()
    }

    private fun applySettings() {
        val appMap = appMap ?: return
        val settings = settings ?: return
        appMap.setShowUnitsName(settings.useName)
        // session is stored together with settings in showSettings, so !! holds once settings
        // exist.
        if (settings.geofences || forceShowGeoFences) appMap.showGeoFences(session!!.baseUrl, session!!.sessionId)
        else appMap.hideGeoFences()
        appMap.showTraffic(settings.googleTraffic)
        showZoomButtons()
        view?.findViewById<View>(R.id.navButton)?.setVisible(showNavButton)
        // Draws the markers again, clustered or not as the current settings say.
        showUnitMarkers()
    }

    private fun showZoomButtons() {
        // The buttons show only when the setting asks for them and no caller disabled them; with
        // no settings yet they stay hidden.
        view?.findViewById<View>(R.id.zoomButtons)?.setVisible(settings?.zoomButton == true && !disableZoomButton)
    }

    /**
     * The property's setter is renamed on the JVM, so it does not clash with this method's
     * signature.
     */
    fun setDisableZoomButton(disable: Boolean) {
        disableZoomButton = disable
    }

    fun setOnMapReadyListener(listener: OnMapReadyListener?) {
        onMapReadyListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        onMarkerClickListener = listener
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        onMapClickListener = listener
    }

    fun setOnMapLongClickListener(listener: OnMapLongClickListener?) {
        onMapLongClickListener = listener
    }

    fun setOnMapMovedByGestureListener(listener: OnMapMovedByGestureListener?) {
        onMapMovedByGestureListener = listener
    }

    fun setCameraChangeListener(listener: OnCameraChangeListener?) {
        cameraChangeListener = listener
    }

    fun setMapEnable(enable: Boolean) {
        // Does nothing before the provider exists.
        appMap?.mapEnable = enable
    }

    fun setShowNavButton(show: Boolean) {
        showNavButton = show
        // Also stored, because applySettings sets the button again.
        view?.findViewById<View>(R.id.navButton)?.setVisible(show)
    }

    /** This map shows no address of its own, so there is nothing to switch. */
    fun setShowCurrentUnitAddress(show: Boolean) {}

    /** Shows the geofence layer whatever the settings say. */
    fun setForceShowGeoFences(force: Boolean) {
        forceShowGeoFences = force
        // Before set-up, the flag waits until tellReadyIfNeeded calls applySettings.
        if (isReady) applySettings()
    }

    /** Draws the geofence layer anew, after geofences changed on the server. */
    fun updateGeoFencesLayer() {
        // Nothing happens before a session is known.
        session?.let { appMap?.updateGeoFencesLayer(it.baseUrl, it.sessionId) }
    }

    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, isNeedCenter: Boolean = false) {
        appMap?.setMapPadding(left, top, right, bottom, isNeedCenter)
    }

    /** x and y are longitudes and latitudes. */
    fun centerOn(minX: Double, minY: Double, maxX: Double, maxY: Double, padding: Int) {
        // Position takes the latitude first, so each y comes before its x.
        appMap?.centerOn(GeoRect(Position(minY, minX), Position(maxY, maxX)), padding)
    }

    /**
     * y comes as an Int and is widened to Float for the provider.
     */
    fun fromScreenLocation(x: Float, y: Int) = appMap?.fromScreenLocation(x, y.toFloat())

    fun setCameraPosition(position: MapCameraPosition) {
        appMap?.setMapCameraPosition(position)
    }

    fun centerOnGreenwich() {
        appMap?.centerOnGreenwich()
    }

    fun centerOnUnitMarker(marker: UnitMarker, changeZoom: Boolean) {
        appMap?.centerOnUnitMarker(marker, changeZoom)
    }

    fun centerOnUnitMarkers(markers: List<UnitMarker>) {
        appMap?.centerOnUnitMarkers(markers)
    }

    /** No marker for a unit without a position. */
    fun createUnitMarker(unit: UnitModel, isActive: Boolean): UnitMarker? {
        unit.position ?: return null
        // Also null when there is no provider yet.
        return appMap?.createUnitMarker(unit)?.also { it.isActive = isActive }
    }

    /** Adds the markers, in place of those shown for the same units. */
    fun addUnitMarkers(markers: List<UnitMarker>) {
        // Example: with A(1) and B(2) held, adding B'(2) and C(3) gives A, B', C.
        unitMarkers = unitMarkers.filter { old -> markers.none { it.id == old.id } } + markers
        showUnitMarkers()
    }

    fun addUnitMarker(marker: UnitMarker) = addUnitMarkers(listOf(marker))

    /** The markers of the units now: units not among them leave the map. */
    fun updateUnitMarkers(markers: List<UnitMarker>) {
        // Replaces the whole list, unlike addUnitMarkers.
        unitMarkers = markers
        showUnitMarkers()
    }

    /** Null when the map cannot draw the event (it lacks the points its kind needs). */
    fun createEventMarker(event: UnitEvent): EventMarker? = try {
        appMap?.createEventMarker(event)
    } catch (e: Exception) {
        // Any exception while building is logged and turned into null.
        e.printStackTrace()
        null
    }

    fun addEventMarker(marker: EventMarker) {
        appMap?.addEventMarker(marker)
    }

    fun removeEventMarker(marker: EventMarker) {
        appMap?.removeEventMarker(marker)
    }

    fun centerOnEventMarker(marker: EventMarker) {
        appMap?.centerOnEventMarker(marker)
    }

    /**
     * Draws only after set-up, and only while an activity is there to supply a context for the
     * bitmaps.
     */
    private fun showUnitMarkers() {
        val appMap = appMap ?: return
        val context = activity ?: return
        if (!isReady) return
        // Every drawn marker, clusters too, is removed before the redraw, so no old cluster stays
        // after a zoom change.
        shownMarkers.forEach { appMap.removeUnitMarker(it) }
        shownMarkers = if (settings?.isClustering == true) clusters(appMap, unitMarkers) else unitMarkers
        // lazy: the car bitmap is made at most once per draw, and only when a plain marker needs
        // it.
        val car by lazy { vectorDrawableToBitmap(context, R.drawable.ic_car_default) }
        shownMarkers.forEach {
            // A cluster shows a circle holding its member count, so 3 units give a circle labelled
            // 3.
            val bitmap = if (it.clusterData is Cluster<*>) circleBitmap(
                dpToPx(CLUSTER_SIZE_DP), getColor(context, R.color.map_cluster),
                (it.clusterData as Cluster<*>).items.size.toString(), getColor(context, R.color.white)
            ) else car
            appMap.addUnitMarker(it, bitmap)
        }
    }

    /**
     * Each marker, in turn, takes the markers left within CLUSTER_SIZE_DP of it on the screen at
     * the map's zoom; a marker that takes any becomes a cluster at their mean position.
     */
    private fun clusters(appMap: AppMap, markers: List<UnitMarker>): List<UnitMarker> {
        // World width in pixels at the current zoom: 256 at zoom 0 and 1024 at zoom 2.
        val worldSize = WORLD_SIZE * 2.0.pow(appMap.getZoom().toDouble())
        val distance = dpToPx(CLUSTER_SIZE_DP)
        // Web Mercator x: longitude -180 maps to 0 and 180 maps to worldSize.
        fun x(marker: UnitMarker) = (marker.longitude + 180) / 360 * worldSize
        // Web Mercator y: the equator maps to worldSize / 2, and points further north get smaller
        // values.
        fun y(marker: UnitMarker) = sin(marker.latitude * PI / 180).let { (0.5 - ln((1 + it) / (1 - it)) / (4 * PI)) * worldSize }
        val left = markers.toMutableList()
        val result = mutableListOf<UnitMarker>()
        // The first marker left seeds each group, so the groups depend on the order of the input.
        while (left.isNotEmpty()) {
            val first = left.removeAt(0)
            // Distance is measured to the seed only, so two members may lie farther apart than
            // distance.
            val items = listOf(first) + left.filter { hypot(x(it) - x(first), y(it) - y(first)) < distance }
            left.removeAll(items)
            // A lone marker stays as it is. A group becomes a cluster at the plain mean of its
            // coordinates: latitude 10, longitude 20 and latitude 12, longitude 22 give 11, 21.
            result += if (items.size == 1) first else appMap.createClusterMarker(
                items.map { it.latitude }.average(), items.map { it.longitude }.average()
            ).apply { clusterData = Cluster(items) }
        }
        return result
    }

    /** Puts the device's last known place on the map and centres on it, asking leave first. */
    private fun showUserLocation() {
        val activity = activity ?: return
        val appMap = appMap ?: return
        // Without leave, the request goes out, and onRequestPermissionsResult comes back here once
        // it is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST)
            return
        }
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Takes the newest fix among the enabled providers; when none is known, nothing happens.
        val last = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time } ?: return
        val location = Location(last.latitude, last.longitude)
        // When a marker exists, the answer of updateUserPosition is used; when there is no marker,
        // or that answer is null, a new one is created.
        val marker = userMarker?.let { appMap.updateUserPosition(it, location) }
            ?: appMap.createUserMarker(location, vectorDrawableToBitmap(activity, R.drawable.ic_user_location))
        userMarker = marker
        appMap.centerOnUserMarker(marker)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first result is checked, since one permission is asked for.
        if (requestCode == LOCATION_REQUEST && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) showUserLocation()
    }

    companion object {
        private const val IS_HOST = "isHost"
        private const val IS_GEOFENCES_MAP = "isGeoFencesMap"
        private const val PROVIDER_TAG = "MapProvider"
        /**
         * The request code that onRequestPermissionsResult matches.
         */
        private const val LOCATION_REQUEST = 1
        /**
         * Map width in pixels at zoom 0, doubled at each zoom level.
         */
        private const val WORLD_SIZE = 256.0
        /**
         * The screen distance within which markers join, and also the size of the cluster circle.
         */
        private const val CLUSTER_SIZE_DP = 40f
    }
}
