/*
 * Converts data-layer exceptions into their domain counterparts, keeping EnterpriseException's
 * code and message.
 */
package com.jalberix.wialon.data

fun LocalExpiredException.toDomain() = com.jalberix.wialon.domain.core.LocalExpiredException()

fun EnterpriseException.toDomain() =
    com.jalberix.wialon.domain.core.EnterpriseException(code, message)
