// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, not served on Maven Central): a plain
// image view, without pinch zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Has no zoom API; the real PhotoView adds setScale and similar methods.
 */
class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
