package com.jalberix.wialon.presentation

import android.content.Intent
import androidx.core.content.FileProvider
import com.jalberix.faq.presenter.FaqActivity
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.di.ActivityScope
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
import com.jalberix.wialon.presentation.root.RootController
import java.io.File
import javax.inject.Inject

/**
 * Opens the app's screens on the main activity's router.
 */
@ActivityScope
class AppNavigator @Inject constructor(private val activity: MainActivity) {

    fun goToRoot() {
        activity.showFullScreen(RootController(), false)
    }

    /**
     * The account list; with an active login it logs in with the active account.
     */
    fun goToLoginScreen(isActiveLogin: Boolean) {
        activity.showFullScreen(CommonLoginController(if (isActiveLogin) StateList.ACTIVE_LOGIN else StateList.LIST), false)
    }

    fun goToHelpView() {
        activity.startActivity(Intent(activity, FaqActivity::class.java))
    }

    /**
     * The reports tab of the root screen, handed [unitId, groupId] (either may be null).
     */
    fun showReports(param: List<Long?>) {
        activity.router.popToRoot()
        (activity.router.backstack.firstOrNull()?.controller as? RootController)?.selectTab(GetNavigationMenu.REPORTS, param)
    }

    /**
     * The PDF file in the system's viewer.
     */
    fun showPdf(path: String) {
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.files", File(path))
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    fun showShareLocation(unitIds: LongArray) {
        activity.router.pushController(RouterTransaction.with(ShareLocationController(unitIds))
            .pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * Chooses the units (or groups) that the monitoring lists show.
     */
    fun changeVisibility(isUnitTab: Boolean) = activity.showFullScreen(ContentVisibilityController(isUnitTab))

    /**
     * The geofences tab of the root screen, with the geofence selected once the list is loaded.
     */
    fun showGeoFences(item: GeoFenceWithVisibleState?) {
        activity.router.popToRoot()
        (activity.router.backstack.firstOrNull()?.controller as? RootController)?.selectTab(GetNavigationMenu.GEOFENCES, item)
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

    fun showGeoFenceNotification(item: GeoFenceWithVisibleState) = activity.showFullScreen(GeoFenceNotificationController<Nothing>(item))

    /**
     * The units of a dashboard card.
     */
    fun showUnits(title: String, units: List<UnitModel>) = activity.showFullScreen(DashboardUnitsController(title, units))
}
