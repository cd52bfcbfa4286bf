/*
 * Merges the sections of a resource update object into one ResourceData, which is created on first
 * use and read back through result. parse splits the object by key and sends each known key to a
 * parser, which turns an [id, body] array into data models. An append step then either creates the
 * ResourceData or stores the field into it. For list fields, an entry with the same id as an
 * incoming one is replaced, and new entries go at the end. The resource is never reset, so
 * repeated parse calls keep merging into the same ResourceData, while resourceId takes the latest
 * value.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.item.ItemData
import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.remote.geofence.toData
import com.jalberix.wialon.remote.geofence.toGeoFencesGroupData
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel

class ResourceUpdate(
    private val gson: Gson
) {

    /**
     * Set on each parse call and stamped onto every ResourceData and model created afterwards.
     */
    private var resourceId = 0L
    /**
     * Stays null when no known key is present, or when only "zlu", "zgu" or "unfu" sections arrive
     * and they yield empty lists.
     */
    private var resource: ResourceData? = null

    val result: ResourceData?
        get() = resource

    fun parse(resourceId: Long, jo: JsonObject) {
        this.resourceId = resourceId
        // The anonymous TypeToken keeps the generic map type, so Gson returns each key's raw
        // JsonElement.
        val type = object : TypeToken<Map<String, JsonElement>>() {}.type
        val map = gson.fromJson<Map<String, JsonElement>>(jo, type)
        // Unknown keys are skipped. Known keys other than "uacl" must hold a JSON array and "uacl"
        // a primitive, since Gson's as-accessors throw on any other shape.
        map.forEach { entry ->
            when (entry.key) {
                "repu" -> appendReportTemlates(parseReportTemlateEvent(entry.value.asJsonArray))
                "unfu" -> appendNotifications(parseNotifications(entry.value.asJsonArray))
                "zlu" -> appendGeoFences(parseGeoFences(entry.value.asJsonArray))
                "zgu" -> appendGeoFencesGroups(parseGeoFencesGroups(entry.value.asJsonArray))
                "uacl" -> appendAcl(entry.value.asJsonPrimitive.asLong)
            }
        }
    }

    /**
     * Expects an [id, template] array. An object body becomes one template tagged with resourceId.
     * A null body with an id becomes an empty placeholder for that id, which goes through the
     * empty-list mapper.
     */
    private fun parseReportTemlateEvent(ja: JsonArray): List<ReportTemplateData> {
        val result: MutableList<ReportTemplateModel> = mutableListOf()
        val id = ja[0]?.asInt
        // A null template with a known id means the template was removed
        if (!ja[1].isJsonNull && ja[1] != null || id == null) {
            if (ja[1] != null && ja[1].isJsonObject) {
                val json = ja[1].asJsonObject
                val model = gson.fromJson(json, ReportTemplateModel::class.java)
                model.resourceId = resourceId
                result.add(model)
            }
            // A body that is present but not an object leaves the list empty.
            return result.toReportTemplatesDataList()
        } else {
            val model = ReportTemplateModel.createEmpty(id.toLong())
            model.resourceId = resourceId
            result.add(model)
            return result.toEmptyReportTemplatesDataList()
        }
    }

    /**
     * When no resource exists yet, it is created with these templates, even if the list is empty.
     */
    private fun appendReportTemlates(reportTemplates: List<ReportTemplateData>) = resource.let {
        if (it == null) {
            resource = ResourceData(
                resourceId,
                ItemData.Field.REPORTS_TEMPLATES,
                reportTemplates
            )
        } else {
            val oldTemplates = it.getReportTemplates()
            if (oldTemplates == null) {
                append(ItemData.Field.REPORTS_TEMPLATES, reportTemplates.toMutableList())
            } else {
                // Each incoming template replaces any existing one with the same id and is added
                // at the end. For example, old ids [1, 2] with incoming [2, 3] end as [1, 2, 3],
                // where 2 is the new copy. The list is stored back after every item.
                reportTemplates.forEach { item ->
                    if (oldTemplates.find { temp -> temp.id == item.id } != null) {
                        oldTemplates.removeAt(oldTemplates.indexOfFirst { it.id == item.id })
                    }
                    oldTemplates.add(item)
                    append(ItemData.Field.REPORTS_TEMPLATES, oldTemplates)
                }
            }
        }
    }

    /**
     * Creates the ResourceData holding only this field if none exists yet; otherwise writes the
     * field into the existing one through put.
     */
    private fun append(field: ItemData.Field, value: Any?) = resource.let {
        if (it == null) {
            resource = ResourceData(resourceId, field, value)
        } else {
            it.put(field, value)
        }
    }

    /**
     * The else branch goes through append, which then takes its put path.
     */
    private fun appendAcl(value: Long) = resource.let {
        if (it == null) {
            resource = ResourceData(
                resourceId,
                ItemData.Field.USER_ACCESS_LEVEL,
                value
            )
        } else {
            append(ItemData.Field.USER_ACCESS_LEVEL, value)
        }
    }

    /**
     * Yields at most one notification, because the parser reads a single [id, body] pair.
     */
    private fun parseNotifications(json: JsonArray): List<NotificationData> {
        return parseNotificationTemplates(Gson(), json).toNotificationTemplatesDataList()
    }

    private fun parseGeoFences(json: JsonArray): List<GeoFenceData> {
        return parseAvlEventGeoFence(Gson(), json)
    }

    private fun parseGeoFencesGroups(json: JsonArray): List<GeoFencesGroupData> {
        return parseAvlEventGeoFencesGroups(Gson(), json)
    }

    private fun appendGeoFences(geoFences: List<GeoFenceData>) {
        // Empty input returns early, so a section that parsed to nothing does not create a
        // ResourceData.
        if (geoFences.isEmpty()) return

        val oldResource = resource
        if (oldResource == null) {
            resource = ResourceData(
                resourceId,
                ItemData.Field.GEOFENCES,
                geoFences
            )
        } else {
            val oldGeoFence = oldResource.getGeoFences()
            if (oldGeoFence == null) {
                append(ItemData.Field.GEOFENCES, geoFences)
            } else {
                // Uses the same merge as report templates, keyed by geoFenceId: a matching entry
                // is removed before the new one is appended, and the list is written back after
                // each item.
                geoFences.forEach { geoFence ->
                    val oldGeoFenceData = oldGeoFence.find { item ->
                        item.geoFenceId == geoFence.geoFenceId
                    }
                    if (oldGeoFenceData != null) {
                        val indexToRemove = oldGeoFence
                            .indexOfFirst { item ->
                                item.geoFenceId == geoFence.geoFenceId
                            }
                        oldGeoFence.removeAt(indexToRemove)
                    }
                    oldGeoFence.add(geoFence)
                    append(ItemData.Field.GEOFENCES, oldGeoFence)
                }
            }
        }
    }

    private fun appendGeoFencesGroups(geoFencesGroups: List<GeoFencesGroupData>) {
        if (geoFencesGroups.isEmpty()) return

        val oldResource = resource
        if (oldResource == null) {
            resource = ResourceData(
                    resourceId,
                    ItemData.Field.GEOFENCES_GROUPS,
                    geoFencesGroups
            )
        } else {
            val oldGeoFenceGroup = oldResource.getGeoFencesGroups()
            if (oldGeoFenceGroup == null) {
                append(ItemData.Field.GEOFENCES_GROUPS, geoFencesGroups)
            } else {
                // Mirrors the geofence merge, keyed by geoFencesGroupId.
                geoFencesGroups.forEach { geoFencesGroup ->
                    val oldGeoFencesGroupData = oldGeoFenceGroup.find { item ->
                        item.geoFencesGroupId == geoFencesGroup.geoFencesGroupId
                    }
                    if (oldGeoFencesGroupData != null) {
                        val indexToRemove = oldGeoFenceGroup
                                .indexOfFirst { item ->
                                    item.geoFencesGroupId == geoFencesGroup.geoFencesGroupId
                                }
                        oldGeoFenceGroup.removeAt(indexToRemove)
                    }
                    oldGeoFenceGroup.add(geoFencesGroup)
                    append(ItemData.Field.GEOFENCES_GROUPS, oldGeoFenceGroup)
                }
            }
        }
    }

    private fun appendNotifications(notifications: List<NotificationData>) {
        if (notifications.isEmpty()) return

        val oldResourse = resource
        if (oldResourse == null) {
            resource = ResourceData(
                resourceId,
                ItemData.Field.NOTIFICATIONS,
                notifications
            )
        } else {
            val oldNotifications = oldResourse.getNotifications()

            if (oldNotifications == null) {
                append(ItemData.Field.NOTIFICATIONS, notifications.toMutableList())
            } else {
                // A notification with the same id is removed, the incoming one is appended, and
                // the whole list is stored again after each item.
                notifications.forEach { notification ->
                    val oldNotic = oldNotifications.find { item -> item.id == notification.id }
                    if (oldNotic != null) {
                        val index = oldNotifications.indexOfFirst { item -> item.id == notification.id }
                        oldNotifications.removeAt(index)
                    }
                    oldNotifications.add(notification)
                    append(ItemData.Field.NOTIFICATIONS, oldNotifications)
                }
            }
        }
    }

    /**
     * An object body is deserialized into one template. A JSON null body with a non-null id yields
     * an empty template for that id; for example, [7, null] gives one empty template with id 7.
     * Any other body gives an empty list.
     */
    fun parseNotificationTemplates(gson: Gson,
                                   ja: JsonArray): List<NotificationTemplate> {
        val result = mutableListOf<NotificationTemplate>()
        val id = ja[0]?.asInt
        val json = ja[1]
        if (json != null && json.isJsonObject) {
            val notificationJson = json.asJsonObject
            val template = gson.fromJson<NotificationTemplate>(notificationJson, NotificationTemplate::class.java)
            result.add(template)
        }
        if ((ja[1].isJsonNull || ja[1] == null) && id != null) {
            result.add(NotificationTemplate.createEmpty(id))
        }
        return result
    }

    /**
     * Handles [id, body] like the notification parser, but both the parsed geofence and the empty
     * placeholder carry resourceId, so parse must have set it first.
     */
    fun parseAvlEventGeoFence(gson: Gson, ja: JsonArray): List<GeoFenceData> {
        val result = mutableListOf<GeoFence>()
        val id = ja[0]?.asInt
        val json = ja[1]
        if (json != null && json.isJsonObject) {
            val geoFenceJson = json.asJsonObject
            val geoFence = gson.fromJson<GeoFence>(geoFenceJson, GeoFence::class.java)
            geoFence.resourceId = resourceId
            result.add(geoFence)
        }
        if ((ja[1].isJsonNull || ja[1] == null) && id != null) {
            result.add(GeoFence.createEmpty(id, resourceId))
        }
        return result.toData()
    }

    /**
     * Group counterpart of the geofence parser, producing at most one GeoFencesGroupData tagged
     * with resourceId.
     */
    fun parseAvlEventGeoFencesGroups(gson: Gson, ja: JsonArray): List<GeoFencesGroupData> {
        val result = mutableListOf<GeoFencesGroup>()
        val id = ja[0]?.asInt
        val json = ja[1]
        if (json != null && json.isJsonObject) {
            val geoFencesGroupJson = json.asJsonObject
            val geoFencesGroup = gson.fromJson<GeoFencesGroup>(geoFencesGroupJson, GeoFencesGroup::class.java)
            geoFencesGroup.resourceId = resourceId
            result.add(geoFencesGroup)
        }
        if ((ja[1].isJsonNull || ja[1] == null) && id != null) {
            result.add(GeoFencesGroup.createEmpty(id, resourceId))
        }
        return result.toGeoFencesGroupData()
    }
}
