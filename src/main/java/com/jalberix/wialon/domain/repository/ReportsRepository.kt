package com.jalberix.wialon.domain.repository

interface ReportsRepository {
    fun isReportExecuting(): Boolean
}
