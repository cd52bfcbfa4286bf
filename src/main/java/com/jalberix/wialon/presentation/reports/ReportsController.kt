/*
 * Drives the report-building screen: the user picks a template, an item of the template's item
 * type, a from/to interval and a page orientation, and the execute button passes them to
 * presenter.executeReport. Choices are made in pushed dialog controllers that call back through
 * the listener interfaces this class implements. Each callback updates a private field, the
 * on-screen label and the matching ReportsState field, so onRestored can rebuild the screen.
 * Server time is central: getServerTime is requested when the view state is created or restored,
 * and setServerTime then fills a default interval. Every interval calculation uses the server's
 * time zone, so setFromTime and setToTime must not run before serverTime is set.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.reports.ReportsContract.ContractView
import com.jalberix.wialon.presentation.reports.ReportsContract.Presenter
import com.jalberix.wialon.presentation.root.RootController.RootChild
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.showReportsIntervalsActions
import com.jalberix.wialon.presentation.support.visible
import java.util.Calendar

/**
 * Implements the listeners of the templates, items, orientation and date-time dialogs so each
 * dialog can hand its choice straight back. The param may be a list whose first two entries are an
 * id and a geo id.
 */
class ReportsController(val param: Any? = null) :
    BaseViewStateController<ContractView, Presenter, ReportsState>(),
    RootChild,
    ContractView,
    TemplatesController.TemplatesListener,
    ItemsController.ItemsListener,
    OrientationDialogController.TypeListener,
    DateTimePickerDialog.OnDateTimeChanged {

    /**
     * Holds ids from the constructor or applyParam. Index 0 goes to getServerTime as the id and
     * index 1 as the geo id. The list is cleared after each use so the ids are applied once.
     */
    private var idsList: List<*>? = null

    /**
     * Shared mutable calendar. The week and month presets compute in it, and selectIntervalFrom/To
     * load it before it is handed to DateTimePickerDialog. setServerTime keeps its zone at the
     * server's.
     */
    private var dateAndTime = Calendar.getInstance()
    /**
     * Null until setServerTime or a restore sets it. setFromTime, setToTime, the week and month
     * presets, showDatePicker and report execution all dereference it with !!.
     */
    private var serverTime: ServerTime? = null
    private var selectedTemplate: TemplateModel? = null
    private var selectedItem: ItemModel? = null

    /**
     * Item type of the current template; templateChanged compares against it to decide whether the
     * chosen item is still valid.
     */
    private var itemType: ItemType? = null

    /**
     * Interval bounds in epoch milliseconds. They stay null until setServerTime or a restore fills
     * them, and each selectInterval method does nothing while its bound is null.
     */
    private var intervalFrom: Long? = null
    private var intervalTo: Long? = null
    /**
     * Name of the last preset picked from the actions menu, sent with executeReport. It is cleared
     * after each execution and whenever the date picker opens, so a hand-edited interval is not
     * reported under a preset name.
     */
    private var analyticCalendarPreset = ""
    /**
     * Its value is sent to executeReport; it stays PORTRAIT until the orientation dialog or a
     * restore changes it.
     */
    private var currentOrientation = OrientationDialogController.Companion.Orientation.PORTRAIT

    override fun createPresenter() = component.reportsPresenter

    override fun createViewState() = ReportsState()

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.trackScreen()
    }

    /**
     * Called when no saved ReportsState exists. It asks for server time with the ids from param
     * when either is present, and otherwise with ids taken from selectedItem.
     */
    override fun onNewViewStateInstance() {
        idsList = param as List<*>?
        if (idsList?.get(0) != null || idsList?.get(1) != null) {
            // Both ids are forwarded even when only one is non-null; an entry that is not a Long
            // makes the cast throw ClassCastException.
            val longId = idsList?.get(0) as Long?
            val longGeoId = idsList?.get(1) as Long?
            presenter.getServerTime(longId, longGeoId)
            idsList = null
        } else {
            // An item with itemIds is sent as the geo id and any other item as the plain id. With
            // no item selected, both arguments are null.
            val id = if (selectedItem?.itemIds != null) null else selectedItem?.id
            val geoId = if (selectedItem?.itemIds != null) selectedItem?.id else null
            presenter.getServerTime(id, geoId)
            idsList = null
        }
    }

    /**
     * Restore path. The third getServerTime argument tells the presenter whether idsList was null
     * when the restore happened.
     */
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        super.onViewStateInstanceRestored(instanceStateRetained)
        val ids: Pair<Any?, Any?>?

        if (idsList?.get(0) != null || idsList?.get(1) != null) {
            // The !! cannot fail here, because this branch is reached only when idsList?.get
            // returned a non-null entry.
            val id = idsList!![0] as Long?
            val geoId = idsList!![1] as Long?
            ids = Pair(id, geoId)
        } else {
            ids = null
        }
        // as? Long turns a null pair into two null ids.
        presenter.getServerTime(ids?.first as? Long, ids?.second as? Long, idsList == null)
        idsList = null
    }

    /**
     * Rebuilds fields and labels from ReportsState. Each part is applied only when its stored
     * value is non-null, so missing parts keep their current values.
     */
    override fun onRestored(
        currentTemplate: TemplateModel?,
        currentItem: ItemModel?,
        intervalFrom: Long?,
        intervalTo: Long?,
        serverTime: ServerTime?,
        isLoading: Boolean,
        orientation: OrientationDialogController.Companion.Orientation?,
    ) {
        if (currentTemplate != null) {
            selectedTemplate = currentTemplate
            // Restored before updateItem so a later templateChanged compares against the restored
            // type instead of null.
            itemType = selectedTemplate?.itemType
            view?.findViewById<TextView>(R.id.templatesHint)?.text = currentTemplate.name
            disableItems(false)
        }
        if (currentItem != null) {
            selectedItem = currentItem
            view?.findViewById<TextView>(R.id.objectsHint)?.text = currentItem.name
            updateItem(currentItem.itemType)
        }
        if (serverTime != null) {
            this.serverTime = serverTime
        }
        if (orientation != null) {
            currentOrientation = orientation
            view?.findViewById<TextView>(R.id.orientationHint)?.setText(
                if (orientation == OrientationDialogController.Companion.Orientation.LANDSCAPE) R.string.reports_orientation_landscape else R.string.reports_orientation_portrait
            )
        }
        // Passing true keeps the stored instants instead of snapping them to the day's start and
        // end. Both calls need serverTime, which is restored just above when stored.
        intervalFrom?.let { setFromTime(it, true) }
        intervalTo?.let { setToTime(it, true) }

        enableExecuteButton(isCanExecute())

        presenter.setSelectedTemplate(currentTemplate)
        // Resumes the report check that was running before the restore, unless ids from applyParam
        // are still waiting.
        if (isLoading && idsList.isNullOrEmpty()) {
            loading()
        }
    }

    /**
     * Only stores the ids; the next view-state callback uses them to request server time.
     */
    override fun applyParam(param: Any?) {
        idsList = param as List<*>?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?,
    ): View {
        val view = container._inflate(R.layout.controller_reports)

        // Listeners are wired on the freshly inflated view, which the controller's view property
        // may not hold yet.
        view.findViewById<AppCompatImageButton>(R.id.moreButton).setOnClickListener {
            onActionsButtonClick(view)
        }

        view.findViewById<FrameLayout>(R.id.reportTemplates).setOnClickListener {
            selectTemplate()
        }

        view.findViewById<FrameLayout>(R.id.orientationLayout).setOnClickListener {
            selectOrientation()
        }

        view.findViewById<FrameLayout>(R.id.objects).setOnClickListener {
            selectObject()
        }

        // The date label and the time label of each bound open the same picker.
        view.findViewById<TextView>(R.id.fromDateTextView).setOnClickListener {
            selectIntervalFrom()
        }

        view.findViewById<TextView>(R.id.fromTimeTextView).setOnClickListener {
            selectIntervalFrom()
        }

        view.findViewById<TextView>(R.id.toTimeTextView).setOnClickListener {
            selectIntervalTo()
        }

        view.findViewById<TextView>(R.id.toDateTextView).setOnClickListener {
            selectIntervalTo()
        }

        view.findViewById<Button>(R.id.executeButton).setOnClickListener {
            when {
                // While the no-data panel is showing, a click only hides it and restores the
                // button label; the report runs on the next click.
                view.findViewById<FrameLayout>(R.id.noData).visibility == View.VISIBLE -> {
                    view.findViewById<FrameLayout>(R.id.noData).gone()
                    view.findViewById<Button>(R.id.executeButton)
                        ?.setText(resources!!.getString(R.string.build_report))
                    enableExecuteButton(isCanExecute())
                }
                // isCanExecute checks only the template and the item. The interval and serverTime
                // are expected to have been filled by setServerTime before this point.
                isCanExecute() -> {
                    showProgressBar(true)
                    presenter.executeReport(
                        selectedItem!!.id,
                        selectedItem!!.geoFenceResourceId,
                        selectedItem!!.name,
                        selectedTemplate!!,
                        intervalFrom!!,
                        intervalTo!!,
                        serverTime!!,
                        analyticCalendarPreset,
                        currentOrientation.value,
                    )
                    analyticCalendarPreset = ""
                }
            }
        }
        return view
    }

    private fun onActionsButtonClick(view: View) {
        val moreButton = view.findViewById<AppCompatImageButton>(R.id.moreButton)
        // Every preset sets its bounds with isUseTime false, so they snap to 00:00:00.000 and
        // 23:59:59.999 in the server zone.
        moreButton.showReportsIntervalsActions(PopupMenu.OnMenuItemClickListener {
            when (it.itemId) {
                R.id.today -> {
                    // Today and yesterday leave the interval untouched while serverTime is null,
                    // but they still record the preset name.
                    serverTime?.let { serverTime ->
                        setFromTime(serverTime.timeInMs, false)
                        setToTime(serverTime.timeInMs, false)
                    }
                    analyticCalendarPreset = "today"
                }

                R.id.yesterday -> {
                    serverTime?.let { serverTime ->
                        setFromTime(serverTime.timeInMs - 86400000L, false)
                        setToTime(serverTime.timeInMs - 86400000L, false)
                    }
                    analyticCalendarPreset = "yesterday"
                }

                R.id.week -> {
                    // The zone is set first so calendar fields are read in the server's wall-clock
                    // time.
                    dateAndTime.timeZone = serverTime!!.timeZone
                    // DAY_OF_WEEK is resolved within the calendar's current week, so weeks start on
                    // Monday whatever the locale: Wed 10th or Sun 14th goes to Mon 8th, then Sun
                    // 7th is the end and Mon 1st the start.
                    dateAndTime.firstDayOfWeek = Calendar.MONDAY
                    dateAndTime.timeInMillis = serverTime!!.timeInMs
                    dateAndTime.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                    dateAndTime.add(Calendar.DAY_OF_WEEK, -1)
                    setToTime(dateAndTime.timeInMillis, false)
                    dateAndTime.add(Calendar.DAY_OF_WEEK, -6)
                    setFromTime(dateAndTime.timeInMillis, false)
                    analyticCalendarPreset = "week"
                }

                R.id.month -> {
                    dateAndTime.timeZone = serverTime!!.timeZone
                    dateAndTime.timeInMillis = serverTime!!.timeInMs
                    // The month preset is the whole previous calendar month. For example, 15 March
                    // becomes 15 February; day 1 gives the start, and getActualMaximum gives 28 or
                    // 29 for the end.
                    dateAndTime.add(Calendar.MONTH, -1)
                    dateAndTime[Calendar.DAY_OF_MONTH] = 1
                    setFromTime(dateAndTime.timeInMillis, false)
                    dateAndTime.set(
                        Calendar.DAY_OF_MONTH,
                        dateAndTime.getActualMaximum(Calendar.DAY_OF_MONTH)
                    )
                    setToTime(dateAndTime.timeInMillis, false)
                    analyticCalendarPreset = "month"
                }
            }
            // Returning true marks the menu click as handled.
            true
        })
    }

    /**
     * Seeds the shared calendar with the current bound so the picker opens on it.
     */
    private fun selectIntervalFrom() {
        intervalFrom?.let {
            dateAndTime.timeInMillis = it
            showDatePicker(true)
        }
    }

    private fun selectIntervalTo() {
        intervalTo?.let {
            dateAndTime.timeInMillis = it
            showDatePicker(false)
        }
    }

    /**
     * The orientation dialog is pushed on this controller's own router. The template and item
     * dialogs go on the parent controller's router.
     */
    private fun selectOrientation() {
        router.pushController(
            RouterTransaction.with(OrientationDialogController(currentOrientation, this))
                .pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * The disabled state is also shown by halving the alpha.
     */
    private fun enableExecuteButton(canExecute: Boolean) {
        view?.findViewById<Button>(R.id.executeButton)?.isEnabled = canExecute
        view?.findViewById<Button>(R.id.executeButton)?.alpha = if (canExecute) 1.0f else 0.5f
    }

    override fun showReport(filePath: String) {
        presenter.showReport(filePath)
        showProgressBar(false)
    }

    /**
     * Passing true shows the disableFrame overlay. It is raised by resetButtons and lowered once a
     * template is set; the !! throws if no view is attached.
     */
    private fun disableItems(isDisable: Boolean) {
        val disableFrame = view?.findViewById<FrameLayout>(R.id.disableFrame)!!
        setVisible(isDisable, disableFrame)
    }

    /**
     * Existing bounds are kept, so a later server time never overwrites a chosen interval. Missing
     * bounds default to the whole current server day.
     */
    override fun setServerTime(time: ServerTime) {
        this.serverTime = time
        dateAndTime.timeZone = time.timeZone
        viewState?.serverTime = time
        if (intervalFrom == null) setFromTime(time.timeInMs, false)
        if (intervalTo == null) setToTime(time.timeInMs, false)
    }

    /**
     * The button is enabled regardless of isCanExecute, because its next click only dismisses the
     * panel.
     */
    override fun showNoData() {
        showProgressBar(false)
        view?.findViewById<FrameLayout>(R.id.noData)?.visible()
        view?.findViewById<Button>(R.id.executeButton)
            ?.setText(resources!!.getString(R.string.build_report_again))
        enableExecuteButton(true)
    }

    override fun showAccessDeniedFailure() {
        showProgressBar(false)
        showErrorAlert(resources!!.getString(R.string.access_denied))
    }

    override fun selectTemplate(template: TemplateModel) {
        presenter.setSelectedTemplate(template)
        templateChanged(template)
    }

    /**
     * Drops the chosen item and resets the label to the heading for the type. Any type other than
     * the four listed throws IllegalArgumentException.
     */
    override fun showNoItem(itemType: ItemType) {
        selectedItem = null
        viewState?.item = null
        enableExecuteButton(false)
        view?.findViewById<TextView>(R.id.objectsHint)?.text =
            resources?.getString(R.string.not_selected)
        view?.findViewById<TextView>(R.id.objectsTextView)?.text = when (itemType) {
            ItemType.UNITS -> {
                resources?.getString(R.string.reports_object)
            }

            ItemType.GROUPS -> {
                resources?.getString(R.string.group)
            }

            ItemType.GEOFENCES -> {
                resources?.getString(R.string.geofences)
            }

            ItemType.GEOFENCES_GROUPS -> {
                resources?.getString(R.string.geofences_groups)
            }

            else -> {
                throw IllegalArgumentException("Invalid ItemType = $itemType")
            }
        }
    }

    /**
     * The item is cleared only when the new template needs a different item type. Otherwise the
     * item is kept, and the presenter is asked to reselect it for the new template.
     */
    override fun templateChanged(currentTemplate: TemplateModel) {
        selectedTemplate = currentTemplate
        view?.findViewById<TextView>(R.id.templatesHint)?.text = currentTemplate.name
        viewState?.template = currentTemplate

        if (itemType != selectedTemplate?.itemType) {
            itemType = selectedTemplate?.itemType
            view?.findViewById<TextView>(R.id.objectsHint)?.text =
                resources?.getString(R.string.not_selected)
            // A template whose itemType is null reaches the else branch of updateItem and throws.
            updateItem(itemType)
            selectedItem = null
            viewState?.item = null
        }

        // Lifts the overlay set by resetButtons, now that a template exists.
        disableItems(false)
        enableExecuteButton(isCanExecute())

        presenter.reselectItem(currentTemplate, selectedItem)
    }

    /**
     * Units and groups share the units icon, and both geofence types share the geo icon. A null or
     * any other type throws.
     */
    private fun updateItem(itemType: ItemType?) {
        when (itemType) {
            ItemType.UNITS -> {
                view?.findViewById<TextView>(R.id.objectsTextView)?.text =
                    resources?.getString(R.string.reports_object)
                view?.findViewById<AppCompatImageView>(R.id.objectsIconImageView)?.setImageDrawable(
                    resources!!.getDrawable(R.drawable.ic_units, null)
                )
            }

            ItemType.GROUPS -> {
                view?.findViewById<TextView>(R.id.objectsTextView)?.text =
                    resources?.getString(R.string.group)
                view?.findViewById<AppCompatImageView>(R.id.objectsIconImageView)?.setImageDrawable(
                    resources!!.getDrawable(R.drawable.ic_units, null)
                )
            }

            ItemType.GEOFENCES -> {
                view?.findViewById<TextView>(R.id.objectsTextView)?.text =
                    resources?.getString(R.string.geofences)
                view?.findViewById<AppCompatImageView>(R.id.objectsIconImageView)?.setImageDrawable(
                    resources!!.getDrawable(R.drawable.ic_geo_menu, null)
                )
            }

            ItemType.GEOFENCES_GROUPS -> {
                view?.findViewById<TextView>(R.id.objectsTextView)?.text =
                    resources?.getString(R.string.geofences_groups)
                view?.findViewById<AppCompatImageView>(R.id.objectsIconImageView)?.setImageDrawable(
                    resources!!.getDrawable(R.drawable.ic_geo_menu, null)
                )
            }

            else -> {
                throw IllegalArgumentException("Invalid ItemType = $itemType")
            }
        }
    }

    override fun typeChanged(currentType: OrientationDialogController.Companion.Orientation) {
        view?.findViewById<TextView>(R.id.orientationHint)
            ?.setText(if (currentType == OrientationDialogController.Companion.Orientation.LANDSCAPE) R.string.reports_orientation_landscape else R.string.reports_orientation_portrait)
        currentOrientation = currentType
        viewState?.currentOrientation = currentType
    }

    override fun selectItem(itemModel: ItemModel) {
        itemChanged(itemModel)
    }

    /**
     * Reached through selectItem as well as from presenter callbacks. It updates the field, label
     * and view state, then re-evaluates the button.
     */
    override fun itemChanged(currentItem: ItemModel) {
        selectedItem = currentItem
        view?.findViewById<TextView>(R.id.objectsHint)?.text = currentItem.name
        viewState?.item = currentItem
        enableExecuteButton(isCanExecute())
    }

    private fun isCanExecute(): Boolean {
        return selectedItem != null && selectedTemplate != null
    }

    /**
     * Called by onRestored to resume a report that was in progress, and also through the view
     * contract.
     */
    override fun loading() {
        showProgressBar(true)
        presenter.checkReport()
    }

    private fun selectTemplate() {
        parentController?.router?.pushController(
            RouterTransaction.with(TemplatesController(selectedTemplate, selectedItem, this))
                .pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * Returns the screen to its empty state: the presenter, fields, view state and labels all lose
     * the template and item. The overlay and disabled button then block execution until a template
     * is chosen again.
     */
    override fun resetButtons() {
        presenter.setSelectedTemplate(null)
        selectedItem = null
        selectedTemplate = null
        disableItems(true)
        enableExecuteButton(isCanExecute())
        viewState?.item = null
        viewState?.template = null
        view?.findViewById<TextView>(R.id.templatesHint)?.text =
            resources?.getString(R.string.not_selected)
        view?.findViewById<TextView>(R.id.objectsHint)?.text =
            resources?.getString(R.string.not_selected)
    }

    private fun selectObject() {
        parentController?.router?.pushController(
            RouterTransaction.with(ItemsController(selectedItem, selectedTemplate, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * Passing true keeps the exact instant, as the picker and restore need. Passing false snaps to
     * the server day's start. For example, with the server at UTC+3, 10:30 UTC (13:30 server time)
     * becomes 00:00 server time, which is 21:00 UTC the day before.
     */
    override fun setFromTime(time: Long, isUseTime: Boolean) {
        val calendar = Calendar.getInstance(serverTime!!.timeZone)
        calendar.timeInMillis = time
        if (!isUseTime) {
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
        }
        intervalFrom = calendar.timeInMillis
        // Labels are formatted in the server zone, so they show server wall-clock time whatever
        // the device zone is.
        view?.findViewById<TextView>(R.id.fromDateTextView)!!.text =
            TimeUtils.dayOfWeekDateFormat(view?.context!!, intervalFrom!!, serverTime!!.timeZone)

        view?.findViewById<TextView>(R.id.fromTimeTextView)!!.text =
            " | ${TimeUtils.timeFormat(view?.context!!, intervalFrom!!, serverTime!!.timeZone)}"
        // Stored so onRestored can hand it back with isUseTime true.
        viewState?.intervalFrom = intervalFrom!!

    }

    override fun setToTime(time: Long, isUseTime: Boolean) {
        val calendar = Calendar.getInstance(serverTime!!.timeZone)
        calendar.timeInMillis = time
        if (!isUseTime) {
            // The end of day is 23:59:59.999 so the bound includes the whole last day.
            calendar[Calendar.HOUR_OF_DAY] = 23
            calendar[Calendar.MINUTE] = 59
            calendar[Calendar.SECOND] = 59
            calendar[Calendar.MILLISECOND] = 999
        }
        intervalTo = calendar.timeInMillis

        view?.findViewById<TextView>(R.id.toDateTextView)!!.text =
            TimeUtils.dayOfWeekDateFormat(view?.context!!, intervalTo!!, serverTime!!.timeZone)
        view?.findViewById<TextView>(R.id.toTimeTextView)!!.text =
            " | ${TimeUtils.timeFormat(view?.context!!, intervalTo!!, serverTime!!.timeZone)}"
        viewState?.intervalTo = intervalTo!!
    }

    /**
     * Also switches the view state between loading and nothing, so the saved state follows the
     * spinner.
     */
    fun showProgressBar(show: Boolean) {
        val reportProgressBar = view!!.findViewById<FrameLayout>(R.id.reportProgressBar)
        setVisible(show, reportProgressBar)
        // The button stays disabled while the spinner shows, even when a template and an item are
        // set.
        enableExecuteButton(!show && isCanExecute())
        if (show) {
            viewState?.setStateLoading()
        } else {
            viewState?.setStateNothing()
        }
    }

    override fun showProgress() {
        showProgressBar(true)
    }

    override fun hideProgress() {
        showProgressBar(false)
    }

    /**
     * Both bounds keep the picked time because isUseTime is true. A start later than the end moves
     * the end to the same instant. The end needs no check here, because its picker receives the
     * start as minDate.
     */
    override fun dateTimeChanged(isFrom: Boolean, dateTime: Long) {
        if (isFrom) {
            setFromTime(dateTime, true)
            intervalTo?.let {
                if (it < dateTime) {
                    setToTime(dateTime, true)
                }
            }
        } else {
            setToTime(dateTime, true)
        }
    }

    private fun showDatePicker(isFrom: Boolean) {
        analyticCalendarPreset = ""
        // Used only to read the device's default time zone.
        val cal = Calendar.getInstance()
        val tz = cal.timeZone
        // Picker bounds are shifted by the difference between device and server time zones
        val offsetMs = tz.getOffset(intervalFrom ?: serverTime!!.timeInMs) - serverTime!!.timeZone.rawOffset
        // offsetMs example: device at UTC+3 (offset 10,800,000) and server at UTC+0 give
        // 10,800,000, so both bounds move back 3 h. The device's offset at the start includes
        // daylight saving, so the lower bound reads the server's wall clock in the device zone.
        val minDate = if (isFrom) null else intervalFrom?.minus(offsetMs)
        // The upper bound is the server's current time, except for the start picker while no end
        // is set, which gets no bound.
        val maxDate = if (isFrom && intervalTo == null) null else serverTime!!.timeInMs - offsetMs
        router.pushController(
            RouterTransaction.with(DateTimePickerDialog(dateAndTime, isFrom, minDate, maxDate, this))
                .pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true))
        )
    }
}
