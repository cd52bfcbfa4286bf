/*
 * Wires system signals to MainContract's presenter: power plugging, a network returning after a
 * loss, app updates from the Play update manager, and taps on notifications. onCreate sets up the
 * router with the login view as the first root, then the presenter, the power receiver and the
 * network callback, and onDestroy releases them in turn. AppNavigator opens views through
 * showFullScreen, selectRootTab and router. The presenter drives the keep-screen-on flag and the
 * update dialog through the contract methods.
 */
package com.jalberix.wialon.presentation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.BatteryManager
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.play.core.install.model.UpdateAvailability
import com.jalberix.wialon.App
import com.jalberix.wialon.R
import com.jalberix.wialon.di.component.ActivityComponent
import com.jalberix.wialon.di.module.ActivityModule
import com.jalberix.wialon.domain.interactor.root.GetNavigationMenu
import com.jalberix.wialon.presentation.login.CommonLoginController
import com.jalberix.wialon.presentation.root.RootController
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.visible

/**
 * Hosts every screen on one Conductor router.
 */
class MainActivity : AppCompatActivity(), MainContract.ContractView {

    /**
     * Built on first use from the app component and bound to this activity; onCreate reads it to
     * get the presenter.
     */
    val component: ActivityComponent by lazy {
        App.get(this).component.activityComponent(ActivityModule(this))
    }

    lateinit var router: Router
    private lateinit var presenter: MainContract.Presenter

    /**
     * Registered in onCreate for both power actions, so any action other than connected counts as
     * disconnected.
     */
    private val powerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_POWER_CONNECTED) presenter.onPowerConnected() else presenter.onPowerDisconnected()
        }
    }

    /**
     * Tells of a network that comes back after one was lost.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Set by onLost so that onAvailable reports only a return after a loss, not the network
        // already present at registration.
        private var isLost = false

        override fun onLost(network: Network) {
            isLost = true
        }

        override fun onAvailable(network: Network) {
            // Network callbacks arrive off the main thread, so the presenter is called on the UI
            // thread.
            if (isLost) runOnUiThread { presenter.onConnectivityRestored() }
            isLost = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        router = Conductor.attachRouter(this, findViewById<ViewGroup>(R.id.controllerContainer), savedInstanceState)
        // After a restore the router already holds the saved views, so the login view is set only
        // on a fresh start.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(CommonLoginController()))
        }
        presenter = component.mainPresenter()
        presenter.attachView(this)
        registerReceiver(powerReceiver, IntentFilter(Intent.ACTION_POWER_CONNECTED).apply {
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        })
        getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(networkCallback)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
        // Checked on every start; only an update marked available reaches the presenter, together
        // with its version code.
        App.get(this).component.appUpdateManager().appUpdateInfo.addOnSuccessListener {
            if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                presenter.onAppUpdateAvailable(it.availableVersionCode())
            }
        }
    }

    override fun onDestroy() {
        unregisterReceiver(powerReceiver)
        getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(networkCallback)
        // Undoes the registrations made in onCreate, then detaches and destroys the presenter.
        presenter.detachView()
        presenter.destroy()
        super.onDestroy()
    }

    /** A tapped system notification opens the notifications tab at its name; before sign-in, the root opens it. */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val name = intent.getStringExtra(NOTIFICATION_NAME) ?: return
        // When no root view is open yet, the intent becomes the activity's intent so that
        // AppNavigator.goToRoot reads the name after sign-in.
        if (!selectRootTab(GetNavigationMenu.NOTIFICATIONS, name)) setIntent(intent)
    }

    /** The root screen's tab, handed the param; false when the root screen is not open. */
    fun selectRootTab(id: Int, param: Any?): Boolean {
        // Closes every view above the root first, so the tab shows at once.
        router.popToRoot()
        // The bottom of the back stack is the root; with the login view there, the call gives
        // false.
        val root = router.backstack.firstOrNull()?.controller as? RootController ?: return false
        root.selectTab(id, param)
        return true
    }

    override fun onBackPressed() {
        if (!router.handleBack()) {
            super.onBackPressed()
        }
    }

    /**
     * Without back stack the controller replaces everything on the router.
     */
    fun showFullScreen(controller: Controller, withBackStack: Boolean = true) {
        val transaction = RouterTransaction.with(controller)
        // With the back stack kept, back returns to the view below; setRoot drops every view
        // instead, as goToRoot and goToLoginScreen use it.
        if (withBackStack) router.pushController(transaction) else router.setRoot(transaction)
    }

    fun showError(message: String) {
        findViewById<TextView>(R.id.errorTextView).apply {
            text = message
            visible()
        }
    }

    fun hideError() {
        findViewById<TextView>(R.id.errorTextView).gone()
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The message over the whole screen in the colour, until a tap or for 2 s; then onClose runs.
     */
    fun showFullScreenAlert(message: String, @ColorRes color: Int, onClose: () -> Unit) {
        val alert = TextView(this)
        // Shared by the tap and the 2 s timer; the parent check makes the second of them do
        // nothing, so onClose runs once.
        val close = {
            if (alert.parent != null) {
                (alert.parent as ViewGroup).removeView(alert)
                onClose()
            }
        }
        alert.apply {
            text = message
            gravity = Gravity.CENTER
            textSize = 20f
            setTextColor(getColor(this@MainActivity, R.color.white))
            setBackgroundColor(getColor(this@MainActivity, color))
            setOnClickListener { close() }
            postDelayed(close, 2000)
        }
        // Added over the activity's content, covering the router's views.
        addContentView(alert, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun initScreenMode(mode: Int) {
        // The sticky battery intent comes back without registering a receiver; EXTRA_PLUGGED is
        // non-zero for any power source, and a missing intent counts as not charging.
        val isCharging = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0 != 0
        // && binds tighter than ||: the screen stays on when auto-lock is disabled, or when it is
        // disabled on charging and the device is charging; any other mode clears the flag.
        if (mode == MainPresenter.AUTO_LOCK_DISABLED ||
            mode == MainPresenter.AUTO_LOCK_DISABLED_ON_CHARGING && isCharging) {
            enableKeepScreenOn()
        } else {
            disableKeepScreenOn()
        }
    }

    override fun enableKeepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun disableKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun showPlayStore() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }

    companion object {
        const val NOTIFICATION_NAME = "notificationName"
    }

    /**
     * Skip hands the offered version code to the presenter; the other buttons pass nothing.
     */
    override fun showUpdateDialog(availableVersionCode: Int) {
        AlertDialog.Builder(this)
            .setMessage(R.string.update_available)
            .setPositiveButton(R.string.update) { _, _ -> presenter.onUpdateAppClicked() }
            .setNegativeButton(R.string.later) { _, _ -> presenter.onShowUpdateDialogLaterClicked() }
            .setNeutralButton(R.string.skip_this_version) { _, _ -> presenter.onSkipThisVersionClicked(availableVersionCode) }
            .show()
    }
}
