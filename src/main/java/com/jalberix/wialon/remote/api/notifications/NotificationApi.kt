/*
 * Declares the notification calls. Each one takes the endpoint, the request params already
 * serialized as JSON, and the session id, and returns its parsed result in a RemoteResponse.
 */
package com.jalberix.wialon.remote.api.notifications

import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.model.MobileAppModel
import com.jalberix.wialon.remote.model.NotificationMessage

interface NotificationApi {
    fun updatePush(endpoint: String, paramsJson: String, sid: String): RemoteResponse<MobileAppModel>

    fun loadLastNotificationMessages(endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<NotificationMessage>>

    fun getNotificationMessages(endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<NotificationMessage>>

    /**
     * This is the only call without params and without a RemoteResponse, so the caller gets
     * neither a result nor an error value back.
     */
    fun unloadNotificationMessages(endpoint: String, sid: String)

    /**
     * Carries only success or failure, with no parsed body.
     */
    fun update(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit>

    fun getNotificationTemplateDetails(endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<NotificationTemplateDetailed>>
}
