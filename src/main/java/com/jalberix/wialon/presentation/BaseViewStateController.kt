/*
 * Extends the base controller with Mosby view-state support. It supplies a lifecycle listener
 * built on this controller, which implements the callback's getters and setters for the view state
 * and the restore flag, so subclasses only provide createViewState. Both values are plain fields
 * on the controller instance. It also adds a clipboard helper that copies text and shows a
 * confirmation through MainActivity.
 */
package com.jalberix.wialon.presentation

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.hannesdorfmann.mosby3.conductor.viewstate.delegate.MvpViewStateConductorDelegateCallback
import com.hannesdorfmann.mosby3.conductor.viewstate.delegate.MvpViewStateConductorLifecycleListener
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

abstract class BaseViewStateController<V : MvpView, P : MvpPresenter<V>, VS : ViewState<V>> :
	BaseController<V, P>, MvpViewStateConductorDelegateCallback<V, P, VS> {

	private var restoringViewState = false
	/**
	 * This stays null until setViewState is called, and getViewState returns it as it is.
	 */
	private var viewState: VS? = null

	/**
	 * Copying tolerates a missing activity, but the confirmation then throws, because it casts
	 * activity!! to MainActivity.
	 */
	fun copyToClipBoard(text: String?, notificationName: String?) {
		val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
		val clip = ClipData.newPlainText(notificationName, text)
		clipboard?.setPrimaryClip(clip)
		(activity!! as MainActivity).showMessage("" + activity?.getString(R.string.copied))
	}

	protected override fun getMosbyLifecycleListener(): Controller.LifecycleListener {
		// Passing this lets the listener use the getters and setters below for the view state and
		// the restore flag.
		return MvpViewStateConductorLifecycleListener<V, P, VS>(this)
	}

	override fun isRestoringViewState(): Boolean {
		return restoringViewState
	}

	override fun setRestoringViewState(restoringViewState: Boolean) {
		this.restoringViewState = restoringViewState
	}

	override fun setViewState(viewState: VS) {
		this.viewState = viewState
	}

	override fun getViewState(): VS? {
		return viewState
	}

	/**
	 * Left empty, so nothing extra happens here after a view-state instance is restored.
	 */
	override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
	}

	abstract override fun createViewState(): VS

	constructor() : super()
	constructor(args: Bundle) : super(args)
}
