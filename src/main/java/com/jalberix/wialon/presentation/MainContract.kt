/*
 * Declares the MVP pair for the main screen: a view that sets the screen mode, offers the store or
 * an update dialog and keeps the screen on, and a presenter that reacts to start-up, connectivity,
 * power and the update dialog's buttons.
 */
package com.jalberix.wialon.presentation

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

interface MainContract {

    interface ContractView : MvpView {
        fun initScreenMode(mode: Int)
        fun showPlayStore()
        fun showUpdateDialog(availableVersionCode: Int)
        fun enableKeepScreenOn()
        fun disableKeepScreenOn()
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun onConnectivityRestored()
        fun onStart()
        fun onShowUpdateDialogLaterClicked()
        fun onSkipThisVersionClicked(availableVersionCode: Int)
        fun onUpdateAppClicked()
        fun onAppUpdateAvailable(availableVersionCode: Int)
        fun onPowerConnected()
        fun onPowerDisconnected()
    }
}
