/*
 * Holds one notification template for display and for passing between Android components as a
 * Parcelable, and turns its control type plus the JSON in controlParameters into a short hint
 * line. getHint parses the parameters once through parseParameters, then picks a branch by
 * controlType; speed branches add units from getSpeedUnits, and the geofence branch resolves ids
 * against the geofence list the caller passes in. writeToParcel and CREATOR.createFromParcel must
 * write and read the fields in the same order, so a new field has to be added to both at matching
 * positions.
 */
package com.jalberix.wialon.presentation.notifications

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.presentation.model.ItemModel

/**
 * controlParameters is expected to hold a JSON object; flags and actions are only copied through
 * the parcel methods in this class.
 */
class NotificationsTemplatesItemModel(
    val id: Long = 0,
    var name: String,
    val text: String,
    var flags: Int = 0,
    var items: List<ItemModel>,
    var actions: String = "",
    var controlType: NotificationType?,
    var controlParameters: String,
    var userMeasureSystem: Int = 0) : Parcelable {

    /**
     * Values 0 and 3 of userMeasureSystem select km/h; every other value, negative ones included,
     * selects mph.
     */
    fun getSpeedUnits(context: Context): String {
        if (userMeasureSystem == 0 || userMeasureSystem == 3)
            return context.getString(R.string.km_h)
        else
            return context.getString(R.string.mph)
    }

    /**
     * Returns the number's decimal text as is, so 60 gives "60"; the caller appends the unit
     * separately.
     */
    fun convertSpeedToShowIfNeeded(speed: Int): String {
        return speed.toString()
    }

    /**
     * Each branch that lacks the keys it needs yields an empty string, except SPEED_GIS, which
     * falls back to the default-speed text; a null controlType reaches the else branch and also
     * gives an empty string.
     */
    fun getHint(context: Context, geoFenceDomainEntities: List<GeoFenceDomainEntity>): String {
        val jsonParams = parseParameters(controlParameters)
        when (controlType) {
            NotificationType.SOS -> {
                return context.getString(R.string.warning)
            }
            NotificationType.SPEED -> {
                // Both bounds must be present; each is read as text, parsed as a double and
                // truncated, so "60.9" shows as 60, giving for example "60 km/h - 90 km/h".
                if (jsonParams.has("min_speed") && jsonParams.has("max_speed")) {
                    return "${convertSpeedToShowIfNeeded(jsonParams["min_speed"].asString.toDouble().toInt())} ${getSpeedUnits(context)} - ${convertSpeedToShowIfNeeded(jsonParams["max_speed"].asString.toDouble().toInt())} ${getSpeedUnits(context)}"
                }
                return ""
            }
            NotificationType.SPEED_GIS -> {
                if (jsonParams.has("speeding_tolerance")) {
                    val speedingTolerance = jsonParams["speeding_tolerance"].asString
                    // A blank tolerance such as " " is treated the same as a missing key.
                    if (speedingTolerance.isNotBlank()) {
                        return "$speedingTolerance ${getSpeedUnits(context)}"
                    }
                    return context.getString(R.string.default_speed)
                }
                return context.getString(R.string.default_speed)
            }
            NotificationType.PARAMETER_IN_MESSAGE -> {
                // All five keys must be present even though kind is not shown; type "0" gives the
                // in-range text and any other value the out-of-range text.
                if (jsonParams.has("kind")
                    && jsonParams.has("lower_bound")
                    && jsonParams.has("upper_bound")
                    && jsonParams.has("param")
                    && jsonParams.has("type")
                ) {
                    return "${jsonParams["param"].asString} ${context.getString(R.string.filled_bullet)}  ${jsonParams["lower_bound"].asString} - ${jsonParams["upper_bound"].asString} ${context.getString(R.string.filled_bullet)} ${context.getString(
                        if (jsonParams["type"].asString == "0") {
                            R.string.in_range
                        } else {
                            R.string.out_of_range
                        }
                    )}"
                }
                return ""
            }
            NotificationType.GEOFENCES -> {
                if (jsonParams.has("geozone_ids") && jsonParams.has("type")) {
                    // A non-numeric id part makes toLong throw, and the catch below turns that
                    // into an empty hint.
                    try {
                        // Each id has the form "<resourceId>_<geofenceId>", a "gr" marker stripped
                        val geozoneIds = jsonParams["geozone_ids"]
                            .asString.replace("gr", "")
                            .split(",")
                        val geoFenceNames: MutableList<String> = mutableListOf()
                        // For "gr12_5,gr12_7" the ids become "12_5" and "12_7", each matched on
                        // resourceId 12 and id 5 or 7; ids with no matching geofence are skipped
                        // silently.
                        geozoneIds.forEach { geozoneId ->
                            geoFenceDomainEntities.firstOrNull { geoFence ->
                                (geoFence.resourceId == geozoneId.split("_")
                                    .getOrNull(0)?.toLong()) && (geoFence.id == geozoneId.split("_")
                                    .getOrNull(1)?.toLong())
                            }?.name?.let {
                                geoFenceNames += it
                            }
                        }
                        // Matched names are sorted with NaturalOrderComparator and joined with ",
                        // ".
                        val geoFences =
                            geoFenceNames.sortedWith(Comparator { a, b -> NaturalOrderComparator().compare(a, b) })
                                .joinToString(", ")

                        // Type "0" picks the in-geofence text; any other value picks the
                        // out-of-geofence text.
                        return "$geoFences ${context.getString(R.string.filled_bullet)}  ${
                            if (jsonParams["type"].asString == "0") context.getString(R.string.tab_in_geofence) else context.getString(
                                R.string.tab_out_geofence
                            )
                        }"
                    } catch (ignored: Exception) {

                    }
                }
                return ""
            }
            else -> {
                return ""
            }
        }
    }

    /**
     * Malformed JSON, or valid JSON that is not an object such as an array, yields an empty
     * JsonObject, so the has() checks in getHint return false instead of throwing.
     */
    fun parseParameters(params: String): JsonObject {
        return try {
            JsonParser().parse(params).asJsonObject
        } catch (ignored: Exception) {
            JsonObject()
        }
    }

    companion object CREATOR : Parcelable.Creator<NotificationsTemplatesItemModel> {
        override fun createFromParcel(parcel: Parcel): NotificationsTemplatesItemModel {
            // Reads fields in exactly the order writeToParcel writes them; the item count comes
            // first, and a count of 0 gives an empty list because 1..0 is an empty range.
            return NotificationsTemplatesItemModel(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                mutableListOf<ItemModel>().apply {
                    (1..parcel.readInt()).forEach {
                        this += ItemModel.createFromParcel(parcel)
                    }
                },
                parcel.readString()!!,
                if (parcel.readInt() != 0) NotificationType.valueOf(parcel.readString()!!) else null,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<NotificationsTemplatesItemModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(id)
            writeString(name)
            writeString(text)
            // The qualified this is needed because inside with(dest) the bare name flags resolves
            // to the method parameter, not the field.
            writeInt(this@NotificationsTemplatesItemModel.flags)
            writeInt(items.size)
            items.forEach {
                it.writeToParcel(dest, 0)
            }
            writeString(actions)
            // A 1/0 presence flag precedes the enum name so a null controlType survives the round
            // trip; createFromParcel reads the name only when the flag is non-zero and maps it
            // back with valueOf.
            if (controlType != null) {
                writeInt(1)
                writeString(controlType?.name.orEmpty())
            } else {
                writeInt(0)
            }
            writeString(controlParameters)
            writeInt(userMeasureSystem)
        }
    }

}
