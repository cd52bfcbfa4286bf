/*
 * Asks the account repository to add an account and returns its outcome as the success value; it
 * takes no parameters.
 */
package com.jalberix.wialon.domain.interactor.auth

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AccountRepository
import javax.inject.Inject

class AddAccount @Inject constructor(private val accountRepository: AccountRepository) : UseCase() {

    override suspend fun run() = right(accountRepository.addAccount())
}
