// Stand-in for the edmodo image cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper,
// not served on Maven Central): only the option types the app passes to CropImage.
package com.theartofdev.edmodo.cropper

/**
 * Holds only two option enums with one constant each, where the library's CropImageView is a view
 * class whose enums have more constants.
 */
object CropImageView {

    enum class CropShape { OVAL }

    enum class RequestSizeOptions { SAMPLING }
}
