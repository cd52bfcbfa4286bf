/*
 * Names two resource flag bits; both are also set in ItemService's RESOURCE_FLAGS mask.
 */
package com.jalberix.wialon.remote.api.item.dataflags

/** Data flags of a resource. */
enum class ResourcesFlag(val value: Int) {
    GEOFENCES(0x1000),
    GEOFENCES_GROUPS(0x80000)
}
