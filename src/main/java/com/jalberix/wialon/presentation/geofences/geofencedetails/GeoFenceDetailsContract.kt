/*
 * Contract between the geofence create/edit screen and its presenter. The presenter loads details,
 * groups and the resource's measure, and resolves addresses. Each save is answered with
 * geoFenceUpdated, geoFenceCreated or onFailure, along with the isFromNotification flag.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.geofences.GeoFenceWithVisibleState

object GeoFenceDetailsContract {

    interface ContractView : BaseMvpView {
        fun detailsReady(geo: GeoFenceDetails)

        fun showGroups(groups: List<GeoFencesGroup>)

        /**
         * The flag defaults to false, so a plain failure needs no argument.
         */
        fun onFailure(isFromNotification: Boolean = false)

        fun geoFenceUpdated(geoFenceWithVisibleState: GeoFenceWithVisibleState, isFromNotification: Boolean)

        fun geoFenceCreated(geoFenceWithVisibleState: GeoFenceWithVisibleState, isFromNotification: Boolean)

        fun onResourceMeasureLoaded(measure: Int)

        /** The address of the map's centre, for a new geofence's description. */
        fun updateDescription(address: String)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        /**
         * Takes the list's item; the details themselves come back through detailsReady.
         */
        fun loadGeoFenceDetails(item: GeoFenceWithVisibleState)

        /** Of the resource, or of the current resource when null; again on each change of items. */
        fun getGroups(geofenceResourceId: Long?)

        /** Null arguments keep the geofence's values; groups are those whose members changed. */
        fun updateGeoFence(geoFence: GeoFenceDetails, currentName: String?, currentDescription: String?, minVisibility: Int?,
                           maxVisibility: Int?, type: Int, icon: String?, currentColor: Int?, point: GeoFencePoint?,
                           isFromNotification: Boolean, groups: List<GeoFencesGroup>?)

        /**
         * A null resource id is allowed here, as in getGroups.
         */
        fun getResourceMeasure(resourceId: Long?)

        fun resolveAddress(latitude: Double, longitude: Double)

        /**
         * Unlike updateGeoFence, the name, description, visibility range and point are all
         * required; only the colour and groups may be null.
         */
        fun createGeoFence(currentName: String, currentDescription: String, minVisibility: Int, maxVisibility: Int, currentColor: Int?,
                           point: GeoFencePoint, isFromNotification: Boolean, groups: List<GeoFencesGroup>?)
    }
}
