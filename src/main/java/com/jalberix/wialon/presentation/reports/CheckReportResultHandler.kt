/*
 * Reacts to a report-check result passed in as an Either of failure or Boolean.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.event.Event

internal class CheckReportResultHandler(val presenter: ReportsPresenter) :
    (Either<Failure, Boolean>) -> Unit {
    override fun invoke(result: Either<Failure, Boolean>) {
        // Failure defers getReport until REPORT_READY fires; the Boolean goes to
        // CheckReportSuccessHandler.
        result.either({ presenter.subscribe(Event.REPORT_READY) { presenter.getReport() } }, CheckReportSuccessHandler(this))
    }
}
