/*
 * Lowercase extensions only; JPG and JPEG cover both spellings.
 */
package com.ixroro.models

/**
 * Image file extensions recognised in image URLs.
 */
enum class ImageFormat(val format: String) {
    JPG("jpg"),
    JPEG("jpeg"),
    PNG("png"),
    WEBP("webp")
}
