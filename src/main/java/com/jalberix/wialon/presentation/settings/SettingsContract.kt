/*
 * Defines the settings tab's view and presenter. The presenter pushes settings values, the user
 * name and info messages to the view. The view reports row taps, opened messages and choices made
 * in the active-screen and map-layer dialogs.
 */
package com.jalberix.wialon.presentation.settings

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView

interface SettingsContract {

    interface ContractView : BaseMvpView {
        fun showSettings(settings: Settings)
        fun showUserName(name: String)
        fun showInfoMessages(messages: List<UserMessage>)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun loadSettings()
        fun goToHelpView()
        fun showNotificationSettings()
        fun onInfoMessageOpened(message: UserMessage)
        /**
         * mode is the index the view uses into its block screen values.
         */
        fun saveActiveScreenSetting(mode: Int)
        fun saveMapLayer(layer: Int)
    }
}
