/*
 * Click callbacks of the question list: its footer, and a cell given by an Int.
 */
package com.jalberix.faq.presenter.fragments

interface OnItemClick {
    fun footerClick()
    fun cellClick(item: Int)
}
