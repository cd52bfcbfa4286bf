/*
 * Notification calls to the server: loading messages, reading a resource's templates, and updating
 * templates and push settings. Each method builds its parameters as a JsonObject and sends them as
 * text, together with the session id, to the API URL. The response then goes through checkError
 * from BaseService. Message responses are mapped by toData with the user id.
 */
package com.jalberix.wialon.remote.notifications

import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.notification.NotificationRemote
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.notifications.NotificationApi

class NotificationService(
    private val api: NotificationApi,
    private val batchApi: BatchApi,
    private val urlHelper: UrlHelper
) : BaseService(), NotificationRemote {

    /**
     * Calls the unload endpoint before the load, in that order. The load asks for messages after
     * lastTime, with lastCount fixed at LOADER_SIZE and loadCount set by the caller. The name
     * filter is sent only when it is not empty, so an empty name adds no filter.
     */
    override fun loadLast(userId: Long, lastTime: Long, name: String, count: Int, sid: String) = run {
        api.unloadNotificationMessages(urlHelper.apiUrl, sid)
        val params = JsonObject().apply {
            addProperty("itemId", userId)
            addProperty("lastTime", lastTime)
            addProperty("lastCount", LOADER_SIZE)
            addProperty("loadCount", count)
            if (name.isNotEmpty()) addProperty("name", name)
        }
        checkError(api.loadLastNotificationMessages(urlHelper.apiUrl, params.toString(), sid)).toData(userId)
    }

    /**
     * Reads messages by an index range from indexFrom to indexTo. Each message is mapped with
     * userId by toData.
     */
    override fun getMessages(userId: Long, indexFrom: Int, indexTo: Int, sid: String) = JsonObject().let {
        it.addProperty("indexFrom", indexFrom)
        it.addProperty("indexTo", indexTo)
        checkError(api.getNotificationMessages(urlHelper.apiUrl, it.toString(), sid)).toData(userId)
    }

    override fun getTemplates(resourceId: Long, sid: String) = checkError(
        api.getNotificationTemplateDetails(urlHelper.apiUrl, JsonObject().apply { addProperty("itemId", resourceId) }.toString(), sid)
    )

    override fun updateTemplate(params: JsonObject, sid: String) = checkError(api.update(urlHelper.apiUrl, params.toString(), sid))

    override fun updatePush(params: JsonObject, sid: String) {
        checkError(api.updatePush(urlHelper.apiUrl, params.toString(), sid))
    }

    companion object {
        /** The most messages the server loads for the session at once. */
        private const val LOADER_SIZE = 1000
    }
}
