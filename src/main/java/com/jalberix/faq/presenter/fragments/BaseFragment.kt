/*
 * Gives help fragments typed access to their host; the value is null when they are detached or
 * hosted by another activity.
 */
package com.jalberix.faq.presenter.fragments

import androidx.fragment.app.Fragment
import com.jalberix.faq.presenter.FaqActivity

open class BaseFragment : Fragment() {

    /** Null while the fragment is detached. */
    val parentActivity: FaqActivity?
        get() = activity as? FaqActivity
}
