/*
 * Builds the app's report templates from the server's resources and turns one into a PDF file kept
 * on the device. getTemplates walks every resource, keeps the templates that are not deleted and
 * whose type is in TYPES, and attaches their bindings. executeReport clears the stored file, runs
 * the template, exports the PDF and stores it, while isExecuting and isFinished let callers follow
 * the run. Every server call uses the open session's id, so login must come first.
 */
package com.jalberix.wialon.data.repository.reports

import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.session.SessionRepositoryImpl
import com.jalberix.wialon.data.toDomainErrors
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.entities.reports.Bindings
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.entities.reports.ReportResult
import com.jalberix.wialon.domain.entities.reports.Template
import com.jalberix.wialon.domain.repository.ReportsRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportsRepositoryImpl @Inject constructor(
    private val reportsRemote: ReportsRemote,
    private val itemRemote: ItemRemote,
    private val reportsLocal: ReportsLocal,
    private val sessionRepository: SessionRepositoryImpl
) : ReportsRepository {

    /** Set while a report is built on the server. */
    @Volatile
    var isExecuting = false

    /** Set once a report has been built, or has failed, since the app started. */
    @Volatile
    private var isFinished = false

    override fun isReportExecuting() = isExecuting

    /**
     * Templates over objects the app does not know are left out.
     */
    override fun getTemplates() = toDomainErrors {
        val sid = sid()
        itemRemote.getResources(sid).flatMap { resource ->
            val templates = resource.reportTemplates.orEmpty().filter { !it.isEmpty }
            // A resource with no live templates makes no details request; a template missing from
            // the details gets null bindings.
            val bindings = if (templates.isEmpty()) emptyMap() else
                reportsRemote.getTemplatesDetails(resource.id, templates.map { it.id }, sid).associate { it.id to it.bindings }
            // mapNotNull drops templates whose type is not a TYPES key, e.g. "avl_unit" becomes a
            // UNITS template while any other type yields null and is left out.
            templates.mapNotNull { template ->
                TYPES[template.templateType]?.let { type ->
                    Template(template.id, type, template.name, resource.id, bindings[template.id]?.let {
                        Bindings(it.unitBindings, it.groupBindings, it.unitsByGroupBindings, it.geoFencesBinding, it.geoFencesGroupBinding)
                    })
                }
            }
        }
    }

    /**
     * Returns a pair: the geofences of all resources first, the geofence groups second; a resource
     * with null lists adds nothing.
     */
    override fun getGeoFences() = toDomainErrors {
        val resources = itemRemote.getResources(sid())
        resources.flatMap { it.geoFences.orEmpty() }.map {
            GeoFenceDomainEntity(it.geoFenceId, it.resourceId, it.name, it.description, it.type, it.icon.ifEmpty { null })
        } to resources.flatMap { it.geoFencesGroups.orEmpty() }.map {
            GeoFencesGroup(it.geoFencesGroupId, it.name, it.geoFences, it.resourceId)
        }
    }

    /**
     * The previous report's file is dropped first, so a failed report leaves none.
     */
    override fun executeReport(template: Template, itemId: Long, geoFenceResourceId: Long?, from: Long, to: Long, orientation: String, fileName: String) = toDomainErrors {
        // Set before any work so isReportExecuting answers true during the server calls; the
        // finally block resets it and sets isFinished even when a step throws.
        isExecuting = true
        try {
            reportsLocal.clear()
            val sid = sid()
            // For a geofence report the geofence's resource goes as the object and the item id as
            // its secId; otherwise the item is the object and secId is 0. Times come in ms and go
            // in seconds, e.g. 90000 becomes 90.
            reportsRemote.generateReport(template.resourceId, template.id, geoFenceResourceId ?: itemId, if (geoFenceResourceId != null) itemId else 0, from / 1000, to / 1000, sid)
            // The export reuses the same sid as generateReport, since it names no template.
            ReportResult(reportsLocal.updateReportResult(reportsRemote.exportPdfReport(orientation, sid), fileName))
        } finally {
            isExecuting = false
            isFinished = true
        }
    }

    /**
     * Also true after a run that threw.
     */
    override fun hasReportResult() = isFinished

    override fun getReportResult() = ReportResult(reportsLocal.getReportResult())

    /**
     * Throws NullPointerException when no session is open, before login or after logout.
     */
    private fun sid() = sessionRepository.session!!.sessionId

    companion object {
        /** The item type of each template type the app builds reports for. */
        private val TYPES = mapOf(
            "avl_unit" to ItemType.UNITS,
            "avl_unit_group" to ItemType.GROUPS,
            "avl_geozone" to ItemType.GEOFENCES,
            "avl_geozones_group" to ItemType.GEOFENCES_GROUPS
        )
    }
}
