/*
 * Sends help-screen events to Firebase Analytics through one shared, nullable instance. Until init
 * sets that instance, both send methods skip logging without an error. Each event carries the
 * question's text_id, and a rating also carries "like" or "dislike".
 */
package com.jalberix.faq.data

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Help events sent to Firebase Analytics. Nothing is sent before init.
 */
object Analytics {

    private var firebaseAnalytics: FirebaseAnalytics? = null

    fun init(context: Context) {
        // Taking the application context keeps the shared instance from holding on to the calling
        // activity.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.applicationContext)
    }

    fun sendFaqQuestion(textId: String) {
        val bundle = Bundle()
        bundle.putString("text_id", textId)
        firebaseAnalytics?.logEvent("faq_question", bundle)
    }

    fun sendFaqRating(textId: String, isLike: Boolean) {
        val bundle = Bundle()
        bundle.putString("text_id", textId)
        bundle.putString("rating", if (isLike) "like" else "dislike")
        firebaseAnalytics?.logEvent("faq_rating", bundle)
    }
}
