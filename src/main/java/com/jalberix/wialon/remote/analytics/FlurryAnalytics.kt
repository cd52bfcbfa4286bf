/*
 * Sends analytics calls to Flurry. The constructor starts the Flurry agent with one of three keys,
 * chosen by the whitelabel and local flags. Every method is a no-op while the enabled flag is
 * false, so in that case the agent is never built or called.
 */
package com.jalberix.wialon.remote.analytics

import android.content.Context
import com.flurry.android.FlurryAgent
import com.jalberix.wialon.data.repository.analytics.AnalyticsApi

class FlurryAnalytics(context: Context, private val isEnabled: Boolean, isLocal: Boolean, isWhitelabel: Boolean) : AnalyticsApi {

    init {
        if (isEnabled) {
            // Whitelabel takes priority: a whitelabel build picks the whitelabel key whatever
            // isLocal is.
            if (!isWhitelabel) {
                if (isLocal) {
                    FlurryAgent.Builder().build(context, "FLURRY_API_KEY_LOCAL")
                } else {
                    FlurryAgent.Builder().build(context, "FLURRY_API_KEY")
                }
            } else {
                FlurryAgent.Builder().build(context, "FLURRY_API_KEY_WHITELABEL")
            }
        }
    }

    override fun trackScreen(screenName: String, start: Boolean) {
        if (!isEnabled) return

        // Screens are timed events: a start opens one named after the screen, and an end call with
        // the same name closes it.
        if (start) {
            FlurryAgent.logEvent(screenName, true)
        } else {
            FlurryAgent.endTimedEvent(screenName)
        }
    }


    override fun setUserId(userId: String) {
        if (isEnabled) {
            FlurryAgent.setUserId(userId)
        }
    }

    override fun setUserProperty(propertyName: String, value: String) {
        if (isEnabled) {
            FlurryAgent.UserProperties.set(propertyName, value)
        }
    }

    override fun postEvent(event: String, parameter: String?, value: String?) {
        if (isEnabled) {
            if (parameter != null) {
                val params = mapOf(Pair(parameter, value))
                FlurryAgent.logEvent(event, params)
            } else {
                FlurryAgent.logEvent(event)
            }
        }
    }
}
