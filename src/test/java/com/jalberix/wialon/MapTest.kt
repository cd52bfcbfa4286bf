/*
 * Robolectric tests of the map layer: unit markers and their clustering, event markers, a geofence
 * tile layer with camera listeners, and the map's lifecycle under another screen. openMap signs in
 * and shows a BaseMapController full screen. It records marker taps in tapped, waits for the ready
 * call, and then takes the MapKit Map from the one MapView on screen. The placemark helpers all
 * read that map, so every test must call openMap first, because baseMap and map are lateinit.
 */
package com.jalberix.wialon

import android.app.Instrumentation
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.ClusterController
import com.jalberix.wialon.presentation.map.base.clustering.Cluster
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.jalberix.wialon.presentation.map.base.yandex.YandexMapController
import com.jalberix.wialon.presentation.model.PositionModel
import com.jalberix.wialon.presentation.model.SimpleUnitModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.yandex.mapkit.TileId
import com.yandex.mapkit.Version
import com.yandex.mapkit.geometry.Point as MapPoint
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.mapview.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MapTest : AppTest() {

    private lateinit var baseMap: BaseMapController
    private lateinit var map: Map
    /**
     * Holds the last object passed to the marker-click listener, which is a UnitMarker or a
     * Cluster. It stays null until something is tapped.
     */
    private var tapped: Any? = null

    /** Signs in and shows a map full screen, up to its ready call. */
    private fun openMap(controller: BaseMapController = BaseMapController(false)) {
        firstSignIn()
        baseMap = controller
        var ready = false
        baseMap.setOnMapReadyListener { ready = true }
        baseMap.setOnMarkerClickListener { tapped = it }
        activity.showFullScreen(baseMap)
        // The MapView is looked up only after the ready flag set by the listener above, so map
        // comes from a map that is ready.
        settle("map ready") { ready }
        map = views().filterIsInstance<MapView>().single().map
    }

    /**
     * Only the id and coordinates vary; the name is derived from the id, so unit(2, 40.0, 10.0) is
     * named "Unit 2" and every other field is fixed.
     */
    private fun unit(id: Long, latitude: Double, longitude: Double) = UnitModel(
        id, "Unit $id", null, PositionModel(latitude, longitude, 0.0, 0, 0, 0, 0, null),
        false, false, null, 0, null, null, true, null
    )

    /**
     * All placemarks on the map. This includes the name labels, which markers() filters out by
     * their null userData.
     */
    private fun placemarks() = map.mapObjects.objects.filterIsInstance<PlacemarkMapObject>()

    /** The unit and cluster markers, without the name labels. */
    private fun markers() = placemarks().filter { it.userData != null }

    /**
     * The visible placemarks as (latitude, longitude) pairs, in map-object order. Event tests
     * compare these against the pins they expect.
     */
    private fun shown() = placemarks().filter { it.isVisible }.map { it.geometry.latitude to it.geometry.longitude }

    /**
     * Builds an event end point at the given coordinates. The leading argument is always 0 here.
     */
    private fun point(latitude: Double, longitude: Double) = Point(0, latitude, longitude)

    @Test
    fun unitMarkersAreShownAndReportTheirTap() {
        openMap()
        // Unit 3 has its position nulled, so createUnitMarker gives null and mapNotNull drops it,
        // which leaves two markers. The second argument is true only for unit 2, and that marker
        // is expected to carry ACTIVE_MARKER_Z_INDEX.
        val markers = listOf(unit(1, 53.9, 27.56), unit(2, 40.0, 10.0), unit(3, 0.0, 0.0).apply { position = null })
            .mapNotNull { baseMap.createUnitMarker(it, it.id == 2L) }
        baseMap.addUnitMarkers(markers)

        assertEquals(2, markers.size)
        val placemark = markers().single { it.geometry.latitude == 40.0 }
        assertEquals(YandexMapController.ACTIVE_MARKER_Z_INDEX, placemark.zIndex)
        assertTrue(placemark.icon.image.width > 0)
        // The tap goes through the placemark itself, so the marker-click listener receives the
        // UnitMarker with id 2.
        placemark.tap(placemark.geometry)
        assertEquals(2L, (tapped as UnitMarker).id)

        // The units now: unit 1 has moved, unit 2 is gone.
        baseMap.updateUnitMarkers(listOf(baseMap.createUnitMarker(unit(1, 54.0, 27.0), false)!!))
        // updateUnitMarkers replaces the whole set. Unit 1 is redrawn at its new spot, and unit 2,
        // absent from the list, is removed.
        assertEquals(listOf(54.0 to 27.0), markers().map { it.geometry.latitude to it.geometry.longitude })
    }

    @Test
    fun closeUnitsFormAClusterUntilZoomedIn() {
        openMap()
        // Units 1 and 2 lie 0.001 degrees apart and unit 3 is far off, so at the opening zoom the
        // first two merge into one cluster.
        baseMap.addUnitMarkers(listOf(unit(1, 53.9, 27.56), unit(2, 53.901, 27.561), unit(3, 40.0, 10.0)).map {
            baseMap.createUnitMarker(it, false)!!
        })

        assertEquals(2, markers().size)
        val cluster = markers().single { it.userData is Cluster<*> }
        // The cluster sits at the mean latitude of its members: (53.9 + 53.901) / 2 = 53.9005.
        assertEquals(53.9005, cluster.geometry.latitude, 1e-9)
        cluster.tap(cluster.geometry)
        assertEquals(listOf(1L, 2L), (tapped as Cluster<*>).items.map { (it as UnitMarker).id })

        // At zoom 16 the two close units separate, so three unit markers are shown and no cluster.
        map.move(CameraPosition(MapPoint(53.9, 27.56), 16f, 0f, 0f))
        assertEquals(3, markers().size)
        assertTrue(markers().none { it.userData is Cluster<*> })

        // The cluster's units to pick from, as the unit screen lists them.
        val picker = Picker()
        // Picker is pushed on the map's router so that a ClusterController can be pushed on
        // Picker's own router, with Picker as its listener.
        baseMap.router.pushController(RouterTransaction.with(picker))
        picker.router.pushController(RouterTransaction.with(ClusterController(
            (tapped as Cluster<*>).items.map { (it as UnitMarker).let { m -> SimpleUnitModel(m.id, m.name, m.iconUrl) } }.toTypedArray(), picker
        )))
        click("Unit 2")
        assertEquals(listOf(2L), picker.picked)
        // After a unit is chosen, Picker is again the last controller on its router, so the
        // cluster list has closed.
        assertEquals(picker, picker.router.backstack.last().controller)
    }

    @Test
    fun aMapUnderAnotherScreenStaysStoppedWhenTheActivityStartsAgain() {
        openMap()
        val mapView = views().filterIsInstance<MapView>().single()
        // Another full-screen controller replaces the map. The wait confirms that the MapView has
        // left the view tree before the activity is stopped and started.
        activity.showFullScreen(Picker())
        idleUntil("the map's view gone") { views().none { it is MapView } }
        Instrumentation().apply { callActivityOnStop(activity); callActivityOnStart(activity) }
        assertFalse(mapView.isStarted)
    }

    /**
     * An empty controller that records each unitSelected id in order. It is used both as the
     * cluster listener and as the screen that covers the map.
     */
    class Picker : Controller(), ClusterController.ClusterListener {
        val picked = mutableListOf<Long?>()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?) = FrameLayout(container.context)

        override fun unitSelected(unitId: Long?, unitName: String) {
            picked += unitId
        }
    }

    @Test
    fun eventMarkersFollowTheEventKind() {
        openMap()
        val track = listOf(Position(53.0, 27.0), Position(53.1, 27.1), Position(53.2, 27.3))
        val trip = baseMap.createEventMarker(UnitEvent(type = 1, track = track))!!
        // A trip (type 1) with a track shows a pin at its first and last positions and a polyline
        // through all three points.
        assertEquals(listOf(53.0 to 27.0, 53.2 to 27.3), shown())
        assertEquals(3, (trip.data.route as PolylineMapObject).geometry.points.size)
        baseMap.removeEventMarker(trip)
        assertTrue(map.mapObjects.objects.isEmpty())

        // A speeding shows only its red line.
        val speeding = baseMap.createEventMarker(UnitEvent(type = 3, track = track))!!
        assertEquals(emptyList<Any>(), shown())
        assertTrue((speeding.data.route as PolylineMapObject).isGeodesic)
        baseMap.removeEventMarker(speeding)

        // An ignition that hardly moved keeps only its start pin, and removing it clears the map.
        val ignition = baseMap.createEventMarker(UnitEvent(type = 4, from = point(53.0, 27.0), to = point(53.0001, 27.0)))!!
        assertEquals(listOf(53.0 to 27.0), shown())
        assertTrue(map.mapObjects.objects.none { it is PolylineMapObject })
        baseMap.removeEventMarker(ignition)
        assertTrue(map.mapObjects.objects.isEmpty())
        // Moving 0.01 degrees of latitude instead of 0.0001 gives three map objects, where the
        // shorter ignition gave a single pin.
        val longIgnition = baseMap.createEventMarker(UnitEvent(type = 4, from = point(53.0, 27.0), to = point(53.01, 27.0)))!!
        assertEquals(3, map.mapObjects.objects.size)
        baseMap.removeEventMarker(longIgnition)

        // A theft is pinned where the fuel went, a parking where it began; an ignition without its
        // ends cannot be drawn.
        baseMap.createEventMarker(UnitEvent(type = 6, from = point(53.0, 27.0), latDiff = 53.5, lonDiff = 27.5))
        baseMap.createEventMarker(UnitEvent(type = 2, from = point(52.0, 26.0)))
        assertEquals(listOf(53.5 to 27.5, 52.0 to 26.0), shown())
        // An ignition given only a position, with no from or to, yields null and adds nothing.
        assertEquals(null, baseMap.createEventMarker(UnitEvent(type = 4, position = point(1.0, 2.0))))
    }

    @Test
    fun geofenceMapShowsTheLayerAndKeepsItsZoomAndBounds() {
        // Only this test builds the controller with the extra true argument and forced geofences,
        // and the map then carries exactly one tile layer.
        openMap(BaseMapController(false, true).apply { setForceShowGeoFences(true) })
        val layer = map.layers.single()
        val url = layer.urlProvider.formatUrl(TileId(3, 5, 4), Version(""))
        // TileId(3, 5, 4) is expected as the path /4/3/5.png, under the server url, with a
        // non-empty sid value.
        assertTrue(url, url.startsWith(server.url) && url.contains("/4/3/5.png?sid=") && !url.endsWith("sid="))

        var moves = ""
        baseMap.setOnMapMovedByGestureListener { moves += "gesture " }
        baseMap.setCameraChangeListener { _, _, zoom, _ -> moves += "$zoom " }
        map.move(CameraPosition(MapPoint(53.9, 27.56), 19f, 0f, 0f))
        map.moveByGesture(CameraPosition(MapPoint(53.9, 27.56), 16f, 0f, 0f))
        // The requested zoom 19 is reported as 17.0, so this map holds zoom at 17 or below. The
        // gesture move calls the gesture listener before the camera listener reports 16.0.
        assertEquals("17.0 gesture 16.0 ", moves)

        // The MapProvider controller is found by its tag in the map's only child router, and the
        // bounds are read from it.
        val provider = baseMap.childRouters.single().getControllerWithTag("MapProvider") as YandexMapController
        val bounds = provider.getLatLngBounds()
        assertTrue(bounds.southwest.latitude < 53.9 && 53.9 < bounds.northeast.latitude)
        assertTrue(bounds.southwest.longitude < 27.56 && 27.56 < bounds.northeast.longitude)
        // The visible region must not come out with its southwest corner north of its northeast
        // one.
        assertFalse(provider.getVisibleRegion().southwest.latitude > provider.getVisibleRegion().northeast.latitude)
    }
}
