/*
 * Thrown exceptions that toFailure turns into ServerError and LocalExpired failures.
 */
package com.jalberix.wialon.domain.core

class EnterpriseException(val code: Int, message: String?) : Exception(message)

/** The local server's licence has expired. */
class LocalExpiredException : Exception()
