/*
 * Shows the result of a guide lookup for one exhibit or one exhibit movie, chosen from a passed
 * object or from ids parsed out of a URL. onCreate restores url, mExhibit and mMovie from the
 * intent or saved state, wires a side drawer holding a WebView, then places the matching fragment
 * and sends a Retrofit request for the record. The response callback caches the record in Realm,
 * sets the title, loads an explanation page into the drawer and starts an image download. When no
 * usable id is found, an error dialog sends the user back. The options menu depends only on
 * mExhibit, whose setter rebuilds it whenever it changes.
 */
package jp.or.pridadex.app.karatsucastle.guide

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton

import io.realm.Realm

import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.Router
import jp.or.pridadex.app.karatsucastle.api.Api
import jp.or.pridadex.app.karatsucastle.api.SimpleDownload
import jp.or.pridadex.app.karatsucastle.api.service.ExhibitService
import jp.or.pridadex.app.karatsucastle.api.service.MovieService
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.orm.model.Exhibit
import jp.or.pridadex.app.karatsucastle.orm.model.Migration
import jp.or.pridadex.app.karatsucastle.orm.model.Movie
import jp.or.pridadex.app.karatsucastle.webview.WebView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GuideResultActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener{

    /**
     * Entry URL; when no object is passed, the ids are parsed from it, and while it is null
     * onCreate places no fragment and shows no error.
     */
    var url : String? = null
    var mDrawerLayout : DrawerLayout? = null
    var mDrawer : ConstraintLayout? = null
    var mDrawerWebView :WebView? = null

    // 変更時にメニューを再構築
    var mExhibit : Exhibit? = null
        set(value) {
            field = value
            invalidateOptionsMenu()
        }
    /**
     * Has no setter, so assigning it never touches the menu.
     */
    var mMovie : Movie? = null

    /**
     * Passed to the result fragments to tell them which kind of record they show; each constant
     * carries a lowercase string key.
     */
    enum class ExhibitType(val str:String) {
        Exhibit("exhibit"),
        ExhibitMovie("exhibit_movie")
    }

    /**
     * These keys are shared by the intent extras and the saved-state bundle, so both restore paths
     * read the same names.
     */
    companion object {
        val ARG_URL = "url"
        val ARG_EXHIBIT = "exhibit"
        val ARG_MOVIE = "movie"
    }

    /**
     * Fragment interactions are ignored here.
     */
    override fun onFragmentInteraction(uri: Uri) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide_result)

        // Stays blank until a response supplies the exhibit or movie title.
        title = ""

        // A fresh start reads the intent, while a recreation reads the bundle written in
        // onSaveInstanceState, so a record that was already fetched survives a rotation; assigning
        // mExhibit also runs its setter and rebuilds the menu.
        if (savedInstanceState == null) {
            intent.let {
                url = it.getStringExtra(ARG_URL)

                // The safe cast gives null when the extra is missing or of another type, and the
                // id then comes from the URL.
                mExhibit = it.getSerializableExtra(ARG_EXHIBIT) as? Exhibit
                mMovie = it.getSerializableExtra(ARG_MOVIE) as? Movie
            }
        } else {
            savedInstanceState.let {
                url = it.getString(ARG_URL)

                mExhibit = it.getSerializable(ARG_EXHIBIT) as? Exhibit
                mMovie = it.getSerializable(ARG_MOVIE) as? Movie
            }
        }

        mDrawerLayout = findViewById<View>(R.id.drawer) as? DrawerLayout
        mDrawer = findViewById<View>(R.id.drawer_oncanvas_view) as? ConstraintLayout
        mDrawerWebView = findViewById<View>(R.id.drawerWebView) as? WebView
        mDrawerWebView?.callback = object : WebView.Callback {
            override fun onInterceptedRequest(url: String) {

            }

            override fun onClickHash(url: String) {

            }

        }

        (findViewById<View>(R.id.drawer_open_button) as? ImageButton)?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mDrawerLayout?.openDrawer(mDrawer)
                }
            })
        }

        (findViewById<View>(R.id.drawer_close_button) as? ImageButton)?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mDrawerLayout?.closeDrawer(mDrawer)
                }
            })
        }

        url?.let {
            supportFragmentManager.beginTransaction().let {

                // A passed object's id wins over the URL, so an Exhibit with id "12" is used even
                // if the URL parses to something else; a passed object whose id is null leaves the
                // id null.
                var exhibitId = if (mExhibit != null) mExhibit?.id else Router.parseExhibitId(url!!)
                var exhibitMovieId = if (mMovie != null) mMovie?.id else Router.parseExhibitMovieId(url!!)

                // The exhibit branch is checked first, so when both ids are non-empty only the
                // exhibit is shown; a null or empty id falls through to the movie branch.
                if (exhibitId?.let { it.length > 0 }?: false)  {
                    // The fragment gets only the id and is placed before any network answer
                    // arrives, because the transaction is committed at the end of this block.
                    it.replace(R.id.main_content, GuideResultGridFragment.newInstance(exhibitId!!,ExhibitType.Exhibit), "GuideResultGridFragment")

                    val api = Api.client.create(ExhibitService::class.java)
                    val call = api.exhibit(exhibitId = exhibitId!!)
                    // On failure nothing changes: the fragment stays, the title stays blank and
                    // the drawer button keeps its layout visibility.
                    call.enqueue(object : Callback<Exhibit> {
                        override fun onFailure(call: Call<Exhibit>?, t: Throwable?) {
                        }

                        override fun onResponse(call: Call<Exhibit>?, response: Response<Exhibit>?) {
                            // body() is null for an error status, which takes the else branch
                            // below.
                            val exhibit = response?.body()

                            exhibit?.filename?.let {
                                // The path is set to the app data directory entry named by
                                // filename, so the cached copy carries that local path.
                                val file = File(ContextCompat.getDataDir(this@GuideResultActivity), it)
                                // パスを更新
                                exhibit.path = file.path
                            }

                            // Realmにキャッシュ
                            // An error answer has no body, and nothing is cached.
                            if (exhibit != null) Realm.getInstance(Migration.config).apply { executeTransactionAsync(object : Realm.Transaction {
                                // Writes the exhibit with the path set above.
                                override fun execute(realm: Realm?) {
                                    realm?.insertOrUpdate(exhibit)
                                }
                            }) }.close()

                            // Through the setter this rebuilds the menu, so the roll item appears
                            // only once the fetched exhibit has rotate "true"; a null body clears
                            // a passed-in exhibit and removes the item.
                            mExhibit = exhibit

                            if (exhibit != null) {
                                (findViewById<View>(R.id.drawer_open_button) as? ImageButton)?.let {
                                    it.visibility = View.VISIBLE
                                }

                                title = exhibit.title

                                exhibit.id?.let {
                                    // Loads the explanation page into the drawer; reloadUrl later
                                    // builds on the same address.
                                    mDrawerWebView?.loadUrl(Router.webViewExhibitExplain(id = it))
                                }

                                if (exhibit.image != null && exhibit.filename != null) {
                                    // The download starts only when both the image source and the
                                    // file name are present.
                                    SimpleDownload.saveAsync(exhibit.image!!, exhibit.filename!!, applicationContext)
                                }
                            } else {
                                (findViewById<View>(R.id.drawer_open_button) as? ImageButton)?.let {
                                    // Without a record there is no explanation to open, so the
                                    // drawer button is hidden.
                                    it.visibility = View.GONE
                                }
                            }

                        }
                    })

                } else if (exhibitMovieId?.let { it.length > 0 }?: false){
                    it.replace(R.id.main_content, GuideResultMovieFragment.newInstance(exhibitMovieId!!,ExhibitType.ExhibitMovie), "GuideResultMovieFragment")

                    val api = Api.client.create(MovieService::class.java)

                    // The movie id is passed under the parameter name exhibitId.
                    val call = api.movie(exhibitId = exhibitMovieId!!)
                    call.enqueue(object : Callback<Movie> {
                        override fun onFailure(call: Call<Movie>?, t: Throwable?) {
                        }

                        override fun onResponse(call: Call<Movie>?, response: Response<Movie>?) {
                            // 言語を設定
                            val prefObj = getSharedPreferences("DataSave", MODE_PRIVATE)
                            // When the "DataSave" preferences hold a "Locale" that differs from
                            // the current default language, for example "en" saved on a device set
                            // to "ja", changeLocale("en") runs before the body is handled; only
                            // the movie branch does this.
                            if (prefObj.getString("Locale", null) != null && prefObj.getString("Locale", null) != Locale.getDefault().getLanguage()) {
                                val locale: String? = prefObj.getString("Locale", null)
                                changeLocale(locale)
                            }
                            val movie = response?.body()

                            movie?.filename?.let {
                                val file = File(ContextCompat.getDataDir(this@GuideResultActivity), it)
                                // パスを更新
                                movie.path = file.path
                            }

                            if (movie != null) Realm.getInstance(Migration.config).apply { executeTransactionAsync(object : Realm.Transaction {
                                override fun execute(realm: Realm?) {
                                    realm?.insertOrUpdate(movie)
                                }
                            }) }.close()

                            // This does not rebuild the menu, which stays keyed on whatever
                            // mExhibit holds.
                            mMovie = movie

                            if (movie != null) {
                                (findViewById<View>(R.id.drawer_open_button) as? ImageButton)?.let {
                                    it.visibility = View.VISIBLE
                                }

                                title = movie.title

                                movie.id?.let {
                                    mDrawerWebView?.loadUrl(Router.webViewMovieExplain(id = it))
                                }

                                if (movie.image != null && movie.filename != null) {
                                    SimpleDownload.saveAsync(movie.image!!, movie.filename!!, applicationContext)
                                }
                            } else {
                                (findViewById<View>(R.id.drawer_open_button) as? ImageButton)?.let {
                                    it.visibility = View.GONE
                                }
                            }
                        }
                    })

                } else {
                    // Reached when a URL is present but neither id is non-empty; the empty
                    // transaction is still committed.
                    showValidationError()

                }



                it.commit()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The drawer WebView is resumed here and paused in onPause, so its page only runs while
        // this screen is in the foreground.
        mDrawerWebView?.let {
            it.onResume()
            it.resumeTimers()
        }
    }

    override fun onPause() {
        super.onPause()
        mDrawerWebView?.let {
            it.onPause()
            it.pauseTimers()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed after the activity itself.
        mDrawerWebView?.let {
            it.destroy()
        }
    }

    fun showValidationError() {
        // The OK listener holds only a weak reference, so the dialog does not keep the activity
        // alive, and the button does nothing once the activity is gone.
        val weakActivity = WeakReference<GuideResultActivity>(this)
        // エラーがあれば、表示
        AlertDialog.Builder(this)
                .setTitle(R.string.error_title)
                .setMessage(R.string.error_invalid_qr)
                .setPositiveButton(R.string.btn_ok, object : DialogInterface.OnClickListener {
                    override fun onClick(v: DialogInterface?, item: Int) {
                        weakActivity.get()?.let {
                            // Leaving via back returns the user to the previous screen after an
                            // invalid QR result.
                            it.onBackPressed()
                        }
                    }
                }).show()
    }

    // rotateが"true"の展示物のみメニューを表示
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only the exact string "true" shows the menu; a null exhibit or any other value leaves it
        // empty, and returning true still lets the empty menu be shown.
        if (mExhibit?.rotate == "true") {
            menuInflater.inflate(R.menu.exhibit_result_menu, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        //ボタンを選択したとき
        when(item?.itemId){
            // Opens the rotation view with the current exhibit under the key "exhibit"; when
            // mExhibit is null the tap does nothing, and every selection still falls through to
            // super.
            R.id.menu_roll ->
                mExhibit?.let {
                    val intent = Intent(this, GuideRollViewActivity::class.java)
                    intent.putExtra("exhibit", it)
                    ContextCompat.startActivity(this, intent, null)
                }


        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        // These are the values read back in onCreate; after a response they hold the fetched
        // records, not the ones first passed in.
        outState?.putString(ARG_URL, url)
        outState?.putSerializable(ARG_EXHIBIT, mExhibit)
        outState?.putSerializable(ARG_MOVIE, mMovie)

    }
    /**
     * Loads the exhibit explanation with a trailing "#" and, when explainId is given, loads it
     * again with an anchor, so "3" gives topUrl followed by "explain_3"; without an exhibit id
     * nothing is loaded, so movie results never change here.
     */
    fun reloadUrl(explainId:String?){
        val id = mExhibit?.id
        if (id != null) {
            var topUrl = Router.webViewExhibitExplain(id = id) + "#"
            mDrawerWebView?.let {
                it.loadUrl(topUrl)
                if (explainId != null){
                    it.loadUrl(topUrl + "explain_" + explainId)
                }
            }
        }

    }

}
