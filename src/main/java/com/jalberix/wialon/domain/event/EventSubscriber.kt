/*
 * Listening side; AppModule backs it with the same EventManager as EventObservable.
 */
package com.jalberix.wialon.domain.event

interface EventSubscriber {
    /**
     * Returns the id to unsubscribe with.
     */
    fun subscribe(event: Event, listener: () -> Unit): String

    fun unsubscribe(subscriberId: String)
}
