package com.jalberix.wialon.domain.interactor.localexpiration

/**
 * The licence of a local server: the days it has left.
 */
data class LocalExpirationInfo(val daysLeft: Int)
