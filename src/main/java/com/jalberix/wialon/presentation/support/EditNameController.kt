/*
 * Shows a dialog-style screen for editing a name and reports the outcome to a target controller
 * that implements EditNameListener. The starting name is stored in args, so the Bundle constructor
 * can read it back when the controller is recreated. The OK button, the keyboard's done action,
 * the dismiss button and back all pop this controller. Saving calls nameChanged only for a
 * non-blank name that differs from the starting one, while dismiss and back call cancel. A global
 * layout listener moves the dialog to the bottom and shortens its window when the visible frame
 * shrinks, such as when the keyboard opens.
 */
package com.jalberix.wialon.presentation.support

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.MainActivity
import kotlinx.android.synthetic.main.controller_edit_name.view.*

class EditNameController<T : Controller> : Controller, ViewTreeObserver.OnGlobalLayoutListener
        where T : EditNameController.EditNameListener {

    companion object {
        private const val ARG_CURRENT_NAME = ".current_name"
    }

    constructor(args: Bundle) : super(args) {
        currentName = args.getString(ARG_CURRENT_NAME, "")
    }

    constructor(currentName: String, listener: T) {
        this.currentName = currentName
        args.putString(ARG_CURRENT_NAME, currentName)
        targetController = listener
    }

    private var currentName: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container.inflate(R.layout.controller_edit_name)

        view.okButton.setOnClickListener {
            saveName()
        }

        if (currentName.isNotEmpty()) {
            view.nameTextView.setText(currentName)
        }
        view.nameTextView.setOnEditorActionListener { _, actionId, _ ->
            var processed = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val nameField = view.nameTextView
                val newName = nameField.text.toString()
                // A blank name, or one starting with a space, is not saved, but the done action
                // still counts as handled.
                if (!newName.isBlank() && !newName.startsWith(" ")) {
                    saveName()
                }
                processed = true
            }
            processed
        }

        view.nameTextView.onTextChanged {
            // Applies the same rule as the done action, so OK is disabled exactly when done would
            // not save.
            view.okButton.isEnabled = !it.isBlank() && !it.startsWith(" ")
        }

        view.dismissButton.setOnClickListener {
            hideKeyboard()
            handleBack()
        }

        val rootLayout = view.dialog_window
        rootLayout.viewTreeObserver.addOnGlobalLayoutListener(this)

        view.nameTextView.showSoftKeyboard()

        return view
    }

    override fun onGlobalLayout() {
        view?.let { v ->
            val r = Rect()
            v.dialog_window.getWindowVisibleDisplayFrame(r)
            val screenHeight = r.height()

            val rootHeight = v.rootView.height
            // The threshold is halfway between the root height and the container height. For
            // example, root 2000 and container 600 give 1300, so a visible frame of 1100 puts the
            // dialog at the bottom with its window 1100 tall.
            val maxLayoutHeight = (rootHeight + v.dialogContainer.height) / 2
            val frame = v.dialogContainer.layoutParams as FrameLayout.LayoutParams
            val layoutParams = v.dialog_window.layoutParams
            val before = frame.gravity to layoutParams.height
            if (screenHeight < maxLayoutHeight) {
                frame.gravity = Gravity.BOTTOM
                layoutParams.height = screenHeight
            } else {
                frame.gravity = Gravity.CENTER
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }


            if (v.dialogContainer.layoutParams != frame) {
                v.dialogContainer.layoutParams = frame
            }

            // Compares against the values captured before the changes, so the params are set again
            // only when gravity or height actually changed. This avoids a new layout pass, and
            // another call to this listener, on every layout.
            if (before != frame.gravity to layoutParams.height) {
                v.dialog_window.layoutParams = layoutParams
            }

        }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // The view is detached by now, so its own observer is a new one; the listener sits on the
        // window's observer, which the decor view still reaches.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    private fun saveName() {
        hideKeyboard()
        val nameField = view?.nameTextView
        val newName = nameField?.text
        // Also skips the callback when the text equals the starting name, but the controller is
        // popped either way.
        if (!newName.isNullOrBlank() && currentName != newName.toString()) {
            (targetController as EditNameListener).nameChanged(newName.toString())
        }
        router.popController(this)
    }

    // The dismiss button calls this too, so cancel reaches the listener on both paths.
    override fun handleBack(): Boolean {
        (targetController as EditNameListener).cancel()
        router.popController(this)
        return true
    }

    fun hideKeyboard() {
        // Needs an attached activity, and that activity must be MainActivity for the cast below.
        val activeActivity = activity ?: throw IllegalStateException("Not attached to Activity")
        (activeActivity as MainActivity).hideSoftKeyboard()
    }

    interface EditNameListener {
        fun nameChanged(currentName: String)
        /**
         * Has an empty default body, so listeners only have to implement nameChanged.
         */
        fun cancel() {}
    }
}
