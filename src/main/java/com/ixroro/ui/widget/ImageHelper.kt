package com.ixroro.ui.widget

import android.content.Context
import android.net.Uri
import android.util.Base64

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.ixroro.BuildConfig
import com.ixroro.models.ImageFormat

import io.reactivex.Single

import java.io.File
import java.io.InputStream

import javax.inject.Inject

class ImageHelper @Inject constructor(
    private val context : Context
) {
    /**
     * Runs on subscribe. createTempFile adds random characters between the millis prefix and
     * ".jpg", so names do not clash. An IOException goes to onError.
     */
    fun createTempImageFile() : Single<File> =
        Single.fromCallable {
            File.createTempFile(
                System.currentTimeMillis().toString(),
                ".jpg",
                context.cacheDir,
            )
        }

    /**
     * The authority is the application id, so it must match the FileProvider authority or
     * getUriForFile throws.
     */
    fun getUriForFile(file : File) : Uri =
        FileProvider.getUriForFile(
            context,
            BuildConfig.APPLICATION_ID,
            file
        )

    /** Deletes a file shared through [getUriForFile]. */
    fun deleteTempImageFile(uri : Uri) {
        context.contentResolver.delete(uri, null, null)
    }

    // Reads the image at the uri and returns it as a base64 JPEG data URI.
    fun convertToBase64Bytes(uri : Uri) : String {
        val inputStream = context.contentResolver.openInputStream(uri)

        val bytes = inputStream?.let {
            // use closes the stream even when reading fails.
            it.buffered().use(InputStream::readBytes)
        }

        return "data:image/jpeg;base64," +
                Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    fun adjustImageUrlToScreenWidth(
        activity : AppCompatActivity,
        url : String,
        horizontalMargin : Int = 0
    ) : String {
        val screenDimensions = ScreenDimensions(activity)

        // This is half the screen width left after the margin, with integer division. For example,
        // a 1080 px screen with a 40 margin gives 520.
        val maxWidth = (screenDimensions.screenWidth - horizontalMargin) / 2

        // Only static.ixroro.com URLs are changed. Parameters are appended in this order: output
        // format (only for JPG, JPEG or PNG endings), then q=70, then w and we. For example, a
        // .png URL ends "&output=…&q=70&w=520&we".
        return if (isSchedUrl(url))
            addMaxWidthQuery(
                url = addQualityQuery(
                    url = convertToWebpIfNeeded(url),
                    quality = 70
                ),
                maxWidth = maxWidth,
            )
        else
            url
    }

    private fun isSchedUrl(url : String) : Boolean =
        url.contains("static.ixroro.com")

    private fun convertToWebpIfNeeded(url: String) : String {
        return when {
            // Only the URL's end is checked, so an extension followed by further query text is not
            // converted.
            url.endsWith(ImageFormat.JPG.format) ||
                    url.endsWith(ImageFormat.JPEG.format) ||
                    url.endsWith(ImageFormat.PNG.format) -> {
                url + "&output=" + ImageFormat.WEBP.format
            }
            else -> url
        }
    }

    private fun addQualityQuery(url : String, quality : Int) : String =
        url + "&q=" + quality

    private fun addMaxWidthQuery(url : String, maxWidth : Int) : String =
        url + "&w=" + maxWidth + "&we"
}
