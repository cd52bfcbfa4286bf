/*
 * Declares the server calls for notifications. Messages are read in two steps: loadLast loads a
 * list on the server for the session, and getMessages then pages through it by index. Templates
 * are written through one call whose callMode picks the action.
 */
package com.jalberix.wialon.data.repository.notification

import com.google.gson.JsonObject

interface NotificationRemote {
    /**
     * Loads for the session the user's messages (of the name, "" for all) at or before lastTime,
     * newest first, in place of those loaded before; gives the first count of them.
     */
    fun loadLast(userId: Long, lastTime: Long, name: String, count: Int, sid: String): List<NotificationMessageData>

    /** The loaded messages from index to index. */
    fun getMessages(userId: Long, indexFrom: Int, indexTo: Int, sid: String): List<NotificationMessageData>

    /** The resource's notification templates. */
    fun getTemplates(resourceId: Long, sid: String): List<NotificationTemplateDetailed>

    /** Creates, updates, enables or deletes a template (params with "itemId", "id" and "callMode"). */
    fun updateTemplate(params: JsonObject, sid: String)

    /** Registers the app's push token for the user. */
    fun updatePush(params: JsonObject, sid: String)
}
