package com.jalberix.wialon.data

/**
 * What this build offers.
 */
object Features {

    /** The Yandex map is offered wherever the app runs; its stand-in needs no key. */
    fun isNeedShowYandexMap() = true
}
