/*
 * Hosts GuideFragment in R.id.main_content under the guide title and handles the QR scanner's
 * result. After any activity result, it reapplies the saved language when that differs from the
 * device default. Then, for RC_BARCODE_CAPTURE, it opens GuideResultActivity with the scanned text
 * as the "url" extra.
 */
package jp.or.pridadex.app.karatsucastle.guide

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.google.android.gms.vision.barcode.Barcode
import java.util.Locale
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.base.BaseFragment

class GuideActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener {
    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

         title = getString(R.string.title_guide)

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.main_content, GuideFragment())
        ft.commit()
    }

    override fun onFragmentInteraction(uri: Uri) {    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 言語設定 Local チェック
        val pref = getSharedPreferences("DataSave", Context.MODE_PRIVATE)
        // Runs for every result, before the request code is checked. Nothing changes when no
        // "Locale" value is saved or when it equals Locale.getDefault().language. For example, a
        // stored "ja" on a device whose default is "en" leads to changeLocale("ja").
        if (pref.getString("Locale", null) != null &&
                pref.getString("Locale", null) != Locale.getDefault().language) {
            changeLocale(pref.getString("Locale", null))
        }

        when(requestCode) {
            // GuideFragment's hash-link callback starts the scanner on this activity, so that result
            // lands here.
            GuideFragment.RC_BARCODE_CAPTURE -> {
                // QRコードの読み込み結果を取得
                val barcode = data?.extras?.getParcelable<Barcode?>("barcode")
                // A cancelled scan or a missing extra leaves barcode null, and then no activity is
                // opened.
                if (barcode != null) {
                    val url = barcode.rawValue
                    // GuideResultActivityに遷移
                    val intent = Intent(this, GuideResultActivity::class.java)
                    intent.putExtra("url", url)
                    ContextCompat.startActivity(this, intent, null)
                }
            }
        }
    }

}
