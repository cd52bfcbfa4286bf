package com.jalberix.wialon.remote.batch

import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.events.EventsApi
import com.jalberix.wialon.remote.api.geofence.GeoFenceApi
import com.jalberix.wialon.remote.api.item.ItemApi

/** The BatchRemote that RemoteCreator makes, over the APIs it hands in. */
class BatchService(
    val batchApi: BatchApi,
    val urlHelper: UrlHelper,
    val itemApi: ItemApi,
    val eventsApi: EventsApi,
    val geoFenceApi: GeoFenceApi
) : BatchRemote
