/*
 * Caches a loader's last result so that a restart hands it straight back, and reloads only when
 * the content changed or nothing is cached.
 */
package jp.or.pridadex.app.karatsucastle.base

import android.content.Context
import android.support.v4.content.AsyncTaskLoader

/**
 * AsyncTaskLoader that loads once when the loader manager starts it and keeps the result, which is
 * delivered again on later starts instead of loading anew.
 */
abstract class AbstractAsyncTaskLoader<D>(context: Context) : AsyncTaskLoader<D & Any>(context) {
    private var mResult: D? = null

    override fun onStartLoading() {
        mResult?.let { deliverResult(it) }
        // A null result is never kept, so a loader that yields null reloads on every start.
        if (takeContentChanged() || mResult == null) {
            forceLoad()
        }
    }

    override fun deliverResult(data: D?) {
        // Results that arrive after a reset are dropped.
        if (isReset) return
        mResult = data
        if (isStarted) {
            super.deliverResult(data)
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    override fun onReset() {
        super.onReset()
        onStopLoading()
        mResult = null
    }
}
