/*
 * Holds a map marker's position, label and the map's own objects for a unit or a cluster.
 * createMarker copies a UnitModel's id, name, icon and coordinates, and createCluster makes an
 * unnamed marker with id 0 and no icon at the given point.
 */
package com.jalberix.wialon.presentation.map.base.entities

import com.jalberix.wialon.presentation.model.UnitModel

/**
 * A unit (or a cluster of units) on the map. data and text hold the map's objects for the icon and
 * the name label; clusterData is what a tap on the marker reports: the marker itself, or the
 * Cluster a cluster marker stands for.
 */
class UnitMarker(val id: Long, var latitude: Double, var longitude: Double, val name: String, val iconUrl: String?) {

    /**
     * The setter's JVM name is setIsActive because the default name, setActive(boolean), would
     * clash with the setActive method below.
     */
    @set:JvmName("setIsActive")
    var isActive = false

    var data: Any? = null
    var text: Any? = null
    var clusterData: Any? = this

    fun setActive(isActive: Boolean) {
        this.isActive = isActive
    }

    companion object {
        /** The unit must have a position. */
        fun createMarker(unit: UnitModel) =
            UnitMarker(unit.id, unit.position!!.latitude, unit.position!!.longitude, unit.name, unit.iconUrl)

        fun createCluster(lat: Double, lng: Double) = UnitMarker(0, lat, lng, "", null)
    }
}
