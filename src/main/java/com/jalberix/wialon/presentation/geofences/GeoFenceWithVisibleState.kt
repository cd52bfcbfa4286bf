/*
 * Holds a geofence as the presentation layer passes it around, parcelable so it fits in a Bundle,
 * along with a mapper from the domain entity that copies every field. Because this is a data class
 * and description and isVisible are vars, changing either of them changes its equals and hashCode.
 */
package com.jalberix.wialon.presentation.geofences

import android.os.Parcelable
import androidx.annotation.DrawableRes
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.core.NamedItem
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import kotlinx.android.parcel.Parcelize

/**
 * A geofence as the screens show it: whether it is shown on the map, its bounds and its centre
 * (x is the longitude, y the latitude). Type 1 is a line, 2 a polygon, 3 a circle.
 */
@Parcelize
data class GeoFenceWithVisibleState(
    val id: Long,
    val resourceId: Long,
    override val name: String,
    var description: String?,
    var isVisible: Boolean,
    val type: Int?,
    val icon: String?,
    val minX: Double? = null,
    val minY: Double? = null,
    val maxX: Double? = null,
    val maxY: Double? = null,
    val centerX: Double? = null,
    val centerY: Double? = null
) : NamedItem(), Parcelable {

    /** The drawable of its type. */
    @get:DrawableRes
    val drawableResByType get() = getDrawableForGeoFenceType(type ?: 0)

    companion object {
        /** The drawable of a geofence that has no icon of its own. */
        @DrawableRes
        fun getDrawableForGeoFenceType(type: Int) = when (type) {
            // Any other type gets the polygon drawable, including 2, the 0 used for a missing
            // type, and unknown values.
            1 -> R.drawable.ic_geofence_line
            3 -> R.drawable.ic_geofence_circle
            else -> R.drawable.ic_geofence_polygon
        }

        /** A placeholder: id 0, no name. */
        fun getEmptyInstance() = GeoFenceWithVisibleState(0, 0, "", null, false, null, null)
    }
}

/**
 * Maps the domain entity field by field in constructor order, so a new field has to be added on
 * both sides.
 */
fun GeoFenceDomainEntity.toPresentation() =
    GeoFenceWithVisibleState(id, resourceId, name, description, isVisible, type, icon, minX, minY, maxX, maxY, centerX, centerY)
