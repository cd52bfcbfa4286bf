/*
 * Shows one stored Account as a list row and forwards taps to listeners that the owner assigns. A
 * tap on the row goes to one listener and a tap on the remove button goes to the other, each with
 * the bound account and the adapter position. bind must run before any click, because the click
 * handlers read the lateinit account. showProgress swaps the remove button for a progress bar
 * while work on this row runs.
 */
package com.jalberix.wialon.presentation.login.account

import android.accounts.Account
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.visible
import kotlinx.android.extensions.LayoutContainer

class AccountViewHolder(
    override val containerView: View
) : RecyclerView.ViewHolder(containerView), Bindable<Account>, LayoutContainer {

    /**
     * Set only by bind; a click before the first bind would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var account: Account
    var itemClickListener: OnItemClickListener<Account>? = null
    var itemRemoveClickListener: OnItemRemoveClickListener? = null

    init {
        // Rows start idle, with the remove button shown and the spinner hidden.
        showProgress(false)
        containerView.findViewById<ImageButton>(R.id.removeButton).setOnClickListener {
            itemRemoveClickListener?.onItemRemoveClick(account, it, adapterPosition)
        }
        containerView.setOnClickListener {
            itemClickListener?.onItemClick(account, it, adapterPosition)
        }
    }

    override fun bind(account: Account, position: Int) {
        this.account = account

        // Account names have the form "user\server"
        val name = account.name.substringBefore("\\")
        // substringAfter returns the whole string when there is no backslash, so "alice" yields
        // name and server both "alice" and the server line is hidden; "alice\host" yields "alice"
        // and "host".
        val serverName = account.name.substringAfter("\\")
        containerView.findViewById<TextView>(R.id.usernameTextView).text = name
        if (serverName == name) {
            gone(containerView.findViewById(R.id.serverUrlTextView))
        } else {
            containerView.findViewById<TextView>(R.id.serverUrlTextView).text = serverName
            visible(containerView.findViewById(R.id.serverUrlTextView))
        }
    }

    fun showProgress(isShow: Boolean) {
        if (isShow) {
            // INVISIBLE rather than GONE keeps the button's layout space, so the row does not
            // shift when the spinner takes its place.
            containerView.findViewById<ImageButton>(R.id.removeButton).visibility = View.INVISIBLE
            containerView.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        } else {
            containerView.findViewById<ImageButton>(R.id.removeButton).visibility = View.VISIBLE
            containerView.findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
        }
    }

    interface OnItemRemoveClickListener {

        fun onItemRemoveClick(item: Account, v: View, position: Int)
    }
}
