/*
 * Shows a single info message, with its title, text and timestamp. The title, message and time
 * come from the constructor and are also written into the args bundle, so the Bundle constructor
 * can rebuild the same screen. When the controller attaches, it asks its presenter for the server
 * time. The presenter hands that time back through setServerTime and then calls showMessage, which
 * fills the views and formats the timestamp against that server time.
 */
package com.jalberix.wialon.presentation.settings.infomessages.infomessagedetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.settings.infomessages.infomessagedetails.InfoMessageDetailsContract.ContractView
import com.jalberix.wialon.presentation.support.TimeUtils

import kotlinx.android.synthetic.main.controller_info_message_details.view.*

class InfoMessageDetailsController : BaseController<ContractView, InfoMessageDetailsContract.Presenter>, ContractView {

    // Bundle keys shared by both constructors: the three-argument constructor writes them and the
    // Bundle constructor reads them back.
    companion object {
        const val KEY_MESSAGE_TITLE = "MessageTitle"
        const val KEY_MESSAGE = "Message"
        const val KEY_TIME = "Time"
    }

    // Stays null until the presenter calls setServerTime; showMessage dereferences it, so it must
    // be set first.
    private var serverTime: ServerTime? = null

    override fun createPresenter(): InfoMessageDetailsContract.Presenter = component.infoMessageDetailsPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_info_message_details, container, false)
        view.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // Starts the server-time request; the message is only drawn when the presenter calls back
        // with the time.
        presenter.onAttach()
    }

    private var title: String
    private var message: String
    private var time: Long = 0L

    // Rebuild path: restores the fields from a bundle filled by the other constructor, which
    // requires title and message to be present.
    constructor(args: Bundle) : super(args) {
        title = args.getString(KEY_MESSAGE_TITLE)!!
        message = args.getString(KEY_MESSAGE)!!
        time = args.getLong(KEY_TIME)
    }

    // Stores the values and also mirrors them into args, so recreating through the Bundle
    // constructor shows the same content.
    constructor(title: String, message: String, time: Long) {

        this.title = title
        this.message = message
        this.time = time

        args.run {
            putString(KEY_MESSAGE_TITLE, title)
            putString(KEY_MESSAGE, message)
            putLong(KEY_TIME, time)
        }
    }

    // Does nothing if the view has not been created, because of view?.run.
    override fun showMessage() {
        view?.run {
            toolbar.title = title
            titleTextView.text = title
            // The timestamp is formatted using the server time received from the presenter.
            timeTextView.text = TimeUtils.formatToYesterdayOrToday(context, time, serverTime!!)
            messageTextView.text = message
        }
    }

    override fun update(isActive: Boolean) {
    }

    override fun setServerTime(time: ServerTime) {
        serverTime = time
    }
}
