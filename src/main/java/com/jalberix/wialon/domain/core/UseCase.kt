/*
 * execute() starts run() in a coroutine; UseCase adds a helper that skips null values.
 */
package com.jalberix.wialon.domain.core

import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.failure.toFailure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs run() off the main thread and hands its result to onResult on the main thread. run()
 * returns right(value); an exception it throws becomes a Left with its Failure.
 */
abstract class ResultUseCase<out T> {

    abstract suspend fun run(): Any

    fun execute(onResult: (Either<Failure, T>) -> Unit = {}) {
        // GlobalScope ties the coroutine to no lifecycle, so onResult still runs after the caller
        // is gone.
        GlobalScope.launch(Dispatchers.Main) {
            @Suppress("UNCHECKED_CAST")
            val result = try {
                // The cast checks only the Either class: a non-Either return throws here and
                // becomes Failure.Unknown.
                withContext(Dispatchers.IO) { run() } as Either<Failure, T>
            } catch (e: Exception) {
                left(e.toFailure())
            }
            onResult(result)
        }
    }
}

abstract class UseCase : ResultUseCase<Any>() {

    protected fun <T> use(value: T?, block: (T) -> Unit) {
        value?.let(block)
    }
}
