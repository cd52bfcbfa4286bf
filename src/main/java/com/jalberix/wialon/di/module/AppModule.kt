/*
 * Root bindings of the app graph. Each domain repository interface is mapped to its implementation
 * class. Most remote data sources come from one shared RemoteCreator; two services are built from
 * ApiCreator's batch API and UrlSource instead. Providers marked @Singleton (EventManager, both
 * creators, the reports storage and the update manager) run once per graph, and every other
 * provider runs again for each request. EventManager is served under both EventObservable and
 * EventSubscriber, so publishers and subscribers hold one instance.
 */
package com.jalberix.wialon.di.module

import android.content.Context
import com.jalberix.wialon.App
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.data.repository.command.CommandDataRepository
import com.jalberix.wialon.data.repository.command.CommandRemote
import com.jalberix.wialon.data.repository.drivers.DriversRemote
import com.jalberix.wialon.data.repository.events.EventsRemote
import com.jalberix.wialon.data.repository.events.EventsRepositoryImpl
import com.jalberix.wialon.data.repository.expiration.ExpirationRemote
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote
import com.jalberix.wialon.data.repository.geofence.GeoFenceRepositoryImpl
import com.jalberix.wialon.data.repository.gis.GisRemote
import com.jalberix.wialon.data.repository.history.HistoryDataRepository
import com.jalberix.wialon.data.repository.history.HistoryRemote
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.item.ItemRepositoryImpl
import com.jalberix.wialon.data.repository.notification.NotificationRemote
import com.jalberix.wialon.data.repository.notification.NotificationRepositoryImpl
import com.jalberix.wialon.domain.repository.NotificationRepository
import com.jalberix.wialon.data.repository.reports.ReportsLocal
import com.jalberix.wialon.data.repository.reports.ReportsRemote
import com.jalberix.wialon.data.repository.reports.ReportsRepositoryImpl
import com.jalberix.wialon.data.repository.session.SessionRemote
import com.jalberix.wialon.data.repository.session.SessionRepositoryImpl
import com.jalberix.wialon.data.repository.analytics.AnalyticsRepositoryImpl
import com.jalberix.wialon.data.repository.application.AppSettingsRepositoryImpl
import com.jalberix.wialon.data.repository.settings.SettingsRepositoryImpl
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.repository.video.VideoItemRemote
import com.jalberix.wialon.data.repository.video.VideoRemote
import com.jalberix.wialon.data.repository.video.VideoRepositoryImpl
import com.jalberix.wialon.domain.repository.VideoRepository
import com.jalberix.wialon.local.session.SessionStorage
import com.jalberix.wialon.remote.video.VideoItemService
import com.jalberix.wialon.domain.event.EventManager
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.repository.AnalyticsRepository
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import com.jalberix.wialon.domain.repository.CommandRepository
import com.jalberix.wialon.domain.repository.EventsRepository
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.domain.repository.HistoryRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.ReportsRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.domain.repository.SettingsRepository
import com.jalberix.wialon.local.reports.ReportsStorage
import com.jalberix.wialon.remote.di.ApiCreator
import com.jalberix.wialon.remote.di.RemoteCreator
import com.jalberix.wialon.remote.drivers.DriversService
import com.jalberix.wialon.remote.item.ItemService
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(private val app: App) {

    /**
     * Context requests get the App itself, which lives as long as the process, so storage built on
     * it outlives any screen.
     */
    @Provides
    fun context(): Context = app

    @Provides
    @Singleton
    fun eventManager() = EventManager()

    @Provides
    fun eventObservable(eventManager: EventManager): EventObservable = eventManager

    @Provides
    fun eventSubscriber(eventManager: EventManager): EventSubscriber = eventManager

    /**
     * Interface bindings like this one return the injected implementation unchanged; how long that
     * object lives is set by the implementation class's own scope, not by this method.
     */
    @Provides
    fun analyticsRepository(repository: AnalyticsRepositoryImpl): AnalyticsRepository = repository

    @Provides
    fun settingsRepository(repository: SettingsRepositoryImpl): SettingsRepository = repository

    @Provides
    fun appSettingsRepository(repository: AppSettingsRepositoryImpl): AppSettingsRepository = repository

    @Provides
    fun sessionRepository(repository: SessionRepositoryImpl): SessionRepository = repository

    /**
     * Created once per graph, so every service built from the batch API below shares one
     * ApiCreator.
     */
    @Provides
    @Singleton
    fun apiCreator() = ApiCreator()

    /**
     * Created once per graph; every make* call below goes through this one creator.
     */
    @Provides
    @Singleton
    fun remoteCreator() = RemoteCreator()

    /**
     * Unscoped: each injection calls makeSessionRemote again, and whether that yields a new remote
     * is up to RemoteCreator.
     */
    @Provides
    fun sessionRemote(remotes: RemoteCreator): SessionRemote = remotes.makeSessionRemote()

    @Provides
    fun expirationRemote(remotes: RemoteCreator): ExpirationRemote = remotes.makeExpirationMessageRemote()

    /**
     * The app store's stand-in (Play Core's own fake): no update is available unless a test sets
     * one.
     */
    @Provides
    @Singleton
    fun appUpdateManager(context: Context): AppUpdateManager = FakeAppUpdateManager(context)

    @Provides
    fun itemRemote(remotes: RemoteCreator): ItemRemote = remotes.makeItemRemote()

    /**
     * Every ItemRepository injection receives ItemRepositoryImpl, so switching the implementation
     * touches only this line.
     */
    @Provides
    fun itemRepository(repository: ItemRepositoryImpl): ItemRepository = repository

    @Provides
    fun reportsRepository(repository: ReportsRepositoryImpl): ReportsRepository = repository

    @Provides
    fun eventsRemote(remotes: RemoteCreator): EventsRemote = remotes.makeEventsRemote()

    /**
     * Built here rather than by RemoteCreator: a DriversService over ApiCreator's batch API and
     * the UrlSource object.
     */
    @Provides
    fun driversRemote(api: ApiCreator): DriversRemote = DriversService(api.batchApi(), UrlSource)

    @Provides
    fun eventsRepository(repository: EventsRepositoryImpl): EventsRepository = repository

    @Provides
    fun historyRemote(remotes: RemoteCreator): HistoryRemote = remotes.makeHistoryRemote()

    @Provides
    fun historyRepository(repository: HistoryDataRepository): HistoryRepository = repository

    @Provides
    fun reportsRemote(remotes: RemoteCreator): ReportsRemote = remotes.makeReportsRemote()

    /**
     * Singleton so all report code shares one ReportsStorage built on the App context.
     */
    @Provides
    @Singleton
    fun reportsLocal(context: Context): ReportsLocal = ReportsStorage(context)

    @Provides
    fun commandRemote(remotes: RemoteCreator): CommandRemote = remotes.makeCommandsRemote()

    @Provides
    fun commandRepository(repository: CommandDataRepository): CommandRepository = repository

    @Provides
    fun videoRemote(remotes: RemoteCreator): VideoRemote = remotes.makeVideoRemote()

    /**
     * Same pattern as the drivers remote: a VideoItemService over the batch API and UrlSource, not
     * a RemoteCreator product.
     */
    @Provides
    fun videoItemRemote(api: ApiCreator): VideoItemRemote = VideoItemService(api.batchApi(), UrlSource)

    @Provides
    fun videoRepository(repository: VideoRepositoryImpl): VideoRepository = repository

    @Provides
    fun sessionLocal(storage: SessionStorage): SessionLocal = storage

    @Provides
    fun geoFenceRemote(remotes: RemoteCreator): GeoFenceRemote = remotes.makeGeoFenceRemote()

    @Provides
    fun gisRemote(remotes: RemoteCreator): GisRemote = remotes.makeGisRemote()

    @Provides
    fun geoFenceRepository(repository: GeoFenceRepositoryImpl): GeoFenceRepository = repository

    @Provides
    fun notificationRemote(remotes: RemoteCreator): NotificationRemote = remotes.makeNotificationRemote()

    @Provides
    fun notificationRepository(repository: NotificationRepositoryImpl): NotificationRepository = repository
}
