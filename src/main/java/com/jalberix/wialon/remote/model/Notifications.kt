/*
 * Gson-mapped notification templates and notification messages. Every message field is nullable. A
 * template's resourceId has no JSON name and starts at 0, so it is meant to be set after the
 * template is built.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/** A notification template of a resource ("unf"). */
class NotificationTemplate(
    @SerializedName("id") val id: Long,
    @SerializedName("n") val name: String
) {
    var resourceId: Long = 0

    companion object {
        /** A template that was deleted: its id alone. */
        fun createEmpty(id: Int) = NotificationTemplate(id.toLong(), "")
    }
}

/** A notification message (its "p" object); time in seconds. */
class NotificationMessage(
    @SerializedName("uid") val unitId: Long?,
    @SerializedName("txt") val text: String?,
    @SerializedName("nf") val notificationName: String?,
    @SerializedName("tm") val time: Long?,
    @SerializedName("y") val latitude: Double?,
    @SerializedName("x") val longitude: Double?
)
