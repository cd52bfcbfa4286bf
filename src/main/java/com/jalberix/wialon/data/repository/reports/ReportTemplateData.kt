package com.jalberix.wialon.data.repository.reports

/** A report template of a resource; isEmpty marks one that was deleted. */
data class ReportTemplateData(
    val id: Long,
    val name: String,
    val templateType: String,
    val resourceId: Long?,
    val isEmpty: Boolean = false
)
