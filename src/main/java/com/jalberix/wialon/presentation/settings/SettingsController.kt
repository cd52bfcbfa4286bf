/*
 * Shows the settings tab: the active-screen and map-layer values, the user name and a list of info
 * messages, where each row opens a further screen or dialog. Screens are pushed on the parent
 * controller's router, so they cover the tab bar. Dialogs fade in over this view, which stays
 * beneath them. Values sent by the presenter are cached here so the dialogs open with the current
 * choice, and dialog choices come back through the two listener callbacks to be saved.
 */
package com.jalberix.wialon.presentation.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.map.base.MapLayers
import com.jalberix.wialon.presentation.settings.infomessages.infomessagedetails.InfoMessageDetailsController
import com.jalberix.wialon.presentation.settings.activescreensettings.ActiveScreenSettingsController
import com.jalberix.wialon.presentation.settings.logout.LogoutController
import com.jalberix.wialon.presentation.settings.maplayers.MapLayersController
import com.jalberix.wialon.presentation.video.settings.VideoSettingsController
import com.jalberix.wialon.presentation.whatsnew.WhatsNewController

/**
 * The settings tab: each row opens one of the settings screens.
 */
class SettingsController : BaseController<SettingsContract.ContractView, SettingsContract.Presenter>(),
    SettingsContract.ContractView,
    ActiveScreenSettingsController.ActiveScreenSettingsListener,
    MapLayersController.MapLayersListener {

    /**
     * Defaults hold until showSettings arrives; a tap before then opens the dialogs with these
     * defaults.
     */
    private var settings = Settings()
    /**
     * Empty until showUserName runs; the logout screen gets whatever is held at tap time.
     */
    private var userName = ""

    override fun createPresenter() = component.settingsPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_settings, container, false)
        view.findViewById<View>(R.id.activeScreenRow).setOnClickListener {
            // Passing this makes the dialog call back onActiveScreenSettingSelected.
            showDialog(ActiveScreenSettingsController(settings.blockScreenMode, this))
        }
        // Passing this makes the dialog call back layerChanged.
        view.findViewById<View>(R.id.mapLayerRow).setOnClickListener { showDialog(MapLayersController(settings.mapLayer, this)) }
        view.findViewById<View>(R.id.userRow).setOnClickListener { show(LogoutController(userName)) }
        view.findViewById<View>(R.id.whatsNewRow).setOnClickListener { show(WhatsNewController()) }
        view.findViewById<View>(R.id.helpRow).setOnClickListener { presenter.goToHelpView() }
        view.findViewById<View>(R.id.camerasRow).setOnClickListener { show(VideoSettingsController()) }
        view.findViewById<View>(R.id.notificationSettingsRow).setOnClickListener { presenter.showNotificationSettings() }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.trackScreen()
        // Settings reload on every attach, so coming back from a sub-screen refreshes the values.
        presenter.loadSettings()
    }

    /**
     * Requires a parent controller, as when this screen sits under the root tabs.
     */
    private fun show(controller: Controller) = parentController!!.router.pushController(RouterTransaction.with(controller))

    /**
     * FadeChangeHandler(false) keeps this view in place, so the dialog shows over it.
     */
    private fun showDialog(controller: Controller) = parentController!!.router.pushController(
        RouterTransaction.with(controller).pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true))
    )

    override fun showSettings(settings: Settings) {
        this.settings = settings
        view?.findViewById<TextView>(R.id.activeScreenValue)?.text =
            resources!!.getStringArray(R.array.block_screen_values)[settings.blockScreenMode]
        view?.findViewById<TextView>(R.id.mapLayerValue)?.text = MapLayers.getLayerName(settings.mapLayer, activity!!)
    }

    /** Unread messages in bold; a tap opens one and marks it read. */
    override fun showInfoMessages(messages: List<UserMessage>) {
        // With no view there is nothing to fill. The list is rebuilt from scratch each time, so
        // repeated calls do not add duplicate rows.
        val container = view?.findViewById<LinearLayout>(R.id.infoMessagesContainer) ?: return
        container.removeAllViews()
        messages.forEach { message ->
            container.addView(TextView(container.context).apply {
                text = message.title
                // Read state is fixed when the row is built, so a tapped row stays bold until the
                // presenter sends the list again.
                setTypeface(null, if (message.isRead) Typeface.NORMAL else Typeface.BOLD)
                // These padding values are in pixels, not dp.
                setPadding(0, 24, 0, 24)
                setOnClickListener {
                    // The message is marked as opened before its details are pushed on the parent
                    // router.
                    presenter.onInfoMessageOpened(message)
                    show(InfoMessageDetailsController(message.title, message.text, message.time))
                }
            })
        }
    }

    override fun showUserName(name: String) {
        userName = name
        view?.findViewById<TextView>(R.id.userName)?.text = name
    }

    /** Settings load when the screen attaches. */
    override fun update(isActive: Boolean) {}

    /**
     * The choice goes to the presenter; the value shown changes only when showSettings is called
     * again.
     */
    override fun onActiveScreenSettingSelected(settingId: Int) = presenter.saveActiveScreenSetting(settingId)

    /**
     * Same as above for the map layer: the presenter saves it and the label waits for the next
     * showSettings.
     */
    override fun layerChanged(currentMapLayer: Int) = presenter.saveMapLayer(currentMapLayer)
}
