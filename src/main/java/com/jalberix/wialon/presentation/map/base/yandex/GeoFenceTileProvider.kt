/*
 * Gives MapKit one URL per tile so that a tile layer can draw geofences. The version argument
 * plays no part, so each tile always maps to the same URL.
 */
package com.jalberix.wialon.presentation.map.base.yandex

import com.yandex.mapkit.TileId
import com.yandex.mapkit.Version
import com.yandex.mapkit.tiles.UrlProvider

/**
 * The server draws the session's geofences as PNG tiles: baseUrl/geofences/z/x/y.png?sid=.
 */
class GeoFenceTileProvider(private val baseUrl: String, private val sessionId: String) : UrlProvider {

    override fun formatUrl(tileId: TileId, version: Version) =
        "$baseUrl/geofences/${tileId.z}/${tileId.x}/${tileId.y}.png?sid=$sessionId"
}
