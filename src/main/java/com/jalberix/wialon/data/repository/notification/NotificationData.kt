package com.jalberix.wialon.data.repository.notification

/** A notification template of a resource. */
data class NotificationData(val id: Long, val resourceId: Long, val name: String)

/** A notification template's details (resource/get_notification_data). */
class NotificationTemplateDetailed
