/*
 * A plain synchronous check, not a UseCase: it asks ReportsRepository directly and returns at
 * once.
 */
package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.repository.ReportsRepository
import javax.inject.Inject

/**
 * Whether a report is being built, so that no other is asked for meanwhile.
 */
class IsReportExecuting @Inject constructor(private val reportsRepository: ReportsRepository) {

    fun isReportExecuting() = reportsRepository.isReportExecuting()
}
