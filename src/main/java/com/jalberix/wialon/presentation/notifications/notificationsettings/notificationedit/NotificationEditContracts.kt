/*
 * Contracts, view states and presenters of the notification editor's trigger screens: the trigger
 * type picker, which loads nothing; the geofence trigger, whose presenter fetches the geofences;
 * and the message parameter trigger, whose contract is declared here. A trigger screen returns its
 * settings to the editor through TriggerParameterListnerer as a JSON string.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFences
import javax.inject.Inject

/** A trigger's settings screen hands its parameters (JSON) to the editor. */
interface TriggerParameterListnerer {
    /**
     * Receives the whole parameter object as JSON text, not a single changed field.
     */
    fun parametersChanged(parameters: String)
}

/**
 * Restoring only calls onRestored, retained or not; the view rebuilds itself from there.
 */
class NotificationEditState : ViewState<NotificationEditContract.ContractView> {
    override fun apply(view: NotificationEditContract.ContractView, retained: Boolean) = view.onRestored()
}

/** The trigger type picker: a fixed list, nothing to ask. */
object NotificationsTriggerTypeContract {
    interface ContractView : MvpView {
        fun onRestored()
    }

    interface Presenter : MvpPresenter<ContractView>
}

class NotificationsTriggerTypeState : ViewState<NotificationsTriggerTypeContract.ContractView> {
    override fun apply(view: NotificationsTriggerTypeContract.ContractView, retained: Boolean) = view.onRestored()
}

class NotificationsTriggerTypePresenter @Inject constructor() :
    MvpBasePresenter<NotificationsTriggerTypeContract.ContractView>(), NotificationsTriggerTypeContract.Presenter

object TriggerTypeGeoFenceContract {
    interface ContractView : MvpView {
        fun onGeoFencesLoaded(items: List<GeoFenceDomainEntity>)
        fun onFailure()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun loadGeoFences()
    }
}

/**
 * Applies nothing, so a restored geofence view gets no callback and has to call loadGeoFences
 * again.
 */
class TriggerTypeGeofenceState : ViewState<TriggerTypeGeoFenceContract.ContractView> {
    override fun apply(view: TriggerTypeGeoFenceContract.ContractView, retained: Boolean) {}
}

class TriggerTypeGeoFencePresenter @Inject constructor(private val getGeoFences: GetGeoFences) :
    MvpBasePresenter<TriggerTypeGeoFenceContract.ContractView>(), TriggerTypeGeoFenceContract.Presenter {

    override fun loadGeoFences() = getGeoFences.execute {
        // A failure reaches the view as onFailure; on success the geofences pass on as returned,
        // unfiltered.
        it.either({ ifViewAttached { view -> view.onFailure() } }) { geoFences -> ifViewAttached { view -> view.onGeoFencesLoaded(geoFences) } }
    }
}

/** The parameters of the units' messages, to pick one for the trigger. */
object TriggerTypeParamInMessageContract {
    interface ContractView : MvpView {
        fun onFailure()
        fun onMessagesLoaded(messages: List<String>)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun loadMessages(unitIds: List<Long>)
    }
}
