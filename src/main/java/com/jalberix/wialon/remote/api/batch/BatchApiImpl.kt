package com.jalberix.wialon.remote.api.batch

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.parser.toJsonTree

class BatchApiImpl(private val client: ApiClient) : BaseApi(), BatchApi {

    override fun batch(url: String, builder: BatchBuilder, sid: String): RemoteResponse<Batch> = withTry {
        val params = ApiClient.Params().apply {
            put("svc", "core/batch")
            put("params", builder.toParams().toString())
            put("sid", sid)
        }
        val response = client.callPost("$url/wialon/ajax.html", params)
        if (!response.isSuccessful) throwNetworkException(response)
        val answer = response.body?.toJsonTree()
        answer.parseError()?.let { RemoteResponse<Batch>(it) } ?: RemoteResponse(builder.parse(answer!!.asJsonArray))
    }
}
