/*
 * Pairs server seconds with a zone; timeInMs turns 60 s into 60000 ms.
 */
package com.jalberix.wialon.domain.entities

import java.util.TimeZone

/**
 * The server's clock now, in seconds, and the user's time zone.
 */
data class ServerTime(val time: Long, val timeZone: TimeZone) {
    val timeInMs get() = time * 1000
}
