/*
 * Lets a screen save a new description for one geofence, named by resource id and geofence id, and
 * hear back whether the save succeeded or failed.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.presentation.BaseMvpView

object EditDescriptionContract {

    interface ContractView : BaseMvpView {
        fun onFailure()

        fun geoFenceUpdated()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun updateGeoFenceDescription(resourceId: Long, geoFenceId: Long, currentDescription: String)
    }
}
