/*
 * Mosby presenter for the main screen that passes connectivity, analytics and app-update choices
 * to event and interactor objects. It keeps the block-screen mode from settings and uses it to
 * decide whether power events toggle keep-screen-on. Settings load on onStart and again on each
 * SETTINGS_UPDATE event. That subscription is made in attachView and dropped in detachView, so the
 * mode is re-applied only while a view is attached.
 */
package com.jalberix.wialon.presentation

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.LoadSettings
import com.jalberix.wialon.domain.interactor.SaveVersionCodeToSkip
import com.jalberix.wialon.domain.interactor.ShouldShowAppUpdateDialog
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class MainPresenter @Inject constructor(
    private val eventObservable: EventObservable,
    private val subscriber: EventSubscriber,
    private val loadSettings: LoadSettings,
    private val shouldShowAppUpdateDialog: ShouldShowAppUpdateDialog,
    private val saveVersionCodeToSkip: SaveVersionCodeToSkip,
    private val analyticsPostEvent: AnalyticsPostEvent
) : MvpBasePresenter<MainContract.ContractView>(),
    MainContract.Presenter {

    /**
     * Mode values compared with settings.blockScreenMode; only AUTO_LOCK_DISABLED_ON_CHARGING
     * makes the power handlers act.
     */
    companion object {
        const val AUTO_LOCK_DISABLED_ON_CHARGING = 0
        const val AUTO_LOCK_DISABLED = 1
        const val AUTO_LOCK_ENABLED = 2
    }

    /**
     * Starts at AUTO_LOCK_DISABLED_ON_CHARGING, so power events before settings load act as if
     * that mode were set.
     */
    private var currentBlockScreenMode = AUTO_LOCK_DISABLED_ON_CHARGING
    /**
     * Subscription id, where an empty string means none is held; attachView checks it so a
     * repeated attach does not subscribe twice.
     */
    private var subscriberBlockScreenSettingChanged: String = ""

    override fun trackScreen() {
        super.trackScreen()
    }

    override fun postAnalyticsEvent(name: String) {
        analyticsPostEvent.params(AnalyticsEvent(name)).execute {}
    }

    override fun onConnectivityRestored() {
        eventObservable.notify(Event.CONNECTIVITY_RESTORED)
    }

    override fun attachView(view: MainContract.ContractView) {
        super.attachView(view)

        // Re-apply the screen mode whenever settings change
        if (subscriberBlockScreenSettingChanged.isEmpty()) {
            // The returned id is kept so detachView can unsubscribe it.
            subscriberBlockScreenSettingChanged =
                subscriber.subscribe(Event.SETTINGS_UPDATE) {
                    applyBlockScreenSetting()
                }
        }
    }

    override fun detachView() {
        super.detachView()

        subscriber.unsubscribe(subscriberBlockScreenSettingChanged)
        // Clearing the id lets the next attachView subscribe again.
        subscriberBlockScreenSettingChanged = ""
    }

    override fun onStart() {
        applyBlockScreenSetting()
    }

    private fun applyBlockScreenSetting() {
        // The failure branch does nothing, so the previous mode (initially
        // AUTO_LOCK_DISABLED_ON_CHARGING) stays in force.
        loadSettings.execute { result ->
            result.either({}) { settings ->
                currentBlockScreenMode = settings.blockScreenMode

                ifViewAttached {
                    it.initScreenMode(currentBlockScreenMode)
                }
            }
        }
    }

    override fun onShowUpdateDialogLaterClicked() {
        analyticsPostEvent.params(AnalyticsEvent("New_version", "New_version", "Next_time"))
            .execute {}
    }

    override fun onSkipThisVersionClicked(availableVersionCode: Int) {
        saveVersionCodeToSkip.setVersionCodeToSkip(availableVersionCode)
        analyticsPostEvent.params(AnalyticsEvent("New_version", "New_version", "Skip"))
            .execute {}
    }

    override fun onUpdateAppClicked() {
        // With no view attached, neither the store opens nor the "Update" event is posted.
        ifViewAttached {
            it.showPlayStore()

            analyticsPostEvent.params(AnalyticsEvent("New_version", "New_version", "Update"))
                .execute {}
        }
    }

    override fun onAppUpdateAvailable(availableVersionCode: Int) {
        // The dialog needs both the interactor's approval for this version code and an attached
        // view.
        if (shouldShowAppUpdateDialog.shouldShowAppUpdateDialog(availableVersionCode)) {
            ifViewAttached {
                it.showUpdateDialog(availableVersionCode)
            }
        }
    }

    override fun onPowerConnected() {
        // For example, with mode AUTO_LOCK_ENABLED (2) plugging in does nothing, while mode 0 asks
        // the view to keep the screen on.
        if (currentBlockScreenMode == AUTO_LOCK_DISABLED_ON_CHARGING) {
            ifViewAttached {
                it.enableKeepScreenOn()
            }
        }
    }

    override fun onPowerDisconnected() {
        if (currentBlockScreenMode == AUTO_LOCK_DISABLED_ON_CHARGING) {
            ifViewAttached {
                it.disableKeepScreenOn()
            }
        }
    }
}
