/*
 * The base for presenters: it holds the attached view and the event subscriptions made while that
 * view is attached. attachView stores the view and then calls onAttach, where subclasses
 * subscribe. detachView, with or without retainInstance, and destroy all drop the view and cancel
 * every subscription. Each event keeps a single subscription id, so subscribing to an event a
 * second time replaces the first listener instead of adding another.
 */
package com.jalberix.wialon.presentation

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber

/**
 * A presenter whose view actions may also be run by its result handlers, and that keeps one
 * listener per event until its view is detached.
 */
open class BaseMvpPresenter<V : MvpView>(private val subscriber: EventSubscriber) : MvpPresenter<V> {

    private var view: V? = null
    /**
     * Maps each event to the id that subscriber.subscribe returned, which is needed to
     * unsubscribe.
     */
    private val subscriptions = mutableMapOf<Event, String>()

    val isViewAttached get() = view != null

    override fun attachView(view: V) {
        this.view = view
        onAttach()
    }

    /** Runs when a view attaches: subclasses listen to their events here. */
    open fun onAttach() {}

    /** What to run when a lost session is opened anew; the app keeps its one session, so it never runs. */
    fun setOnSessionRestored(action: () -> Unit) {}

    override fun detachView() {
        view = null
        // Cancels every listener so that none reaches the presenter after its view is gone.
        subscriptions.values.forEach { subscriber.unsubscribe(it) }
        subscriptions.clear()
    }

    override fun detachView(retainInstance: Boolean) = detachView()

    override fun destroy() = detachView()

    /** Runs the action on the view, if one is attached. */
    fun ifViewAttached(action: MvpBasePresenter.ViewAction<V>) {
        view?.let { action.run(it) }
    }

    /** Listens to the event, in place of an earlier listener of it. */
    fun subscribe(event: Event, listener: () -> Unit) {
        unSubscribe(event)
        subscriptions[event] = subscriber.subscribe(event, listener)
    }

    fun unSubscribe(event: Event) {
        subscriptions.remove(event)?.let { subscriber.unsubscribe(it) }
    }
}
