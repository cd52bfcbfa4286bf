/*
 * Handles a failed report fetch: publishes REPORT_SHOWN and shows the no-data state.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.event.Event

internal class GetReportFailureHandler(private val handler: GetReportHandler) :
    (Failure) -> Unit {
    override fun invoke(failure: Failure) {
        with(handler.presenter) {
            // Published whether or not a view is attached.
            eventObservable.notify(Event.REPORT_SHOWN)
            ifViewAttached {
                it.showNoData()
            }
        }
    }
}
