/*
 * Shows a Google map with at most one spot marker. On first launch the spot comes from the intent
 * extras lat, lon and title; after a recreation it comes from the saved "spot". onCreate fills
 * mSpots and mCenterSpot and asks the map fragment for the map asynchronously. onMapReady then
 * moves the camera and draws the markers. mMarkers mirrors the markers on the map, so clearMarkers
 * runs before markers are added again.
 */
package jp.or.pridadex.app.karatsucastle.spot_map

import android.os.Bundle
import android.os.Handler
import android.view.View

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.wang.avi.AVLoadingIndicatorView

import jp.or.pridadex.app.karatsucastle.Config
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.orm.model.ArSpot

class MapsActivity : BaseActivity(), OnMapReadyCallback {
    protected var mHandler: Handler? = null
    protected var mProgress: AVLoadingIndicatorView? = null
    protected val mMarkers = ArrayList<Marker>()
    protected val mSpots = ArrayList<ArSpot>()
    var mCenterSpot: ArSpot? = null

    private var mMap: GoogleMap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        setTitle(R.string.title_spot_map)

        // After a recreation the saved "spot" is restored as the center spot.
        if (savedInstanceState != null) {
            (savedInstanceState.getSerializable("spot") as? ArSpot)?.let { spot ->
                mCenterSpot = spot
                mSpots.add(spot)
            }
        } else {
            intent.let { intent ->
                ArSpot().apply {
                    // A missing extra gives null here, so the check below decides whether any spot
                    // is shown.
                    lat = intent.getSerializableExtra("lat") as Double?
                    lon = intent.getSerializableExtra("lon") as Double?
                    title = intent.getStringExtra("title")

                    // A spot is kept only when both coordinates arrived; otherwise the map opens
                    // on the castle location with no marker.
                    if (lat != null && lon != null) {
                        mCenterSpot = this
                        mSpots.add(this)
                    }
                }
            }
        }

        mHandler = Handler()
        mProgress = findViewById<View>(R.id.indicator) as? AVLoadingIndicatorView

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    override fun onResume() {
        super.onResume()
        sendScreenView("スポット地図")
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // The `!!` on lat and lon rests on mCenterSpot only being set after the null check, or
        // from a spot that was saved after passing it. With a spot the camera uses zoom 13;
        // without one it uses CASTLE_LOCATION at zoom 11.
        mCenterSpot?.let { spot ->
            mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(spot.lat!!, spot.lon!!), 13f))
        } ?: kotlin.run {
            mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(Config.CASTLE_LOCATION.latitude, Config.CASTLE_LOCATION.longitude), 11f))
        }

        initializeSpots()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // A null mCenterSpot is saved as null, so the safe cast in onCreate finds nothing and the
        // map shows no spot.
        outState?.putSerializable("spot", mCenterSpot)
    }

    fun initializeSpots() {
        displaySpots(mSpots)

        // The indicator is hidden only after the markers are drawn, which happens once the map is
        // ready.
        mProgress?.smoothToHide()
    }

    fun displaySpots(spots: ArrayList<ArSpot>) {
        addMarkers(spots)
        fitBounds()
    }

    fun clearMarkers() {
        mMarkers.forEach { marker ->
            removeMarker(marker)
        }
        // The list is emptied only after each marker is removed from the map, so the list and the
        // map stay in step.
        mMarkers.clear()
    }

    fun removeMarker(marker: Marker) {
        marker.remove()
    }

    fun putMarker(spot: ArSpot) {
        // Spots whose position is null get no marker and are not tracked.
        spot.position?.let { pos ->
            val latlng = LatLng(pos.latitude, pos.longitude)
            val markerOption = MarkerOptions().position(latlng).title(spot.title)
            // When mMap is null nothing is added, so mMarkers only holds markers that are really
            // on the map.
            mMap?.addMarker(markerOption)?.also { marker ->
                mMarkers.add(marker)
            }
        }
    }

    fun addMarkers(spots: List<ArSpot>) {
        clearMarkers()

        spots.forEach { spot -> putMarker(spot) }
    }

    /**
     * Zooms to 13 around the current camera target without moving the center. Without markers the
     * camera keeps its zoom.
     */
    fun fitBounds() {
        if (mMarkers.isEmpty()) return
        val currentZoomLevel = 13f
        val cameraUpdate = CameraUpdateFactory.zoomTo(currentZoomLevel)
        mMap?.animateCamera(cameraUpdate)
    }

    /**
     * LatLngBounds.Builder.build needs at least one included point, so call this only when
     * mMarkers is not empty.
     */
    fun getMarkerBounds(): LatLngBounds {
        return LatLngBounds.Builder().also { builder ->
            mMarkers.forEach { builder.include(it.position) }
        }.build()
    }

    companion object {
        val LOADER_ID = 1
    }
}
