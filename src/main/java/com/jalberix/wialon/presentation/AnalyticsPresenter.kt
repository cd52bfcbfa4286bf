/*
 * Analytics hooks for presenters; both do nothing unless an implementer overrides them.
 */
package com.jalberix.wialon.presentation

interface AnalyticsPresenter {

    fun trackScreen() {}

    fun postAnalyticsEvent(name: String) {}
}
