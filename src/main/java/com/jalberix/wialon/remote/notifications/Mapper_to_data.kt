/*
 * Converts remote notification messages into NotificationMessageData for one user, one message at
 * a time or a whole collection.
 */
package com.jalberix.wialon.remote.notifications

import com.jalberix.wialon.data.repository.notification.NotificationMessageData
import com.jalberix.wialon.remote.model.NotificationMessage

fun Collection<NotificationMessage>.toData(userId: Long): List<NotificationMessageData> {
    return map { it.toData(userId) }
}

fun NotificationMessage.toData(userId: Long): NotificationMessageData {
    // unitId, text, notificationName and time must be non-null, or !! throws NullPointerException;
    // the first field is always an empty string and the seventh null.
    return NotificationMessageData(
            "",
            userId,
            unitId!!,
            text!!,
            notificationName!!,
            time!!,
            null,
            latitude,
            longitude
    )
}
