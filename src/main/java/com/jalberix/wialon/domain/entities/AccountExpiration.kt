package com.jalberix.wialon.domain.entities

/**
 * The days the user's account has left, whether that is few enough to tell the user, and whether
 * the server is a local one (whose account days are its licence's).
 */
data class AccountExpiration(val daysLeft: Int, val isExpiringSoon: Boolean, val isLocal: Boolean)
