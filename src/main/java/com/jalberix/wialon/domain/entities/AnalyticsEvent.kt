/*
 * An analytics event name with optional parameter and value strings.
 */
package com.jalberix.wialon.domain.entities

data class AnalyticsEvent(val name: String, val parameter: String? = null, val value: String? = null)
