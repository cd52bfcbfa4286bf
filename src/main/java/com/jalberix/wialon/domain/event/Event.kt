/*
 * Kinds of app-wide events passed through notify and subscribe; they carry no payload.
 */
package com.jalberix.wialon.domain.event

enum class Event {
    CONNECTIVITY_RESTORED,
    NEW_NOTIFICATION_MESSAGE_RECEIVED,
    SETTINGS_UPDATE,
    UNIT_UPDATE,
    /** A resource's templates, geofences or access changed on the server. */
    RESOURCE_UPDATE,
    REPORT_READY,
    REPORT_SHOWN,
    VIDEO_TIMELINE_UPDATED
}
