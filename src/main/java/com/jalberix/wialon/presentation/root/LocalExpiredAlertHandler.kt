/*
 * Routes a loaded LocalExpirationInfo result: a failure goes to LocalExpiredFailureHandler, and a
 * success goes to LocalExpiredInfoHandler, which reaches the presenter through this handler.
 */
package com.jalberix.wialon.presentation.root

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.interactor.localexpiration.LocalExpirationInfo

internal class LocalExpiredAlertHandler(internal val presenter: RootPresenter) : (Either<Failure, LocalExpirationInfo>) -> Unit {
    override fun invoke(either: Either<Failure, LocalExpirationInfo>) {
        either.either(LocalExpiredFailureHandler(), LocalExpiredInfoHandler(this))
    }
}
