/*
 * Reads the user's messages from the item repository and marks one as read; MarkUserMessageRead
 * keeps the message id set through params on the instance until the next params call.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.domain.repository.ItemRepository
import javax.inject.Inject

class GetUserMessages @Inject constructor(private val itemRepository: ItemRepository) : ResultUseCase<List<UserMessage>>() {

    override suspend fun run() = right(itemRepository.getUserMessages())
}

class MarkUserMessageRead @Inject constructor(private val itemRepository: ItemRepository) : UseCase() {

    private var id = 0

    /**
     * Must precede run, or run marks message 0.
     */
    fun params(id: Int): MarkUserMessageRead {
        this.id = id
        return this
    }

    override suspend fun run() = right(itemRepository.markUserMessageRead(id))
}
