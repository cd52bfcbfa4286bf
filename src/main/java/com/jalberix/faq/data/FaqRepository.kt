/*
 * Reads the bundled question file as JSON with Gson and indexes the questions by id.
 */
package com.jalberix.faq.data

import android.content.Context
import com.google.gson.Gson
import com.jalberix.faq.R
import com.jalberix.faq.data.model.Faq

/**
 * The questions shipped with the app (res/raw/faq.json), keyed by id in file order.
 */
class FaqRepository(private val context: Context) {

    fun loadFaq(): Map<Int, Faq>? {
        val json = context.resources.openRawResource(R.raw.faq).bufferedReader().use { it.readText() }
        // Null when the text parses to nothing, such as an empty file; with a repeated id, only
        // the last question is kept.
        return Gson().fromJson(json, Array<Faq>::class.java)?.associateBy { it.id }
    }
}
