package com.jalberix.wialon.domain.entities

/** An info message for the user: its title, text, time (s) and whether the user has read it. */
data class UserMessage(val id: Int, val title: String, val text: String, val time: Long, val isRead: Boolean)
