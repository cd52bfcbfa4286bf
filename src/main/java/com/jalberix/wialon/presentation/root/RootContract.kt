/*
 * Defines what the root screen and its presenter ask of each other after login. The presenter
 * drives the tab menu, the badge toggles, the local expiration alert and the rate-me and survey
 * dialogs. The view reports its start, tab changes and dialog answers back to the presenter.
 */
package com.jalberix.wialon.presentation.root

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel

interface RootContract {

    interface ContractView : MvpView {
        fun showMenu(items: List<NavigationMenuItemModel>)
        fun showSettingsBadge()
        fun hideSettingsBadge()
        fun showNotificationsBadge()
        fun hideNotificationsBadge()
        fun showReportsBadge()
        fun hideReportsBadge()
        fun showLocalExpirationAlert(daysLeft: Int)
        fun showRateMeDialog()
        fun showSurveyDialog()
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        /**
         * The controller calls this only when its view has no tabs yet.
         */
        fun onStart()
        fun onTabSelected(id: Int)
        /**
         * isLater true means ask again later. False covers both the rate or survey button and
         * never.
         */
        fun onRateMeAnswered(isLater: Boolean)
        fun onSurveyAnswered(isLater: Boolean)
    }
}
