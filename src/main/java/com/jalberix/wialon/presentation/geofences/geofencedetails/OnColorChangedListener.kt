/*
 * ColorSelectorView calls this on a tap, before it marks the tapped square.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

interface OnColorChangedListener {
    /** The user picked the colour; the selector's currentColor still holds the one before. */
    fun colorChanged(color: Int)
}
