/*
 * Gives a use case one dispose call to release what it holds.
 */
package com.ixroro.repositories

interface DisposableUseCase {
    fun dispose()
}
