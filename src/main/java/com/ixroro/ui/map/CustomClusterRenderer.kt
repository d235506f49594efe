/*
 * Draws each venue item's marker as the default pin recoloured to the item's colour; cluster icons
 * are left to the default renderer.
 */
package com.ixroro.ui.map

import android.content.Context
import android.graphics.Color
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

/**
 * Tints each marker with the hue of its item's colour.
 */
class CustomClusterRenderer(
    context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<VenueClusterItem>
) : DefaultClusterRenderer<VenueClusterItem>(context, map, clusterManager) {

    override fun onBeforeClusterItemRendered(item: VenueClusterItem, markerOptions: MarkerOptions) {
        val hsv = FloatArray(3)
        // Only the hue, 0 to 360, is kept: dark red and pale pink both give a hue near 0 and the
        // same red pin, and blue gives 240.
        Color.colorToHSV(item.color, hsv)
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(hsv[0]))
    }
}
