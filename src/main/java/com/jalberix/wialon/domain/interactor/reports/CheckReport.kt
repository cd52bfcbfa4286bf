/*
 * Tells the report screen whether a result can be fetched. While a build is running it answers
 * Failure.NoData; otherwise it answers right with whether a result exists.
 */
package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.left
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.ReportsRepository
import javax.inject.Inject

/**
 * Left while a report is being built; otherwise whether one has been built (or has failed).
 */
class CheckReport @Inject constructor(private val reportsRepository: ReportsRepository) : ResultUseCase<Boolean>() {

    /**
     * Executing is checked first, so a result left from an earlier build is never reported while a
     * new one runs.
     */
    override suspend fun run() = if (reportsRepository.isReportExecuting()) left(Failure.NoData) else right(reportsRepository.hasReportResult())
}
