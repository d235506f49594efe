/*
 * Shows a map of venue locations, or of sessions coloured by each session's colour, chosen by the
 * map type passed in the intent. The activity forwards every lifecycle call to the embedded
 * MapView and keeps the MapView's saved state in a nested bundle. Once the map is ready it
 * subscribes to the view model's map data. Each emission builds a ClusterManager with one item per
 * map feature, moves the camera and installs an info window that draws the view model's selected
 * session as a schedule row. Marker clicks go back to the view model, which emits navigation
 * events that the activity turns into started activities.
 */
package com.ixroro.ui.map

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.appType
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.models.SeatStatus
import com.ixroro.models.event.EventStrings
import com.ixroro.models.map.GeoMap
import com.ixroro.models.map.MapFeature
import com.ixroro.models.map.MapType
import com.ixroro.models.session.Session
import com.ixroro.models.user.Person
import com.ixroro.models.user.UserType
import com.ixroro.repositories.config.GetConfigDisplayMessageUseCase
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.ui.map.GoogleMapViewModel.MapData
import com.ixroro.ui.schedule.ScheduleItem
import com.ixroro.ui.schedule.ScheduleItemData
import com.ixroro.utils.Logger
import com.ixroro.utils.TimeBuilder
import com.ixroro.utils.extensions.appendLineIfNeeded
import com.ixroro.utils.extensions.plus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.android.synthetic.main.google_map_activity.*

/**
 * Activity showing Google maps with markers representing Sessions around a Venue geo map
 */
class GoogleMapActivity : BaseDaggerActivity(), OnMapReadyCallback {

    private lateinit var viewModel: GoogleMapViewModel
    // Holds every Rx subscription made by this activity and is disposed in onDestroy, so no
    // handler runs after the activity is torn down.
    private val disposables = CompositeDisposable()
    override val analyticsScreen = Screens.GoogleMap


    companion object {

        private const val MAPVIEW_BUNDLE_KEY = "MapViewBundleKey"
        private const val EXTRA_MAP_TYPE = "mapType"

        /**
         * Only the map type's string value is stored; onCreate turns it back into a MapType with
         * MapType.fromName.
         */
        fun getIntent(context: Context, mapType: MapType): Intent {
            val intent = Intent(context, GoogleMapActivity::class.java)
            intent.putExtra(EXTRA_MAP_TYPE, mapType.type)
            return intent
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var timeBuilder: TimeBuilder

    @Inject
    lateinit var getConfigDisplayMessageUseCase: GetConfigDisplayMessageUseCase

    // This is assigned only in onMapReady, so observeMapData, buildClusterManager and
    // setUpGoogleMap must run after that callback or they fail on an uninitialised property.
    private lateinit var googleMap: GoogleMap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel =
            ViewModelProvider(this, viewModelFactory).get(GoogleMapViewModel::class.java)
        setContentView(R.layout.google_map_activity)
        // The MapView's own state is kept under MAPVIEW_BUNDLE_KEY, written in
        // onSaveInstanceState; on a first launch it stays null.
        var mapViewBundle: Bundle? = null
        savedInstanceState?.let {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY)
        }
        mapview.onCreate(mapViewBundle)
        mapview.getMapAsync(this)
        // The navigation streams are subscribed here, but the map data stream waits for onMapReady
        // because its handler needs googleMap.
        observeShowSessionScreenEvents()
        observeNavigateToEventSearchEvents()
        viewModel.supplyMapType(MapType.fromName(intent.getStringExtra(EXTRA_MAP_TYPE)))
    }

    override fun onStart() {
        super.onStart()
        mapview.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapview.onResume()
    }

    override fun onPause() {
        // Pause and stop reach the MapView before super, the reverse of start and resume, which
        // call super first.
        mapview.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapview.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Subscriptions are disposed before the MapView is destroyed, so no pending emission
        // reaches a destroyed view.
        disposables.dispose()
        mapview.onDestroy()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapview.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // An existing nested bundle is reused if present; otherwise a new one is attached first,
        // so the MapView always writes into the bundle that onCreate reads back.
        var mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle)
        }
        mapview.onSaveInstanceState(mapViewBundle)
    }

    override fun onMapReady(map: GoogleMap?) {
        // Without a map there is nothing to show, so the activity closes.
        if (map == null) {
            finish()
        } else {
            googleMap = map
            observeMapData()
        }
    }

    private fun observeMapData() {
        // Every emission builds a new ClusterManager and rewires the map to it. cluster() runs
        // only after setup so the first render sees the listeners and renderer. The spinner is
        // swapped for the map only after data arrives.
        disposables + viewModel.observeMapData()
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                val clusterManager = buildClusterManager(it)
                setUpGoogleMap(clusterManager, it)
                clusterManager.cluster()
                progress.visibility = View.GONE
                mapview.visibility = View.VISIBLE
            }
    }

    private fun observeShowSessionScreenEvents() {
        disposables + viewModel.observeShowSessionScreenEvents().observeOn(AndroidSchedulers.mainThread()).subscribe {
            startActivity(appNavigator.toSessionDetailsIntent(this, it.id))
        }
    }

    private fun observeNavigateToEventSearchEvents() {
        disposables + viewModel.observeNavigateToEventSearchEvents().observeOn(AndroidSchedulers.mainThread()).subscribe {
            startActivity(appNavigator.toEventDiscoveryOrEventSearchIntent(this, appType, true))
            finish()
        }
    }

    private fun buildClusterManager(mapData: MapData): ClusterManager<VenueClusterItem> {
        val clusterManager = ClusterManager<VenueClusterItem>(this, googleMap)
        clusterManager.renderer = CustomClusterRenderer(this, googleMap, clusterManager)
        // A cluster click clears the selection by passing null, and an item click selects its
        // session. Returning false leaves the click unconsumed, so the map's default marker
        // handling still runs.
        clusterManager.setOnClusterClickListener {
            viewModel.handleClusterMarkerClicks(null)
            false
        }
        clusterManager.setOnClusterItemClickListener {
            viewModel.handleClusterMarkerClicks(it.session)
            false
        }
        clusterManager.setOnClusterItemInfoWindowClickListener {
            viewModel.handleClusterInfoWindowClicks()
        }
        addClusters(clusterManager, mapData.geoMap, mapData.sessionsMap, mapData.mapType)
        return clusterManager
    }

    private fun setUpGoogleMap(
        clusterManager: ClusterManager<VenueClusterItem>,
        mapData: MapData
    ) {
        val geoMap = mapData.geoMap
        googleMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(geoMap.center.latitude, geoMap.center.longitude),
                geoMap.defaultZoom
            )
        )
        // The map's camera, marker and info window events are routed into the cluster manager,
        // which re-clusters when the camera stops moving and sends clicks to the listeners set in
        // buildClusterManager.
        googleMap.setOnCameraIdleListener(clusterManager)
        googleMap.setOnMarkerClickListener(clusterManager)
        googleMap.setOnInfoWindowClickListener(clusterManager)
        googleMap.uiSettings.isZoomControlsEnabled = true
        // A function reference is passed instead of a session, so each time a window is drawn the
        // adapter reads whatever the view model holds as selected at that moment.
        googleMap.setInfoWindowAdapter(
            ScheduleInfoWindowAdapter(
                this,
                getConfigDisplayMessageUseCase,
                timeBuilder,
                mapData.eventStrings,
                mapData.timeZoneId,
                ::getSelectedSession
            )
        )
    }

    private fun addClusters(
        clusterManager: ClusterManager<VenueClusterItem>,
        geoMap: GeoMap,
        sessionsMap: Map<String, Session>,
        mapType: MapType
    ) {
        // Each feature becomes exactly one cluster item; its session is looked up by sessionId and
        // may be null when the map holds no matching entry.
        geoMap.mapFeatures.forEach { mapFeature: MapFeature ->
            val position =
                LatLng(mapFeature.coordinates.latitude, mapFeature.coordinates.longitude)
            val session = sessionsMap[mapFeature.sessionId]
            when (mapType) {
                MapType.SESSIONS -> {
                    // Stays 0 when the color string cannot be parsed
                    var color = 0
                    try {
                        val c = session?.colorString
                        color = if (c.isNullOrBlank() || c == "#000" || c == "#000000") {
                            Color.BLACK
                        } else {
                            Color.parseColor(c)
                        }
                    } catch (e: Exception) {
                        Logger.logError(e)
                    }
                    clusterManager.addItem(
                        VenueClusterItem(
                            session,
                            position,
                            color
                        )
                    )
                }
                // Venue items carry no session, so clicking one passes null to the view model, as
                // a cluster click does.
                MapType.VENUES -> clusterManager.addItem(
                    VenueClusterItem(
                        null,
                        position,
                        Color.parseColor("#fe7569")
                    )
                )
            }
        }
    }

    private fun getSelectedSession(): Session? = viewModel.selectedSession

    private class ScheduleInfoWindowAdapter(
        context: Context,
        private val getConfigDisplayMessageUseCase: GetConfigDisplayMessageUseCase,
        private val timeBuilder: TimeBuilder,
        private val eventStrings: EventStrings,
        private val timeZoneId: String?,
        private val getSelectedSession: () -> Session?
    ) : GoogleMap.InfoWindowAdapter {

        /**
         * One row view is inflated once and rebound on every call, so all info windows share it.
         */
        private val contentView =
            LayoutInflater.from(context).inflate(R.layout.session_row, null)

        override fun getInfoWindow(marker: Marker?): View? {
            // With no selected session this returns null, and because getInfoContents is also null
            // the map falls back to its default window. A Free session with 0 or fewer available
            // seats shows empty capacity text; any other case asks the config use case for the
            // status message.
            return getSelectedSession()?.let { session ->
                val seatStatus =
                    if (SeatStatus.fromString(session.seatStatus) is SeatStatus.Free && session.availableSeats <= 0) "" else {
                        getConfigDisplayMessageUseCase.getForSeatStatus(eventStrings, SeatStatus.fromString(session.seatStatus))
                    }

                val item = ScheduleItem(null, contentView)
                item.bindData(
                    ScheduleItemData.ScheduleData(
                        session = session,
                        capacityText = seatStatus,
                        rolesText = getRolesText(session, eventStrings),
                        displayDate = "",
                        displayTime =
                        timeBuilder.buildDisplayDateFromTime(
                            session.startTime,
                            timeZoneId,
                            TimeBuilder.Format.HOUR_MINUTE
                        ),
                        isMap = true
                    )
                )
                contentView
            }
        }

        override fun getInfoContents(marker: Marker?): View? {
            return null
        }

        private fun getRolesText(session: Session, eventStrings: EventStrings): String {
            // Roles always appear in this order: moderators, exhibitors, speakers, artists,
            // sponsors. Each role's text goes through appendLineIfNeeded on the shared builder.
            val sb = StringBuilder()
            buildRolesText(sb, eventStrings, UserType.Moderator, session.moderators)
            buildRolesText(sb, eventStrings, UserType.Exhibitor, session.exhibitors)
            buildRolesText(sb, eventStrings, UserType.Speaker, session.speakers)
            buildRolesText(sb, eventStrings, UserType.Artist, session.artists)
            buildRolesText(sb, eventStrings, UserType.Sponsor, session.sponsors)
            return sb.toString()
        }

        private fun buildRolesText(
            sb: StringBuilder,
            eventStrings: EventStrings,
            role: UserType,
            roleValue: List<Person>?
        ): StringBuilder {
            // The heading is the configured role label followed by ": ", so a non-empty list
            // yields text such as label, colon, then the names.
            return sb.appendLineIfNeeded(
                getPersonString(
                    "${getConfigDisplayMessageUseCase.getForRole(eventStrings, role)}: ",
                    roleValue,
                    role
                )
            )
        }

        /**
         * An empty list yields "" for the role. A null list skips both loops, so the heading alone
         * is returned, since removeSuffix(", ") does not strip ": ". Names are joined with ", "
         * and the trailing separator removed. Speakers are ordered by customOrder first: speakers
         * B (order 2) and A (order 1) give "label: A, B".
         */
        private fun getPersonString(roleHeading: String, persons: List<Person>?, role: UserType): String {
            var personString = roleHeading
            return when {
                persons?.isEmpty() == true -> ""

                role == UserType.Speaker -> {
                    persons?.sortedBy { it.customOrder }?.forEach {
                        personString += "${it.name}, "
                    }
                    personString.removeSuffix(", ")
                }
                else -> {
                    persons?.forEach {
                        personString += "${it.name}, "
                    }
                    personString.removeSuffix(", ")
                }
            }
        }
    }
}
