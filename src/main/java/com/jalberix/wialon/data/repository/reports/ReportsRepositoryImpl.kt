package com.jalberix.wialon.data.repository.reports

import com.jalberix.wialon.domain.repository.ReportsRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportsRepositoryImpl @Inject constructor() : ReportsRepository {

    /** Set while a report is built on the server. */
    @Volatile
    var isExecuting = false

    override fun isReportExecuting() = isExecuting
}
