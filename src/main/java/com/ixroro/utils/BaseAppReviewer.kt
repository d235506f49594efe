package com.ixroro.utils

/**
 * Marker only: AppReviewer declares its members itself, and callers use AppReviewer directly.
 */
interface BaseAppReviewer
