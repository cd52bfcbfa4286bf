/*
 * Declares, as a Dagger subcomponent, every presenter the activity's screens obtain, plus two
 * member-injection entry points. Dagger generates the implementation from these signatures, from
 * ActivityModule and from the bindings of the component it is created from, such as the @Singleton
 * repositories. Objects bound under ActivityScope are made once per component instance and shared
 * by every accessor here, while unscoped ones are built anew on each call. Accessors written as
 * properties and as functions behave alike; the form only changes how callers write the call.
 */
package com.jalberix.wialon.di.component

import com.jalberix.wialon.di.ActivityScope
import com.jalberix.wialon.di.module.ActivityModule
import com.jalberix.wialon.presentation.LocalExpirationAlertController
import com.jalberix.wialon.presentation.MainPresenter
import com.jalberix.wialon.presentation.commands.CommandPresenter
import com.jalberix.wialon.presentation.commands.CommandsListPresenter
import com.jalberix.wialon.presentation.dashboard.DashboardPresenter
import com.jalberix.wialon.presentation.geofences.GeoFencesPresenter
import com.jalberix.wialon.presentation.geofences.geofencedetails.EditDescriptionPresenter
import com.jalberix.wialon.presentation.geofences.geofencedetails.GeoFenceDetailsPresenter
import com.jalberix.wialon.presentation.geofences.geofencenotification.GeoFenceNotificationPresenter
import com.jalberix.wialon.presentation.notifications.NotificationPresenter
import com.jalberix.wialon.presentation.notifications.notificationdetails.NotificationDetailsPresenter
import com.jalberix.wialon.presentation.notifications.notificationdetailsmap.NotificationDetailsMapPresenter
import com.jalberix.wialon.presentation.notifications.notificationsettings.NotificationSettingsPresenter
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationEditPresenter
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationsTriggerTypePresenter
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.SelectUnitsPresenter
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.TriggerTypeGeoFencePresenter
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.TriggerTypeParamInMessagePresenter
import com.jalberix.wialon.presentation.main.MainContentPresenter
import com.jalberix.wialon.presentation.main.ShareLocationPresenter
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityPresenter
import com.jalberix.wialon.presentation.main.groups.GroupsPresenter
import com.jalberix.wialon.presentation.main.units.UnitPresenter
import com.jalberix.wialon.presentation.main.units.UnitsListPresenter
import com.jalberix.wialon.presentation.reports.ItemsPresenter
import com.jalberix.wialon.presentation.reports.ReportsPresenter
import com.jalberix.wialon.presentation.reports.TemplatesPresenter
import com.jalberix.wialon.presentation.support.navichooser.NavigationAppsChooserFragment
import com.jalberix.wialon.presentation.login.CommonLoginPresenter
import com.jalberix.wialon.presentation.login.SingleLoginPresenter
import com.jalberix.wialon.presentation.login.account.AccountsListPresenter
import com.jalberix.wialon.presentation.map.base.BaseMapPresenter
import com.jalberix.wialon.presentation.main.units.info.UnitInfoPresenter
import com.jalberix.wialon.presentation.main.units.history.UnitHistoryPresenter
import com.jalberix.wialon.presentation.root.RootPresenter
import com.jalberix.wialon.presentation.settings.SettingsPresenter
import com.jalberix.wialon.presentation.settings.activescreensettings.ActiveScreenSettingsPresenter
import com.jalberix.wialon.presentation.settings.infomessages.infomessagedetails.InfoMessageDetailsPresenter
import com.jalberix.wialon.presentation.settings.logout.LogoutPresenter
import com.jalberix.wialon.presentation.video.UnitVideoPresenter
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresenter
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesFullScreenPresenter
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesPresenter
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesPreviewPresenter
import com.jalberix.wialon.presentation.video.unitvideo.livestream.LiveStreamPresenter
import com.jalberix.wialon.presentation.video.unitvideo.livestream.StreamingFullScreenPresenter
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackFullScreenPresenter
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackPresenter
import com.jalberix.wialon.presentation.whatsnew.WhatsNewPresenter
import dagger.Subcomponent

@ActivityScope
@Subcomponent(modules = [ActivityModule::class])
interface ActivityComponent {

    /**
     * Dagger resolves each accessor by its return type alone; the name plays no part, so renaming
     * one only touches its callers.
     */
    fun mainPresenter(): MainPresenter

    /**
     * A Kotlin val compiles to a getter, which Dagger treats like the functions around it.
     */
    val loginPresenter: SingleLoginPresenter

    fun commonLoginPresenter(): CommonLoginPresenter

    fun accountsListPresenter(): AccountsListPresenter

    fun logoutPresenter(): LogoutPresenter

    fun rootPresenter(): RootPresenter

    fun settingsPresenter(): SettingsPresenter

    val activeScreenSettingsPresenter: ActiveScreenSettingsPresenter

    fun getWhatsNewPresenter(): WhatsNewPresenter

    fun infoMessageDetailsPresenter(): InfoMessageDetailsPresenter

    fun baseMapPresenter(): BaseMapPresenter

    fun unitInfoPresenter(): UnitInfoPresenter

    fun unitHistoryPresenter(): UnitHistoryPresenter

    fun inject(controller: LocalExpirationAlertController)

    /**
     * Presenters taken from one component instance share any ActivityScope dependency they inject,
     * e.g. two presenters needing the same scoped object get one instance.
     */
    fun groupsPresenter(): GroupsPresenter

    fun unitsListPresenter(): UnitsListPresenter

    val unitPresenter: UnitPresenter

    fun getShareLocationPresenter(): ShareLocationPresenter

    /**
     * The fragment is created by the system, not by Dagger, so its fields are filled here; the
     * call must come before the fragment reads them.
     */
    fun inject(fragment: NavigationAppsChooserFragment)

    fun mainContentPresenter(): MainContentPresenter

    fun contentVisibilityPresenter(): ContentVisibilityPresenter

    val reportsPresenter: ReportsPresenter

    fun getItemsPresenter(): ItemsPresenter

    fun templatesPresenter(): TemplatesPresenter

    val commandsListPresenter: CommandsListPresenter

    fun commandPresenter(): CommandPresenter

    fun unitVideoPresenter(): UnitVideoPresenter

    fun liveStreamPresenter(): LiveStreamPresenter

    val streamingFullScreenPresenter: StreamingFullScreenPresenter

    fun getPlaybackPresenter(): PlaybackPresenter

    fun playbackFullScreenPresenter(): PlaybackFullScreenPresenter

    fun videoFilesPresenter(): VideoFilesPresenter

    fun videoFilesPreviewPresenter(): VideoFilesPreviewPresenter

    fun getVideoFilesFullScreenPresenter(): VideoFilesFullScreenPresenter

    fun videoSettingsPresenter(): VideoSettingsPresenter

    val geoFencesPresenter: GeoFencesPresenter

    val geoFenceDetailsPresenter: GeoFenceDetailsPresenter

    val editDescriptionPresenter: EditDescriptionPresenter

    fun dashboardPresenter(): DashboardPresenter

    fun notificationPresenter(): NotificationPresenter

    val notificationDetailsPresenter: NotificationDetailsPresenter

    val notificationDetailsMapPresenter: NotificationDetailsMapPresenter

    fun notificationSettingsPresenter(): NotificationSettingsPresenter

    fun getNotificationEditPresenter(): NotificationEditPresenter

    val notificationsTriggerTypePresenter: NotificationsTriggerTypePresenter

    val triggerTypeGeoFencePresenter: TriggerTypeGeoFencePresenter

    fun triggerTypeParamInMessagePresenter(): TriggerTypeParamInMessagePresenter

    fun selectUnitsPresenter(): SelectUnitsPresenter

    val geoFenceNotificationPresenter: GeoFenceNotificationPresenter
}
