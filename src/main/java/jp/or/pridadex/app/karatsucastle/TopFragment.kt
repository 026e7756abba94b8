/*
 * The home screen. Its buttons open other activities, or web pages whose URL is picked by locale,
 * and one AR button checks camera and fine-location permission before asking the fused location
 * client for a fix. When the fix arrives, the callback stores it and opens the AR screen only if
 * the fix lies within Config.CASTLE_AREA_METRICS of Config.CASTLE_LOCATION. Otherwise it shows an
 * error dialog, and in both cases it then stops updates. onCreate must run before any tap, because
 * it builds the handler, client, callback and request. onStart hides the host's action bar, and
 * onStop shows it again and cancels pending updates.
 */
package jp.or.pridadex.app.karatsucastle

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import java.lang.ref.WeakReference

import jp.or.pridadex.app.karatsucastle.ar.ArActivity
import jp.or.pridadex.app.karatsucastle.ar_map.MapsActivity
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.gallery.GalleryActivity
import jp.or.pridadex.app.karatsucastle.general_webview.GeneralWebViewActivity
import jp.or.pridadex.app.karatsucastle.guide.GuideActivity
import jp.or.pridadex.app.karatsucastle.memorial_image.MemorialImageActivity

/**
 * A simple [Fragment] subclass.
 * Use the [TopFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class TopFragment : BaseFragment(), GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in onCreate with the no-argument constructor, so it is tied to the looper of the
     * thread running onCreate. It is used only to post the AR launch.
     */
    var mHandler: Handler? = null
    private var mButton2: ImageButton? = null

    /**
     * Created in onCreate and used by startLocationUpdates and stopLocationUpdates, which do
     * nothing while it is still null.
     */
    var mFusedLocationClient: FusedLocationProviderClient? = null
    protected var mLocationRequest: LocationRequest? = null
    protected var mLocationCallback: LocationCallback? = null
    /**
     * The latest fix written by the location callback and read by openArIfInGeofenceArea. It stays
     * null until a result arrives.
     */
    protected var mLocation: Location? = null

    private var mParam1: String? = null
    private var mParam2: String? = null

    private var mListener: BaseFragment.OnFragmentInteractionListener? = null

    // An unresolvable error has occurred and a connection to Google APIs
    // could not be established.
    override fun onConnectionFailed(result: ConnectionResult) {
        Toast.makeText(activity, "Connection Failed!", Toast.LENGTH_LONG).show()
    }

    fun createLocationRequest() {
        // Asks for balanced power accuracy and caps the batching delay at 200 ms. The request
        // carries no other settings.
        mLocationRequest = LocationRequest()
        mLocationRequest?.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        mLocationRequest?.maxWaitTime = 200
    }


    /**
     * One dialog serves two cases: location is unavailable, or the fix falls outside the castle
     * area. Its single button has a null listener, so pressing it only dismisses the dialog.
     */
    fun locationFailedAlert() {
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle(R.string.error_title)
                .setMessage(R.string.error_ar_invalid_location)

        dialogBuilder.setPositiveButton(R.string.btn_cancel, null)
        dialogBuilder.show()
    }

    fun createLocationCallback() {
        // The callback is handed to the location client, so it holds the fragment only weakly.
        // Each call re-reads get(), so once the fragment is collected every step is skipped.
        val weakThis = WeakReference(this)

        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)
                weakThis.get()?.let {
                    // lastLocation can be null. mLocation is then cleared, and the geofence check
                    // that follows shows the error dialog.
                    it.mLocation = locationResult?.lastLocation
                }
                weakThis.get()?.openArIfInGeofenceArea()
                // Updates stop after the first result, so each AR tap yields one fix and at most
                // one decision.
                weakThis.get()?.stopLocationUpdates()
            }

            override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                super.onLocationAvailability(locationAvailability)
                // A null report counts the same as an unavailable one and shows the error dialog.
                if (locationAvailability == null || locationAvailability?.isLocationAvailable == false) {
                    weakThis.get()?.locationFailedAlert()
                }
            }
        }
    }

    fun openArIfInGeofenceArea() {
        val currentLocation = mLocation
        // Location.distanceTo measures in meters, and the test is strict. For example, with a
        // limit of 500, a fix 150 m away opens AR and one exactly 500 m away does not. A null fix
        // always takes the alert branch.
        if (currentLocation != null && Config.CASTLE_LOCATION.distanceTo(currentLocation) < Config.CASTLE_AREA_METRICS) {
            // The launch is posted rather than run at once, so it happens on the handler's looper
            // after the callback returns. Nothing is posted if mHandler is still null.
            mHandler?.post { ContextCompat.startActivity(activity, Intent(activity, ArActivity::class.java), null) }
        } else {
            locationFailedAlert()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments bundle is filled only by newInstance.
        if (arguments != null) {
            mParam1 = arguments?.getString(ARG_PARAM1)
            mParam2 = arguments?.getString(ARG_PARAM2)
        }
        mHandler = Handler()
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
        // Callback and request are built here so that both exist before startLocationUpdates
        // passes them to the client.
        createLocationCallback()
        createLocationRequest()
    }

    fun startLocationUpdates() {
        // Looper.myLooper() delivers callbacks on the calling thread's looper. When this runs from
        // a button click, that thread is the main thread.
        mFusedLocationClient?.requestLocationUpdates(mLocationRequest,
                mLocationCallback, Looper.myLooper())
    }

    fun stopLocationUpdates() {
        mFusedLocationClient?.removeLocationUpdates(mLocationCallback)
    }

    fun makeArOpenRequest() {
        // Three branches. If both permissions are granted, a fix is requested. If no rationale is
        // due for either permission, both are requested directly. Otherwise an explanation dialog
        // asks first: OK requests both under TOPFRAGMENT_REQUEST_LOCATION_PERMISSION, and Cancel
        // does nothing.
        if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates()
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(activity,
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION),
                    TOPFRAGMENT_REQUEST_LOCATION_PERMISSION)
        } else {
            AlertDialog.Builder(activity)
                    .setTitle(R.string.confirm_title)
                    .setMessage(R.string.permission_message_access_location)
                    .setPositiveButton(R.string.btn_ok) { dialog, which ->
                        ActivityCompat.requestPermissions(activity,
                                arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION),
                                TOPFRAGMENT_REQUEST_LOCATION_PERMISSION)
                    }
                    .setNegativeButton(R.string.btn_cancel) { dialog, which -> }.show()

        }

    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rtnView = inflater!!.inflate(R.layout.fragment_top, container, false)
        // The safe cast leaves the field null if the view is missing or is not an ImageButton. No
        // listener is then attached, and the other buttons are handled the same way.
        mButton2 = rtnView.findViewById(R.id.button2) as? ImageButton
        mButton2?.setOnClickListener {
            ContextCompat.startActivity(activity, Intent(activity, MemorialImageActivity::class.java), null)
        }

        val mButton3 = rtnView.findViewById(R.id.button3) as ImageButton?
        mButton3?.setOnClickListener {
            ContextCompat.startActivity(activity, Intent(activity, GuideActivity::class.java), null)
        }

        val mButton5 = rtnView.findViewById(R.id.button5) as ImageButton?
        mButton5?.setOnClickListener {
            // The AR button does not open AR directly. It starts the permission and location
            // checks.
            makeArOpenRequest()
        }

        val mButton6 = rtnView.findViewById(R.id.button6) as ImageButton?
        mButton6?.setOnClickListener {
            ContextCompat.startActivity(activity, Intent(activity, GalleryActivity::class.java), null)
        }

        val mButton4 = rtnView.findViewById(R.id.button4) as ImageButton?
        mButton4?.setOnClickListener {
            ContextCompat.startActivity(activity, Intent(activity, MapsActivity::class.java), null)
        }

        val mButton11 = rtnView.findViewById(R.id.button11) as ImageButton?
        mButton11?.setOnClickListener {
            // Each web page button builds the same intent: a locale URL for a page key, a display
            // title from resources, and a fixed label passed as ARG_GA_TITLE.
            val intent = Intent(activity, GeneralWebViewActivity::class.java)
            intent.putExtra(GeneralWebViewActivity.ARG_URL, Router.webViewLocaleUrl("operation"))
            intent.putExtra(GeneralWebViewActivity.ARG_TITLE, getString(R.string.title_tutorial))
            intent.putExtra(GeneralWebViewActivity.ARG_GA_TITLE, "操作説明")
            ContextCompat.startActivity(activity, intent, null)
        }

        val mButton12 = rtnView.findViewById(R.id.button12) as ImageButton?
        mButton12?.setOnClickListener {
            val intent = Intent(activity, GeneralWebViewActivity::class.java)
            intent.putExtra(GeneralWebViewActivity.ARG_URL, Router.webViewLocaleUrl("inquiries"))
            intent.putExtra(GeneralWebViewActivity.ARG_TITLE, getString(R.string.title_inquiries))
            intent.putExtra(GeneralWebViewActivity.ARG_GA_TITLE, "お問い合わせ")
            ContextCompat.startActivity(activity, intent, null)
        }

        val mButton14 = rtnView.findViewById(R.id.button14) as ImageButton?
        mButton14?.setOnClickListener {
            val intent = Intent(activity, GeneralWebViewActivity::class.java)
            intent.putExtra(GeneralWebViewActivity.ARG_URL, Router.webViewLocaleUrl("access"))
            intent.putExtra(GeneralWebViewActivity.ARG_TITLE, getString(R.string.title_access))
            intent.putExtra(GeneralWebViewActivity.ARG_GA_TITLE, "交通アクセス")
            ContextCompat.startActivity(activity, intent, null)
        }
        val mButton15 = rtnView.findViewById(R.id.button15) as ImageButton?
        mButton15?.setOnClickListener {
            val intent = Intent(activity, GeneralWebViewActivity::class.java)
            intent.putExtra(GeneralWebViewActivity.ARG_URL, Router.webViewLocaleUrl("privacy"))
            intent.putExtra(GeneralWebViewActivity.ARG_TITLE, getString(R.string.title_privacy_policy))
            intent.putExtra(GeneralWebViewActivity.ARG_GA_TITLE, "プライバシーポリシー")
            ContextCompat.startActivity(activity, intent, null)
        }

        return rtnView
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen view under a fixed label each time the fragment resumes, not only on
        // first display.
        sendScreenView("ホーム画面")
    }

    fun onButtonPressed(uri: Uri) {
        // Does nothing while detached, because onDetach clears the listener.
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host context must implement the listener. Attaching to any other context throws at
        // once instead of failing later in onButtonPressed.
        if (context is BaseFragment.OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onStart() {
        // The action bar is hidden only while this fragment is started, and onStop restores it and
        // re-enables the home-as-up default.
        super.onStart()
        (activity as? BaseActivity)?.supportActionBar?.hide()
        (activity as? BaseActivity)?.supportActionBar?.setDefaultDisplayHomeAsUpEnabled(false)
    }

    override fun onStop() {
        super.onStop()
        // Cancels any pending request, so a fix arriving after the screen stops cannot open AR or
        // show the dialog.
        stopLocationUpdates()
        (activity as? BaseActivity)?.supportActionBar?.show()
        (activity as? BaseActivity)?.supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnFragmentInteractionListener : BaseFragment.OnFragmentInteractionListener {
        override fun onFragmentInteraction(uri: Uri)
    }

    companion object {

        /**
         * Request code that both permission branches of makeArOpenRequest pass to
         * requestPermissions.
         */
        val TOPFRAGMENT_REQUEST_LOCATION_PERMISSION = 8253

        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment TopFragment.
         */
        fun newInstance(param1: String, param2: String): TopFragment {
            // The parameters go into the arguments bundle rather than into fields, so onCreate can
            // read them back when the fragment is recreated.
            val fragment = TopFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
