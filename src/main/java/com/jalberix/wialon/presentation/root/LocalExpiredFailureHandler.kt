/*
 * Accepts a Failure and does nothing with it, for callers that need a handler with no effect.
 */
package com.jalberix.wialon.presentation.root

import com.jalberix.wialon.domain.core.failure.Failure

/**
 * Without expiration info there is nothing to record.
 */
internal class LocalExpiredFailureHandler : (Failure) -> Unit {
    override fun invoke(failure: Failure) {}
}
