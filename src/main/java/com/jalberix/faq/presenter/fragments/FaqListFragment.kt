/*
 * Shows the FAQ list screen. It sets the activity title, opens the help URL when the doc link is
 * tapped, and starts a load through FaqListFragmentPresenter. The presenter calls onFaqListLoaded
 * with a map of entries, and that method builds the adapter. Its click handler turns a tapped faq
 * id back into a Faq through a map lookup, and opens email when the footer is tapped.
 */
package com.jalberix.faq.presenter.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalberix.faq.R
import com.jalberix.faq.data.Analytics
import com.jalberix.faq.data.model.Faq
import com.jalberix.faq.presenter.FaqActivity

class FaqListFragment : BaseFragment(), FaqListFragmentView {
    private var faqListFragmentPresenter: FaqListFragmentPresenter? = null
    private var faqs: Map<Int, Faq>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.title = activity?.getString(R.string.faq_title)

        val v = inflater.inflate(R.layout.fragment_list, container, false)
        v.findViewById<TextView>(R.id.tv_doc).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                parentActivity?.openHelpUrl()
            }
        })
        // A new presenter and a new load are started every time the view is created.
        faqListFragmentPresenter = FaqListFragmentPresenter(this)
        faqListFragmentPresenter!!.loadFaq(activity as Activity)
        return v
    }

    /**
     * Runs on the main thread; a list that comes after the view is gone is not shown.
     */
    override fun onFaqListLoaded(faqs: Map<Int, Faq>) {
        this.faqs = faqs
        // The load can finish after this view was destroyed; in that case nothing is set up.
        val recycler: RecyclerView = view?.findViewById(R.id.faq_list) ?: return
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        val onClick = object : OnItemClick {
            override fun footerClick() {
                // A footer tap is reported as the question "Other" before the email screen opens.
                Analytics.sendFaqQuestion("Other")
                parentActivity?.sendEmail()
            }

            override fun cellClick(item: Int) {
                // The id from the adapter is used as a map key; an id with no entry does nothing.
                if (faqs[item] != null)
                    parentActivity?.showDetail(faqs[item]!!)
            }
        }
        // Rows follow the map's iteration order.
        recycler.adapter = FaqListAdapter(faqs.map { it.value }, recycler.context, onClick)
        requireView().findViewById<RecyclerView>(R.id.faq_list).adapter?.notifyDataSetChanged()
    }
}
