/*
 * Shows the details of one notification and lets the user copy its message. The five strings
 * passed to the primary constructor are written into the controller's args bundle in init, and the
 * Bundle constructor reads them back under the same keys, so the controller can be rebuilt from
 * its args. onCreateView inflates the layout, fills the texts, icon and toolbar title from those
 * fields, and wires back navigation. A long press on the layout or on the message text calls
 * copyToClipBoard; for the message text, a flag shared by a long-click listener and a touch
 * listener delays the copy until the finger is lifted.
 */
package com.jalberix.wialon.presentation.notifications.notificationdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.linkifyPhonesAndUrls
import com.jalberix.wialon.presentation.support.views.IconImageView

class NotificationDetailsController(
    private val unitName: String?,
    private val notificationName: String?,
    private val text: String?,
    private val formattedTime: String?,
    private var iconUrl: String?
) :
    BaseViewStateController<NotificationDetailsContract.ContractView, NotificationDetailsContract.Presenter, NotificationDetailsState>(), NotificationDetailsContract.ContractView {
    init {
        // These keys must match the ones the Bundle constructor reads; a null value is stored and
        // read back as null.
        args.apply {
            putString("unitName", unitName)
            putString("notificationName", notificationName)
            putString("text", text)
            putString("formattedTime", formattedTime)
            putString("iconUrl", iconUrl)
        }
    }

    override fun createViewState(): NotificationDetailsState {
        return NotificationDetailsState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val rootView = container._inflate(R.layout.controller_notification_details)

        rootView.apply {
            findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
                activity?.onBackPressed()
            }
            findViewById<TextView>(R.id.messageTextView).text = text
            findViewById<TextView>(R.id.timeTextView).text = formattedTime
            findViewById<TextView>(R.id.notificationTypeTextView).text = notificationName
            findViewById<TextView>(R.id.titleTextView).text = unitName
            findViewById<IconImageView>(R.id.notificationImageView).setIconUrl(iconUrl)
            findViewById<Toolbar>(R.id.toolbar).title = notificationName
            findViewById<TextView>(R.id.messageTextView).apply { linkifyPhonesAndUrls() }

            findViewById<ConstraintLayout>(R.id.constraint).setOnLongClickListener {
                copyToClipBoard(text, notificationName)
                // Returning true consumes the long press, so no other long-click handling follows
                // the copy.
                true
            }

            // A long press on the message copies it once the finger is lifted
            var isLongClick = false

            findViewById<ConstraintLayout>(R.id.constraint).findViewById<TextView>(R.id.messageTextView)
                .setOnLongClickListener {
                    isLongClick = true
                    // Returning false leaves the long press unconsumed, so the text view's own
                    // handling still runs; the copy happens later, on ACTION_UP.
                    false
                }

            findViewById<ConstraintLayout>(R.id.constraint).findViewById<TextView>(R.id.messageTextView)
                .setOnTouchListener { view, event ->
                    if (event.action == MotionEvent.ACTION_UP && isLongClick) {
                        copyToClipBoard(text, notificationName)
                        isLongClick = false
                        return@setOnTouchListener true
                    } else if (event.action == MotionEvent.ACTION_DOWN) {
                        // Resetting on each new press means a flag left by a gesture that never
                        // reached ACTION_UP cannot trigger a copy.
                        isLongClick = false
                    }
                    // Passing the event on keeps the view's normal press detection working, which
                    // is what fires the long-click listener that sets the flag.
                    return@setOnTouchListener view.onTouchEvent(event)
                }
        }
        return rootView
    }

    /**
     * Used to recreate the controller from its saved args.
     */
    constructor(args: Bundle) : this(
        args.getString("unitName"),
        args.getString("notificationName"),
        args.getString("text"),
        args.getString("formattedTime"),
        args.getString("iconUrl")
    )

    override fun createPresenter() = component.notificationDetailsPresenter

    override fun onNewViewStateInstance() {}

}
