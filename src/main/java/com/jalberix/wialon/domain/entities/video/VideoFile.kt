package com.jalberix.wialon.domain.entities.video

/** A saved video file: its camera, start and length (s) and its tag (a notification type or ""). */
class VideoFile(
    val url: String,
    val name: String,
    val channel: Int,
    val eventTime: Long,
    val duration: Long,
    val type: String
)
