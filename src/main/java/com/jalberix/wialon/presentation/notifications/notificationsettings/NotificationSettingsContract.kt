/*
 * Declares the MVP contract for the notification settings screen. The presenter side takes user
 * actions such as loading templates, enabling a template, checking push setup and creating a
 * template. The view side receives the results through callbacks: templates, geofences, a measure
 * value, access state and completion signals.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * Groups the two nested interfaces under one name; it declares no state or behaviour of its own.
 */
class NotificationSettingsContract {

    /**
     * Through Mosby's MvpPresenter, it is bound to ContractView, so implementations attach and
     * detach the view through that library's lifecycle.
     */
    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun getNotificationsTemplates()

        fun showEditScreen(template: NotificationsTemplatesItemModel?)

        fun checkPushes(currentAppName: String?, currentAppId: String?, currentDevice: String?)

        fun setNotificationEnable(template: NotificationsTemplatesItemModel?, checked: Boolean)

        fun loadData()

        fun createNewTemplate(notificationsTemplatesItemModel: NotificationsTemplatesItemModel?)
    }

    /**
     * Collects the callbacks the presenter drives. accessDenied and hasAccess are separate calls,
     * not one boolean.
     */
    interface ContractView : BaseMvpView {
        fun onMeasureLoaded(measure: Int)

        fun onGeoFencesLoaded(geoFenceDomainEntities: List<GeoFenceDomainEntity>?)

        fun onRestored()

        fun notificationCreated()

        fun setNotificationTemplates(notificationTemplateModel: List<NotificationsTemplatesItemModel>?)

        fun accessDenied()

        fun hasAccess()

        /**
         * Takes both a notification id and a resource id along with the new state.
         */
        fun setNotificationTemplatesEnabled(isEnabled: Boolean, notificationId: Long, resourceId: Long)
    }
}
