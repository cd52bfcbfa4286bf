/*
 * Shows the closing thank-you screen. Its close button finishes the hosting activity, and once the
 * view is created the soft keyboard is hidden.
 */
package com.jalberix.faq.presenter.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button

import androidx.fragment.app.Fragment

import com.jalberix.faq.R

class FaqThanksFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_thanks, container, false)
        v.findViewById<Button>(R.id.button_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.finish()
            }
        })
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hiding is posted to the view rather than done inline, so it runs after onViewCreated
        // returns and the view is attached.
        hideSoftKeyboard()
    }

    private fun hideSoftKeyboard() {
        // Runs 50 ms later on the view's message queue; if the view is already gone, nothing is
        // posted.
        view?.postDelayed({
            // If the activity is gone, the cast of null to InputMethodManager throws; that error
            // and any other are printed and not rethrown.
            try {
                val imm: InputMethodManager = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view?.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 50)
    }
}
