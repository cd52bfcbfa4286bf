/*
 * Keeps the report objects of each kind and the templates as public state, and selects the
 * template and object that fit each other. Each asynchronous step, from the server time through
 * the objects to building, checking and fetching the report, is handed to a handler object made
 * with this presenter. The selection methods read the lists held here and talk to the view through
 * action objects. A build that finishes while no view is attached raises REPORT_READY, and opening
 * a report raises REPORT_SHOWN.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.jalberix.wialon.domain.interactor.reports.CheckReport
import com.jalberix.wialon.domain.interactor.reports.ExecuteReport
import com.jalberix.wialon.domain.interactor.reports.GetItemsForReports
import com.jalberix.wialon.domain.interactor.reports.GetReport
import com.jalberix.wialon.domain.interactor.reports.GetReportTemplates
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toDomain
import javax.inject.Inject

/**
 * Loads the report templates and objects, selects the fitting ones, builds the report and opens
 * it. The reports tab's badge tells of a report that was built while the screen was away.
 */
class ReportsPresenter @Inject constructor(
    subscriber: EventSubscriber,
    val eventObservable: EventObservable,
    private val navigator: AppNavigator,
    private val getServerTimeWithZone: GetServerTimeWithZone,
    private val getItemsForReports: GetItemsForReports,
    val getTemplates: GetReportTemplates,
    private val buildReport: ExecuteReport,
    private val checkBuiltReport: CheckReport,
    private val getBuiltReport: GetReport,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    private val analyticsPostEvent: AnalyticsPostEvent
) : BaseMvpPresenter<ReportsContract.ContractView>(subscriber), ReportsContract.Presenter {

    /**
     * The object lists that the selection methods filter; each is empty until something assigns
     * it.
     */
    var monitoringUnits = listOf<ItemModel>()
    var monitoringGroups = listOf<ItemModel>()
    var geoFences = listOf<ItemModel>()
    var geoFencesGroups = listOf<ItemModel>()
    /**
     * Null before any templates are set; selection treats null as an empty list.
     */
    var reportTemplates: List<TemplateModel>? = null
    /**
     * Set only through setSelectedTemplate; on a restore without a unit or group, its name finds
     * the template again.
     */
    var templateSelected: TemplateModel? = null
        private set

    /**
     * The templates are asked for again on the server's changes.
     */
    override fun attachView(view: ReportsContract.ContractView) {
        super.attachView(view)
        // Subscribed after the base attach, on every attach.
        subscribe(Event.UNIT_UPDATE) { getTemplates.execute(RefreshTemplatesHandler(this)) }
    }

    override fun trackScreen() {
        analyticsTrackScreen.params("path_reports").execute {}
    }

    /**
     * The ids and the restore flag ride along in the handler for the loading that follows.
     */
    override fun getServerTime(unitId: Long?, groupId: Long?, isRestored: Boolean) =
        getServerTimeWithZone.execute(GetServerTimeHandler(this, isRestored, unitId, groupId))

    /**
     * Fetches every kind of report object at once and gives its handler the same ids and restore
     * flag.
     */
    fun getAll(unitId: Long?, groupId: Long?, isRestored: Boolean) =
        getItemsForReports.execute(GetAllResultHandler(this, unitId, groupId, isRestored))

    override fun setSelectedTemplate(template: TemplateModel?) {
        templateSelected = template
    }

    /**
     * Without a unit or group the template selected before is kept on a restore, or else the
     * first one is taken. A unit or group takes the first template bound to it, or the first of
     * its type bound to none, and is selected itself.
     */
    fun selectRelevantTemplateAndItem(unitId: Long?, groupId: Long?, isRestored: Boolean) {
        val templates = reportTemplates.orEmpty()
        val id = unitId ?: groupId
        // With no templates, only ResetButtonsAction runs and nothing is selected.
        if (templates.isEmpty()) return ifViewAttached(ResetButtonsAction)
        if (id == null) {
            // Found by name, so the template chosen before is found again in a reloaded list; if
            // it is gone, the first template is taken, as when not restored.
            val current = templates.firstOrNull { it.name == templateSelected?.name }
            return ifViewAttached(if (isRestored && current != null) SelectTemplateAction(current) else SelectTemplateIfNotNullAction(templates.firstOrNull()))
        }
        // A unit id wins when both are given: the type is units and the id is unitId.
        val type = if (unitId != null) ItemType.UNITS else ItemType.GROUPS
        val ofType = templates.filter { it.itemType == type }
        // A template counts as bound only when its ids contain this one; one without ids is free.
        // For unit 5, with a units template A bound to 5 and a free units template B, A is taken.
        val bound = ofType.filter { it.boundIds()?.contains(id) == true }
        val free = ofType.filter { it.boundIds() == null }
        when {
            // Every bound template goes to the action, but for free ones only the first.
            bound.isNotEmpty() -> ifViewAttached(SelectBoundFirstTemplateAction(bound))
            free.isNotEmpty() -> ifViewAttached(SelectRelevantTemplateAction(free.first()))
            else -> return ifViewAttached(SelectFirstTemplateAction(templates))
        }
        (if (unitId != null) monitoringUnits else monitoringGroups).firstOrNull { it.id == id }?.let {
            // Reached only when a template of the type was taken; an id missing from the
            // monitoring list selects no object.
            ifViewAttached(SelectItemAction(it))
        }
    }

    /**
     * A bound template fits only the objects it is bound to ("relevant"); one bound to none fits
     * all of its type.
     */
    override fun reselectItem(template: TemplateModel, item: ItemModel?) {
        val bound = template.boundIds()
        val items = when (template.itemType) {
            ItemType.UNITS -> monitoringUnits
            ItemType.GROUPS -> monitoringGroups
            ItemType.GEOFENCES -> geoFences
            ItemType.GEOFENCES_GROUPS -> geoFencesGroups
        }.filter { bound == null || it.id in bound }
        when {
            // A kept item must match on both id and geofence resource id, so the same id from
            // another resource does not count.
            item != null && items.any { it.id == item.id && it.geoFenceResourceId == item.geoFenceResourceId } ->
                ifViewAttached(SelectRelevantItemAction(item))
            // Any fitting object of a bound template is a relevant one; for a free template, the
            // first is picked by type.
            items.isNotEmpty() && bound != null -> ifViewAttached(SelectRelevantFirstItemAction(items.first()))
            items.isNotEmpty() -> ifViewAttached(
                when (template.itemType) {
                    ItemType.UNITS -> SelectFirstUnitAction(items.first())
                    ItemType.GROUPS -> SelectFirstGroupAction(items.first())
                    ItemType.GEOFENCES -> SelectFirstGeoFencesAction(items.first())
                    ItemType.GEOFENCES_GROUPS -> SelectFirstGeoFencesGroupAction(items.first())
                }
            )
            else -> ifViewAttached(
                when (template.itemType) {
                    // Only units and groups tell an empty bound list apart from having none at
                    // all.
                    ItemType.UNITS -> if (bound != null) ShowNoRelevantUnitsAction else ShowNoUnitsAction
                    ItemType.GROUPS -> if (bound != null) ShowNoRelevantGroupsAction else ShowNoGroupsAction
                    ItemType.GEOFENCES -> ShowNoGeoFencesAction
                    ItemType.GEOFENCES_GROUPS -> ShowNoGeoFencesGroupAction
                }
            )
        }
    }

    override fun executeReport(
        itemId: Long,
        geoFenceResourceId: Long?,
        itemName: String,
        template: TemplateModel,
        intervalFrom: Long,
        intervalTo: Long,
        serverTime: ServerTime,
        analyticCalendarPreset: String,
        orientation: String
    ) {
        // An empty preset sends no event; "day" would post path_reports_day.
        if (analyticCalendarPreset.isNotEmpty()) {
            analyticsPostEvent.params(AnalyticsEvent("path_reports_$analyticCalendarPreset")).execute {}
        }
        buildReport.params(itemId, geoFenceResourceId, itemName, template.toDomain(), intervalFrom, intervalTo, serverTime.timeZone, orientation)
            .execute {
                // Checked when the build ends: REPORT_READY goes out only without an attached
                // view, before the result handler runs.
                if (!isViewAttached) eventObservable.notify(Event.REPORT_READY)
                ExecuteReportResultHandler(this)(it)
            }
    }

    override fun showReport(filePath: String) {
        // Raised before the viewer opens.
        eventObservable.notify(Event.REPORT_SHOWN)
        navigator.showPdf(filePath)
    }

    /**
     * The server's access denied has its own message; any other failure shows that there is no
     * data.
     */
    fun processErrors(view: ReportsContract.ContractView, failure: Failure) =
        if (failure is Failure.ServerError && failure.code == ACCESS_DENIED) view.showAccessDeniedFailure() else view.showNoData()

    override fun checkReport() = checkBuiltReport.execute(CheckReportResultHandler(this))

    /**
     * Called from CheckReportSuccessHandler once the check finds a built report.
     */
    fun getReport() = getBuiltReport.execute(GetReportHandler(this))

    companion object {
        // The server error code that processErrors turns into the access-denied message.
        private const val ACCESS_DENIED = 7
    }
}
