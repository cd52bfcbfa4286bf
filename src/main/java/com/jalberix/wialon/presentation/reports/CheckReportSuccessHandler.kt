/*
 * Success callback of the report check; it reaches the presenter through the
 * CheckReportResultHandler it is built with.
 */
package com.jalberix.wialon.presentation.reports

internal class CheckReportSuccessHandler(private val handler: CheckReportResultHandler) : (Boolean) -> Unit {
    override fun invoke(isBuilt: Boolean) {
        // A built report is fetched and shown; with none there is nothing to wait for.
        if (isBuilt) handler.presenter.getReport() else handler.presenter.ifViewAttached { it.hideProgress() }
    }
}
