/*
 * A Conductor controller where the user picks entering or leaving before the template is created.
 * The geofence lives in args so it survives recreation, and the listener is kept as the target
 * controller, which Conductor also restores. isLeaving is read when Done is tapped, before the
 * save is asked for, because geoFenceUpdated may be called later by the listener and reads it
 * then. The presenter is attached only inside geoFenceUpdated. Either result closes the screen
 * through a full-screen alert.
 */
package com.jalberix.wialon.presentation.geofences.geofencenotification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.widget.Toolbar
import com.bluelinelabs.conductor.Controller
import com.google.gson.JsonObject
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.geofences.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.support._inflate

/**
 * Starts a notification on a geofence: whether it tells of units entering or leaving it. Done asks
 * the listener (the geofence's editor) to save the geofence first; the editor hands it back through
 * geoFenceUpdated (null: it could not be saved). Without a listener the geofence is taken as it is.
 * The trigger's parameters (controlParameters) then go to a new notification template named as the
 * geofence, which the notification settings edit further.
 */
class GeoFenceNotificationController<T> : Controller, GeoFenceNotificationContract.ContractView
        where T : Controller, T : GeoFenceNotificationController.NotificationListener {

    interface NotificationListener {
        fun onNotificationNeedSave()
    }

    // Used by Conductor to recreate the controller from its saved args.
    constructor(args: Bundle) : super(args)

    constructor(geoFence: GeoFenceWithVisibleState?, listener: T? = null) : super() {
        args.putParcelable(ARG_GEO_FENCE, geoFence)
        listener?.let { targetController = it }
    }

    // Not kept in args: after recreation it is false (entering) until Done is tapped again.
    private var isLeaving = false

    /** The trigger's parameters: geozone_ids "resourceId_geofenceId", type 0 (entering) or 1 (leaving). */
    var controlParameters: String? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        container._inflate(R.layout.controller_geofence_notification).also { view ->
            view.findViewById<Toolbar>(R.id.toolbar).apply {
                // The geofence may be null, in which case the subtitle is cleared.
                subtitle = args.getParcelable<GeoFenceWithVisibleState>(ARG_GEO_FENCE)?.name
                setNavigationOnClickListener { activity?.onBackPressed() }
            }
            view.findViewById<View>(R.id.doneImageButton).setOnClickListener {
                // The trigger is read at tap time. With a listener, the save reply comes later
                // through geoFenceUpdated. Without one, the geofence in args is passed straight
                // in; if that is null, the flow ends in the error alert.
                isLeaving = view.findViewById<RadioGroup>(R.id.triggerRadioGroup).checkedRadioButtonId == R.id.leavingRadioButton
                (targetController as? NotificationListener)?.onNotificationNeedSave()
                    ?: geoFenceUpdated(args.getParcelable(ARG_GEO_FENCE))
            }
        }

    fun geoFenceUpdated(geoFence: GeoFenceWithVisibleState?) {
        if (geoFence == null) {
            (activity as MainActivity).showFullScreenAlert(resources!!.getString(R.string.geofence_update_error), R.color.red) {
                // Only pops this controller; no template is created.
                router.popController(this)
            }
            return
        }
        // The saved geofence replaces the one in args and supplies the ids used in geozone_ids
        // below.
        args.putParcelable(ARG_GEO_FENCE, geoFence)
        view?.findViewById<Toolbar>(R.id.toolbar)?.subtitle = geoFence.name
        // For resourceId 12, id 5 and leaving chosen, this gives {"geozone_ids":"12_5","type":1}.
        controlParameters = JsonObject().apply {
            addProperty("geozone_ids", "${geoFence.resourceId}_${geoFence.id}")
            addProperty("type", if (isLeaving) 1 else 0)
        }.toString()
        (activity as MainActivity).component.geoFenceNotificationPresenter.apply { attachView(this@GeoFenceNotificationController) }
            .createGeoFenceNotification(NotificationsTemplatesItemModel(name = geoFence.name, text = geoFence.name, items = listOf(),
                controlType = NotificationType.GEOFENCES, controlParameters = controlParameters!!))
    }

    // Both outcomes close the screen; only the message and its colour differ.
    override fun notificationCreated() = closeWith(R.string.notification_created, R.color.green)

    override fun notificationNotCreated() = closeWith(R.string.notification_not_created, R.color.red)

    // When the controller is not in a MainActivity, for example once detached, nothing is shown
    // and the controller is not popped.
    private fun closeWith(message: Int, color: Int) {
        (activity as? MainActivity)?.showFullScreenAlert(resources!!.getString(message), color) { router.popController(this) }
    }

    companion object {
        private const val ARG_GEO_FENCE = ".geo_fence"
    }
}
