/*
 * Common base for Conductor MVP controllers that reach the host MainActivity for its DI component,
 * full-screen navigation, alerts and a progress dialog. On every attach it schedules the soft
 * keyboard to be hidden. ifNetworkAvailable runs a callback only while an activity is present and
 * the connectivity service reports a connected active network. Most helpers cast the activity to
 * MainActivity and throw when the controller is detached; showErrorAlert does nothing then.
 */
package com.jalberix.wialon.presentation

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.di.component.ActivityComponent
import com.jalberix.wialon.presentation.support.views.CustomProgressDialog
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.conductor.MvpController

abstract class BaseController<V : MvpView, P : MvpPresenter<V>> : MvpController<V, P> {

	protected override fun onAttach(view: View) {
		super.onAttach(view)
		hideKeyboard()
	}

	var progressDialog: CustomProgressDialog? = null

	/**
	 * This is resolved once on first read and then cached, so the first read must happen while
	 * attached.
	 */
	val component: ActivityComponent by lazy {
		if (activity == null) {
			throw IllegalStateException("Not attached to Activity")
		}
		(activity!! as MainActivity).component
	}

	fun showFullScreen(controller: Controller, withBackStack: Boolean = true) {
		if (activity == null) {
			throw IllegalStateException("Not attached to Activity")
		}
		(activity!! as MainActivity).showFullScreen(controller, withBackStack)
	}

	fun showErrorAlert(message: String) {
		(activity as? MainActivity)?.showError(message)
	}

	fun showMessageAlert(message: String) {
		(activity!! as MainActivity).showMessage(message)
	}

	/**
	 * The dialog is built on the first show, which needs rootView. Hiding drops it, so the next
	 * show builds a new dialog and needs a root view again.
	 */
	fun showProgress(isShow: Boolean, rootView: View? = null) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog(activity!! as MainActivity, rootView!!)
		}
		progressDialog?.show(isShow)
		if (!isShow) {
			progressDialog = null
		}
	}

	fun hideKeyboard() {
		// This runs 50 ms later on the controller's view and does nothing if there is no view. Any
		// failure is only printed, for example the cast failing when the activity is gone.
		getView()?.postDelayed({
			try {
			val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			imm.hideSoftInputFromWindow(view?.windowToken, 0)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		}, 50)
	}

	fun ifNetworkAvailable(function: () -> Unit) {
		if(activity != null && isNetworkAvailable(activity!!)) {
			function()
		}
	}

	/**
	 * When there is no active network info, the network counts as unavailable.
	 */
	private fun isNetworkAvailable(context: Context): Boolean {
		val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		val activeNetworkInfo = connectivityManager.activeNetworkInfo
		return activeNetworkInfo != null && activeNetworkInfo.isConnected
	}

	abstract override fun createPresenter(): P

	constructor() : super()
	constructor(args: Bundle) : super(args)
}
