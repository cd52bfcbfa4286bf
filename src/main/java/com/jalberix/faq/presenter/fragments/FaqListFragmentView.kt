/*
 * Callback through which the question list gets the loaded questions, keyed by id.
 */
package com.jalberix.faq.presenter.fragments

import com.jalberix.faq.data.model.Faq

interface FaqListFragmentView {
    fun onFaqListLoaded(faqs: Map<Int, Faq>)
}
