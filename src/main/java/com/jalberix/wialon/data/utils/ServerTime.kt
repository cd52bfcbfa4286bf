package com.jalberix.wialon.data.utils

import java.util.TimeZone

/** The server's clock in seconds, and the user's time zone. */
class ServerTime(val time: Long, val timeZone: TimeZone)
