package jp.or.pridadex.app.karatsucastle.api.loader

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.Log
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.OnCompositionLoadedListener
import io.realm.Realm
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import jp.or.pridadex.app.karatsucastle.TAG
import jp.or.pridadex.app.karatsucastle.api.Api
import jp.or.pridadex.app.karatsucastle.api.SimpleDownload
import jp.or.pridadex.app.karatsucastle.api.service.ArSpotService
import jp.or.pridadex.app.karatsucastle.base.AbstractAsyncTaskLoader
import jp.or.pridadex.app.karatsucastle.orm.model.ArSpot
import jp.or.pridadex.app.karatsucastle.orm.model.Migration

/**
 * Loads spots from Realm and refreshes them from the backend when needed. Network calls block the
 * loader thread.
 */
class ArSpotsLoader(context: Context) : AbstractAsyncTaskLoader<List<ArSpot>?>(context) {
    override fun loadInBackground(): List<ArSpot>? {
        val realm = Realm.getInstance(Migration.config)

        val spots: ArrayList<ArSpot>? =
                if(shouldFetchSpotsAll(realm)){
                    downloadSpots(realm)
                }else{
                    findSpots(realm)
                }

        val result = spots?.map{
            // A spot without an image, or whose image file a failed download left missing, gets
            // its detail fetched, one request per spot.
            if(it.image == null || it.path?.let { path -> !File(path).exists() } == true){
                fetchDetail(it)
            }

            // A managed object is tied to this Realm instance. A detached copy can be handed to
            // the caller and given lottieComposition.
            val spot = if(it.isManaged) realm.copyFromRealm(it) else it
            if(spot.json != null){
                // The async parse callback holds the spot weakly. If the spot is collected first,
                // the composition is dropped.
                val weakSpot = WeakReference<ArSpot>(spot)
                LottieComposition.Factory.fromJson(context.resources, spot.json, object : OnCompositionLoadedListener{
                    override fun onCompositionLoaded(composition: LottieComposition?) {
                        weakSpot.get()?.let {
                            it.lottieComposition = composition
                        }

                        Log.d(TAG, "LottieComposition completed!!!!")
                    }

                })
            }

            spot
        }
        realm.close()
        return result
    }

    fun downloadSpots(realm: Realm):ArrayList<ArSpot>? {
        //Fetch from Backend
        val call = Api.client.create(ArSpotService::class.java).listArSpots()
        // No connection counts as no body.
        val response = try { call.execute() } catch (e: IOException) { null }
        val spots = response?.body()?.spots
        val listLastModified = response?.body()?.lastModified
        if(spots != null){
            // Delete and insert share one transaction, so the old set is replaced all at once.
            realm.beginTransaction()

            val sites = realm.where(ArSpot::class.java)?.findAll()
            sites?.deleteAllFromRealm()

            spots.forEach{
                // Spots without their own date take the list's date, so maximumDate has values to
                // compare.
                if(it.lastModified == null && listLastModified != null) {
                    it.lastModified = listLastModified
                }
                realm.insertOrUpdate(it)
            }

            realm.commitTransaction()
        }

        // With a null body or no connection, stored rows stay untouched and null is returned, which
        // makes the loader return null.
        return spots
    }

    fun findSpots(realm: Realm): ArrayList<ArSpot>? {
        val result =  realm.where(ArSpot::class.java).findAll()
        val spots =  ArrayList(result.toMutableList())

        return spots
    }

    fun shouldFetchSpotsAll(realm: Realm): Boolean {
        // Always refetch when the table is empty or any row lacks title_en.
        if(realm.where(ArSpot::class.java).count() < 1
                || realm.where(ArSpot::class.java).isNull("title_en").count() > 0)
            return true

        //Compare the server's last-modified date with the newest stored one
        val service = Api.client.create(ArSpotService::class.java)
        val call = service.lastModified()
        // A failed check, or no connection at all, keeps the local data.
        val response = try { call.execute() } catch (e: IOException) { return false }
        if(response.isSuccessful){
            val lastModified = response.body()?.lastModified
            if(lastModified != null){
                val maximumLastModified = realm.where(ArSpot::class.java).maximumDate("lastModified")
                // Refetch only when the server's date is newer than the newest stored date, or when
                // no stored spot has a date.
                if(maximumLastModified == null || maximumLastModified.compareTo(lastModified) < 0) {
                    return true
                }
            }
        }

        return false
    }

    fun fetchDetail(arSpot: ArSpot){
        val arSpotId = arSpot.id
        val realm = Realm.getInstance(Migration.config)

        if(arSpotId != null){
            val service = Api.client.create(ArSpotService::class.java)
            val call = service.getDetail(arSpotId)
            // Without a connection the spot stays as it is.
            val response = try { call.execute() } catch (e: IOException) { null }
            if(response?.isSuccessful == true){
                val responseSpot = response.body()

                if(responseSpot != null){
                    val modelSpot = realm.where(ArSpot::class.java).equalTo("id", arSpotId).findFirst()
                    if(modelSpot != null){
                        realm.beginTransaction()
                        modelSpot.image = responseSpot.image
                        modelSpot.filename = responseSpot.filename
                        //Download file
                        val imageUrl = responseSpot.image
                        val imageFileName = responseSpot.filename
                        if(imageUrl != null && imageFileName != null){
                            //ArSpot has file path
                            modelSpot.path = File(ContextCompat.getDataDir(context), imageFileName).path
                            SimpleDownload.saveAsync(imageUrl, imageFileName, context)
                        }

                        modelSpot.rotate = responseSpot.rotate
                        realm.insertOrUpdate(modelSpot)
                        realm.commitTransaction()
                        // A spot just downloaded is not the stored row, so it takes the detail too.
                        if(!arSpot.isManaged){
                            arSpot.image = modelSpot.image
                            arSpot.filename = modelSpot.filename
                            arSpot.path = modelSpot.path
                            arSpot.rotate = modelSpot.rotate
                        }
                    }
                }
            }
        }
        realm.close()
    }
}
