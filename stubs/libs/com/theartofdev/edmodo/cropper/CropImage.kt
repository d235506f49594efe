// Stand-in for the edmodo image cropper's CropImage (com.theartofdev.edmodo:android-image-cropper,
// not served on Maven Central): activity(uri)…start(activity) opens CropImageActivity, which hands
// back a cropped copy of the image; getActivityResult(data) reads its answer.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {

    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204

    internal const val EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE"
    internal const val EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X"
    internal const val EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y"
    internal const val EXTRA_REQUESTED_WIDTH = "CROP_IMAGE_EXTRA_REQUESTED_WIDTH"
    internal const val EXTRA_REQUESTED_HEIGHT = "CROP_IMAGE_EXTRA_REQUESTED_HEIGHT"
    internal const val EXTRA_QUALITY = "CROP_IMAGE_EXTRA_QUALITY"
    internal const val EXTRA_URI = "CROP_IMAGE_EXTRA_URI"
    internal const val EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR"

    @JvmStatic
    fun activity(uri: Uri): ActivityBuilder = ActivityBuilder(uri)

    @JvmStatic
    fun getActivityResult(data: Intent?): ActivityResult = ActivityResult(data)

    /**
     * The crop shape is only the on-screen guide in the real cropper, and the result is the
     * rectangle around it, so the shape and the minimum size change nothing here: the crop is the
     * largest centred area of the aspect ratio.
     */
    class ActivityBuilder internal constructor(private val source: Uri) {
        private var aspectRatioX = 1
        private var aspectRatioY = 1
        private var fixAspectRatio = false
        private var requestedWidth = 0
        private var requestedHeight = 0
        private var quality = 90

        fun setCropShape(cropShape: CropImageView.CropShape) = this

        // Unlike the real builder, this does not also fix the ratio; without
        // setFixAspectRatio(true) the crop keeps the whole image.
        fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int) = apply {
            this.aspectRatioX = aspectRatioX
            this.aspectRatioY = aspectRatioY
        }

        fun setFixAspectRatio(fixAspectRatio: Boolean) = apply { this.fixAspectRatio = fixAspectRatio }

        fun setMinCropResultSize(minCropResultWidth: Int, minCropResultHeight: Int) = this

        /** SAMPLING: the image is only sampled down by powers of two, staying at least this size. */
        fun setRequestedSize(reqWidth: Int, reqHeight: Int, options: CropImageView.RequestSizeOptions) = apply {
            // options is ignored: the image is always sampled, even for the real cropper's resize
            // modes.
            requestedWidth = reqWidth
            requestedHeight = reqHeight
        }

        fun setOutputCompressQuality(quality: Int) = apply { this.quality = quality }

        fun start(activity: Activity) {
            val intent = Intent(activity, CropImageActivity::class.java)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_ASPECT_X, if (fixAspectRatio) aspectRatioX else 0)
                .putExtra(EXTRA_ASPECT_Y, if (fixAspectRatio) aspectRatioY else 0)
                .putExtra(EXTRA_REQUESTED_WIDTH, requestedWidth)
                .putExtra(EXTRA_REQUESTED_HEIGHT, requestedHeight)
                .putExtra(EXTRA_QUALITY, quality)
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    class ActivityResult internal constructor(private val data: Intent?) {
        /** The cropped copy; there with RESULT_OK. */
        val uri: Uri
            get() = data!!.getParcelableExtra<Uri>(EXTRA_URI)!!

        /** Why the crop failed; there with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE. */
        val error: Exception
            get() = data!!.getSerializableExtra(EXTRA_ERROR) as Exception
    }
}
