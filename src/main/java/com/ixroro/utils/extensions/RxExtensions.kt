/*
 * Rx helpers that add disposables with "+" and log errors.
 */
package com.ixroro.utils.extensions

import com.ixroro.utils.Logger
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Returns Unit, so "disposables + d" is used only for its side effect of adding d.
 */
operator fun CompositeDisposable.plus(disposable: Disposable) {
    add(disposable)
}

/**
 * The error is logged and then passed on unchanged, so subscribers still have to handle it.
 */
fun Completable.logError(): Completable = doOnError { error -> Logger.logError(error) }

fun<T> Single<T>.logError(): Single<T> = doOnError { error -> Logger.logError(error) }

fun<T> Observable<T>.logError(): Observable<T> = doOnError { error -> Logger.logError(error) }
