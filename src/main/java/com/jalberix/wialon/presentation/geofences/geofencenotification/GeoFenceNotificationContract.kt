/*
 * The presenter receives a ready template model and reports back through one of two callbacks,
 * created or not created. The contract has no progress call and no error detail.
 */
package com.jalberix.wialon.presentation.geofences.geofencenotification

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel

/** Creates the notification template of a geofence. */
object GeoFenceNotificationContract {
    interface ContractView : MvpView {
        fun notificationCreated()
        fun notificationNotCreated()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun createGeoFenceNotification(notificationsTemplatesItemModel: NotificationsTemplatesItemModel)
    }
}
