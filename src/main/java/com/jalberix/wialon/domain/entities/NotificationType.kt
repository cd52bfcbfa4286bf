/*
 * Maps the server's trigger names to enum constants and back.
 */
package com.jalberix.wialon.domain.entities

/**
 * The trigger type of a notification; type is the server's name of it, also used as a video tag.
 */
enum class NotificationType(val type: String) {
    SOS("sos"),
    GEOFENCES("geozone"),
    SPEED("speed"),
    SPEED_GIS("speeding_gis"),
    PARAMETER_IN_MESSAGE("msg_param"),
    DOWNTIME("downtime");

    /**
     * Matching is exact and case-sensitive; a null name also gives null.
     */
    companion object {
        /** The type of the server's name, null for an unknown one. */
        fun fromString(type: String?) = values().firstOrNull { it.type == type }
    }
}
