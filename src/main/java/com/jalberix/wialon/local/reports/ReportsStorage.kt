/*
 * Keeps the latest generated report as a file in a reports folder under the app's private files
 * directory and hands out its absolute path. updateReportResult empties the folder, writes the
 * bytes under a cleaned-up name and remembers that name. getReportResult rebuilds the path from
 * the remembered name, and clear deletes the folder's files and blanks the name.
 */
package com.jalberix.wialon.local.reports

import android.content.Context
import com.jalberix.wialon.data.repository.reports.ReportsLocal
import java.io.File
import java.io.FileOutputStream
import kotlin.KotlinNullPointerException

class ReportsStorage(val context: Context) : ReportsLocal {

    private val REPORT_RESULT_FILENAME = "reportResult.pdf"

    private val REPORT_RESULT_DIRNAME = "/reports/"

    /**
     * At start this takes the first entry the folder lists. It falls back to the default name when
     * the folder is missing or empty, without checking that the file exists.
     */
    private var currentReportFileName = File(context.filesDir, REPORT_RESULT_DIRNAME).list()?.firstOrNull() ?: REPORT_RESULT_FILENAME

    // Characters replaced with a space in report file names
    private val ignoreSymbols = "[\\*<>/:|\"]"

    override fun updateReportResult(reportData: ByteArray, fileName: String): String {
        val dir = File(context.filesDir, REPORT_RESULT_DIRNAME)
        if (!dir.exists()) {
            dir.mkdir()
        } else {
            // An existing folder is emptied first, so only the new report remains. This also
            // blanks the name, which is set again just below.
            clear()
        }
        // For example, "Trip 01/02: A*B" becomes "Trip 01 02  A B", with two spaces where ": "
        // stood.
        currentReportFileName = ignoreSymbols.toRegex().replace(fileName, " ")
        val file = File(dir, currentReportFileName)
        FileOutputStream(file).use { it.write(reportData) }
        return file.absolutePath
    }

    override fun getReportResult(): String {
        val fileName = currentReportFileName
        // The name is empty only after clear, so asking for a result when none is stored throws.
        if(fileName.isEmpty()) throw KotlinNullPointerException()
        val dir = File(context.filesDir, REPORT_RESULT_DIRNAME)
        return File(dir, fileName).absolutePath
    }

    override fun clear() {
        val dir = File(context.filesDir, REPORT_RESULT_DIRNAME)
        if (dir.exists()) {
            dir.listFiles()?.forEach { file -> file.delete() }
        }
        currentReportFileName = ""
    }

    private fun makeDir(): File {
        val dir = File(context.filesDir, REPORT_RESULT_DIRNAME)
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }
}
