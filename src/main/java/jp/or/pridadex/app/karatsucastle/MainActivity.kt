/*
 * Main landscape screen. Before the activity is created, it runs a Siren version check that forces
 * an alert for every kind of version change, and it then shows TopFragment in main_content. The
 * "FirstActivity" int in the "DataSave" preferences drives a first-run step: LocaleActivity is
 * launched for a result, and on RESULT_OK the flag is set to 2, the saved locale is applied and
 * the activity restarts itself. On the next creation the flag is removed. Location permission
 * results are routed back to TopFragment by its fragment tag.
 */
package jp.or.pridadex.app.karatsucastle

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import com.eggheadgames.siren.Siren
import com.eggheadgames.siren.SirenAlertType
import com.eggheadgames.siren.SirenSupportedLocales
import com.eggheadgames.siren.SirenVersionCheckType
import java.util.Locale
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.base.BaseFragment

class MainActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener {

    override fun onFragmentInteraction(uri: Uri) {
        TODO("not implemented")
    }

    private val REQUEST_CODE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        val siren = Siren.getInstance(applicationContext)
        val sirenloc = Locale.getDefault()
        // Siren's alert text switches to Japanese only when the device language is ja; otherwise
        // it keeps its default localisation.
        if (sirenloc?.language == "ja") {
            siren!!.setLanguageLocalization(SirenSupportedLocales.JA)
        }
        siren!!.setVersionCodeUpdateAlertType(SirenAlertType.FORCE)
        siren.setMajorUpdateAlertType(SirenAlertType.FORCE)
        siren.setMinorUpdateAlertType(SirenAlertType.FORCE)
        siren.setPatchUpdateAlertType(SirenAlertType.FORCE)
        siren.checkVersion(this, SirenVersionCheckType.IMMEDIATELY, Router.API_VERSIONING_JSON)

        val intent = getIntent()
        if (intent != null) {
            val action = intent.getAction()
            // The transition is cleared for any intent that is not a plain MAIN action, or that
            // carries the LAUNCHER category.
            if (Intent.ACTION_MAIN != action || intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                overridePendingTransition(0, 0)
            }
        }

        super.onCreate(savedInstanceState)

        overridePendingTransition(R.animator.fade_in, R.animator.fade_out)

        setContentView(R.layout.activity_main)

        val spref = getSharedPreferences("DataSave", Context.MODE_PRIVATE)
        // A missing key reads as 1, which opens LocaleActivity. Value 2 is written just before the
        // restart in onActivityResult, and this branch then removes the key.
        val fl = spref.getInt("FirstActivity", 1)
        if (fl == 1) {
            val intent2 = Intent(this, LocaleActivity::class.java)
            intent2.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivityForResult(intent2, REQUEST_CODE)
        } else if (fl == 2) {
            val editor = spref.edit()
            editor.remove("FirstActivity")
            editor.apply()
        }

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // onRequestPermissionsResult looks up this "TopFragment" tag to forward the location
        // grant.
        fragmentTransaction.replace(R.id.main_content, TopFragment(), "TopFragment")
        fragmentTransaction.commit()

    }

    /**
     * The location result is forwarded only when every permission was granted, so a denial does not
     * ask again. If TopFragment is not attached, the safe cast makes this do nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            TopFragment.TOPFRAGMENT_REQUEST_LOCATION_PERMISSION -> if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                (supportFragmentManager.findFragmentByTag("TopFragment") as? TopFragment)?.makeArOpenRequest()
            }

        }
    }

    override fun onStart() {
        super.onStart()

        getSupportActionBar()?.hide()
        getSupportActionBar()?.setDefaultDisplayHomeAsUpEnabled(false);
    }


    /**
     * RESULT_OK for REQUEST_CODE saves flag 2, applies the stored locale and relaunches the same
     * intent. RESULT_OK for other request codes does nothing, and any other result code finishes
     * the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    REQUEST_CODE -> {
                        val spref = getSharedPreferences("DataSave", Context.MODE_PRIVATE)
                        val edit = spref.edit()
                        edit.putInt("FirstActivity", 2)
                        edit.apply()

                        // This is null if no locale was saved under "Locale".
                        val loc = spref.getString("Locale", null)
                        changeLocale(loc)

                        // 再起動
                        val intent = getIntent()
                        finish();
                        startActivity(intent);
                    }
                }
            }
            RESULT_CANCELED -> {
                finish()
            }
            else -> {
                finish()
            }
        }
    }

}
