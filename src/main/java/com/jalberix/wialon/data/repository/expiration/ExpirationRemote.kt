/*
 * Loads the account's plan status under a session id, as one ExpirationData with its counters and
 * derived flags.
 */
package com.jalberix.wialon.data.repository.expiration

interface ExpirationRemote {
    fun loadExpirationData(sid: String): ExpirationData
}

/**
 * The account's plan: its flags, the days left, and from how many days left on it is told; the
 * last two say whether the account has run out and whether it runs out soon.
 */
data class ExpirationData(
    val flags: Int,
    val daysCounter: Int,
    val minDaysCounter: Int,
    val isExpired: Boolean,
    val isExpiringSoon: Boolean
)
