@file:JvmName("ApplicationKt")

package jp.or.pridadex.app.karatsucastle

import okhttp3.OkHttpClient

val TAG = "KaratsuCastle"

/**
 * This getter builds a new OkHttpClient on every access, so callers share no pool or cache.
 */
val client get() = OkHttpClient()
