/*
 * Shows one FAQ entry's question and answer, lets the user mark it liked or disliked, and reports
 * both to Analytics. getWithParams packs a Faq into the arguments bundle under the four ARG_ keys,
 * and onCreateView reads them back into faq and fills the two text views. The touch listeners swap
 * the button icons and record the choice in isLike. The question is reported every time the view
 * is created, and the rating is reported when the view is destroyed, but only if the user made a
 * choice.
 */
package com.jalberix.faq.presenter.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.jalberix.faq.R
import com.jalberix.faq.data.Analytics
import com.jalberix.faq.data.model.Faq

class FaqDetailsFragment : BaseFragment() {

    /**
     * Null until all four argument values are present and have been rebuilt into a Faq.
     */
    private var faq: Faq? = null
    /**
     * Null means no choice yet, true means like and false means dislike; the last tap wins.
     */
    private var isLike: Boolean? = null
    /**
     * The keys are instance properties, so getWithParams reads them through the new fragment
     * before filling its bundle.
     */
    private val ARG_ID = "ARG_ID"
    private val ARG_TEXT_ID = "ARG_TEXT_ID"
    private val ARG_Q = "ARG_Q"
    private val ARG_A = "ARG_A"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_details, container, false)
        // Bundle.getInt returns a primitive with default 0, so this branch is taken only when no
        // arguments bundle was set at all.
        if (arguments?.getInt(ARG_ID) == null) {
            v.findViewById<TextView>(R.id.tv_answer).text = ""
            v.findViewById<TextView>(R.id.tv_question).text = ""
        } else {
            // If any string is missing, faq stays null and the text views keep their layout
            // content.
            if (arguments?.getInt(ARG_ID) != null && arguments?.getString(ARG_TEXT_ID) != null && arguments?.getString(
                    ARG_Q
                ) != null && arguments?.getString(ARG_A) != null
            ) {
                faq = Faq(
                    arguments!!.getInt(ARG_ID),
                    arguments!!.getString(ARG_TEXT_ID)!!,
                    arguments!!.getString(ARG_Q)!!,
                    arguments!!.getString(ARG_A)!!
                )
            }
            if (faq != null) {
                v.findViewById<TextView>(R.id.tv_answer).text = faq!!.a
                v.findViewById<TextView>(R.id.tv_question).text = faq!!.q
            }
        }
        v.findViewById<Button>(R.id.button_dislike).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    // Consuming ACTION_DOWN is what makes the framework deliver the matching
                    // ACTION_UP to this listener.
                    MotionEvent.ACTION_DOWN -> return true
                    MotionEvent.ACTION_UP -> {
                        v.findViewById<Button>(R.id.button_dislike).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dislike_check, 0, 0, 0)
                        // Pressed state is set by hand so the chosen button stays highlighted
                        // after the finger lifts, while the other button is reset.
                        v.findViewById<Button>(R.id.button_dislike).isPressed = true
                        v.findViewById<Button>(R.id.button_like).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0)
                        v.findViewById<Button>(R.id.button_like).isPressed = false

                        isLike = false
                    }
                    else -> return false
                }
                return true
            }
        })
        // Mirror of the dislike listener, with the roles of the two buttons swapped.
        v.findViewById<Button>(R.id.button_like).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> return true
                    MotionEvent.ACTION_UP -> {
                        v.findViewById<Button>(R.id.button_like).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_check, 0, 0, 0)
                        v.findViewById<Button>(R.id.button_like).isPressed = true
                        v.findViewById<Button>(R.id.button_dislike).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dislike, 0, 0, 0)
                        v.findViewById<Button>(R.id.button_dislike).isPressed = false

                        isLike = true
                    }
                    else -> return false
                }
                return true
            }
        })
        // Sends the question's text_id each time this view is created.
        Analytics.sendFaqQuestion(faq!!.text_id)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without a tap isLike is still null, so no rating is sent.
        if (isLike != null && faq != null)
            Analytics.sendFaqRating(faq!!.text_id, isLike!!)
    }

    companion object {

        /**
         * Only the four fields of the Faq travel through the bundle; onCreateView reconstructs the
         * object from them.
         */
        fun getWithParams(faq: Faq): FaqDetailsFragment {
            val fragment = FaqDetailsFragment()
            val args = Bundle()
            args.putInt(fragment.ARG_ID, faq.id)
            args.putString(fragment.ARG_TEXT_ID, faq.text_id)
            args.putString(fragment.ARG_Q, faq.q)
            args.putString(fragment.ARG_A, faq.a)
            fragment.arguments = args
            return fragment
        }
    }
}
