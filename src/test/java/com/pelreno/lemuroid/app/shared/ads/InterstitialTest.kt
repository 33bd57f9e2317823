/*
 * Walks one interstitial through its states against the stub: not ready, ready and shown, then
 * ready again inside the cooldown. completed counts callback runs, while the stub's log counts
 * loads and shows.
 */
package com.pelreno.lemuroid.app.shared.ads

import android.app.Activity
import android.os.Looper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** One flow, as the cooldown after a shown ad lasts 30 s of real time for the whole process. */
@RunWith(RobolectricTestRunner::class)
class InterstitialTest {

    private fun sdkCalls(msg: String) = ShadowLog.getLogsForTag("IronSource").count { it.msg == msg }

    @Test
    fun aReadyAdIsShownAndCompletesAfterItClosesOtherwiseAtOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        val show = "showInterstitial placement=YOUR_INTERSTITIAL_PLACEMENT"
        var completed = 0
        AdManager.init(activity)

        // Not ready yet: completes at once and asks for another ad.
        AdManager.showInterstitial(activity) { completed++ }
        assertEquals(1, completed)
        // Two loads: one from init, one asked for by the failed show.
        assertEquals(2, sdkCalls("loadInterstitial"))

        looper.idle()
        AdManager.showInterstitial(activity) { completed++ }
        looper.idle()
        assertEquals(1, sdkCalls(show))
        // The ad has closed but the callback is held back; it has run by 300 ms.
        assertEquals(1, completed)
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(2, completed)
        looper.idleFor(Duration.ofMillis(200))
        // By 500 ms a new ad has been asked for to replace the one shown.
        assertEquals(3, sdkCalls("loadInterstitial"))

        // Ready again, but within the 30 s cooldown: completes at once with no show.
        looper.idle()
        AdManager.showInterstitial(activity) { completed++ }
        assertEquals(3, completed)
        // Still one show: the cooldown kept the ready ad from reaching the SDK.
        assertEquals(1, sdkCalls(show))
    }
}
