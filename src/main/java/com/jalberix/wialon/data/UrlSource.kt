/*
 * Shared mutable session addresses and versions, all empty strings until set; the base address is
 * mainApiUrl.
 */
package com.jalberix.wialon.data

/**
 * The addresses and versions of the server of the current session, set at login.
 */
object UrlSource : UrlHelper {
    var mainApiUrl: String = ""
    var ajaxVersion: String = ""
    var localVersion: String = ""
    var videoApiUrl: String = ""

    override fun getApiUrl() = mainApiUrl
}
