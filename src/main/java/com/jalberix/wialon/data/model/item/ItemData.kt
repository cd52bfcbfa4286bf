/*
 * Base item keyed by id that keeps one value per Field in a mutable map. put replaces a field's
 * value.
 */
package com.jalberix.wialon.data.model.item

/**
 * An item whose data is kept field by field, as the server's updates bring them.
 */
open class ItemData(val id: Long) {

    enum class Field { REPORTS_TEMPLATES, USER_ACCESS_LEVEL, GEOFENCES, GEOFENCES_GROUPS, NOTIFICATIONS }

    /**
     * A null put leaves the key present with a null value, which reads the same as a field never
     * set.
     */
    protected val fields = mutableMapOf<Field, Any?>()

    fun put(field: Field, value: Any?) {
        fields[field] = value
    }
}
