package com.jalberix.wialon.data

class EnterpriseException(code: Int, message: String) : DataException(code, message)

/** The local server's licence has expired. */
class LocalExpiredException : DataException()

/**
 * Runs block and hands its data errors on as the domain's.
 */
inline fun <T> toDomainErrors(block: () -> T): T = try {
    block()
} catch (e: EnterpriseException) {
    throw e.toDomain()
} catch (e: LocalExpiredException) {
    throw e.toDomain()
}
