/*
 * Lists FAQ questions in a RecyclerView and appends one footer row after them. The row count is
 * the list size plus one, and getItemViewType marks the last position as the footer.
 * onCreateViewHolder inflates the layout that matches the type. onBindViewHolder fills cells with
 * the question text and routes taps to OnItemClick, passing the faq id for a cell or calling
 * footerClick for the footer.
 */
package com.jalberix.faq.presenter.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalberix.faq.R
import com.jalberix.faq.data.model.Faq

class FaqListAdapter(private val faqs: List<Faq>, val context: Context, val onClick: OnItemClick) :
    RecyclerView.Adapter<FaqListAdapter.ViewHolder>() {
    /**
     * The two values only need to differ from each other; they are compared against the viewType
     * stored in each holder.
     */
    private val VIEW_TYPE_FOOTER = 21
    private val VIEW_TYPE_CELL = 22

    inner class ViewHolder(v: View, val viewType: Int) : RecyclerView.ViewHolder(v) {
        /**
         * Nullable, and written through a safe call when binding, so a holder whose layout has no
         * tv_faq causes no error.
         */
        val tvFaq: TextView? = v.findViewById(R.id.tv_faq)
    }

    /**
     * For example, 3 faqs give 4 rows: positions 0 to 2 are cells and position 3 is the footer.
     */
    override fun getItemCount(): Int = faqs.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == VIEW_TYPE_CELL) {
            val v = LayoutInflater.from(context).inflate(R.layout.faq_list_item, parent, false)
            ViewHolder(v, viewType)
        } else {
            val v = LayoutInflater.from(context).inflate(R.layout.faq_list_footer, parent, false)
            ViewHolder(v, viewType)
        }
    }

    override fun getItemViewType(position: Int): Int {
        when (position) {
            // With an empty list the only row is the footer, at position 0.
            faqs.size -> return VIEW_TYPE_FOOTER
            else -> return VIEW_TYPE_CELL
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.viewType == VIEW_TYPE_CELL) {
            holder.tvFaq?.text = faqs[position].q
            // The listener is replaced on every bind because holders are recycled; it captures the
            // position used for that bind.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Passes the Faq's id, not the row position; the receiver uses it to look the
                    // entry up.
                    onClick.cellClick(faqs[position].id)
                }
            })
        } else {
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    onClick.footerClick()
                }
            })
        }
    }
}
