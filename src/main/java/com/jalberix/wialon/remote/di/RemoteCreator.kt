/*
 * Builds each remote data-source implementation by wiring API objects from one ApiCreator and the
 * shared UrlSource into the matching service class. Each make method asks the ApiCreator for the
 * APIs its service needs at that moment. It then passes them to the constructor in that service's
 * own parameter order. A private Gson builder sets how JSON is read into String values.
 */
package com.jalberix.wialon.remote.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.data.repository.command.CommandRemote
import com.jalberix.wialon.data.repository.events.EventsRemote
import com.jalberix.wialon.data.repository.expiration.ExpirationRemote
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote
import com.jalberix.wialon.data.repository.gis.GisRemote
import com.jalberix.wialon.data.repository.history.HistoryRemote
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.notification.NotificationRemote
import com.jalberix.wialon.data.repository.reports.ReportsRemote
import com.jalberix.wialon.data.repository.session.SessionRemote
import com.jalberix.wialon.data.repository.video.VideoRemote
import com.jalberix.wialon.remote.batch.BatchService
import com.jalberix.wialon.remote.commands.CommandService
import com.jalberix.wialon.remote.events.EventsService
import com.jalberix.wialon.remote.expiration.ExpirationService
import com.jalberix.wialon.remote.geofence.GeoFenceService
import com.jalberix.wialon.remote.gis.GisService
import com.jalberix.wialon.remote.history.HistoryService
import com.jalberix.wialon.remote.item.ItemService
import com.jalberix.wialon.remote.notifications.NotificationService
import com.jalberix.wialon.remote.reports.ReportsService
import com.jalberix.wialon.remote.session.SessionService
import com.jalberix.wialon.remote.video.VideoApiService
import java.lang.reflect.Type

class RemoteCreator {

    /**
     * One ApiCreator serves every make method, so all services get their API objects from the same
     * source.
     */
    private val api = ApiCreator()
    /**
     * UrlSource is passed to every service as its UrlHelper, so all of them read the API URL from
     * the same place.
     */
    private val urlHelper = UrlSource

    fun makeBatchRemote(): BatchRemote {
        // BatchService needs item, events and geofence APIs besides the batch API, so one batch
        // request can combine calls of those kinds.
        return BatchService(api.batchApi(), urlHelper, api.itemApi(), api.eventsApi(), api.geoFenceApi())
    }

    fun makeItemRemote(): ItemRemote {
        return ItemService(api.itemApi(), api.eventsApi(), api.batchApi(), this.urlHelper)
    }

    fun makeSessionRemote(): SessionRemote {
        return SessionService(api.sessionApi(), this.urlHelper)
    }

    fun makeGisRemote(): GisRemote {
        return GisService(api.gisApi(), api.batchApi(), this.urlHelper)
    }

    fun makeEventsRemote(): EventsRemote {
        return EventsService(api.eventsApi(), api.batchApi(), this.urlHelper)
    }

    fun makeHistoryRemote(): HistoryRemote {
        return HistoryService(this.api.batchApi(), this.api.eventsApi(), this.urlHelper)
    }

    fun makeCommandsRemote(): CommandRemote {
        // Arguments follow CommandService's constructor order: command API, URL helper, then batch
        // API. The batch API serves multi-unit commands and video command lookups.
        return CommandService(this.api.commandApi(), this.urlHelper, this.api.batchApi())
    }

    fun makeReportsRemote(): ReportsRemote {
        return ReportsService(api.reportsApi(), this.urlHelper)
    }

    fun makeExpirationMessageRemote(): ExpirationRemote {
        return ExpirationService(api.expirationApi(), this.urlHelper)
    }

    fun makeNotificationRemote(): NotificationRemote {
        return NotificationService(api.notificationsApi(), api.batchApi(), this.urlHelper)
    }

    fun makeGeoFenceRemote(): GeoFenceRemote {
        // GeoFenceService is wired with reports, item and batch APIs along with its own.
        return GeoFenceService(api.geoFenceApi(), api.reportsApi(), api.itemApi(), api.batchApi(), urlHelper)
    }

    fun makeVideoRemote(): VideoRemote {
        return VideoApiService(api.videoApi(), this.urlHelper)
    }

    /**
     * Builds a Gson whose String reading accepts any JSON shape instead of failing on objects or
     * arrays.
     */
    private fun createGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(String::class.java, object : JsonDeserializer<String> {
                    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): String {
                        // A primitive keeps its plain value: "abc" reads as abc, and 5 reads as
                        // "5". An object or array becomes its JSON text, so {"a":1} reads as the
                        // string {"a":1}.
                        return if (json.isJsonPrimitive) json.asString else json.toString()
                    }
                })
                .create()
    }
}
