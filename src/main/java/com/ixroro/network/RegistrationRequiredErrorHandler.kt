/*
 * Logs every error. For RegistrationRequiredError only, it clears the event data and then runs
 * eventDeletedAction. Any other error goes to errorAction when one is given.
 */
package com.ixroro.network

import com.ixroro.network.error.NetworkErrorType
import com.ixroro.repositories.data.DeleteEventDataUseCase
import com.ixroro.utils.Logger
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Error handler to check for RegistrationRequiredError errors. Clears all event data if registration is required
 */
class RegistrationRequiredErrorHandler(
    private val deleteEventDataUseCase: DeleteEventDataUseCase,
    private val eventDeletedAction: (() -> Unit)? = null,
    private val errorAction: ((t: Throwable) -> Unit)? = null
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        Logger.logError(throwable)
        if (throwable is NetworkErrorType.RegistrationRequiredError) {
            // accept only starts the deletion by subscribing, and eventDeletedAction runs once the
            // deletion completes.
            deleteEventDataUseCase.deleteEventData()
                .subscribe(Action { eventDeletedAction?.invoke() })
        } else {
            errorAction?.invoke(throwable)
        }
    }
}
