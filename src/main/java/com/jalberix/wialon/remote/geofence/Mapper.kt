/*
 * Maps remote geofences and geofence groups to data models. The list forms exist both as
 * extensions and as plain functions that delegate to those extensions.
 */
package com.jalberix.wialon.remote.geofence

import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup

/**
 * A missing bounds object leaves all six bound values null.
 */
fun GeoFence.toData() = GeoFenceData(id, resourceId, name, icon, description, type,
    bounds?.minX, bounds?.minY, bounds?.maxX, bounds?.maxY, bounds?.cenX, bounds?.cenY)

/**
 * Without the JvmName, this extension and toData(geoFences) would both compile to the same JVM
 * method, toData(List).
 */
@JvmName("toDataList")
fun List<GeoFence>.toData() = map { it.toData() }

fun toData(geoFences: List<GeoFence>) = geoFences.toData()

/**
 * The JvmName avoids the same clash with toGeoFencesGroupData(groups). The third GroupData
 * argument is always null.
 */
@JvmName("toGeoFencesGroupDataList")
fun List<GeoFencesGroup>.toGeoFencesGroupData() = map { GeoFencesGroupData(it.id, it.name, null, it.geoFences, it.resourceId) }

fun toGeoFencesGroupData(groups: List<GeoFencesGroup>) = groups.toGeoFencesGroupData()
