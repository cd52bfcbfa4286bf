/*
 * Declares the server call that turns coordinates into an address.
 */
package com.jalberix.wialon.data.repository.gis

interface GisRemote {
    /** The address of the place. */
    fun getAddress(latitude: Double, longitude: Double, sid: String): String
}
