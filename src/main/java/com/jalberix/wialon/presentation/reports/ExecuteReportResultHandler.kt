/*
 * Routes a report execution result to the attached view: failures go to the presenter's error
 * processing, and a success shows the report file.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.reports.ReportResult

internal class ExecuteReportResultHandler(private val presenter: ReportsPresenter) :
    (Either<Failure, ReportResult>) -> Unit {
    override fun invoke(result: Either<Failure, ReportResult>) {
        result.either({ failure ->
            presenter.ifViewAttached {
                presenter.processErrors(it, failure)
            }
        }) { reportResult ->
            presenter.ifViewAttached {
                // Only the file of the ReportResult is used here.
                it.showReport(reportResult.file)
            }
        }
    }
}
