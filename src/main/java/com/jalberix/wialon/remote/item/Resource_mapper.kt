/*
 * Maps report templates, notification templates and report bindings to data models, one output per
 * input and in the same order.
 */
package com.jalberix.wialon.remote.item

import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.reports.ReportBindingData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.model.reports.ReportBindingModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel

fun toReportTemplatesDataList(templates: List<ReportTemplateModel>) =
    templates.map { ReportTemplateData(it.id, it.name, it.templateType, it.resourceId, it.isEmpty) }

/**
 * Only the id, resource id and name are kept.
 */
fun toNotificationTemplatesDataList(templates: List<NotificationTemplate>) =
    templates.map { NotificationData(it.id, it.resourceId, it.name) }

/**
 * Copies the five binding lists as they are.
 */
fun toData(model: ReportBindingModel) = ReportBindingData(
    model.unitBindings,
    model.groupBindings,
    model.unitsByGroupBinding,
    model.geoFencesBinding,
    model.geoFencesGroupBinding
)

/**
 * Only the template id is taken from the model. The binding is passed in, so callers map it with
 * toData(ReportBindingModel) first.
 */
fun toData(model: ReportTemplateDetailsModel, binding: ReportBindingData) = ReportTemplateDetailsData(model.id, binding)
