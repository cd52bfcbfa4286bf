package com.jalberix.wialon.domain.event

import java.util.UUID
import java.util.logging.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.filter

/**
 * Passes events from notify to listeners added with subscribe. The broadcast channel exists only
 * while at least one subscriber is registered.
 */
class EventManager : EventObservable, EventSubscriber {

    //Ключ - ID подписчика, кому надо слать события
    //Значение - канал прослушивания событий и джоб,
    //для остановки прослушивания
    private val subscribers = mutableMapOf<String, Pair<ReceiveChannel<Event>, Job>>()
    private var channel: BroadcastChannel<Event>? = null
    private val log = Logger.getGlobal()

    override fun notify(event: Event) {
        log.info("EventManager: notify event = $event")
        // With no subscriber the channel is null, so the event is dropped, not buffered.
        if (channel != null && !channel!!.isClosedForSend) {
            // Sending in a coroutine keeps notify from suspending. The channel is read again here
            // and may already be gone or closed by the last unsubscribe: the event is then dropped.
            GlobalScope.launch {
                try {
                    channel?.send(event)
                    log.info("EventManager: send event = $event")
                } catch (e: ClosedSendChannelException) {
                    log.info("EventManager: channel is closed")
                }
            }
        } else {
            log.info("EventManager: channel is null or closed")
        }
    }

    override fun subscribe(event: Event, listener: () -> Unit): String {
        log.info("EventManager: subscribe to event = $event")
        // A closed broadcast channel cannot be reused, so a new one is created.
        if (channel == null || channel!!.isClosedForSend) {
            log.info("EventManager: channel is null or closed. Open channel is needed")
            openChannel()
        }
        val eventId = listenChannel(event, listener)
        val subscriberId = UUID.randomUUID().toString()
        log.info("EventManager: create id = $subscriberId")
        subscribers[subscriberId] = eventId

        return subscriberId
    }

    override fun unsubscribe(subscriberId: String) {
        log.info("EventManager: start unsubscribe. id = $subscriberId")
        if (subscribers.containsKey(subscriberId)) {
            //Отменяем подписку и закрываем канал
            val eventItem = subscribers.remove(subscriberId)!!
            eventItem.second.cancel()
            eventItem.first.cancel()

            // The last unsubscribe closes the channel, and the next subscribe opens a new one.
            // Unknown ids are ignored.
            if (subscribers.isEmpty()) {
                closeChannel()
            }
        }
    }

    /**
     * Прослушивает данное событие в канале. При
     * обработке события вызывается коллбек
     *
     * @param event обрабатываемое событие
     * @param listener функция обработки события
     *
     * @return Возвращает Pair с каналом и Job для необходимой отмены.
     */
    private fun listenChannel(event: Event, listener: () -> Unit): Pair<ReceiveChannel<Event>, Job> {
        // Events are matched by identity, so the listener fires only for this exact instance. The
        // !! relies on subscribe opening the channel first.
        val eventChannel = channel?.openSubscription()?.filter { item ->
            item === event
        }!!

        // Listeners are invoked on the main dispatcher.
        val job = GlobalScope.launch(Dispatchers.Main) {
            log.info("EventManager: start listenChannel")
            eventChannel.consumeEach { _ ->
                listener.invoke()
            }
        }

        return Pair(eventChannel, job)
    }

    private fun openChannel() {
        channel = BroadcastChannel(1)
        log.info("EventManager: openChannel. channel = $channel")
    }

    private fun closeChannel() {
        channel?.close()
        channel = null
        log.info("EventManager: closeChannel. channel = $channel")
    }
}
