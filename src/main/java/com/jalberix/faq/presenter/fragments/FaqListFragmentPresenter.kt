/*
 * Loads the FAQ map on the IO dispatcher and hands it to the view on the main thread. async runs
 * the repository load, and launch on Main awaits that result. Both run in GlobalScope, so they are
 * not cancelled when the fragment's view goes away.
 */
package com.jalberix.faq.presenter.fragments

import android.app.Activity

import com.jalberix.faq.utilites.RepositoryFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class FaqListFragmentPresenter(val view: FaqListFragmentView) {

    fun loadFaq(activity: Activity) {
        val faqList = GlobalScope.async(Dispatchers.IO) {
            RepositoryFactory.getFaqRepository(activity).loadFaq()
        }

        GlobalScope.launch(Dispatchers.Main) {
            val data = faqList.await()
            // A null result means the view is never called back.
            data?.let {
                view.onFaqListLoaded(it)
            }
        }
    }
}
