package com.jalberix.wialon.data.model

/** A message parameter, its value as JSON text and the time (s) it came. */
data class ParameterData(val name: String, val value: String, val at: Long)

class Timeline {
    var start_time: Long = 0
    var end_time: Long = 0
}

class VideoTimelineModel(
    val updateTime: Long,
    val startTime: Long,
    val endTime: Long,
    val timelines: List<Timeline>
)

class MessageContents(val body: String)

/** An info message for the user. */
data class UserNotificationModel(
    val id: Int?,
    val creationTime: Long,
    val jsonD: MessageContents?,
    val jsonH: String,
    val musicFile: String,
    val isRead: Boolean = false,
    val isSelected: Boolean = false
)
