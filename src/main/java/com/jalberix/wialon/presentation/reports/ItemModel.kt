/*
 * Holds one checkable item (a unit, unit group, geofence or geofence group) and carries it between
 * screens as a Parcelable. Each create overload maps one source model to an unchecked item tagged
 * with its ItemType. writeToParcel and CREATOR handle the same fields in the same order.
 * geoFenceType and geoFenceResourceId are declared in the class body, so the data-class equals,
 * hashCode and copy ignore them, and CREATOR has to set them after construction.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Parcel
import android.os.Parcelable
import com.jalberix.wialon.domain.core.NamedItem
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.presentation.geofences.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.UnitModel

/**
 * Parcel layout: id, name, iconUrl, type flag (plus name), ids flag (plus size and values),
 * checked, geofence type, geofence resource id. writeToParcel and CREATOR must keep this exact order.
 */
data class ItemModel(
    val id: Long,
    override val name: String,
    var iconUrl: String? = null,
    var itemType: ItemType? = null,
    var itemIds: List<Long>? = null,
    var isChecked: Boolean = false
): NamedItem(), Parcelable {
    /**
     * Only the geofence factory sets the type; the resource id is set for both geofences and
     * geofence groups.
     */
    var geoFenceType: Int ?= null
    var geoFenceResourceId: Long ?= null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(iconUrl)
        // The int flag tells CREATOR whether a name follows. The enum travels by its name and is
        // rebuilt with valueOf, which throws for any name ItemType lacks.
        if (itemType != null) {
            dest.writeInt(1)
            dest.writeString(itemType!!.name)
        } else {
            dest.writeInt(0)
        }
        // Writes a flag, then a count, then each id. An empty list writes 1 and 0 and reads back
        // as an empty list, while null stays null.
        if (itemIds != null) {
            dest.writeInt(1)
            dest.writeInt(itemIds!!.size)
            itemIds!!.forEach {
                dest.writeLong(it)
            }
        } else {
            dest.writeInt(0)
        }

        dest.writeInt(if (isChecked) 1 else 0)
        // writeValue tags each value with its type, so both null and boxed numbers survive the
        // round trip.
        dest.writeValue(geoFenceType)
        dest.writeValue(geoFenceResourceId)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ItemModel> = object : Parcelable.Creator<ItemModel> {

            override fun createFromParcel(parcel: Parcel): ItemModel {
                // Kotlin evaluates named arguments in the order they are written, so these reads
                // follow the write order exactly.
                return ItemModel(
                    id = parcel.readLong(),
                    name = parcel.readString()!!,
                    iconUrl = parcel.readString(),
                    itemType = if (parcel.readInt() != 0) ItemType.valueOf(parcel.readString()!!) else null,
                    itemIds = if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        ArrayList<Long>(size).apply {
                            repeat(size) {
                                add(parcel.readLong())
                            }
                        }
                    }
                    else null,
                    isChecked = parcel.readInt() != 0
                ).apply {
                    // These are read after the constructor because they are body properties, which
                    // also matches their last place in the write order.
                    geoFenceType = parcel.readValue(null) as Int?
                    geoFenceResourceId = parcel.readValue(null) as Long?
                }
            }

            override fun newArray(size: Int): Array<ItemModel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Units carry no itemIds and no geofence fields.
         */
        fun create(unit: UnitModel): ItemModel {
            return ItemModel(
                id = unit.id,
                name = unit.name,
                iconUrl = unit.iconUrl,
                itemType = ItemType.UNITS,
                isChecked = false
            )
        }

        /**
         * A group keeps its member unit ids in itemIds.
         */
        fun create(group: GroupModel): ItemModel {
            return ItemModel(
                id = group.id,
                name = group.name,
                iconUrl = group.iconUrl,
                itemType = ItemType.GROUPS,
                itemIds = group.unitIds,
                isChecked = false
            )
        }

        fun create(geoFence: GeoFenceWithVisibleState): ItemModel {
            return ItemModel(
                id = geoFence.id,
                name = geoFence.name,
                iconUrl = geoFence.icon,
                itemType = ItemType.GEOFENCES,
                isChecked = false
            ).apply {
                geoFenceType = geoFence.type
                geoFenceResourceId = geoFence.resourceId
            }
        }

        /**
         * The group id becomes id, and the item has no icon and no geofence type.
         */
        fun create(geoFencesGroup: GeoFencesGroup): ItemModel {
            return ItemModel(
                id = geoFencesGroup.geoFencesGroupId,
                name = geoFencesGroup.name,
                iconUrl = null,
                itemType = ItemType.GEOFENCES_GROUPS,
                isChecked = false
            ).apply {
                geoFenceResourceId = geoFencesGroup.resourceId
            }
        }
    }
}
