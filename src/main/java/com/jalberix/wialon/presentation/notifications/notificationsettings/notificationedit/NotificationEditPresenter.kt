/*
 * Presenter for editing one notification: it converts the view's item model to a domain object,
 * runs the delete or update use case, and forwards the outcome to the view. Each use case result
 * arrives as an either value whose left branch is handled as failure and right branch as success.
 * Every view callback goes through ifViewAttached, so a result arriving after the view detaches is
 * not delivered.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFences
import com.jalberix.wialon.domain.interactor.notifications.DeleteNotification
import com.jalberix.wialon.domain.interactor.notifications.UpdateNotification
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.notifications.toDomain
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class NotificationEditPresenter @Inject constructor(
        private val deleteNotification: DeleteNotification,
        private val updateNotification: UpdateNotification,
        private val getGeoFences: GetGeoFences,
        private val navigator: AppNavigator,
        private val analyticsPostEvent: AnalyticsPostEvent) :
        MvpBasePresenter<NotificationEditContract.ContractView>(), NotificationEditContract.Presenter {


    override fun postAnalyticsEvent(name: String) {
        // Fire-and-forget: the empty callback ignores whether the event was posted.
        analyticsPostEvent.params(AnalyticsEvent(name)).execute { }

    }


    override fun delete(notificationsTemplatesItemModel: NotificationsTemplatesItemModel) {
        // Failure passes true to onFailure, unlike update's call; success runs the shared
        // NotificationDeletedAction object.
        deleteNotification.params(notificationsTemplatesItemModel.toDomain()).execute { either ->
            either.either({ ifViewAttached { view -> view.onFailure(true) } }, { ifViewAttached(NotificationDeletedAction) })
        }
    }


    override fun update(notificationsTemplatesItemModel: NotificationsTemplatesItemModel) {
        updateNotification.params(notificationsTemplatesItemModel.toDomain()).execute { either ->
            either.either({ ifViewAttached { view -> view.onFailure() } }, { ifViewAttached(NotificationUpdatedAction) })
        }
    }


    override fun loadGeofences() {
        // A failed load still reports an empty list, so the view gets a geofence callback either
        // way.
        getGeoFences.execute { result ->
            result.either(
                    fnL = {
                        ifViewAttached { view ->
                            view.onGeofencesLoaded(listOf())
                        }
                    },
                    fnR = { geofences ->
                        ifViewAttached { view ->
                            view.onGeofencesLoaded(geofences)
                        }
                    })
        }

    }
}
