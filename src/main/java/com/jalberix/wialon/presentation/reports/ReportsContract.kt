/*
 * Contract of the reports screen. The view is driven through template and object selection,
 * interval times, progress, failure messages, showing the report file and a restore that hands
 * back the whole screen state at once. The presenter covers the load chain, template choice,
 * building, checking and opening the report.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView

object ReportsContract {

    interface ContractView : BaseMvpView {

        /**
         * Given an empty body here, so a reports view need not implement update.
         */
        override fun update(isActive: Boolean) {}

        /**
         * Every piece of screen state arrives in this single call, and any nullable one may be
         * absent.
         */
        fun onRestored(
            currentTemplate: TemplateModel?,
            currentItem: ItemModel?,
            intervalFrom: Long?,
            intervalTo: Long?,
            serverTime: ServerTime?,
            isLoading: Boolean,
            orientation: OrientationDialogController.Companion.Orientation?,
        )

        fun showReport(filePath: String)

        fun setServerTime(time: ServerTime)

        fun showNoData()

        fun showAccessDeniedFailure()

        fun selectTemplate(template: TemplateModel)

        fun selectItem(itemModel: ItemModel)

        fun showNoItem(itemType: ItemType)

        fun resetButtons()

        fun loading()

        fun setFromTime(time: Long, isUseTime: Boolean)

        fun setToTime(time: Long, isUseTime: Boolean)

        fun showProgress()

        fun hideProgress()
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {

        /** The server's time, then the objects and templates, selecting those of the unit or group given. */
        fun getServerTime(unitId: Long?, groupId: Long?, isRestored: Boolean = false)

        fun setSelectedTemplate(template: TemplateModel?)

        /**
         * analyticCalendarPreset may be empty, in which case no analytics event is sent.
         */
        fun executeReport(
            itemId: Long,
            geoFenceResourceId: Long?,
            itemName: String,
            template: TemplateModel,
            intervalFrom: Long,
            intervalTo: Long,
            serverTime: ServerTime,
            analyticCalendarPreset: String,
            orientation: String
        )

        /** Opens the report's file. */
        fun showReport(filePath: String)

        /** Selects an object that fits the template, the one given if it does. */
        fun reselectItem(template: TemplateModel, item: ItemModel?)

        /** Shows the report being built, or built, when it is ready. */
        fun checkReport()
    }
}
