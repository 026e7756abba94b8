/*
 * Lets the user pick Japanese or English. changeJp and changeEn are view click handlers that pass
 * a language code to setLocale. setLocale saves the code under "Locale" in the "DataSave"
 * preferences and finishes with RESULT_OK, and MainActivity reads that key back in
 * onActivityResult.
 */
package jp.or.pridadex.app.karatsucastle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.base.BaseFragment

class LocaleActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener {
    override fun onFragmentInteraction(uri: Uri) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locale)
    }

    fun changeJp(view: View) {
        setLocale("ja")
    }

    fun changeEn(view: View) {
        setLocale("en")
    }

    fun setLocale(lang: String) {
        val spref = getSharedPreferences("DataSave", Context.MODE_PRIVATE)
        val edit = spref.edit()
        edit.putString("Locale", lang)
        edit.apply()
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
