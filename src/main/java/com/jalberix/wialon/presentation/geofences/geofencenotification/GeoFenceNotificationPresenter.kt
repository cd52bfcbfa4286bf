/*
 * Converts a notification template chosen in the view into domain data, runs the
 * notification-creation use case with it, and reports the outcome back to the view. Each outcome
 * reaches the view only through ifViewAttached, so a result that arrives after the view has
 * detached is dropped.
 */
package com.jalberix.wialon.presentation.geofences.geofencenotification

import com.jalberix.wialon.domain.interactor.notifications.CreateNotification
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.notifications.toDomain
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class GeoFenceNotificationPresenter @Inject constructor(
    private val navigator: AppNavigator,
    private val createGeoFenceNotification: CreateNotification
) : MvpBasePresenter<GeoFenceNotificationContract.ContractView>(),
    GeoFenceNotificationContract.Presenter {

    override fun createGeoFenceNotification(notificationsTemplatesItemModel: NotificationsTemplatesItemModel) {
        createGeoFenceNotification.params(notificationsTemplatesItemModel.toDomain())
            .execute { it.either({
                ifViewAttached { view -> view.notificationNotCreated() }
            }, {
                ifViewAttached { view -> view.notificationCreated() }
            })
        }
    }
}
