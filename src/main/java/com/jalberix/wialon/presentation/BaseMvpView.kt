/*
 * The view contract of every screen; only update must be implemented, and the other calls default
 * to doing nothing.
 */
package com.jalberix.wialon.presentation

import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * A screen that its parent tells whether it is the one in front.
 */
interface BaseMvpView : MvpView {

    fun update(isActive: Boolean)

    fun isVisible(isVisible: Boolean) {}

    fun toggleLoader(show: Boolean) {}
}
