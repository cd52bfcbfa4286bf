/*
 * Shows one unit's info in sections and keeps the presenter refreshing it only while the tab is
 * attached and active. onAttach and update(true) start the presenter's updates, while onDetach and
 * update(false) stop them. changeUnit switches the presenter to another unit. The presenter
 * answers with showUnitInfo, which rebuilds every section through fill, or with showNoData. The
 * unit id is also written to args, so a controller rebuilt from its bundle follows the same unit.
 */
package com.jalberix.wialon.presentation.main.units.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.main.units.UnitChangeable
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible
import kotlinx.android.synthetic.main.controller_unit_info.view.*
import kotlinx.android.synthetic.main.item_unit_info.view.*

/**
 * The Info tab of the unit screen: the unit's state, its sensors with their current values, the
 * last message's parameters, its fields, drivers and trailers, kept up to date while it is active.
 */
class UnitInfoController : BaseController<UnitInfoContract.ContractView, UnitInfoContract.Presenter>,
    UnitInfoContract.ContractView, UnitChangeable {

    // Set from args on restore and written back on every change, so this field and the bundle
    // agree.
    private var unitId: Long

    // Used when the controller is rebuilt from its saved bundle.
    constructor(args: Bundle) : super(args) {
        unitId = args.getLong(KEY_UNIT_ID)
    }

    constructor(unitId: Long, unitName: String?, isFromMap: Boolean) {
        this.unitId = unitId
        // Stored in args so that the Bundle constructor finds it again.
        args.putLong(KEY_UNIT_ID, unitId)
    }

    override fun createPresenter(): UnitInfoContract.Presenter = component.unitInfoPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        inflater.inflate(R.layout.controller_unit_info, container, false).apply {
            // unitId is read on each click, so the button opens the video of the unit followed
            // now.
            videoButton.setOnClickListener { presenter.showVideo(unitId) }
        }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Every attach starts the refresh for the current unit.
        presenter.startUpdate(unitId)
    }

    override fun onDetach(view: View) {
        // Updates stop whenever the view leaves, so a hidden tab runs no refresh.
        presenter.stopUpdate()
        super.onDetach(view)
    }

    override fun update(isActive: Boolean) {
        // Before its view exists the tab has no presenter yet; onAttach starts it.
        if (isActive) presenter?.startUpdate(unitId) else presenter?.stopUpdate()
    }

    override fun resetSelection() {}

    // Keeps the new id in the field and in args, then tells the presenter. Before a presenter
    // exists only the id is kept, and onAttach uses it.
    override fun changeUnit(unitId: Long, unitName: String?) {
        this.unitId = unitId
        args.putLong(KEY_UNIT_ID, unitId)
        presenter?.changeUnit(unitId)
    }

    override fun showUnitInfo(info: UnitInfoModel) {
        // An answer that comes after the view is gone is dropped.
        val view = view ?: return
        val unit = info.unit
        // The unit's server time is in ms while ServerTime takes seconds; the unit must carry a
        // time zone, or !! throws.
        val time = ServerTime(unit.serverTime / 1000, unit.serverTimeZone!!)
        view.progressBar.gone()
        view.noDataTextView.gone()
        view.contentLayout.visible()
        view.videoButton.setVisible(unit.videoSettings != null)
        // A state row appears only when its value exists: with no message time there is no
        // last-message row, and with no position there is no speed or coordinates row. Coordinates
        // keep six decimals, so latitude 55.7558 shows as 55.755800.
        fill(view.stateTitle, view.stateLayout, listOfNotNull(
            unit.messageTime?.let { string(R.string.unit_info_last_message) to TimeUtils.formatToYesterdayOrToday(view.context, it / 1000, time) },
            unit.position?.let { string(R.string.unit_info_speed) to string(R.string.unit_info_speed_value, it.speed) },
            unit.position?.let { string(R.string.unit_info_coordinates) to "%.6f, %.6f".format(it.latitude, it.longitude) }
        ))
        // Missing sensor names or values show as empty text.
        fill(view.sensorsTitle, view.sensorsLayout, info.sensors.map { it.name.orEmpty() to it.value.orEmpty() })
        fill(view.parametersTitle, view.parametersLayout, info.parameters.map { it.name to it.value })
        fill(view.profileFieldsTitle, view.profileFieldsLayout, info.profileFields.map { it.name.orEmpty() to it.value.orEmpty() })
        fill(view.customFieldsTitle, view.customFieldsLayout, info.customFields)
        fill(view.adminFieldsTitle, view.adminFieldsLayout, info.adminFields)
        fill(view.driversTitle, view.driversLayout, info.drivers)
        // Trailers carry only a name, so their value column stays empty.
        fill(view.trailersTitle, view.trailersLayout, info.trailers.map { it to "" })
    }

    override fun showNoData() {
        val view = view ?: return
        view.progressBar.gone()
        view.contentLayout.gone()
        view.noDataTextView.visible()
    }

    /** One row (name, value) each; a section without rows is hidden with its title. */
    private fun fill(title: View, layout: LinearLayout, rows: List<Pair<String, String>>) {
        title.setVisible(rows.isNotEmpty())
        layout.setVisible(rows.isNotEmpty())
        // Old rows are removed first, since fill runs again on every refresh.
        layout.removeAllViews()
        rows.forEach { (name, value) ->
            layout.addView(layout._inflate(R.layout.item_unit_info).apply {
                nameTextView.text = name
                valueTextView.text = value
            })
        }
    }

    // Needs the controller to have resources, or !! throws.
    private fun string(id: Int, vararg args: Any) = resources!!.getString(id, *args)

    companion object {
        // The args key for the unit id, read by the Bundle constructor.
        private const val KEY_UNIT_ID = "UnitId"
    }
}
