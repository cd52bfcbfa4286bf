/*
 * Extension forms of the template list mappers. toEmptyReportTemplatesDataList keeps the id, name,
 * type and resource of each template but always sets isEmpty to true.
 */
package com.jalberix.wialon.remote.item

import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel

fun List<ReportTemplateModel>.toReportTemplatesDataList() = toReportTemplatesDataList(this)

/** Templates that were deleted: their ids alone. */
fun List<ReportTemplateModel>.toEmptyReportTemplatesDataList() = map { ReportTemplateData(it.id, it.name, it.templateType, it.resourceId, true) }

fun List<NotificationTemplate>.toNotificationTemplatesDataList() = toNotificationTemplatesDataList(this)
