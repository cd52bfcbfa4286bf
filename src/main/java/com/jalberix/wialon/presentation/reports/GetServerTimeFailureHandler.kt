/*
 * A stateless failure callback for the server-time request that ignores the failure it gets.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.failure.Failure

/** Without the server's time (no session) the screen stays as it is. */
internal object GetServerTimeFailureHandler : (Failure) -> Unit {
    override fun invoke(failure: Failure) {}
}
