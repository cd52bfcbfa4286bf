/*
 * Picks the localized label for a notification type from the string resources. The when is used as
 * a value and has no else branch, so every NotificationType must have a branch here or the code
 * does not compile.
 */
package com.jalberix.wialon.presentation.notifications

import android.content.Context
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationType

/** The type's name as the user reads it. */
fun getNameForType(context: Context, type: NotificationType): String = context.getString(when (type) {
    NotificationType.SOS -> R.string.notification_type_sos
    NotificationType.GEOFENCES -> R.string.notification_type_geofences
    NotificationType.SPEED -> R.string.notification_type_speed
    NotificationType.SPEED_GIS -> R.string.notification_type_speed_gis
    NotificationType.PARAMETER_IN_MESSAGE -> R.string.notification_type_parameter
    NotificationType.DOWNTIME -> R.string.notification_type_downtime
})
