/*
 * Lists accounts in a RecyclerView and marks at most one row as busy, chosen by account name.
 * Setting data, showProgress and stopProgress each redraw every row. Each bind hands the holder
 * the current click listeners, so a listener set after binding reaches a row only when that row is
 * bound again.
 */
package com.jalberix.wialon.presentation.login.account

import android.accounts.Account
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.OnItemClickListener

class AccountsAdapter : RecyclerView.Adapter<AccountViewHolder>() {

    var data: List<Account> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var onItemClickListener: OnItemClickListener<Account>? = null
    var onItemRemoveClickListener: AccountViewHolder.OnItemRemoveClickListener? = null

    /** The account whose row shows the spinner. */
    private var progressAccountName: String? = null

    fun showProgress(accountName: String) {
        progressAccountName = accountName
        notifyDataSetChanged()
    }

    fun stopProgress() {
        progressAccountName = null
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AccountViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_account, parent, false)
    )

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        holder.bind(data[position], position)
        holder.itemClickListener = onItemClickListener
        holder.itemRemoveClickListener = onItemRemoveClickListener
        // Matched by name, so the spinner follows the account even when a new list moves it to
        // another position. A null progress name matches no row.
        holder.showProgress(data[position].name == progressAccountName)
    }

    override fun getItemCount() = data.size
}
