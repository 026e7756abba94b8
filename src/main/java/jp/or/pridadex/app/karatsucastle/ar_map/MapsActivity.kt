/*
 * Shows a map centred on the castle and marks every loaded AR spot that has a position on it.
 * onCreate shows a progress indicator and asks for the map asynchronously. When the map is ready,
 * the camera is placed and the spots are loaded through a LoaderManager loader. The loaded spots
 * go into mSpots, then become markers in mMarkers, and the camera is animated to fit all of them.
 * The progress indicator is hidden once spots are shown or found to be already present.
 */
package jp.or.pridadex.app.karatsucastle.ar_map

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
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
import jp.or.pridadex.app.karatsucastle.api.loader.ArSpotsLoader
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.orm.model.ArSpot

class MapsActivity : BaseActivity(), OnMapReadyCallback {

    protected var mHandler: Handler? = null
    protected var mProgress: AVLoadingIndicatorView? = null
    private var mMap: GoogleMap? = null
    /**
     * Holds the markers currently on the map. clearMarkers empties it, and getMarkerBounds reads
     * it to build the camera bounds.
     */
    protected val mMarkers: ArrayList<Marker> = ArrayList()
    /**
     * Collects the spots delivered by the loader. When it is non-empty, initializeSpots skips
     * loading.
     */
    protected val mSpots: ArrayList<ArSpot> = ArrayList()

    companion object {
        // Readable from outside but assignable only inside this class. It identifies the spot
        // loader to supportLoaderManager.
        var LOADER_ID = 1
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        setTitle(R.string.title_ar_map)
        mProgress = findViewById<View>(R.id.indicator) as? AVLoadingIndicatorView
        val mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment
        // The map arrives later through onMapReady, and only that callback starts spot loading, so
        // mMap is set before any marker is added.
        mapFragment.getMapAsync(this)
        mProgress?.smoothToShow()
        mHandler = Handler()
    }

    override fun onResume() {
        super.onResume()
        sendScreenView("パノラマビュースポット地図")
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // Zoom 11 around Config.CASTLE_LOCATION is the starting view until the spots arrive and
        // fitBounds moves the camera.
        mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(Config.CASTLE_LOCATION.latitude, Config.CASTLE_LOCATION.longitude), 11.0f))
        initializeSpots()
    }

    fun initializeSpots() {
        // If spots were already collected, no loader is started and only the indicator is hidden.
        if (mSpots.size < 1) {
            // With the same LOADER_ID, initLoader reuses an existing loader instead of creating a
            // new ArSpotsLoader.
            supportLoaderManager.initLoader(LOADER_ID, null, object : LoaderManager.LoaderCallbacks<List<ArSpot>> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<ArSpot>> {
                    return ArSpotsLoader(this@MapsActivity)
                }

                override fun onLoaderReset(loader: Loader<List<ArSpot>>?) {

                }

                override fun onLoadFinished(loader: Loader<List<ArSpot>>?, data: List<ArSpot>?) {
                    // A null result adds nothing, but the existing spots are still displayed and
                    // the indicator is still hidden.
                    if (data != null) {
                        for (item in data) {
                            mSpots.add(item)
                        }
                    }
                    displaySpots(mSpots)
                    mProgress?.smoothToHide()
                }
            })
        } else {
            mProgress?.smoothToHide()
        }
    }

    fun displaySpots(spots: ArrayList<ArSpot>) {
        addMarkers(spots)
        fitBounds()
    }

    /**
     * 全てのマーカーを削除
     */
    fun clearMarkers() {
        for (marker in mMarkers) {
            removeMarker(marker)
        }
        mMarkers.clear()
    }

    /**
     * マーカーを削除
     */
    fun removeMarker(marker: Marker) {
        marker.remove()
    }

    /**
     * マーカーをセット
     */
    fun putMarker(spot: ArSpot) {
        // Spots without a position get no marker.
        val position = spot.position
        if(position != null) {
            val latlng = LatLng(position.latitude, position.longitude)
            val markerOption = MarkerOptions()
                    .position(latlng)
                    .title(spot.title)

            // If the map is not ready, mMap is null, so no marker is created or tracked.
            val marker = mMap?.addMarker(markerOption)
            if (marker != null)
                mMarkers.add(marker)
        }
    }

    /**
     * マーカーをセット
     */
    fun addMarkers(spots: List<ArSpot>) {
        // Existing markers are removed first, so calling this again with the same list does not
        // leave duplicate markers.
        clearMarkers()
        for (spot in spots) {
            putMarker(spot)
        }
    }

    /**
     * 範囲をフィット
     */
    fun fitBounds() {
        // マーカーが無いと範囲を作れない
        if (mMarkers.isEmpty()) return
        // The bounds cover every tracked marker, with 200 pixels of padding around them.
        val update = CameraUpdateFactory.newLatLngBounds(getMarkerBounds(),200)
        mMap?.animateCamera(update)
    }

    /**
     * 範囲を取得
     */
    fun getMarkerBounds(): LatLngBounds {
        // LatLngBounds.Builder.build throws if no point was included, so this method relies on
        // fitBounds checking first that mMarkers is not empty.
        val builder = LatLngBounds.Builder()
        for (marker in mMarkers) {
            builder.include(marker.position)
        }
        return builder.build()
    }
}
