/*
 * Stores the latest report's bytes on the device under a given name and returns the file's path
 * for later reads.
 */
package com.jalberix.wialon.data.repository.reports

/**
 * The file of the latest report.
 */
interface ReportsLocal {
    /** Stores the report under the file name given and returns its path. */
    fun updateReportResult(reportData: ByteArray, fileName: String): String

    /** The path of the stored report. */
    fun getReportResult(): String

    fun clear()
}
