/*
 * One analytics backend: screen tracking, user identity and properties, and events with an
 * optional parameter and value.
 */
package com.jalberix.wialon.data.repository.analytics

interface AnalyticsApi {
    fun trackScreen(screenName: String, start: Boolean)
    fun setUserId(userId: String)
    fun setUserProperty(propertyName: String, value: String)
    fun postEvent(event: String, parameter: String?, value: String?)
}
