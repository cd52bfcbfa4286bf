/*
 * Drives the notification settings screen. loadData asks for the geofence access, the geofences
 * and the resource's measure system, and loads the templates from inside the measure callback, so
 * a first load maps each template with the measure just read. The measure field is the state
 * shared between that callback and every later template load, including the reloads that a
 * RESOURCE_UPDATE event starts once the presenter is attached. Toggling, creating and opening a
 * template go through their interactor or the navigator, and every result reaches the view only
 * while it is attached.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.GetCurrentResourceMeasure
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFenceAccess
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFences
import com.jalberix.wialon.domain.interactor.notifications.CheckPushes
import com.jalberix.wialon.domain.interactor.notifications.CreateNotification
import com.jalberix.wialon.domain.interactor.notifications.EnableNotification
import com.jalberix.wialon.domain.interactor.notifications.GetNotificationTemplates
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.notifications.toDomain
import com.jalberix.wialon.presentation.notifications.toModel
import javax.inject.Inject

/**
 * Restoring replays nothing from here: the view, retained or not, is only told through onRestored.
 */
class NotificationSettingsState : ViewState<NotificationSettingsContract.ContractView> {
    override fun apply(view: NotificationSettingsContract.ContractView, retained: Boolean) = view.onRestored()
}

/**
 * The templates with what their hints need (the measure system, the geofences) and the user's
 * access; changes of the templates on the server reload them.
 */
class NotificationSettingsPresenter @Inject constructor(
    subscriber: EventSubscriber,
    private val getNotificationTemplates: GetNotificationTemplates,
    private val getCurrentResourceMeasure: GetCurrentResourceMeasure,
    private val getGeoFences: GetGeoFences,
    private val getGeoFenceAccess: GetGeoFenceAccess,
    private val enableNotification: EnableNotification,
    private val createNotification: CreateNotification,
    private val checkPushes: CheckPushes,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    private val navigator: AppNavigator
) : BaseMvpPresenter<NotificationSettingsContract.ContractView>(subscriber), NotificationSettingsContract.Presenter {

    /**
     * Stays 0 until a measure load succeeds, so templates loaded before that, or after a failed
     * measure load, are mapped with 0.
     */
    private var measure = 0

    /**
     * Every RESOURCE_UPDATE reloads the templates with the last measure read.
     */
    override fun onAttach() = subscribe(Event.RESOURCE_UPDATE) { getNotificationsTemplates() }

    override fun trackScreen() {
        analyticsTrackScreen.params("path_notifications_settings").execute {}
    }

    override fun loadData() {
        // Only the pair's second value picks hasAccess or accessDenied; a failure leaves the view
        // unchanged.
        getGeoFenceAccess.execute { it.either({}) { access -> ifViewAttached { view -> if (access.second) view.hasAccess() else view.accessDenied() } } }
        getGeoFences.execute { it.either({}) { geoFences -> ifViewAttached { view -> view.onGeoFencesLoaded(geoFences) } } }
        getCurrentResourceMeasure.execute {
            it.either({}) { measure -> this.measure = measure; ifViewAttached { view -> view.onMeasureLoaded(measure) } }
            // Sits outside either branch, so the templates load even when the measure failed.
            getNotificationsTemplates()
        }
    }

    override fun getNotificationsTemplates() {
        getNotificationTemplates.execute {
            // A failure hands the view null rather than an empty list.
            it.either({ ifViewAttached { view -> view.setNotificationTemplates(null) } }) { templates ->
                ifViewAttached { view -> view.setNotificationTemplates(templates.map { template -> template.toModel(measure) }) }
            }
        }
    }

    override fun showEditScreen(template: NotificationsTemplatesItemModel?) {
        template?.let { navigator.showNotificationEdit(it) }
    }

    /**
     * App name, id and device pass through unchanged, nulls included, and no result callback is
     * given.
     */
    override fun checkPushes(currentAppName: String?, currentAppId: String?, currentDevice: String?) =
        checkPushes.params(currentAppName, currentAppId, currentDevice).execute()

    override fun setNotificationEnable(template: NotificationsTemplatesItemModel?, checked: Boolean) {
        // A null template does nothing; on success the view gets the checked state, the template
        // id and the resource id the interactor returns, and a failure is silent.
        template ?: return
        enableNotification.params(template.id, checked).execute {
            it.either({}) { resourceId -> ifViewAttached { view -> view.setNotificationTemplatesEnabled(checked, template.id, resourceId) } }
        }
    }

    override fun createNewTemplate(notificationsTemplatesItemModel: NotificationsTemplatesItemModel?) {
        notificationsTemplatesItemModel ?: return
        createNotification.params(notificationsTemplatesItemModel.toDomain()).execute {
            it.either({}) { ifViewAttached { view -> view.notificationCreated() } }
        }
    }
}
