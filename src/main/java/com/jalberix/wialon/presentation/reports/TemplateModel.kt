/*
 * Describes a report template as a parcelable value with its unit, group and geofence bindings,
 * and works out which unit or group ids the template may be run for.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Parcelable
import com.jalberix.wialon.domain.core.NamedItem
import kotlinx.android.parcel.Parcelize

/**
 * A report template with what it is bound to (null where it is bound to nothing of that kind).
 */
@Parcelize
data class TemplateModel(
    val id: Long,
    val itemType: ItemType,
    override val name: String,
    val resourceId: Long,
    val unitBindings: List<Long>?,
    val groupsBindings: List<Long>?,
    val unitsByGroupBindings: List<Long>?,
    val geoFencesBinding: List<String>?,
    val geoFencesGroupBinding: List<String>?
) : NamedItem(), Parcelable

/**
 * The ids of the units (directly or through groups) or of the groups the template is bound to;
 * null when it is bound to none, so that it fits every one.
 */
internal fun TemplateModel.boundIds(): List<Long>? = when (itemType) {
    // Example: unitBindings [1, 2] with unitsByGroupBindings null gives [1, 2]. When both are null
    // the result is null, which means no restriction. Duplicates across the two lists are kept.
    ItemType.UNITS -> if (unitBindings == null && unitsByGroupBindings == null) null else unitBindings.orEmpty() + unitsByGroupBindings.orEmpty()
    // A null groupsBindings likewise means every group fits.
    ItemType.GROUPS -> groupsBindings
    else -> null
}
