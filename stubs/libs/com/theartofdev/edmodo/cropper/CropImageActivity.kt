// Stand-in for the edmodo image cropper's CropImageActivity (not served on Maven Central): without
// any screen, it crops the image to the largest centred area of the requested aspect ratio, samples
// it down towards the requested size, writes a JPEG copy to the cache and returns its uri.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CropImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setResult(RESULT_OK, Intent().putExtra(CropImage.EXTRA_URI, crop(intent.getParcelableExtra<Uri>(CropImage.EXTRA_SOURCE)!!)))
        } catch (e: Exception) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, Intent().putExtra(CropImage.EXTRA_ERROR, e))
        }
        finish()
    }

    private fun crop(source: Uri): Uri {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(source).use { BitmapFactory.decodeStream(it, null, bounds) }
        val (fullWidth, fullHeight) = cropSize(bounds.outWidth, bounds.outHeight)
        val requestedWidth = intent.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0)
        val requestedHeight = intent.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0)
        var sampleSize = 1
        while (requestedWidth > 0 && requestedHeight > 0 &&
            fullWidth / (sampleSize * 2) >= requestedWidth && fullHeight / (sampleSize * 2) >= requestedHeight) {
            sampleSize *= 2
        }

        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        // No EXIF rotation is applied, unlike the real cropper, so a rotated photo is cropped as
        // stored.
        val bitmap = contentResolver.openInputStream(source).use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException("Cannot decode the image at $source")
        val (width, height) = cropSize(bitmap.width, bitmap.height)
        val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)

        val file = File.createTempFile("cropped", ".jpg", cacheDir)
        FileOutputStream(file).use {
            cropped.compress(Bitmap.CompressFormat.JPEG, intent.getIntExtra(CropImage.EXTRA_QUALITY, 90), it)
        }
        return Uri.fromFile(file)
    }

    /** The largest width and height of the requested aspect ratio inside the image, or the whole image. */
    private fun cropSize(imageWidth: Int, imageHeight: Int): Pair<Int, Int> {
        val aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0)
        val aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0)
        return when {
            aspectX <= 0 || aspectY <= 0 -> imageWidth to imageHeight
            imageWidth.toLong() * aspectY > imageHeight.toLong() * aspectX -> imageHeight * aspectX / aspectY to imageHeight
            else -> imageWidth to imageWidth * aspectY / aspectX
        }
    }
}
