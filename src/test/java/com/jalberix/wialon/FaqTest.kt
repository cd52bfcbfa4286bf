/*
 * Opens help from the sign-in screen's link and drives it as its own activity. The intent the link
 * starts is captured and used to build FaqActivity, and every later lookup and click goes through
 * that activity's window rather than the main one. Tests cover the question list, an answer and
 * its rating, the footer and the guide link, and check the intents help starts.
 */
package com.jalberix.wialon

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.faq.presenter.FaqActivity
import com.jalberix.faq.presenter.fragments.FaqListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Help, opened from the sign-in screen's help link. */
class FaqTest : AppTest() {

    private val FOOTER = "Other question? Write to us"

    private lateinit var faq: FaqActivity

    /**
     * Runs before each test and fails at once if the link starts anything other than FaqActivity.
     */
    @Before
    fun openHelp() {
        clickId(R.id.helpLink)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FaqActivity::class.java.name, intent.component?.className)
        faq = Robolectric.buildActivity(FaqActivity::class.java, intent).setup().get()
    }

    private fun faqText(text: String) = shownText(text, faq.window.decorView)

    /** The footer follows the questions, below the small test screen's fold. */
    private fun scrollToFooter() {
        idleUntil("questions") { faqText("How do I sign in?") != null }
        val list = faq.findViewById<RecyclerView>(R.id.faq_list)
        // The footer is the adapter's last item, so scrolling to the end lays it out; the
        // questions must have loaded first, hence the wait above.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
    }

    /**
     * Takes the next activity the help screen started and fails unless it carries the expected
     * action.
     */
    private fun started(action: String): Intent {
        val intent = shadowOf(faq).nextStartedActivity
        assertEquals(action, intent.action)
        return intent
    }

    @Test
    fun listShowsTheQuestions() {
        idleUntil("questions") { faqText("How do I sign in?") != null }
        assertEquals("Help", faq.title.toString())
        listOf("Where are my units and groups?", "How do I find a unit on the map?", "Why do I get no notifications?",
            "How do I run a report?").forEach { assertTrue(it, faqText(it) != null) }
        scrollToFooter()
        idleUntil("footer") { faqText(FOOTER) != null }
    }

    @Test
    fun questionOpensWithItsAnswer() {
        // Held before leaving the list, so its load callback can be called once its view is gone.
        val list = faq.supportFragmentManager.fragments.single() as FaqListFragment
        click("How do I run a report?", faq.window.decorView)
        // The first question disappearing tells that the list was replaced by the answer.
        idleUntil("answer") { faqText("How do I sign in?") == null && faq.findViewById<View>(R.id.tv_answer)?.isShown == true }
        assertTrue(faqText("How do I run a report?") != null)
        assertTrue(faqText("Open the Reports tab, pick a report template, a unit and a time interval, then run it. " +
            "The templates come from your account on the server.") != null)
        // A list load that ends after the list's view has gone is dropped.
        list.onFaqListLoaded(emptyMap())
        assertTrue(faq.findViewById<View>(R.id.tv_answer).isShown)
    }

    /**
     * The rating goes out when the details view is destroyed. Firebase Analytics keeps nothing to
     * look at here (without its measurement service in the manifest it is disabled), so this
     * drives that path and checks what the user sees.
     */
    @Test
    fun likedAnswerClosesBackToTheList() {
        click("How do I sign in?", faq.window.decorView)
        idleUntil("details") { faq.findViewById<View>(R.id.button_like)?.isShown == true }
        val like = faq.findViewById<View>(R.id.button_like)
        // A down event then an up event at the same point, sent straight to the button, the way a
        // tap arrives.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { like.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 0f, 0f, 0)) }
        // Only the like button stays pressed after the tap.
        assertTrue(like.isPressed && !faq.findViewById<View>(R.id.button_dislike).isPressed)

        faq.onBackPressedDispatcher.onBackPressed()
        // Back pops the details, so the list returns and the like button leaves the view
        // hierarchy.
        idleUntil("list again") { faqText("How do I sign in?") != null && faq.findViewById<View>(R.id.button_like) == null }
    }

    @Test
    fun otherQuestionWritesToSupport() {
        scrollToFooter()
        click(FOOTER, faq.window.decorView)
        val mail = started(Intent.ACTION_SENDTO)
        assertEquals("mailto:support@example.com", mail.dataString)
        // The footer opens a mail app with the support subject already filled in.
        assertEquals("Question about the Fleet tracking app", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun documentationLinkOpensItsUrl() {
        click("Read the user guide", faq.window.decorView)
        assertEquals("https://example.com/help", started(Intent.ACTION_VIEW).dataString)
    }

    @Test
    fun thanksCloseFinishesHelp() {
        scrollToFooter()
        click(FOOTER, faq.window.decorView)
        // Closing after the footer's mail is sent ends the help activity.
        click("Close", faq.window.decorView)
        assertTrue(faq.isFinishing)
    }
}
