/*
 * Returns the report templates from ReportsRepository, wrapped in right, for the report form to
 * choose from.
 */
package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.reports.Template
import com.jalberix.wialon.domain.repository.ReportsRepository
import javax.inject.Inject

class GetReportTemplates @Inject constructor(private val reportsRepository: ReportsRepository) : ResultUseCase<List<Template>>() {

    override suspend fun run() = right(reportsRepository.getTemplates())
}
