/*
 * Backs the settings screen. loadSettings makes three separate requests: the settings, the user
 * name and the info messages. Each result goes to the view only while one is attached, and
 * failures are dropped. Saving the screen-lock mode or the map layer applies just that one value
 * and then reloads all three, so the view is redrawn from what was stored.
 */
package com.jalberix.wialon.presentation.settings

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.ApplyAppSettings
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.domain.interactor.GetUserMessages
import com.jalberix.wialon.domain.interactor.GetUserName
import com.jalberix.wialon.domain.interactor.MarkUserMessageRead
import com.jalberix.wialon.domain.interactor.LoadSettings
import com.jalberix.wialon.presentation.AppNavigator
import javax.inject.Inject

class SettingsPresenter @Inject constructor(
    private val loadSettingsUi: LoadSettings,
    private val applyAppSettings: ApplyAppSettings,
    private val getUserName: GetUserName,
    private val getUserMessages: GetUserMessages,
    private val markUserMessageRead: MarkUserMessageRead,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    private val navigator: AppNavigator
) : MvpBasePresenter<SettingsContract.ContractView>(), SettingsContract.Presenter {

    override fun trackScreen() {
        analyticsTrackScreen.params("path_settings").execute {}
    }

    override fun loadSettings() {
        loadSettingsUi.execute {
            // A failure is ignored, so the view keeps whatever it last showed.
            it.either({}) { settings -> ifViewAttached { view -> view.showSettings(settings) } }
        }
        getUserName.execute {
            it.either({}) { name -> ifViewAttached { view -> view.showUserName(name) } }
        }
        getUserMessages.execute {
            it.either({}) { messages -> ifViewAttached { view -> view.showInfoMessages(messages) } }
        }
    }

    override fun onInfoMessageOpened(message: UserMessage) = markUserMessageRead.params(message.id).execute()

    override fun goToHelpView() = navigator.goToHelpView()

    override fun showNotificationSettings() = navigator.showNotificationSettings()

    override fun saveActiveScreenSetting(mode: Int) = save(applyAppSettings.params(blockScreenMode = mode))

    override fun saveMapLayer(layer: Int) = save(applyAppSettings.params(layer = layer))

    /**
     * The reload waits for the apply's callback, so it reads the stored settings after the change;
     * the callback's result is not looked at.
     */
    private fun save(settingsToApply: ApplyAppSettings) = settingsToApply.execute { loadSettings() }
}
