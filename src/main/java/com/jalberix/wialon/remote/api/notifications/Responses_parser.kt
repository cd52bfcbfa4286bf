/*
 * Converts okhttp responses from the notification calls into RemoteResponse values. Each public
 * parser first reads the body into a Gson tree and asks parseError for a server error; if there is
 * one, it returns that error without further parsing. Otherwise it walks the expected JSON shape
 * and maps each item with a new Gson instance. Templates arrive as an object with "items",
 * load_last messages as an object with "count" and "messages", and get_messages results and
 * template details as bare arrays.
 */
package com.jalberix.wialon.remote.api.notifications

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.NotificationMessage
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.parser.check
import com.jalberix.wialon.remote.parser.toJsonTree
import okhttp3.Response

/**
 * Keeps only the items whose "id" equals resourceId. For example, items [{id:5,...},{id:7,...}]
 * with resourceId 7 give only the templates of the second item. An item that
 * parseNotificationTemplate rejects adds nothing.
 */
fun parseNotificationTemplatesResponse(
    resourceId: Long,
    response: Response
): RemoteResponse<List<NotificationTemplate>> {
    val gson = Gson()
    val responseJson = response.body?.toJsonTree()
    val error = responseJson.parseError()
    return if (error == null) {
        val root = responseJson!!.asJsonObject
        // If check yields null for a missing "items" key, the !! throws instead of returning an
        // empty list.
        val templateList = root.check("items") { it.asJsonArray }!!
        val notificationList = mutableListOf<NotificationTemplate>()
        for (item in templateList) {
            if (item is JsonObject && item.has("id") && item["id"].asLong == resourceId)
                notificationList.addAll(parseNotificationTemplate(gson, item) ?: listOf())
        }
        RemoteResponse(notificationList)
    } else
        RemoteResponse(error)
}

fun parseGetNotificationMessages(response: Response): RemoteResponse<List<NotificationMessage>> {
    val gson = Gson()
    val responseJson = response.body?.toJsonTree()
    val error = responseJson.parseError()
    return if (error == null) {
        val root: JsonArray = responseJson!!.asJsonArray
        val list = mutableListOf<NotificationMessage>()
        for (je in root) {
            // Elements that are not objects or that lack "p" are skipped silently. Only the nested
            // "p" object is mapped, so the wrapper's other fields are dropped.
            if (je.isJsonObject && je.asJsonObject.has("p")){
                list.add(gson.fromJson(je.asJsonObject["p"].asJsonObject,NotificationMessage::class.java))
            }
        }
        RemoteResponse(list)
    } else
        RemoteResponse(error)
}

fun parseNotificationMessages(response: Response): RemoteResponse<List<NotificationMessage>> {
    val gson = Gson()
    val responseJson = response.body?.toJsonTree()
    val error = responseJson.parseError()
    return if (error == null) {
        val root = responseJson!!.asJsonObject
        val messageList = mutableListOf<NotificationMessage>()
        // If either key is absent, the result is an empty list rather than an error.
        if (root.has("count") && root.has("messages")){
            val array = root["messages"].asJsonArray

            for (model in array)
                if (model.isJsonObject && model.asJsonObject.has("p")){
                    messageList.add(gson.fromJson(model.asJsonObject["p"].asJsonObject,NotificationMessage::class.java))
                }
        }
        RemoteResponse(messageList)
    } else
        RemoteResponse(error)
}

fun parseNotificationTemplateDetailedResponse(response: Response): RemoteResponse<List<NotificationTemplateDetailed>> {
    val gson = Gson()
    val responseJson = response.body?.toJsonTree()
    val error = responseJson.parseError()
    return if (error == null) {
        val root = responseJson!!.asJsonArray
        val list = mutableListOf<NotificationTemplateDetailed>()
        for (je in root) {
            // Every element is mapped without filtering, so one malformed element makes Gson throw
            // for the whole reply.
            list.add( gson.fromJson(je,NotificationTemplateDetailed::class.java) )
        }
        // toList returns a read-only copy of the collected list.
        RemoteResponse(list.toList())
    } else
        RemoteResponse(error)

}

/**
 * Returns null when the element is not an object or lacks "unf" or "id". Otherwise it returns one
 * template per entry of the "unf" object, ignores the entry keys, and tags each template with the
 * item's id. For example, {id:9, unf:{"1":{...},"2":{...}}} gives two templates with resourceId 9.
 */
fun parseNotificationTemplate(gson: Gson, je: JsonElement?): List<NotificationTemplate>?{
    if (je !is JsonObject || !je.has("unf"))
        return null
    if (!je.has("id"))
        return null
    val templateList = mutableListOf<NotificationTemplate>()
    val notifications = je.asJsonObject["unf"].asJsonObject.entrySet()
    for (entry in notifications) {
        val notificationTemplate = gson.fromJson(entry.value, NotificationTemplate::class.java).apply {
            resourceId = je.asJsonObject["id"].asLong
        }
        templateList.add(notificationTemplate)
    }
    return templateList
}
