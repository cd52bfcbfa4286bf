/*
 * Builds a question repository on the application context, so it keeps no activity alive.
 */
package com.jalberix.faq.utilites

import android.app.Activity
import com.jalberix.faq.data.FaqRepository

object RepositoryFactory {

    fun getFaqRepository(activity: Activity): FaqRepository = FaqRepository(activity.applicationContext)
}
