package com.jalberix.faq.data.model

/**
 * One question with its answer; text_id names it in analytics.
 */
data class Faq(val id: Int, val text_id: String, val q: String, val a: String)
