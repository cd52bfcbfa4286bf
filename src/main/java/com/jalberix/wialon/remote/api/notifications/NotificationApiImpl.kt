/*
 * Sends notification requests to a Wialon server and wraps the replies in RemoteResponse values.
 * Every method posts a form to endpoint + "/wialon/ajax.html" with three fields: "svc" names the
 * remote call, "params" carries JSON that the caller has already built, and "sid" is the session
 * id. On a successful HTTP status, the reply is parsed inline for the mobile-app update and by the
 * top-level functions in Responses_parser.kt for every other call. Other statuses go to
 * throwNetworkException. The only state is the injected client, so the methods can be called in
 * any order.
 */
package com.jalberix.wialon.remote.api.notifications

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.MobileAppModel
import com.jalberix.wialon.remote.model.NotificationMessage
import com.jalberix.wialon.remote.parser.toJsonTree

class NotificationApiImpl(
    private val client: ApiClient
) : BaseApi(), NotificationApi {
    /**
     * Sends "user/update_mobile_app" and expects a JSON array whose first item is a numeric id and
     * whose second item is either an app object or JSON null. For example, [42, null] yields
     * MobileAppModel(42).
     */
    override fun updatePush(endpoint: String, paramsJson: String, sid: String): RemoteResponse<MobileAppModel> {
        return withTry {
            val url = endpoint + "/wialon/ajax.html"
            val params = ApiClient.Params()
            params.put("svc", "user/update_mobile_app")
            params.put("params", paramsJson)
            params.put("sid", sid)
            val response = client.callPost(url, params)
            // A missing body leaves responseJson null, so the !! below throws on a 2xx reply with
            // no body.
            val responseJson = response.body?.toJsonTree()
            if (response.isSuccessful) {
                responseJson!!.asJsonArray.run {
                    // Without app data in the second item, only the id from the first item is known
                    if (!get(1).isJsonNull)
                        // The anonymous TypeToken passes the full MobileAppModel type to Gson,
                        // which maps the second item's fields by name.
                        RemoteResponse(Gson().fromJson<MobileAppModel>(get(1).asJsonObject, object : TypeToken<MobileAppModel>() {}.type))
                    else
                        RemoteResponse(MobileAppModel(get(0).asLong))
                }
            } else
                throwNetworkException(response)
        }
    }

    /**
     * The "messages/load_last" reply is an object holding "count" and "messages", which is the
     * shape parseNotificationMessages expects.
     */
    override fun loadLastNotificationMessages(endpoint:String, paramsJson: String, sid: String): RemoteResponse<List<NotificationMessage>> {
        return withTry {
            val url = endpoint + "/wialon/ajax.html"
            val params = ApiClient.Params()
            params.put("svc", "messages/load_last")
            params.put("params", paramsJson)
            params.put("sid", sid)
            val response = client.callPost(url, params)
            if (response.isSuccessful)
                parseNotificationMessages(response)
            else
                throwNetworkException(response)
        }
    }

    /**
     * The "messages/get_messages" reply is a bare JSON array, so it needs
     * parseGetNotificationMessages rather than the load_last parser.
     */
    override fun getNotificationMessages(endpoint:String, paramsJson: String, sid: String): RemoteResponse<List<NotificationMessage>> {
        return withTry {
            val url = endpoint + "/wialon/ajax.html"
            val params = ApiClient.Params()
            params.put("svc", "messages/get_messages")
            params.put("params", paramsJson)
            params.put("sid", sid)
            val response = client.callPost(url, params)
            if (response.isSuccessful)
                parseGetNotificationMessages(response)
            else
                throwNetworkException(response)
        }
    }

    /**
     * Sends "messages/unload" with an empty "{}" params object and returns Unit. It runs outside
     * withTry, so anything thrown by callPost or by the failure branch reaches the caller
     * directly.
     */
    override fun unloadNotificationMessages(endpoint:String, sid: String){
        val url = endpoint + "/wialon/ajax.html"
        val params = ApiClient.Params()
        params.put("svc", "messages/unload")
        params.put("params", "{}")
        params.put("sid", sid)
        val response = client.callPost(url, params)
        if (response.isSuccessful)
            parseNotificationMessages(response)
        else
            throwNetworkException(response)
    }

    /**
     * Only the HTTP status and the body's error are checked. A 2xx reply without an error gives
     * RemoteResponse(Unit).
     */
    override fun update(endpoint:String, paramsJson: String, sid: String): RemoteResponse<Unit> {
        return withTry {
            val url = endpoint + "/wialon/ajax.html"
            val params = ApiClient.Params()
            params.put("svc", "resource/update_notification")
            params.put("params", paramsJson)
            params.put("sid", sid)
            val response = client.callPost(url, params)
            if (response.isSuccessful) {
                response.parseError()?.let { RemoteResponse<Unit>(it) } ?: RemoteResponse(Unit)
            } else
                throwNetworkException(response)
        }
    }

    /**
     * The "resource/get_notification_data" reply is a JSON array with one
     * NotificationTemplateDetailed per element.
     */
    override fun getNotificationTemplateDetails(endpoint:String, paramsJson: String, sid: String): RemoteResponse<List<NotificationTemplateDetailed>> {
        return withTry {
            val url = endpoint + "/wialon/ajax.html"
            val params = ApiClient.Params()
            params.put("svc", "resource/get_notification_data")
            params.put("params", paramsJson)
            params.put("sid", sid)
            val response = client.callPost(url, params)
            if (response.isSuccessful) {
                parseNotificationTemplateDetailedResponse(response)
            } else
                throwNetworkException(response)
        }
    }

}
