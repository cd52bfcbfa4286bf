package com.jalberix.wialon.remote.item

/** One daylight saving interval of the user's time zone, from and to (s). */
data class UserDstResponse(val from: Long, val to: Long)

/** The user's locale as the server sends it; nothing reads its fields yet. */
class UserLocaleResponse
