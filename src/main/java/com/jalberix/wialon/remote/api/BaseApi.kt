/*
 * Shared error handling for the remote API classes. withTry turns Gson parse failures into
 * InvalidDataStructureException. throwNetworkException closes a failed response and throws a typed
 * exception by HTTP status. ajax posts a service call to the server's ajax.html and throws on any
 * non-2xx answer.
 */
package com.jalberix.wialon.remote.api

import android.util.Log
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import java.net.HttpURLConnection
import okhttp3.Response

open class BaseApi {

    protected fun <T> withTry(block: () -> T): T {
        try {
            return block.invoke()
        } catch (e: Exception) {
            Log.e("WITH_TRY", "Unexpected exception was catch in withTry block", e)
            // Only Gson parse errors are replaced; every other exception is logged and rethrown
            // unchanged.
            throw catchParsingException(e)
        }
    }

    protected fun catchParsingException(e: Exception): Exception {
        return if (e is JsonParseException || e is JsonSyntaxException) {
            InvalidDataStructureException()
        } else {
            e
        }
    }

    protected fun throwNetworkException(response: Response): Nothing {
        val code = response.code

        val message = response.message
        // The response is closed to free its connection, after its code and message have been
        // read.
        response.close()

        when (code) {
            HttpURLConnection.HTTP_BAD_REQUEST -> throw BadRequestException()
            HttpURLConnection.HTTP_UNAUTHORIZED -> throw UnauthorizedException()
            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException()
            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException()
            HttpURLConnection.HTTP_INTERNAL_ERROR -> throw InternalServerErrorException()
            HttpURLConnection.HTTP_BAD_GATEWAY -> throw BadGatewayException()
            HttpURLConnection.HTTP_UNAVAILABLE -> throw ServiceUnavailableException()
            HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> throw GatewayTimeoutException()
            else -> if (code in 400..499) {
                throw ClientException(code, message)
            } else if (code in 500..599) {
                throw ServerException(code, message)
            } else {
                throw NetworkException(code, message)
            }
        }
    }

    /**
     * JvmName keeps this extension from clashing on the JVM with the member above, which has the
     * same signature.
     */
    @JvmName("throwResponseNetworkException")
    protected fun Response.throwNetworkException(): Nothing = throwNetworkException(this)

    /** Posts the call to the server's ajax.html; an unsuccessful answer throws. */
    protected fun ApiClient.ajax(url: String, svc: String, paramsJson: String, sid: String): Response =
        callPost("$url/wialon/ajax.html", ApiClient.Params().apply {
            // callPost cuts svc out into the URL, so params and sid travel in the form body.
            put("svc", svc)
            put("params", paramsJson)
            put("sid", sid)
        }).also { if (!it.isSuccessful) throwNetworkException(it) }
}
