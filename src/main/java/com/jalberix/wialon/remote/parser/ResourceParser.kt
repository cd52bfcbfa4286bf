/*
 * Builds one ResourceData per element of a JSON array response, or returns the parsed error
 * unchanged. Each element's "d" object supplies the resource id, measure unit and access level,
 * plus report templates, geofences and geofence groups via shared item helpers. Notification
 * templates are parsed only for the element whose id matches resId, so other resources carry an
 * empty notification list. Every parsed list is converted to data objects and copied into a
 * mutable list before being stored.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.notifications.parseNotificationTemplate
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.geofence.toData
import com.jalberix.wialon.remote.geofence.toGeoFencesGroupData
import com.jalberix.wialon.remote.item.parseGeoFence
import com.jalberix.wialon.remote.item.parseGeoFencesGroups
import com.jalberix.wialon.remote.item.parseReportTemplate
import com.jalberix.wialon.remote.item.toNotificationTemplatesDataList
import com.jalberix.wialon.remote.item.toReportTemplatesDataList
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel

class ResourceParser(gson: Gson, val resId: Long) :
  ResponseParser<List<ResourceData>>(gson) {
  /**
   * Error responses return before any array access, so the non-null assertion below relies on a
   * non-error payload being a JSON array.
   */
  override fun parse(je: JsonElement?): RemoteResponse<List<ResourceData>> {
    val gson = Gson()

    parseError(je)?.let {
      return RemoteResponse(it)
    }
    val resources = mutableListOf<ResourceData>()
    val dataList = je!!.asJsonArray
    for (data in dataList) {
      // These collections are created fresh per element, so each ResourceData gets maps keyed only
      // by its own id, e.g. id 17 with "mu" 1 yields measureUnits {17=1}.
      val measureUnits = mutableMapOf<Long, Int>()
      val accessLevels = mutableMapOf<Long, Long>()
      val notificationTemplates = mutableListOf<NotificationTemplate>()
      val reportTemplates = mutableListOf<ReportTemplateModel>()
      val geoFences = mutableListOf<GeoFence>()
      val geoFencesGroups = mutableListOf<GeoFencesGroup>()
      val jo = data.asJsonObject
      val resource = jo.check("d") { it.asJsonObject }
      // A missing "d" object or "id" field falls back to id 0, with unit and access level also 0.
      val id = resource?.check("id") { it.asLong } ?: 0L
      measureUnits[id] = resource?.check("mu") { it.asInt } ?: 0
      accessLevels[id] = resource?.check("uacl") { it.asLong } ?: 0L

      // report templates
      gson.parseReportTemplate(resource)?.let { reportTemplates.addAll(it) }

      // geofences
      parseGeoFence(resource, jo.check("i") { it.asLong })?.let { geoFences.addAll(it) }
      // Geofences and their groups take the item id from the top-level "i" field, not from the "d"
      // object.
      parseGeoFencesGroups(resource, jo.check("i") { it.asLong })?.let { geoFencesGroups.addAll(it) }

      // notifications are parsed only for the requested resource
      if (id == resId) {
        parseNotificationTemplate(gson, resource)?.let { notificationTemplates += it }
      }

      resources.add(
        ResourceData(
          id,
          measureUnits,
          accessLevels,
          toNotificationTemplatesDataList(notificationTemplates).toMutableList(),
          toReportTemplatesDataList(reportTemplates).toMutableList(),
          toData(geoFences).toMutableList(),
          toGeoFencesGroupData(geoFencesGroups).toMutableList()
        )
      )
    }

    return RemoteResponse(resources)
  }
}
