/*
 * Builds the what's-new screen on the view-state base class. It adds one card per string in the
 * whats_new_items array, makes the continue button go back, and plays a nod animation on the
 * astronaut view. The restore hooks are empty, so the screen keeps nothing beyond a fresh state
 * object.
 */
package com.jalberix.wialon.presentation.whatsnew

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.AnimatorRes

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import kotlinx.android.synthetic.main.controller_whats_new.view.*

class WhatsNewController
    : BaseViewStateController<WhatsNewContract.ContractView, WhatsNewContract.Presenter, WhatsNewState>(),
        WhatsNewContract.ContractView {

    override fun createViewState() = WhatsNewState()

    override fun createPresenter() = component.getWhatsNewPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_whats_new)
        val features = view.resources.getStringArray(R.array.whats_new_items)
        // Cards keep the array's order, and an empty array adds no cards.
        features.forEachIndexed { index, item ->
            val card = inflater.inflate(R.layout.item_whats_new, null)
            card.findViewById<TextView>(R.id.contentsTextView).text = item
            view.whatsNewLinearLayout.addView(card)
            // The first item is spaced further from the header than the rest
            val topMargin = if (index == 0) 24f.dpToPx() else 16f.dpToPx()
            // This cast relies on addView having run. The card was inflated with no parent, so its
            // params are the container's defaults.
            val params = card.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = topMargin
            // Assigning the params back makes the card lay out again with the new margin.
            card.layoutParams = params
        }
        // If the controller has no activity at that moment, the tap does nothing.
        view.continueButton.setOnClickListener { activity?.onBackPressed() }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // This runs on every attach, so the nod replays whenever the view comes back to the
        // window.
        view.astronaut.playAnimation(R.animator.nod_right_set)
    }

    override fun onRestored() {
    }

    override fun onNewViewStateInstance() {
    }

    private fun View.playAnimation(@AnimatorRes animationResId: Int?) {
        // Each call loads a new AnimatorSet from the activity. A null resource id or a missing
        // activity throws here.
        val animationSet = AnimatorInflater.loadAnimator(activity as Context, animationResId!!) as AnimatorSet
        animationSet.setTarget(this)
        animationSet.start()
    }
}
