/*
 * Declares the MVP pair for the geofences screen. The presenter loads the list and the details,
 * toggles map visibility and handles edit, copy, delete and notifications. It reports access
 * rights and each kind of failure back through its own view callback.
 */
package com.jalberix.wialon.presentation.geofences

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView

object GeoFencesContract {

    interface ContractView : BaseMvpView {
        /** A copy was made: the editor opens for it. */
        fun geoFenceUpdated(item: GeoFenceWithVisibleState)

        fun itemDeleted(item: GeoFenceWithVisibleState)

        fun onFailureDelete()

        fun onFailureCopy()

        /** The user may edit no resource's geofences. */
        fun accessDenied()

        /** The resources whose geofences the user may edit (id to true). */
        fun hasAccess(resourcesWithAccess: Map<Long, Boolean>)

        /**
         * Notification access is a single yes or no for all geofences, unlike editing, which is
         * granted per resource.
         */
        fun hasNotificationAccess()

        fun notificationAccessDenied()

        fun showOnMap(item: GeoFenceWithVisibleState)

        /** The geofences layer is to be drawn anew. */
        fun reloadGeoFences()

        fun onRestored(position: Int)

        fun detailsReady(geoFence: GeoFenceDetails)

        /**
         * The general failure; delete, copy, visibility changes and list loading each have their
         * own callback.
         */
        fun onFailure()

        fun onFailureChangeVisibility()

        fun onFailureLoadGeoFences()

        fun onGeoFencesLoaded(geoFences: List<GeoFenceWithVisibleState>)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun loadGeoFences()

        fun loadGeoFenceDetails(item: GeoFenceWithVisibleState)

        /** Shows or hides the geofence on the map; a shown one is then centred when centre. */
        fun makeGeoFenceVisible(item: GeoFenceWithVisibleState, centre: Boolean = true, visible: Boolean = true)

        /**
         * Edit, copy and create all take canCrudNotification; edit and create also take the
         * controller that hosts the list.
         */
        fun editGeoFence(controller: GeoFencesController, item: GeoFenceWithVisibleState, canCrudNotification: Boolean)

        fun copyGeoFence(item: GeoFenceWithVisibleState, canCrudNotification: Boolean, postfix: String)

        fun createGeoFenceNotification(item: GeoFenceWithVisibleState)

        fun deleteGeoFence(item: GeoFenceWithVisibleState)

        fun showDescription(name: String, description: String, controller: GeoFencesController, resourceId: Long, id: Long, canEdit: Boolean)

        fun createGeoFence(controller: GeoFencesController, canCrudNotification: Boolean)
    }
}
