/*
 * Turns navigation requests into router changes on MainActivity in three ways. showFullScreen
 * pushes a view that back closes, or replaces every view when the back stack is not kept.
 * showDialog pushes with fades so the view below stays drawn. selectRootTab pops to the root view
 * and switches its tab, handing the tab a parameter. Help and PDFs open as separate activities
 * through intents. Being activity-scoped, the class holds the activity for as long as that scope
 * lives.
 */
package com.jalberix.wialon.presentation

import android.content.Intent
import android.view.View
import androidx.core.content.FileProvider
import com.jalberix.faq.presenter.FaqActivity
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.di.ActivityScope
import com.jalberix.wialon.presentation.commands.CommandController
import com.jalberix.wialon.domain.interactor.root.GetNavigationMenu
import com.jalberix.wialon.presentation.dashboard.DashboardUnitsController
import com.jalberix.wialon.presentation.geofences.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.geofences.GeoFencesController
import com.jalberix.wialon.presentation.geofences.geofencedetails.EditDescriptionController
import com.jalberix.wialon.presentation.geofences.geofencedetails.GeoFenceDetailsController
import com.jalberix.wialon.presentation.geofences.geofencenotification.GeoFenceNotificationController
import com.jalberix.wialon.presentation.main.ShareLocationController
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityController
import com.jalberix.wialon.presentation.login.CommonLoginController
import com.jalberix.wialon.presentation.login.account.AccountsListController.Companion.StateList
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.notifications.notificationdetails.NotificationDetailsController
import com.jalberix.wialon.presentation.notifications.notificationdetailsmap.NotificationDetailsMapController
import com.jalberix.wialon.presentation.notifications.notificationsettings.NotificationSettingsController
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationEditController
import com.jalberix.wialon.presentation.root.RootController
import java.io.File
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.presentation.model.VideoFilesModel
import com.jalberix.wialon.presentation.video.UnitVideoController
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesFullScreenController
import com.jalberix.wialon.presentation.video.unitvideo.playback.CameraSelectorController
import com.jalberix.wialon.presentation.video.unitvideo.playback.DatePickerDialog
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackController
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackFullScreenController
import com.jalberix.wialon.presentation.video.unitvideo.playback.TimePickerDialog
import com.bluelinelabs.conductor.Controller
import java.util.Calendar
import javax.inject.Inject

/**
 * Opens the app's screens on the main activity's router.
 */
@ActivityScope
class AppNavigator @Inject constructor(private val activity: MainActivity) {

    fun goToRoot() {
        // A system notification tapped while the app was closed opens its name once signed in.
        val name = activity.intent.getStringExtra(MainActivity.NOTIFICATION_NAME)
        // The extra is removed so that a later return to the root, such as signing out and in
        // again, does not reopen the notification.
        activity.intent.removeExtra(MainActivity.NOTIFICATION_NAME)
        // false replaces every view, leaving the root alone on the router.
        activity.showFullScreen(RootController().apply { if (name != null) openAt(GetNavigationMenu.NOTIFICATIONS, name) }, false)
    }

    /**
     * The account list; with an active login it logs in with the active account.
     */
    fun goToLoginScreen(isActiveLogin: Boolean) {
        // Also set as the only view, dropping the root and everything above it.
        activity.showFullScreen(CommonLoginController(if (isActiveLogin) StateList.ACTIVE_LOGIN else StateList.LIST), false)
    }

    fun goToHelpView() {
        // A separate activity started over this one, outside the router.
        activity.startActivity(Intent(activity, FaqActivity::class.java))
    }

    /**
     * The reports tab of the root screen, handed [unitId, groupId] (either may be null).
     */
    fun showReports(param: List<Long?>) {
        // Views above the root are popped first, and the tab call is skipped when the root is not
        // the root controller; showReports(listOf(5, null)) hands the tab unit 5 and no group.
        activity.selectRootTab(GetNavigationMenu.REPORTS, param)
    }

    /**
     * The PDF file in the system's viewer.
     */
    fun showPdf(path: String) {
        // The authority must match a FileProvider declared for the package with the "files"
        // suffix, and the file must lie in a path it shares, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.files", File(path))
        // The read grant lets the viewer app open the content URI; startActivity throws when no
        // app can view a PDF.
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    /**
     * A dialog over the current view, for the chosen units.
     */
    fun showShareLocation(unitIds: LongArray) = showDialog(ShareLocationController(unitIds))

    /**
     * Chooses the units (or groups) that the monitoring lists show.
     */
    fun changeVisibility(isUnitTab: Boolean) = activity.showFullScreen(ContentVisibilityController(isUnitTab))

    /** The parameters of the units' command, to fill in and send. */
    fun showCommand(unitIds: LongArray, commandName: String) = activity.showFullScreen(CommandController(unitIds, commandName))

    /** The unit's video: live stream, playback and files. */
    fun showUnitVideo(unitId: Long) = activity.showFullScreen(UnitVideoController(unitId))

    /**
     * Hands the playback progress and the stopped flag over to the full-screen player.
     */
    fun showVideoFilesFullScreen(model: VideoFilesModel, unit: UnitModel, showMap: Boolean, progress: Int, isStopped: Boolean) =
        activity.showFullScreen(VideoFilesFullScreenController(model, unit, showMap, progress, isStopped))

    /**
     * Opens the camera's already loaded timeline full screen under the title.
     */
    fun showPlaybackFullScreen(timeline: VideoTimelineDomain, unitId: Long, channelId: Int, title: String) =
        activity.showFullScreen(PlaybackFullScreenController(timeline, unitId, channelId, title))

    /**
     * The picker dialogs report their choice to the given PlaybackController, which stays shown
     * below them.
     */
    fun selectCameraForPlayback(videoSettings: VideoSettingsPresentation, selectedId: Int, controller: PlaybackController) =
        showDialog(CameraSelectorController(selectedId, videoSettings, controller))

    fun selectDayForPlayback(dateAndTime: Calendar, maxTime: Long?, controller: PlaybackController) =
        showDialog(DatePickerDialog(dateAndTime, maxTime, controller))

    /**
     * One time picker serves both ends of the interval, told apart by isFrom; minTime and maxTime
     * are passed on as given, null included.
     */
    fun selectIntervalForPlayback(dateAndTime: Calendar, isFrom: Boolean, minTime: Long?, maxTime: Long?, controller: PlaybackController) =
        showDialog(TimePickerDialog(dateAndTime, isFrom, minTime, maxTime, controller))

    /** Over the screen, which stays shown under it. */
    fun showDialog(controller: Controller) = activity.router.pushController(RouterTransaction.with(controller)
        .pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true)))

    /**
     * The geofences tab of the root screen, with the geofence selected once the list is loaded.
     */
    fun showGeoFences(item: GeoFenceWithVisibleState?) {
        // Goes through MainActivity.selectRootTab, so the views above the root are popped first.
        activity.selectRootTab(GetNavigationMenu.GEOFENCES, item)
    }

    /**
     * The editor of the geofence, or of a new one (null); it reports to the list.
     */
    fun showGeoFenceDetails(list: GeoFencesController, item: GeoFenceWithVisibleState?, canCrudNotification: Boolean) =
        activity.showFullScreen(GeoFenceDetailsController(list, item, canCrudNotification))

    /**
     * The geofence's description; canEdit lets the user change it.
     */
    fun showGeoFenceDescription(name: String, description: String, list: GeoFencesController, resourceId: Long, id: Long, canEdit: Boolean) =
        activity.showFullScreen(EditDescriptionController(name, description, list, false, resourceId, id, canEdit))

    /**
     * Pushed on the back stack like the other full-screen views; the controller's type parameter
     * is fixed to Nothing.
     */
    fun showGeoFenceNotification(item: GeoFenceWithVisibleState) = activity.showFullScreen(GeoFenceNotificationController<Nothing>(item))

    /**
     * The units of a dashboard card.
     */
    fun showUnits(title: String, units: List<UnitModel>) = activity.showFullScreen(DashboardUnitsController(title, units))

    /** A notification message at its place on the map. */
    fun showNotificationDetailsMap(unitId: Long, unitName: String?, lat: Double, lon: Double, notificationName: String?, text: String?,
                                   formattedTime: String?, iconUrl: String?) =
        activity.showFullScreen(NotificationDetailsMapController(unitId, unitName, lat, lon, notificationName, text, formattedTime, iconUrl))

    /**
     * Shows the message fields as given; null values are passed through unchanged.
     */
    fun showNotificationDetails(unitId: Long, unitName: String?, notificationName: String?, text: String?, formattedTime: String?, iconUrl: String?) =
        activity.showFullScreen(NotificationDetailsController(unitName, notificationName, text, formattedTime, iconUrl))

    /** The notification templates. */
    fun showNotificationSettings() = activity.showFullScreen(NotificationSettingsController())

    /**
     * The template's editor, tagged for its trigger screens to return to; it is told it is active
     * each time it shows.
     */
    fun showNotificationEdit(model: NotificationsTemplatesItemModel) {
        // Pushed directly rather than through showFullScreen, so that the transaction can carry
        // the tag.
        val editor = NotificationEditController(model)
        // postAttach runs on every attach, including a return from a view pushed above it, so
        // update(true) runs each time the editor shows.
        editor.addLifecycleListener(object : Controller.LifecycleListener() {
            override fun postAttach(controller: Controller, view: View) = editor.update(true)
        })
        // Uses the default change handlers, unlike the fades of showDialog.
        activity.router.pushController(RouterTransaction.with(editor).tag(NotificationEditController.TAG))
    }
}
