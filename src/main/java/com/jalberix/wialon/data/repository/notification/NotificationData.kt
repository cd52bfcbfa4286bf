/*
 * Holds the notification types the remote calls return: template names, template details under the
 * server's short JSON field names, and user messages. Gson fills NotificationTemplateDetailed
 * through the serialized names, so any of its fields may be null.
 */
package com.jalberix.wialon.data.repository.notification

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** A notification template of a resource. */
data class NotificationData(val id: Long, val resourceId: Long, val name: String)

/**
 * A notification template's details (resource/get_notification_data): its units ("un"), its
 * trigger ("trg": type and parameters) and actions ("act").
 */
class NotificationTemplateDetailed(
    @SerializedName("id") val id: Long,
    @SerializedName("n") val name: String?,
    @SerializedName("txt") val text: String?,
    @SerializedName("fl") val flags: Int?,
    @SerializedName("un") val units: List<Long>?,
    @SerializedName("trg") val trigger: Trigger?,
    @SerializedName("act") val actions: JsonArray?
) {
    /**
     * Keeps the parameters as raw JSON, which the repository passes on as text.
     */
    class Trigger(@SerializedName("t") val type: String?, @SerializedName("p") val parameters: JsonObject?)
}

/** A notification message of the user; time in seconds. */
class NotificationMessageData(
    val userName: String = "",
    val userId: Long,
    val unitId: Long,
    val text: String,
    val notificationName: String,
    val time: Long,
    val formattedTime: String?,
    val latitude: Double?,
    val longitude: Double?
)
