package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * Pairs the view callbacks with the presenter actions for editing a single notification template.
 */
object NotificationEditContract {
    interface ContractView : BaseMvpView {
        fun onGeofencesLoaded(geoFenceDomainEntities: List<GeoFenceDomainEntity>)
        fun notificationUpdated()
        fun notificationDeleted()
        fun onFailure(isDelete: Boolean = false)
        fun onRestored()
    }

    /**
     * Update and delete take the whole edited model. The view learns the result through
     * notificationUpdated or notificationDeleted, or of a failure through onFailure.
     */
    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun loadGeofences()
        fun update(notificationsTemplatesItemModel: NotificationsTemplatesItemModel)
        fun delete(notificationsTemplatesItemModel: NotificationsTemplatesItemModel)
    }
}
