/*
 * Runs blocking OkHttp calls and hands back the raw Response, which the caller must close. Params
 * collects key-value pairs that become a query string or a form body; for POST and DELETE the
 * "svc" pair is moved out into the URL. A token, when given, is sent unchanged as the
 * Authorization header.
 */
package com.jalberix.wialon.remote.api

import com.google.gson.JsonObject
import java.io.IOException
import java.net.URLEncoder
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class ApiClient(private val client: OkHttpClient) {
    /**
     * All params go into the query string, so svc=a and sid=b give url?svc=a&sid=b; null params
     * add nothing.
     */
    fun callGet(url: String, params: Params? = null, token: String? = null): Response {
        var request = Request.Builder()
                .url(url + (params ?: ""))
        if (token != null) {
            request.addHeader("Authorization", token)
        }
        return client.newCall(request.build()).execute()
    }


    @Throws(IOException::class)
    fun getRedirectUrl(url: String, params: Params? = null, token: String? = null): String {
        // This separate client does not follow redirects, so the 3xx answer itself and its
        // Location header reach this code.
        val client = OkHttpClient().newBuilder()
                .followRedirects(false)
                .followSslRedirects(false)
                .build()
        val request = Request.Builder()
                .url(url + (params ?: ""))
        // use closes the response once the header is read; with no Location header an empty string
        // is returned.
        val location: String? = (if (token != null) {
            request.addHeader("Authorization", token)
            client.newCall(request.build()).execute()
        } else {
            client.newCall(request.build()).execute()
        }).use { it.header("Location") }

        return location ?: ""

    }

    fun callDelete(url: String, params: Params? = null, token: String? = null): Response {

        var request = Request.Builder()
        // cut removes svc from the caller's Params object, and only that pair ends up in the URL.
        params?.let {
            request.url(url + params.cut("svc"))
        } ?: request.url(url)

        request.delete(null)
        if(token != null) {
            request.addHeader("cache-control","no-cache")
            request.addHeader("Authorization", token)
        }
        return client.newCall(request.build()).execute()
    }

    @Throws(IOException::class)
    fun callWithBody(url: String, bodyObj: JsonObject? = null, token: String? = null): Response {

        var bodyElem: RequestBody = bodyObj.toString().toRequestBody()

        var request = Request.Builder()
                .url(url)
                .post(bodyElem)

        if(token != null) {
            request.addHeader("cache-control","no-cache")
            request.addHeader("Authorization", token)
        }


        return client.newCall(request.build()).execute()
    }

    fun callPost(url: String, params: Params? = null, token: String? = null): Response {
        var request = Request.Builder()

        // svc is cut out first, so svc=x, sid=y gives url?svc=x with sid=y in the form body;
        // without svc, nothing is appended to the URL.
        params?.let {
            request.url(url + params.cut("svc"))
        } ?: request.url(url)

        val body: RequestBody
        if (params != null) {
            body = params.toRequestBody()
        } else {
            // An empty body is built because OkHttp's post needs a non-null body.
            body = ByteArray(0).toRequestBody(null, 0, 0)
        }

        request.post(body)

        if(token != null) {
            request.addHeader("cache-control","no-cache")
            request.addHeader("Authorization", token)
        }

        return client.newCall(request.build()).execute()
    }

    class Params {
        private val pairs: MutableList<Pair<String, String>> = mutableListOf()

        /**
         * With encodeValue the value is URL-encoded as UTF-8 when stored; otherwise it is kept raw
         * and toString places it in the query unchanged.
         */
        fun put(key: String, value: String, encodeValue: Boolean = false) {
            val pair = Pair(key, if (encodeValue) {
                encode(value)
            } else {
                value
            })
            pairs.add(pair)
        }

        /**
         * Moves the first pair with this key into a new Params and removes it here, leaving any
         * later duplicates in place; with no match it returns an empty Params.
         */
        fun cut(key: String): Params {
            pairs.firstOrNull { it.first == key }?.let {
                val params = Params()
                params.put(it.first, it.second)
                pairs.remove(it)
                return params
            }

            return Params()
        }

        /**
         * The first pair gets "?" and the rest "&", so an empty list yields an empty string.
         */
        override fun toString(): String {
            var string = ""
            pairs.forEachIndexed { index, pair ->
                string += "${if (index == 0) {
                    "?"
                } else {
                    "&"
                }}${pair(pair)}"
            }
            return string
        }

        fun toRequestBody(): RequestBody {
            val builder = FormBody.Builder()
            pairs.forEach {
                builder.add(it.first, it.second)
            }
            return builder.build()
        }

        private fun encode(value: String): String {
            return URLEncoder.encode(value, "UTF-8")
        }

        private fun pair(pair: Pair<String, String>): String {
            return "${pair.first}=${pair.second}"
        }
    }
}
