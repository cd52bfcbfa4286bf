/*
 * A flat holder for an item's custom properties, filled from the raw property object by
 * parseProperty and parseMessagesProperty. Every field is nullable. Flag-like settings such as
 * monitoringMode are Int rather than Boolean because parseProperty stores what checkIntBool
 * yields. The monitoring id lists and group maps hold the values the private parsers decode from
 * JSON text.
 */
package com.jalberix.wialon.remote.model

import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.model.VideoTimelineModel

/**
 * An item's custom properties ("prp"): the user's settings and monitoring lists, a unit's video
 * properties.
 */
class Property {
    var gprsDuration: Long? = null
    var mapLayer: Int? = null
    var ringtoneId: Int? = null
    var timeZone: Int? = null
    var showDirection: Int? = null
    var imageRotation: Int? = null
    var monitoringMode: Int? = null
    var trafficLayer: Int? = null
    var unitIcons: Int? = null
    var unitNames: Int? = null
    var groupUnits: Int? = null
    var geofences: Int? = null
    var geofenceInsteadAddress: Int? = null
    /**
     * These id lists come through parseMonitoringIds, which yields [0] for bad text, so a lone 0
     * can mean the value did not parse.
     */
    var mobileMonitoringUnitIds: List<Long>? = null
    var hostingMonitoringUnitIds: List<Long>? = null
    var hostingMonitoringUnitsCreatedIds: List<Long>? = null
    var mobileMonitoringUnitsCreatedIds: List<Long>? = null
    var mobileMonitoringGroupIds: Map<Long, List<Long>>? = null
    var hostingMonitoringGroupIds: Map<Long, List<Long>>? = null
    var email: String? = null
    var addressFormat: String? = null
    var mapZonesOld: String? = null
    var mapZones: String? = null
    var znsn: String? = null
    var zlg: String? = null
    var videoTimeline: VideoTimelineModel? = null
    var videoChannelMask: Int? = null
    var videoChannelMaskUserOverride: Int? = null
    /** The cameras the user set up: id, flags, name. */
    var videoCameras: List<Triple<Int, Int, String>>? = null
    var userNotifications: List<UserNotificationModel>? = null
}
