/*
 * Hosts the help screens in one container and swaps fragments there as they call back into it. On
 * first creation it sets up analytics and shows the question list; after a recreation the fragment
 * manager restores the current screen. A question's details go on the back stack, so Back returns
 * to the list. The list and thanks screens replace the current screen with no back entry. Outside
 * apps are started through a helper that reports whether any app took the intent.
 */
package com.jalberix.faq.presenter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.jalberix.faq.R
import com.jalberix.faq.data.Analytics
import com.jalberix.faq.data.model.Faq
import com.jalberix.faq.presenter.fragments.FaqDetailsFragment
import com.jalberix.faq.presenter.fragments.FaqListFragment
import com.jalberix.faq.presenter.fragments.FaqThanksFragment

/**
 * Hosts the help screens: the question list, a question's details and the thanks after a mail.
 */
class FaqActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        // Runs on every creation, rotation included; FirebaseAnalytics.getInstance hands back the
        // same shared instance each time.
        Analytics.init(this)
        if (savedInstanceState == null)
            show(FaqListFragment(), false)
    }

    fun openHelpUrl() {
        // The result of start is ignored, so with no browser nothing happens.
        start(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.faq_help_url))))
    }

    /**
     * Opens a mail to support; once the mail app is open, the list gives way to the thanks screen
     * that the user finds on coming back.
     */
    fun sendEmail() {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.faq_email)))
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.faq_email_subject))
        // With no mail app, start returns false and the current screen stays.
        if (start(intent))
            show(FaqThanksFragment(), false)
    }

    fun showDetail(faq: Faq) {
        show(FaqDetailsFragment.getWithParams(faq), true)
    }

    private fun show(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.faq_container, fragment)
        // A null back-stack name means the entry is popped only by Back or a plain pop.
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    /** False when no app on the device handles the intent. */
    private fun start(intent: Intent): Boolean {
        return try {
            startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
