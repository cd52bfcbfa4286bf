/*
 * Loads expiration data from the API URL with the fixed params {"type":1}, and returns the
 * response as unwrapped by checkError.
 */
package com.jalberix.wialon.remote.expiration

import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.expiration.ExpirationRemote
import com.jalberix.wialon.remote.api.BaseService

class ExpirationService(private val expirationApi: ExpirationApi, private val urlHelper: UrlHelper) : BaseService(), ExpirationRemote {

    override fun loadExpirationData(sid: String) =
        expirationApi.loadExpirationData(urlHelper.apiUrl, "{\"type\":1}", sid).checkError()
}
