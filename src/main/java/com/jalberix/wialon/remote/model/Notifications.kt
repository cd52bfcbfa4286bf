package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/** A notification template of a resource ("unf"). */
class NotificationTemplate(
    @SerializedName("id") val id: Long,
    @SerializedName("n") val name: String
) {
    var resourceId: Long = 0
}

/** A notification message (its "p" object). */
class NotificationMessage
