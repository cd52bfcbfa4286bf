/*
 * Builds a report for one item over an interval and names its PDF. params stores the arguments and
 * derives the file name at once, which is the only place the time zone is used. run hands
 * everything to ReportsRepository and wraps the ReportResult it returns.
 */
package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.reports.ReportResult
import com.jalberix.wialon.domain.entities.reports.Template
import com.jalberix.wialon.domain.repository.ReportsRepository
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

/**
 * Builds a report; its file is named by the template, the object and the interval's days in the
 * server's time zone.
 */
class ExecuteReport @Inject constructor(private val reportsRepository: ReportsRepository) : ResultUseCase<ReportResult>() {

    private lateinit var template: Template
    private var itemId = 0L
    private var geoFenceResourceId: Long? = null
    private var fileName = ""
    private var from = 0L
    private var to = 0L
    private var orientation = ""

    fun params(itemId: Long, geoFenceResourceId: Long?, itemName: String, template: Template, from: Long, to: Long, timeZone: TimeZone, orientation: String): ExecuteReport {
        // Days are formatted in the given zone, not the device's, and Locale.US keeps the digits
        // ASCII. from and to are longs passed to format, and SimpleDateFormat reads a number as
        // milliseconds since the epoch.
        val day = SimpleDateFormat("dd.MM.yyyy", Locale.US).apply { this.timeZone = timeZone }
        this.itemId = itemId
        this.geoFenceResourceId = geoFenceResourceId
        this.template = template
        this.from = from
        this.to = to
        this.orientation = orientation
        // The name is the template name, the item name, the two days joined by a dash, and ".pdf".
        // For example, template Trips and item Truck 1 give "Trips Truck 1 " followed by the two
        // dd.MM.yyyy days and ".pdf"; any character in either name passes through unchanged.
        fileName = "${template.name} $itemName ${day.format(from)}-${day.format(to)}.pdf"
        return this
    }

    override suspend fun run() = right(reportsRepository.executeReport(template, itemId, geoFenceResourceId, from, to, orientation, fileName))
}
