package com.ixroro.utils.extensions

import android.content.res.Resources
import android.util.TypedValue

/**
 * Converts this many dp to pixels: 34 gives 102 on a 3x display.
 */
fun Int.dpToPx(resources: Resources): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), resources.displayMetrics)
