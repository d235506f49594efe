/*
 * Shows one location on a Google MapView. getIntent packs a title, address and coordinates into
 * extras, and once the map is ready onMapReady reads them back, adds a marker with its info window
 * open and moves the camera there. The activity forwards each lifecycle callback to the MapView
 * and keeps the map's saved state in a nested bundle. The progress bar stays visible until the map
 * is ready.
 */
package com.ixroro.ui.map

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.ui.base.BaseDaggerActivity

class MapActivity : BaseDaggerActivity(), OnMapReadyCallback {

    override val analyticsScreen: Screens = Screens.Map

    /**
     * Assigned only in onMapReady; reading it before that asynchronous callback throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var googleMap: GoogleMap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.google_map_activity)

        var mapViewBundle: Bundle? = null

        // On a first launch there is no saved state, so the MapView is created with null.
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY)
        }

        findViewById<MapView>(R.id.mapview).onCreate(mapViewBundle)
        // onMapReady is called back asynchronously once the map can be used.
        findViewById<MapView>(R.id.mapview).getMapAsync(this)
    }


    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_ADDRESS = "address"
        private const val EXTRA_LATITUDE = "latitude"
        private const val EXTRA_LONGITUDE = "longitude"

        private const val MAPVIEW_BUNDLE_KEY = "MapViewBundleKey"

        /**
         * The extra keys used here must match those read back in onMapReady.
         */
        fun getIntent(
                context: Context,
                title: String,
                address: String,
                latitude: Double,
                longitude: Double
        ): Intent {
            val intent = Intent(context, MapActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_ADDRESS, address)
            intent.putExtra(EXTRA_LATITUDE, latitude)
            intent.putExtra(EXTRA_LONGITUDE, longitude)
            return intent
        }
    }

    override fun onStart() {
        super.onStart()
        findViewById<MapView>(R.id.mapview).onStart()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapview).onResume()
    }

    /**
     * On the way down the MapView is paused, stopped and destroyed before the activity's own call,
     * the reverse of the start-up order.
     */
    override fun onPause() {
        findViewById<MapView>(R.id.mapview).onPause()
        super.onPause()
    }

    override fun onStop() {
        findViewById<MapView>(R.id.mapview).onStop()
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<MapView>(R.id.mapview).onDestroy()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        findViewById<MapView>(R.id.mapview).onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Reuses or creates the nested bundle so the MapView writes its state under its own key,
        // which onCreate reads back.
        var mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle)
        }

        findViewById<MapView>(R.id.mapview).onSaveInstanceState(mapViewBundle)
    }

    override fun onMapReady(map: GoogleMap) {
        this.googleMap = map
        googleMap.uiSettings.isZoomControlsEnabled = true

        val title = intent.getStringExtra(EXTRA_TITLE)
        val address = intent.getStringExtra(EXTRA_ADDRESS)
        // Missing coordinates fall back to 0.0, which would put the marker at latitude 0,
        // longitude 0.
        val latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0.0)
        val longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0.0)

        val location: LatLng = LatLng(latitude, longitude)
        // showInfoWindow opens the title and address at once, without a tap on the marker.
        googleMap
                .addMarker(
                        MarkerOptions()
                                .position(location)
                                .title(title)
                                .snippet(address))
                .showInfoWindow()
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 12f))

        // The map stays hidden behind the progress bar until this point.
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        findViewById<MapView>(R.id.mapview).visibility = View.VISIBLE
    }
}
