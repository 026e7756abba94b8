/*
 * Helpers shared by the Robolectric tests. They start the local backend, pump the main looper
 * until a condition holds, read the logged screen views, and collect the texts shown in a view
 * tree.
 */
package jp.or.pridadex.app.karatsucastle

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Starts the backend stand-in (once per JVM) and resets its data. */
fun startBackend() = BackendServer.start()

/**
 * Runs the main looper until the condition holds, while background threads do their work. The
 * clock moves on 20 ms each round, so delayed messages (on any looper) come due as in real time.
 */
fun idleUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
    // The deadline uses the wall clock, not looper time, because background threads run in real
    // time; the default gives up after 10 s.
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        // The check comes after idling, so even a condition that is already true lets one round of
        // posted messages run. Callers use idleUntil { true } for exactly that.
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMillis ms")
        // Sleeping gives real time to worker threads between rounds.
        Thread.sleep(20)
    }
}

/** The screen views the analytics stand-in logged, in order. */
fun screenViews(): List<String> = ShadowLog.getLogsForTag("GoogleAnalytics").map { it.msg }

/** The texts a person sees in a view tree, in drawing order. */
fun visibleTexts(view: View): List<String> = when {
    // A hidden or gone view hides its whole subtree, including children that are marked visible.
    view.visibility != View.VISIBLE -> emptyList()
    // TextView is tested before ViewGroup, so Buttons, being TextViews, count as text.
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}
