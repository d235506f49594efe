package com.ixroro.network

import com.ixroro.network.error.NetworkErrorType
import com.ixroro.repositories.data.DeleteEventDataUseCase
import com.ixroro.utils.Logger
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Error handler to check for EventDeletedError errors. Clears all event data if the event is deleted
 */
class DeletedEventErrorHandler(
    private val deleteEventDataUseCase: DeleteEventDataUseCase,
    private val eventDeletedAction: (() -> Unit)? = null,
    private val errorAction: ((t: Throwable) -> Unit)? = null
) : Consumer<Throwable> {

    /**
     * Every error is logged first. Only EventDeletedError clears event data, and
     * eventDeletedAction runs after the deletion completes. A failed deletion, like any other error,
     * goes to errorAction, if one is given.
     */
    override fun accept(throwable: Throwable) {
        Logger.logError(throwable)
        if (throwable is NetworkErrorType.EventDeletedError) {
            deleteEventDataUseCase.deleteEventData()
                    .subscribe(Action { eventDeletedAction?.invoke() }, Consumer { errorAction?.invoke(it) })
        } else {
            errorAction?.invoke(throwable)
        }
    }
}
