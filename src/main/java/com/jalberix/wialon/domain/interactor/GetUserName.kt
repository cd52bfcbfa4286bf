/*
 * Reads the user name from the session repository on each run and returns it as the success value,
 * with no parameters or cached state.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

/**
 * The name of the session's user.
 */
class GetUserName @Inject constructor(private val sessionRepository: SessionRepository) : ResultUseCase<String>() {

    override suspend fun run() = right(sessionRepository.getUserName())
}
