/*
 * Makes the remote session calls: login by token or auth hash, logout, session check, and the
 * token list and token update calls. Every method sends request params to the endpoint plus a
 * fixed path through the shared ApiClient, all inside BaseApi.withTry. Each call throws through
 * throwNetworkException on a non-success HTTP status. It then returns any server error found by
 * parseError as an early RemoteResponse, and only after that parses the payload. Both login
 * methods build Session the same way, and the token methods return the string under key h.
 */
package com.jalberix.wialon.remote.session

import com.google.gson.Gson
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.Session
import com.jalberix.wialon.remote.parser.parseFeatures
import com.jalberix.wialon.remote.parser.parseItem
import com.jalberix.wialon.remote.parser.toJsonTree

class SessionApiImpl(private val client: ApiClient) : SessionApi, BaseApi() {

	/**
	 * The body is turned into JSON before the status check. eid, wsdk_version, tm, user and
	 * features are required: a missing key makes get return null, and the following asString,
	 * asLong or asJsonObject fails inside withTry. local_version, base_url, gis_geocode and
	 * gis_render fall back to an empty string when absent.
	 */
	override fun loginToken(endpoint: String, paramsJson: String): RemoteResponse<Session> {
		return withTry {
			val url = endpoint + PATH_AJAX
			val params = ApiClient.Params().apply {
				put(SVC, LOGIN_URL)
				put(PARAMS, paramsJson)
			}
			val response = client.callPost(url, params)
			val responseJson = response.body?.toJsonTree()

			if (!response.isSuccessful) {
				throwNetworkException(response)
			}

			// The labeled return leaves only the withTry lambda, so the error response becomes the
			// method result and no Session is built.
			responseJson.parseError()?.let { return@withTry RemoteResponse(it) }

			// The !! assumes a body was present once the status and error checks passed; a null
			// body throws here.
			val json = responseJson!!.asJsonObject
			val model = Session(
				sessionId = json.get(EID).asString,
				ajaxVersion = json.get(WSDK_VERSION).asString,
				sessionStartTime = json.get(TM).asLong,
				localVersion = if (json.get(LOCAL_VERSION) != null) json.get(LOCAL_VERSION).asString else "",
				user = parseItem(Gson(), json.get(USER).asJsonObject),
				baseUrl = if (json.get(BASE_URL) != null) json.get(BASE_URL).asString else "",
				gisGeocode = if (json.get(GIS_GEOCODE) != null) json.get(GIS_GEOCODE).asString else "",
				gisRender = if (json.get(GIS_RENDER) != null) json.get(GIS_RENDER).asString else "",
				features = parseFeatures(Gson(), json.get(FEATURES).asJsonObject)
			)

			RemoteResponse(model)
		}
	}

	/**
	 * Same request flow and Session parsing as loginToken; only the svc value differs,
	 * core/use_auth_hash instead of token/login.
	 */
	override fun loginAuthHash(endpoint: String, paramsJson: String): RemoteResponse<Session> {
		return withTry {
			val url = endpoint + PATH_AJAX
			val params = ApiClient.Params().apply {
				put(SVC, LOGIN_AUTH_HASH)
				put(PARAMS, paramsJson)
			}
			val response = client.callPost(url, params)

			val responseJson = response.body?.toJsonTree()

			if (!response.isSuccessful) {
				throwNetworkException(response)
			}

			responseJson.parseError()?.let { return@withTry RemoteResponse(it) }

			val json = responseJson!!.asJsonObject
			val model = Session(
				sessionId = json.get(EID).asString,
				ajaxVersion = json.get(WSDK_VERSION).asString,
				sessionStartTime = json.get(TM).asLong,
				localVersion = if (json.get(LOCAL_VERSION) != null) json.get(LOCAL_VERSION).asString else "",
				user = parseItem(Gson(), json.get(USER).asJsonObject),
				baseUrl = if (json.get(BASE_URL) != null) json.get(BASE_URL).asString else "",
				gisGeocode = if (json.get(GIS_GEOCODE) != null) json.get(GIS_GEOCODE).asString else "",
				gisRender = if (json.get(GIS_RENDER) != null) json.get(GIS_RENDER).asString else "",
				features = parseFeatures(Gson(), json.get(FEATURES).asJsonObject)
			)

			RemoteResponse(model)
		}
	}

	/**
	 * Posts token/update with the caller's paramsJson and sid; nothing is read from the reply, so
	 * Unit means no HTTP failure and no reported error.
	 */
	override fun deleteToken(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit> {
		return withTry {
			val url = endpoint + PATH_AJAX
			val params = ApiClient.Params().apply {
				put(SVC, TOKEN_UPDATE)
				put(PARAMS, paramsJson)
				put(SID, sid)
			}

			val response = client.callPost(url, params)
			if (!response.isSuccessful) {
				throwNetworkException(response)
			}
			response.parseError()?.let { return@withTry RemoteResponse(it) }
			RemoteResponse(Unit)
		}
	}

	/**
	 * Posts core/logout for the given sid; a Unit result means the server reported neither an HTTP
	 * failure nor an error.
	 */
	override fun logout(endpoint: String, sid: String): RemoteResponse<Unit> {
		return withTry {
			val url = endpoint + PATH_AJAX
			val params = ApiClient.Params().apply {
				put(SVC, LOGOUT_URL)
				put(SID, sid)
			}

			val response = client.callPost(url, params)
			if (!response.isSuccessful) {
				throwNetworkException(response)
			}
			response.parseError()?.let { return@withTry RemoteResponse(it) }
			RemoteResponse(Unit)
		}
	}

	/**
	 * Uses GET on /avl_evts with only the sid rather than an ajax svc call; Unit means the server
	 * answered the sid without an error.
	 */
	override fun checkSession(endpoint: String, sid: String): RemoteResponse<Unit> {
		return withTry {
			val url = endpoint + PATH_AVL_EVENTS
			val params = ApiClient.Params().apply {
				put(SID, sid)
			}

			val response = client.callGet(url, params)
			if (!response.isSuccessful) {
				throwNetworkException(response)
			}
			response.parseError()?.let { return@withTry RemoteResponse(it) }
			RemoteResponse(Unit)
		}
	}

	/**
	 * Posts token/list and reads h from the first object of the returned array, or an empty string
	 * if that object has no h. An empty array makes first() throw NoSuchElementException inside
	 * withTry, and a non-array body fails at asJsonArray.
	 */
	override fun getVideoToken(endpoint: String, paramsJson: String, sid: String): RemoteResponse<String> {
		return withTry {
			val url = endpoint + PATH_AJAX
			val params = ApiClient.Params().apply {
				put(SVC, TOKEN_LIST)
				put(PARAMS, paramsJson)
				put(SID, sid)
			}

			val response = client.callPost(url, params)
			if (!response.isSuccessful) {
				throwNetworkException(response)
			}
			val responseJson = response.body?.toJsonTree()

			if (!response.isSuccessful) {
				throwNetworkException(response)
			}

			responseJson.parseError()?.let { return@withTry RemoteResponse(it) }

			val arr = responseJson!!.asJsonArray
			RemoteResponse(
				value = arr
					.first().asJsonObject
					.get(HASH)?.asString ?: "",
			)
		}
	}

	/**
	 * Posts token/update and returns h from the response object, defaulting to an empty string
	 * when the key is missing.
	 */
	override fun createVideoToken(endpoint: String, paramsJson: String, sid: String): RemoteResponse<String> {
		return withTry {
			val url = endpoint + PATH_AJAX
			val params = ApiClient.Params().apply {
				put(SVC, TOKEN_UPDATE)
				put(PARAMS, paramsJson)
				put(SID, sid)
			}

			val response = client.callPost(url, params)
			if (!response.isSuccessful) {
				throwNetworkException(response)
			}
			val responseJson = response.body?.toJsonTree()

			if (!response.isSuccessful) {
				throwNetworkException(response)
			}

			responseJson.parseError()?.let { return@withTry RemoteResponse(it) }

			val json = responseJson!!.asJsonObject
			RemoteResponse(
				value = ((if (json.has(HASH)) json.get(HASH).asString else "")),
			)
		}
	}

	/**
	 * Sends the same token/update request as createVideoToken and extracts h the same way; the two
	 * differ only in the paramsJson the caller supplies.
	 */
	override fun createLocatorUrl(endpoint: String, paramsJson: String, sid: String): RemoteResponse<String> {
		return withTry {
			val url = endpoint + PATH_AJAX
			val params = ApiClient.Params().apply {
				put(SVC, TOKEN_UPDATE)
				put(PARAMS, paramsJson)
				put(SID, sid)
			}
			val response = client.callPost(url, params)
			if (!response.isSuccessful) {
				throwNetworkException(response)
			}
			val responseJson = response.body?.toJsonTree()

			if (!response.isSuccessful) {
				throwNetworkException(response)
			}

			responseJson.parseError()?.let { return@withTry RemoteResponse(it) }

			val json = responseJson!!.asJsonObject
			RemoteResponse(
				value = ((if (json.has(HASH)) json.get(HASH).asString else "")),
			)
		}
	}

	companion object {

		/**
		 * Appended to the endpoint by every call except checkSession, which uses PATH_AVL_EVENTS.
		 */
		private const val PATH_AJAX = "/wialon/ajax.html"
		private const val LOGIN_AUTH_HASH = "core/use_auth_hash"
		private const val LOGIN_URL = "token/login"
		private const val TOKEN_LIST = "token/list"
		private const val TOKEN_UPDATE = "token/update"
		/**
		 * The svc value already carries "&params={}", so logout sends no separate PARAMS entry.
		 */
		private const val LOGOUT_URL = "core/logout&params={}"
		private const val PATH_AVL_EVENTS = "/avl_evts"
		/**
		 * Keys read from the login response; eid becomes the session id and tm the session start
		 * time.
		 */
		private const val EID = "eid"
		private const val WSDK_VERSION = "wsdk_version"
		private const val USER = "user"
		private const val FEATURES = "features"
		/**
		 * SVC, PARAMS and SID are request parameter names; the other keys here are read from
		 * responses.
		 */
		private const val SVC = "svc"
		private const val PARAMS = "params"
		private const val TM = "tm"
		private const val BASE_URL = "base_url"
		private const val LOCAL_VERSION = "local_version"
		private const val GIS_GEOCODE = "gis_geocode"
		private const val GIS_RENDER = "gis_render"
		private const val SID = "sid"
		private const val HASH = "h"
	}
}
