/*
 * Passes the server-time result to either the shared failure object or a success handler, which
 * reads this object's restore flag and its unit and group ids.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.ServerTime

internal class GetServerTimeHandler(
    val presenter: ReportsPresenter,
    val isRestored: Boolean,
    val unitId: Long?,
    val groupId: Long?
) : Function1<Either<Failure, ServerTime>, Unit> {

    override fun invoke(result: Either<Failure, ServerTime>) {
        result.either(GetServerTimeFailureHandler, GetServerTimeSuccessHandler(this))
    }
}
