/*
 * Shows the fetched report's file on the attached view, reaching the presenter through the owning
 * GetReportHandler.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.entities.reports.ReportResult

internal class GetReportSuccessHandler(private val handler: GetReportHandler) :
    (ReportResult) -> Unit {
    override fun invoke(reportResult: ReportResult) {
        with(handler.presenter) {
            ifViewAttached {
                it.showReport(reportResult.file)
            }
        }
    }
}
