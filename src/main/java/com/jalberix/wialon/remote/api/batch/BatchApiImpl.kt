/*
 * Sends a built batch as one core/batch call and parses the whole answer.
 */
package com.jalberix.wialon.remote.api.batch

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.parser.toJsonTree

class BatchApiImpl(private val client: ApiClient) : BaseApi(), BatchApi {

    override fun batch(url: String, builder: BatchBuilder, sid: String): RemoteResponse<Batch> = withTry {
        val answer = client.ajax(url, "core/batch", builder.toParams().toString(), sid).body?.toJsonTree()
        // An error object means the batch failed as a whole. Otherwise the answer must be an
        // array, which the builder splits among the calls.
        answer.parseError()?.let { RemoteResponse<Batch>(it) } ?: RemoteResponse(builder.parse(answer!!.asJsonArray))
    }
}
