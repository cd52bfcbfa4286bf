/*
 * Keeps the reports screen's chosen template, item, interval, server time and orientation, plus a
 * loading flag, so that a recreated view can get them all back at once. The fields are set as they
 * change, and apply passes them all to onRestored in one call.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.wialon.domain.entities.ServerTime

/**
 * The choices of the reports screen and whether a report is being built, for a recreated view.
 */
class ReportsState : ViewState<ReportsContract.ContractView> {

    var template: TemplateModel? = null
    var item: ItemModel? = null
    var intervalFrom: Long? = null
    var intervalTo: Long? = null
    var serverTime: ServerTime? = null
    var currentOrientation: OrientationDialogController.Companion.Orientation? = null
    /**
     * This is private, so it changes only through setStateLoading and setStateNothing.
     */
    private var isLoading = false

    fun setStateLoading() {
        isLoading = true
    }

    fun setStateNothing() {
        isLoading = false
    }

    override fun apply(view: ReportsContract.ContractView, retained: Boolean) =
        view.onRestored(template, item, intervalFrom, intervalTo, serverTime, isLoading, currentOrientation)
}
