/*
 * Passes a template refresh result to either a shared failure handler or a success handler, which
 * receives this object to reach the presenter.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.reports.Template

internal class RefreshTemplatesHandler(val presenter: ReportsPresenter) :
    Function1<Either<Failure, List<Template>>, Unit> {

    override fun invoke(result: Either<Failure, List<Template>>) {
        result.either(RefreshTemplatesFailureHandler, RefreshTemplatesSuccessHandler(this))
    }
}
