/*
 * Sends analytics calls to Firebase. Construction turns Firebase collection on or off to match the
 * flag, and every method returns without calling the SDK while the flag is false.
 */
package com.jalberix.wialon.remote.analytics

import android.content.Context
import android.os.Bundle
import com.jalberix.wialon.data.repository.analytics.AnalyticsApi
import com.google.firebase.analytics.FirebaseAnalytics as FirebaseSdkAnalytics

class FirebaseAnalytics(context: Context, private val isEnabled: Boolean): AnalyticsApi {

    private val firebaseAnalytics = FirebaseSdkAnalytics.getInstance(context)


    init {
        FirebaseSdkAnalytics.getInstance(context).setAnalyticsCollectionEnabled(isEnabled)
    }

    /**
     * Only the start of a screen is logged, as a screen_view event with the name used as both
     * screen name and screen class; an end call does nothing.
     */
    override fun trackScreen(screenName: String, start: Boolean) {
        if (!isEnabled) return

        if (start) {
            val bundle = Bundle()
            bundle.putString(FirebaseSdkAnalytics.Param.SCREEN_NAME, screenName)
            bundle.putString(FirebaseSdkAnalytics.Param.SCREEN_CLASS, screenName)
            firebaseAnalytics.logEvent(FirebaseSdkAnalytics.Event.SCREEN_VIEW, bundle)
        }
    }


    override fun setUserId(userId: String) {
        if (isEnabled) {
            firebaseAnalytics.setUserId(userId)
        }
    }

    override fun setUserProperty(propertyName: String, value: String) {
        if (isEnabled) {
            firebaseAnalytics.setUserProperty(propertyName, value)
        }
    }


    /**
     * With a parameter, the event carries one string pair, and a null value is still put under
     * that key; without a parameter, the event is logged with no bundle.
     */
    override fun postEvent(event: String, parameter: String?, value: String?) {
        if (isEnabled) {
            if (parameter != null) {
                val bundle = Bundle()
                bundle.putString(parameter, value)
                firebaseAnalytics.logEvent(event, bundle)
            } else {
                firebaseAnalytics.logEvent(event, null)
            }
        }
    }
}
