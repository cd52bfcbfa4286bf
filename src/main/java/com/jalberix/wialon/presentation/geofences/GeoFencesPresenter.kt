/*
 * Drives the geofences list screen: each method runs one domain interactor and, through either,
 * passes its failure or result to the view only while one is attached, so late results are
 * dropped. loadGeoFences asks for the user's access and for the list. After a visibility change or
 * a delete, only the list is reloaded. A copy goes straight to the view. The navigation methods
 * only forward to AppNavigator, passing the controller to come back to.
 */
package com.jalberix.wialon.presentation.geofences

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.geofence.ChangeGeoFenceVisibility
import com.jalberix.wialon.domain.interactor.geofence.CopyGeoFence
import com.jalberix.wialon.domain.interactor.geofence.DeleteGeoFence
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFenceAccess
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFences
import com.jalberix.wialon.domain.interactor.geofence.LoadGeoFenceDetails
import com.jalberix.wialon.presentation.AppNavigator
import javax.inject.Inject

class GeoFencesPresenter @Inject constructor(
    private val navigator: AppNavigator,
    private val getGeoFences: GetGeoFences,
    private val getGeoFenceAccess: GetGeoFenceAccess,
    private val loadGeoFenceDetails: LoadGeoFenceDetails,
    private val changeGeoFenceVisibility: ChangeGeoFenceVisibility,
    private val deleteGeoFence: DeleteGeoFence,
    private val copyGeoFence: CopyGeoFence,
    private val analyticsTrackScreen: AnalyticsTrackScreen
) : MvpBasePresenter<GeoFencesContract.ContractView>(), GeoFencesContract.Presenter {

    override fun trackScreen() {
        // The result callback is empty, so a failed tracking call shows nothing.
        analyticsTrackScreen.params("path_geofences").execute {}
    }

    override fun loadGeoFences() {
        getGeoFenceAccess.execute {
            // An access failure is ignored: the view gets neither hasAccess nor a notification
            // verdict, though the list below still loads.
            it.either({}) { (resources, notifications) ->
                ifViewAttached { view ->
                    view.hasAccess(resources)
                    if (notifications) view.hasNotificationAccess() else view.notificationAccessDenied()
                }
            }
        }
        // Called outside the access callback, so the list loads even when the access call fails.
        loadList()
    }

    /** The geofences alone: a change to one does not change the user's access. */
    private fun loadList() {
        getGeoFences.execute {
            it.either({ ifViewAttached { view -> view.onFailureLoadGeoFences() } }) { geoFences ->
                ifViewAttached { view -> view.onGeoFencesLoaded(geoFences.map { geoFence -> geoFence.toPresentation() }) }
            }
        }
    }

    override fun loadGeoFenceDetails(item: GeoFenceWithVisibleState) {
        // A failure is dropped without a message, so detailsReady is never called for it.
        loadGeoFenceDetails.params(item.resourceId, item.id, true).execute {
            it.either({}) { details -> ifViewAttached { view -> view.detailsReady(details) } }
        }
    }

    /** The list is loaded anew after the change; that also ends the view's progress. */
    override fun makeGeoFenceVisible(item: GeoFenceWithVisibleState, centre: Boolean, visible: Boolean) {
        changeGeoFenceVisibility.params(item.resourceId, item.id, visible).execute {
            it.either({ ifViewAttached { view -> view.onFailureChangeVisibility() } }) {
                ifViewAttached { view ->
                    view.reloadGeoFences()
                    // The map is centred only when the geofence is being made visible. The copy
                    // sets isVisible = true because the item passed in still carries its old
                    // state.
                    if (visible && centre) view.showOnMap(item.copy(isVisible = true))
                }
                // Called outside ifViewAttached, so the list reloads even if the view has
                // detached; its result then reaches no view.
                loadList()
            }
        }
    }

    override fun editGeoFence(controller: GeoFencesController, item: GeoFenceWithVisibleState, canCrudNotification: Boolean) =
        navigator.showGeoFenceDetails(controller, item, canCrudNotification)

    override fun copyGeoFence(item: GeoFenceWithVisibleState, canCrudNotification: Boolean, postfix: String) {
        copyGeoFence.params(item.resourceId, item.id, postfix).execute {
            // There is no list reload here: the view gets the copy, mapped by toPresentation,
            // through geoFenceUpdated instead.
            it.either({ ifViewAttached { view -> view.onFailureCopy() } }) { copy ->
                ifViewAttached { view -> view.geoFenceUpdated(copy.toPresentation()) }
            }
        }
    }

    override fun createGeoFenceNotification(item: GeoFenceWithVisibleState) = navigator.showGeoFenceNotification(item)

    override fun deleteGeoFence(item: GeoFenceWithVisibleState) {
        deleteGeoFence.params(item.resourceId, item.id).execute {
            it.either({ ifViewAttached { view -> view.onFailureDelete() } }) {
                // itemDeleted comes before reloadGeoFences so the view can drop the row at once;
                // loadList then brings the list as it now stands.
                ifViewAttached { view ->
                    view.itemDeleted(item)
                    view.reloadGeoFences()
                }
                loadList()
            }
        }
    }

    override fun showDescription(name: String, description: String, controller: GeoFencesController, resourceId: Long, id: Long, canEdit: Boolean) =
        navigator.showGeoFenceDescription(name, description, controller, resourceId, id, canEdit)

    /**
     * Opens the same screen as editGeoFence, but with no geofence to edit.
     */
    override fun createGeoFence(controller: GeoFencesController, canCrudNotification: Boolean) =
        navigator.showGeoFenceDetails(controller, null, canCrudNotification)
}
