/*
 * Passes a finished report request's result to either a failure handler or a success handler, each
 * given this object so it can reach the presenter.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.reports.ReportResult

internal class GetReportHandler(val presenter: ReportsPresenter) :
    Function1<Either<Failure, ReportResult>, Unit> {

    override fun invoke(result: Either<Failure, ReportResult>) {
        result.either(GetReportFailureHandler(this), GetReportSuccessHandler(this))
    }
}
