/*
 * Shows a camera preview and plays a Lottie animation for a spot when the device's compass heading
 * points toward it. On resume it starts the camera, the sensors and a location request. The first
 * location result loads the spot list through a loader, and showSpots turns each spot's bearing
 * from that location into a band of keys in mArDegreeMap. onSensorChanged filters accelerometer or
 * gravity readings together with magnetic readings into an azimuth. When that azimuth moves by
 * more than 3 degrees, a single-thread pool looks the heading up in the map and posts view changes
 * to the main-thread handler. Tapping the animation opens ArResultActivity for the spot at the
 * last recorded heading.
 */
package jp.or.pridadex.app.karatsucastle.ar

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.support.v4.app.LoaderManager
import android.support.v4.content.ContextCompat
import android.support.v4.content.Loader
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.google.android.cameraview.CameraView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.wang.avi.AVLoadingIndicatorView

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.TAG
import jp.or.pridadex.app.karatsucastle.ar.util.ArUtility
import jp.or.pridadex.app.karatsucastle.api.loader.ArSpotsLoader
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.orm.model.ArSpot

class ArFragment : BaseFragment(), SensorEventListener, GoogleApiClient.OnConnectionFailedListener {
    private val REQUEST_CAMERA_PERMISSION = 1

    var mLottieAnimationView: LottieAnimationView? = null
    var mLoadingIndicator: AVLoadingIndicatorView? = null
    /**
     * Wall-clock time of the last sensor event that passed the 50 ms throttle in onSensorChanged;
     * one value is shared by every sensor type.
     */
    var mLastDetectedTime: Long = 0


    var mFusedLocationClient: FusedLocationProviderClient? = null
    protected var mLocationCallback: LocationCallback? = null
    protected var mLocationRequest: LocationRequest? = null
    /**
     * Set from the location callback; showSpots writes nothing while it is null.
     */
    protected var mLocation: Location? = null


    /**
     * Created in onCreate on the main thread, so work posted to it runs there; the pool thread
     * uses it to hand view changes back.
     */
    var mHandler: Handler? = null
    /**
     * One worker thread, so the heading lookups submitted by onSensorChanged run one at a time, in
     * submission order.
     */
    var mThreadPool: ExecutorService? = null

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Filled only by the loader in initializeSpots. Its strong references keep the map's weak
     * references alive, and initializeSpots starts no load while it holds any spot.
     */
    val mArSpots = ArrayList<ArSpot>()
    /**
     * Keys are whole degrees from -180 to 180. The weak references stay valid while mArSpots holds
     * the spots. Written on the main thread and read on the pool thread.
     */
    val mArDegreeMap = ConcurrentHashMap<Int, WeakReference<ArSpot>>()




    private var mSensorManager: SensorManager? = null
    private var mSensorEventListener: SensorEventListener? = null

    private var mListener: BaseFragment.OnFragmentInteractionListener? = null

    private var mRootView: View? = null
    private var mCameraView: CameraView? = null
    override fun onConnectionFailed(p0: ConnectionResult) {
        TODO("not implemented")
    }

    fun createLocationRequest() {
        // Only the priority is set; every other setting keeps the value from the LocationRequest
        // constructor.
        mLocationRequest = LocationRequest()
        mLocationRequest?.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)


    }
    fun createLocationCallback() {
        // The callback holds the fragment only weakly; once the fragment is collected, each get()
        // below returns null and the result is ignored.
        val weakThis = WeakReference(this)
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)

                // Each result stores the last location, starts a spot load if none are held, then
                // removes updates. A later onResume requests updates again and refreshes
                // mLocation, but once mArSpots has spots no new band map is built.
                weakThis.get()?.mLocation = locationResult?.lastLocation
                weakThis.get()?.initializeSpots()
                weakThis.get()?.stopLocationUpdates()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // Handler() with no looper argument binds to the current thread's looper, which is the
        // main thread in onCreate.
        mHandler = Handler()
        mThreadPool = Executors.newFixedThreadPool(1)

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)

        // The callback and the request must exist before onResume calls startLocationUpdates,
        // which passes both to the client.
        createLocationCallback()
        createLocationRequest()
    }

    fun startLocationUpdates() {
        // Results are delivered on the calling thread's looper; onResume calls this on the main
        // thread and only after both permissions are granted.
        mFusedLocationClient?.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
    }


    fun stopLocationUpdates() {
        // Any exception from removing the callback is swallowed, so both onPause and the callback
        // itself can call this without checking state.
        try {
            mFusedLocationClient?.removeLocationUpdates(mLocationCallback)
        } catch (e: Exception) {

        }
    }

    fun initializeSpots() {
        // Guarded by the spot count, so the loader is started only while no spots are held.
        if (mArSpots.size < 1) {
            // initLoader reuses an existing loader with LOADER_ID on the activity's loader manager
            // rather than creating a new one.
            activity.supportLoaderManager.initLoader(LOADER_ID, null, object : LoaderManager.LoaderCallbacks<List<ArSpot>> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<ArSpot>> {
                    // Showing the indicator is posted to the handler rather than done inside
                    // onCreateLoader.
                    mHandler?.post {
                        mLoadingIndicator?.smoothToShow() }
                    return ArSpotsLoader(activity)
                }

                override fun onLoadFinished(loader: Loader<List<ArSpot>>?, data: List<ArSpot>?) {
                    // A null result adds nothing, but showSpots still runs over whatever spots are
                    // already held.
                    if (data != null) {
                        for (spot in data){
                            mArSpots.add(spot)
                        }
                    }
                    showSpots(mArSpots)
                    mLoadingIndicator?.smoothToHide()
                }

                override fun onLoaderReset(loader: Loader<List<ArSpot>>?) {

                }

            })

        }



    }

    /**
     * Needs mLocation; without it no keys are written. Entries are only added or overwritten,
     * never removed, and where two spots' bands overlap, the spot later in the list owns the
     * shared degrees.
     */
    fun showSpots(spots: ArrayList<ArSpot>) {
        val currentLocation = mLocation
        if (currentLocation != null) {
            var debags = ""
            for (spot in spots) {
                if(spot.position != null){
                    // The result is used as whole degrees. Values above 180 are shifted into the
                    // negative half to match the -180..180 azimuth used by onSensorChanged; for
                    // example, 350 becomes -10.
                    val angle = ArUtility.CalcurateAngle(currentLocation, spot.position!!)
                    val displayAngle = angle.let {
                        if (it > 180) {
                            it - 360
                        } else {
                            angle
                        }
                    }

                    debags += "\n" + displayAngle.toString() + "°" + " : " + spot.title


                    // 前後10度
                    val range = 10


                    // Writes 21 keys, displayAngle-10 through displayAngle+10, wrapping past ±180.
                    // Example: a spot at 175 covers 165..180 directly, and 181..185 are stored as
                    // -179..-175; a spot at -10 covers -20..0.
                    for (i in displayAngle - range..displayAngle + range) {
                        val index = i.let {
                            if (i > 180) {
                                i - 360
                            } else if (i < -180) {
                                i + 360
                            } else {
                                i
                            }
                        }
                        mArDegreeMap[index] = WeakReference(spot)
                    }

                }
            }

        }

    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // If inflater is null, every view field stays null and the ?. calls below do nothing.
        val view =  inflater?.inflate(R.layout.fragment_ar, container, false)
        mRootView = view?.findViewById(R.id.root_view)
        mCameraView = view?.findViewById(R.id.camera)
        // mCallback only logs camera events and shows a toast when a picture is taken.
        mCameraView?.addCallback(mCallback)
        mLottieAnimationView = view?.findViewById(R.id.animation_view)
        mLottieAnimationView?.useExperimentalHardwareAcceleration()
        mLottieAnimationView?.useExperimentalHardwareAcceleration(true)
        mLottieAnimationView?.setOnClickListener { v -> onClickAnimationView(v) }
        mLoadingIndicator = view?.findViewById(R.id.indicator)
        return view
    }

    override fun onPause() {
        // Releases the camera, all sensor registrations and location updates; onResume registers
        // them again.
        mCameraView?.stop()
        mSensorManager?.unregisterListener(this)
        stopLocationUpdates()
        super.onPause()
    }

    override fun onResume() {

        super.onResume()
        sendScreenView("パノラマビューAR")
        // Magnetic readings come at game rate, accelerometer and gravity readings at the fastest
        // rate; the 50 ms throttle in onSensorChanged caps how many of them are processed.
        val magnetic = mSensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        mSensorManager?.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_GAME);
        val accel = mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        mSensorManager?.registerListener(this, accel, SensorManager.SENSOR_DELAY_FASTEST);
        val gravity = mSensorManager?.getDefaultSensor(Sensor.TYPE_GRAVITY)
        // registerListener reports whether registration succeeded. When gravity is available, the
        // accelerometer is dropped, since both feed fAccell. Comparing with true also covers a
        // null mSensorManager.
        val hasGrav = mSensorManager?.registerListener(this, gravity, SensorManager.SENSOR_DELAY_FASTEST);
        if (hasGrav == true) {
            mSensorManager?.unregisterListener(this, accel);
        }



        // Camera and location start only when both permissions are granted; otherwise both are
        // requested together, once, so that a denial does not bring the request back on resume.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mCameraView?.start()
            startLocationUpdates()
        } else if (isPermissionRequested) {
            // Asked already on this screen; the answer stands.
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            isPermissionRequested = true
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CAMERA_PERMISSION)
        } else {
            isPermissionRequested = true
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CAMERA_PERMISSION)
        }
        // The compass warning appears on the first resume of this instance; the flag keeps later
        // resumes from showing it again.
        if (!isUnreliableAlertShown) {
            AlertDialog.Builder(activity)
                    .setTitle(R.string.alert_title_compass_unreliable)
                    .setMessage(R.string.alert_message_compass_unreliable)
                    .setPositiveButton(R.string.btn_ok, null)
                    .show()
            isUnreliableAlertShown = true
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }


    /**
     * Filtered sensor vectors. Each stays null until its sensor's second event, fAccell is shared
     * by accelerometer and gravity, and neither is cleared on pause, so filtering continues from
     * older values after a resume.
     */
    private var fAccell: FloatArray? = null
    private var fMagnetic: FloatArray? = null

    var isUnreliableAlertShown = false; // コンパス精度のアラートを表示済みか
    private var isPermissionRequested = false


    /**
     * Neither flag is set back to true, so only the first event after the fragment is created is
     * dropped, not the first after each resume.
     */
    private var noiseAccell = true // 加速度センサーノイズカット用
    private var noiseMagnetic = true // 地磁気センサーノイズカット用


    /**
     * Last azimuth, in whole degrees, that triggered a map lookup; onClickAnimationView treats it
     * as the current heading.
     */
    var mDeg: Int = 0

    override fun onSensorChanged(event: SensorEvent) {
        // Events arriving less than 50 ms after the last handled one are dropped whatever their
        // sensor, so an accelerometer event at t=100 ms blocks a magnetic one at t=130 ms. The
        // time is recorded before the type checks, so a discarded first reading also counts.
        if (mLastDetectedTime > System.currentTimeMillis() - 50) {
            return
        }

        when (event.accuracy) {
            SensorManager.SENSOR_STATUS_UNRELIABLE, SensorManager.SENSOR_STATUS_ACCURACY_LOW, SensorManager.SENSOR_STATUS_NO_CONTACT -> {
                mHandler?.post({
                })
            }
        }

        mLastDetectedTime = System.currentTimeMillis()




        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> {

                if (fAccell == null) {
                    // ノイズ除去
                    if ( noiseAccell ) {
                        noiseAccell = false //一回だけノイズデータを捨てる
                        return
                    }
                    fAccell = event.values.clone()
                } else {
                    // Low-pass blend that weights the new reading at 80%: an old value of 10 and a
                    // reading of 20 give 0.8*20 + 0.2*10 = 18.
                    val k = 0.8f
                    fAccell!![0] = k * event.values[0] + (1 - k) * fAccell!![0]
                    fAccell!![1] = k * event.values[1] + (1 - k) * fAccell!![1]
                    fAccell!![2] = k * event.values[2] + (1 - k) * fAccell!![2]
                }


            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                if (fMagnetic == null) {
                    // ノイズ除去
                    if (noiseMagnetic) {
                        noiseMagnetic = false
                        return
                    }
                    fMagnetic = event.values.clone()

                } else {
                    // Heavier smoothing for the compass: an old value of 10 and a reading of 20
                    // give 0.2*20 + 0.8*10 = 12, so heading changes settle over several events.
                    val k = 0.2f
                    fMagnetic!![0] = k * event.values[0] + (1 - k) * fMagnetic!![0]
                    fMagnetic!![1] = k * event.values[1] + (1 - k) * fMagnetic!![1]
                    fMagnetic!![2] = k * event.values[2] + (1 - k) * fMagnetic!![2]
                }


            }
            // Gravity readings use the same fAccell array and noise flag as the accelerometer;
            // onResume unregisters the accelerometer when gravity registered, so normally only one
            // source feeds it.
            Sensor.TYPE_GRAVITY -> {

                if (fAccell == null) {
                    // ノイズ除去
                    if ( noiseAccell) {
                        noiseAccell = false //一回だけノイズデータを捨てる
                        return
                    }
                    fAccell = event.values.clone()
                } else {
                    val k = 0.8f
                    fAccell!![0] = k * event.values[0] + (1 - k) * fAccell!![0]
                    fAccell!![1] = k * event.values[1] + (1 - k) * fAccell!![1]
                    fAccell!![2] = k * event.values[2] + (1 - k) * fAccell!![2]
                }
            }
        }


        // No heading is computed until both vectors exist, that is, until each source has
        // delivered at least two events.
        if (fAccell != null && fMagnetic != null) {
            // 加速度・地磁気センサー取得データがNULLでない時
            val inR = FloatArray(9)
            // 加速度・地磁気センサーから傾斜・回転行列を求める
            SensorManager.getRotationMatrix(inR, null, fAccell, fMagnetic)

            val outR = FloatArray(9)
            // The axis pair depends on the current display rotation, so the azimuth follows how
            // the screen is turned.
            remapCoordinateWithDeviceRotation(inR, outR, activity)


            // 傾斜・回転行列から3軸センサーにおける各種角度を求める
            val fAttitude = FloatArray(3)
            //azimuth, pitch, roll
            SensorManager.getOrientation(outR, fAttitude)

            // getOrientation gives the azimuth in radians from -π to π, so this is -180..180
            // degrees. toInt truncates toward zero, so -12.7 becomes -12, matching the
            // whole-degree keys of mArDegreeMap.
            val attitude = Math.toDegrees(fAttitude[0].toDouble())

            val animationView = mLottieAnimationView

            val deg = attitude.toInt()

            // Changes of 3 degrees or less are ignored: with mDeg at 10, a heading of 13 does
            // nothing and 14 triggers a lookup. Crossing ±180 counts as a large change; 179 to
            // -179 differs by 358.
            if (Math.abs(mDeg - deg) > 3){
                val tm = System.currentTimeMillis()
                mThreadPool?.submit {
                    // A task that starts more than 20 ms after it was submitted is skipped, so a
                    // backlog in the single-thread pool does not replay old headings.
                    if (tm > System.currentTimeMillis() - 20){
                        if (mArDegreeMap.containsKey(deg)){
                            val anim = mArDegreeMap[deg]
                            val item = anim?.get()
                            val composition = item?.lottieComposition
                            val path = item?.json
                            mHandler?.post {

                                // キャッシュ済みのJsonファイルがあれば読み込み
                                val lastId = mLottieAnimationView?.tag
                                // The view's tag holds the id of the spot whose animation is
                                // loaded, so staying inside one spot's band does not reload it. A
                                // cached composition is preferred over loading from the json path.
                                if (lastId != item?.id) {
                                    if (composition != null) {
                                        mLottieAnimationView?.setComposition(composition)
                                        mLottieAnimationView?.tag = item?.id
                                    } else if(path != null) {
                                        mLottieAnimationView?.clearAnimation()
                                        mLottieAnimationView?.setAnimation(path)
                                        mLottieAnimationView?.tag = item?.id
                                    }
                                }
                                mLottieAnimationView?.visibility = View.VISIBLE

                            }

                            // After 350 ms, the animation plays and loops only if the tag still
                            // names this spot; turning away in the meantime changes or clears the
                            // tag, which cancels playback.
                            val tag = item?.id
                            // 少し遅らせ、表示中のタグが同じスポットの場合のみ再生する
                            mHandler?.postDelayed({
                            mLottieAnimationView?.let {
                                val t = it.tag
                                if (t == tag) {
                                    it.playAnimation()
                                    it.loop(true)
                                }
                            }

                            },350)

                        }else{
                            // No spot at this heading: the tag is cleared so a pending delayed
                            // play finds no match, and the view is hidden and paused.
                            mHandler?.post {
                                if (animationView != null){
                                    mLottieAnimationView?.tag = null
                                    animationView.visibility = View.INVISIBLE
                                    animationView.loop(false)
                                    animationView.pauseAnimation()
                                }
                            }
                        }
                    }
                }
                // Updated whenever the threshold was crossed, whether or not the pool task later
                // ran or found a spot.
                mDeg = deg
            }



        }
    }


    /**
     * Each display rotation picks an axis pair for remapCoordinateSystem, so getOrientation
     * measures the azimuth relative to how the screen is turned.
     */
    private fun remapCoordinateWithDeviceRotation(inR: FloatArray, outR: FloatArray, activity: Activity) {

        val axis = getDisplayRotation(activity)
        when (axis) {
            Surface.ROTATION_0
            ->
                // 通常
                SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_Z, SensorManager.AXIS_Y, outR);
            Surface.ROTATION_90
            -> SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_Y,
                    SensorManager.AXIS_MINUS_Z, outR);
            Surface.ROTATION_180
            -> SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_MINUS_Z,
                    SensorManager.AXIS_MINUS_Y, outR);
            Surface.ROTATION_270
            -> SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_MINUS_Y,
                    SensorManager.AXIS_Z, outR);
        }
    }


    private val mCallback = object : CameraView.Callback() {

        override fun onCameraOpened(cameraView: CameraView?) {
            Log.d(TAG, "onCameraOpened")
        }

        override fun onCameraClosed(cameraView: CameraView?) {
            Log.d(TAG, "onCameraClosed")
        }

        override fun onPictureTaken(cameraView: CameraView?, data: ByteArray?) {
            Log.d(TAG, "onPictureTaken " + data!!.size)
            Toast.makeText(cameraView!!.context, "Picture Taken",
                    Toast.LENGTH_SHORT).show()
        }

    }

    fun onClickAnimationView(v: View?){
        // Uses mDeg, the last heading that passed the 3 degree threshold, not the latest sensor
        // reading. If the weak reference has been cleared, the spot id extra is null.
        if(mArDegreeMap.containsKey(mDeg)){
            val spot = mArDegreeMap[mDeg]

            val intent = Intent(activity, ArResultActivity::class.java)
            intent.putExtra(ArResultActivity.ARG_SPOT, spot?.get()?.id)
            ContextCompat.startActivity(activity, intent, null)
        }

    }



    /**
     * @param activity 自身のActivity
     * @return ディスプレイの回転 (Surface.ROTATION_0 〜 Surface.ROTATION_270)
     */
    private fun getDisplayRotation(activity: Activity): Int {
        val windowManager = activity.windowManager
        @Suppress("DEPRECATION")
        val display = windowManager.defaultDisplay
        return display.rotation
    }


    /**
     * Converts radians to degrees; for example, π gives 180.
     */
    private fun rad2deg(rad: Float): Float {
        return rad * 180 / Math.PI.toFloat()
    }



    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // The sensor manager is obtained here, before onResume registers listeners with it.
        mSensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The check is against BaseFragment's listener interface, not the
        // OnFragmentInteractionListener nested in this class.
        if (context is BaseFragment.OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onStop() {
        super.onStop()
        mCameraView?.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mCameraView = null
        mLoadingIndicator = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes location updates, drops the client references and shuts the pool down; shutdown
        // lets lookups already submitted finish but accepts no new ones.
        mFusedLocationClient?.removeLocationUpdates(mLocationCallback)
        mLocationCallback = null
        mFusedLocationClient = null
        mSensorManager?.unregisterListener(mSensorEventListener)
        mSensorManager = null
        mThreadPool?.shutdown()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }



    companion object {
        val LOADER_ID = 2
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"

        /**
         * The arguments are an empty bundle, so onCreate reads null for both params.
         */
        fun newInstance(): ArFragment {
            val fragment = ArFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
