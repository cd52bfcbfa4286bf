/*
 * Returns the ReportResult that ReportsRepository holds from the last build, wrapped in right.
 * CheckReport tells beforehand whether there is one.
 */
package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.reports.ReportResult
import com.jalberix.wialon.domain.repository.ReportsRepository
import javax.inject.Inject

class GetReport @Inject constructor(private val reportsRepository: ReportsRepository) : ResultUseCase<ReportResult>() {

    override suspend fun run() = right(reportsRepository.getReportResult())
}
