/*
 * Presenter for the geofence details screen. It loads a geofence's details and groups, edits or
 * creates geofences, resolves an address and loads a measure setting, passing each result to the
 * view. Every interactor runs through `execute` with a callback whose `either` splits into a
 * `Failure` branch and a success branch. Results reach the view only through `ifViewAttached`, so
 * a result that arrives while no view is attached is dropped. Many failure branches are empty, so
 * those errors are ignored silently.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.GetCurrentResourceMeasure
import com.jalberix.wialon.domain.interactor.GetResourceMeasure
import com.jalberix.wialon.domain.interactor.ResolveAddress
import com.jalberix.wialon.domain.interactor.geofence.ChangeGeoFenceVisibility
import com.jalberix.wialon.domain.interactor.geofence.CreateGeoFence
import com.jalberix.wialon.domain.interactor.geofence.GetGeofenceGroupsForResource
import com.jalberix.wialon.domain.interactor.geofence.LoadGeoFenceDetails
import com.jalberix.wialon.domain.interactor.geofence.UpdateGeoFence
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.geofences.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.geofences.toPresentation
import javax.inject.Inject

class GeoFenceDetailsPresenter @Inject constructor(
    private val navigator: AppNavigator,
    private val loadGeoFenceDetails: LoadGeoFenceDetails,
    private val getGeofenceGroupsForResource: GetGeofenceGroupsForResource,
    private val updateGeoFence: UpdateGeoFence,
    private val createGeoFence: CreateGeoFence,
    private val resolveAddress: ResolveAddress,
    private val getResourceMeasure: GetResourceMeasure,
    private val getCurrentResourceMeasure: GetCurrentResourceMeasure,
    private val changeGeoFenceVisibility: ChangeGeoFenceVisibility,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val subscriber: EventSubscriber
) : BaseMvpPresenter<GeoFenceDetailsContract.ContractView>(subscriber), GeoFenceDetailsContract.Presenter {

    /**
     * Last group list sent to the view by `getGroups`, compared against new results so that an
     * unchanged list is not shown again.
     */
    private var previousList: List<GeoFencesGroup>? = null

    /**
     * Only delegates to the base presenter's tracking.
     */
    override fun trackScreen() {
        super.trackScreen()
    }

    /**
     * Sends the event with an empty result callback, so a failed post is never reported.
     */
    override fun postAnalyticsEvent(name: String) {
        analyticsPostEvent.params(AnalyticsEvent(name)).execute { }
    }

    /**
     * On success, loads the resource's groups, attaches them to the loaded details and then hands
     * the details to the view. A failed detail load calls `onFailure()` with no argument.
     */
    override fun loadGeoFenceDetails(item: GeoFenceWithVisibleState) {
        loadGeoFenceDetails.params(item.resourceId, item.id, true)
            .execute {
                either ->
                either.either(fun Failure.() {
                    ifViewAttached { view -> view.onFailure() }
                }, fun GeoFenceDetails.() {
                    ifViewAttached { view ->
                        var groupsForResource: List<GeoFencesGroup>? = null
                        // The group lookup runs inside the attached-view block, keyed by the same
                        // resource id as the details.
                        getGeofenceGroupsForResource.params(item.resourceId).execute {
                            either ->
                            either.either(fun Failure.() {
                            }, fun List<GeoFencesGroup>.(): List<GeoFencesGroup> {
                                groupsForResource = this
                                return this
                            })
                        }
                        // Runs inside the `GeoFenceDetails` receiver, so it sets the loaded
                        // details' own group list. A failed group lookup leaves the local
                        // variable, and so this list, null.
                        groupsForThisGeofence = groupsForResource

                        view.detailsReady(this)
                    }
                })
            }
    }

    /**
     * Subscribes to `Event.UNIT_UPDATE` so that each unit update calls this method again with the
     * same id, then fetches the groups now.
     */
    override fun getGroups(geofenceResourceId: Long?) {
        subscribe(
            Event.UNIT_UPDATE
        ) {
            getGroups(geofenceResourceId)
        }
        getGeofenceGroupsForResource.params(geofenceResourceId).execute {
            either ->
            either.either(fun Failure.() {
            }, fun List<GeoFencesGroup>.() {
                // List `!=` compares contents, so a refetch that returns the same groups in the
                // same order neither redraws the view nor replaces `previousList`.
                if (previousList != this) {
                    ifViewAttached { view ->
                        view.showGroups(this)
                    }
                    previousList = this
                }
            })
        }
    }

    /**
     * Builds a new details object from the old one. Each nullable argument falls back to the
     * existing value, except `groups`, which is used as given even when null.
     */
    override fun updateGeoFence(
        geoFence: GeoFenceDetails,
        currentName: String?,
        currentDescription: String?,
        minVisibility: Int?,
        maxVisibility: Int?,
        type: Int,
        icon: String?,
        currentColor: Int?,
        point: GeoFencePoint?,
        isFromNotification: Boolean,
        groups: List<GeoFencesGroup>?
    ) {
        // `icon` and `wParam` are passed as null here and set afterwards in `apply`.
        val updatedGeoFence = GeoFenceDetails(
            resourceId = geoFence.resourceId,
            geoFenceId = geoFence.geoFenceId,
            name = currentName ?: geoFence.name,
            color = currentColor ?: geoFence.color,
            icon = null,
            minVisibleZoom = minVisibility ?: geoFence.minVisibleZoom,
            maxVisibleZoom = maxVisibility ?: geoFence.maxVisibleZoom,
            wParam = null,
            description = currentDescription ?: geoFence.description,
            groupsForThisGeofence = groups
        ).apply {
            // A given `point` replaces all existing points with that single point. With no point,
            // the old points are copied over, for example three old points become three points in
            // the update.
            val pointsToUpdate = mutableListOf<GeoFencePoint>()
            if (point != null)
                pointsToUpdate.add(point)
            else
                pointsToUpdate.addAll(geoFence.points)

            points = pointsToUpdate.toList()
            // Restores the original `wParam` that the constructor call cleared.
            wParam = geoFence.wParam
            // The type is always taken from the argument, with no fallback.
            this.type = type
            // A null icon is stored as an empty string, not the old icon.
            this.icon = icon ?: ""
        }

        updateGeoFence.params(updatedGeoFence)
            .execute {
                either ->
                either.either(fun Failure.() {
                    ifViewAttached { view ->
                        view.onFailure(isFromNotification)
                    }
                }, fun GeoFenceDomainEntity.() {
                    // The returned domain entity is converted with `toPresentation()` before it
                    // reaches the view. The `isFromNotification` flag is passed back unchanged.
                    ifViewAttached { view ->
                        view.geoFenceUpdated(this.toPresentation(), isFromNotification)
                    }
                })
            }
    }

    /**
     * A null `resourceId` switches to the current resource's measure instead of a specific one.
     * Both paths deliver the same `Int` to the view and ignore failures.
     */
    override fun getResourceMeasure(resourceId: Long?) {
        if (resourceId != null) {
            getResourceMeasure.param(resourceId)
                .execute {
                    it.either(fun Failure.() {
                    }, fun Int.() {
                        ifViewAttached {
                            it.onResourceMeasureLoaded(this)
                        }
                    })
                }
        } else {
            getCurrentResourceMeasure.execute {
                it.either(fun Failure.() {
                }, fun Int.() {
                    ifViewAttached {
                        it.onResourceMeasureLoaded(this)
                    }
                })
            }
        }
    }

    /**
     * The resolved address string is sent to the view as the description text.
     */
    override fun resolveAddress(latitude: Double, longitude: Double) {
        resolveAddress.params(latitude, longitude)
            .execute {
                it.either(fun Failure.() {
                }, fun String.() {
                    ifViewAttached { view -> view.updateDescription(this) }
                })
            }
    }

    /**
     * Creates the geofence, then makes it visible, and reports creation only after both steps
     * succeed.
     */
    override fun createGeoFence(
        currentName: String,
        currentDescription: String,
        minVisibility: Int,
        maxVisibility: Int,
        currentColor: Int?,
        point: GeoFencePoint,
        isFromNotification: Boolean,
        groups: List<GeoFencesGroup>?
    ) {

        // `currentColor!!` throws before any request starts when the color is null.
        createGeoFence.params(
            currentName,
            currentDescription,
            minVisibility,
            maxVisibility,
            currentColor!!,
            point,
            groups
        ).execute {
            it.either(fun Failure.() {
                ifViewAttached { view ->
                    view.onFailure(isFromNotification)
                }
            }, fun(geoFence: GeoFenceDomainEntity) {
                // After creation, visibility is set to true for the new geofence's resource and
                // id. A failure there calls `onFailure` even though the geofence was already
                // created.
                ifViewAttached { _ ->
                    changeGeoFenceVisibility.params(geoFence.resourceId, geoFence.id, true)
                        .execute { it ->
                            it.either(fun Failure.() {
                                ifViewAttached { view ->
                                    view.onFailure(isFromNotification)
                                }
                            }, fun Unit.() {
                                // The view learns of the new geofence only here, after the
                                // visibility change succeeds.
                                ifViewAttached { view -> view.geoFenceCreated(geoFence.toPresentation(), isFromNotification) }
                            })
                        }
                }
            })
        }
    }
}
