/*
 * Presenter that sends the new description through the UpdateGeoFenceDescription use case and
 * reports the outcome to the attached view, with failure going to onFailure and success to
 * geoFenceUpdated.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import com.jalberix.wialon.domain.interactor.geofence.UpdateGeoFenceDescription
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class EditDescriptionPresenter @Inject constructor(
    private val updateGeoFenceDescription: UpdateGeoFenceDescription
) :
    MvpBasePresenter<EditDescriptionContract.ContractView>(),
    EditDescriptionContract.Presenter {

    override fun updateGeoFenceDescription(
        resourceId: Long,
        geoFenceId: Long,
        currentDescription: String
    ) {
        updateGeoFenceDescription.params(resourceId, geoFenceId, currentDescription).execute {
            // ifViewAttached skips its block when no view is attached, so a result that arrives
            // then is dropped, and the failure value itself is never passed on.
            it.either({ failure ->
                ifViewAttached { view -> view.onFailure() }
            }, { _ ->
                ifViewAttached { view -> view.geoFenceUpdated() }
            })
        }
    }
}
