/*
 * Starts or cancels the scheduled background data refresh.
 */
package com.ixroro.repositories

interface BaseWorkScheduler {
    fun scheduleDataRefresh()
    fun cancelDataRefresh()
}
