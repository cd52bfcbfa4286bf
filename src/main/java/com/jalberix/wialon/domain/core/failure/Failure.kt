/*
 * Sealed, so a when expression over a Failure can list all four kinds without an else.
 */
package com.jalberix.wialon.domain.core.failure

import com.jalberix.wialon.domain.core.EnterpriseException
import com.jalberix.wialon.domain.core.LocalExpiredException

sealed class Failure {
    /** The server answered with its error code. */
    class ServerError(val code: Int, val message: String?) : Failure()
    object LocalExpired : Failure()
    /** There is nothing to give. */
    object NoData : Failure()
    class Unknown(val exception: Exception) : Failure()
}

/**
 * Listed exceptions map to their own kinds, code and message kept; any other is wrapped whole in
 * Unknown.
 */
fun Exception.toFailure(): Failure = when (this) {
    is EnterpriseException -> Failure.ServerError(code, message)
    is LocalExpiredException -> Failure.LocalExpired
    else -> Failure.Unknown(this)
}
