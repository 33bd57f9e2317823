/*
 * Checks, from a fresh process, that AdManager calls made before init are neither lost nor sent to
 * the SDK early, and that init runs once with the configured key and placements. The exact order
 * of the stub's log pins the sequence of SDK calls.
 */
package com.pelreno.lemuroid.app.shared.ads

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Init holds for the whole process, so this class is one flow from a fresh start. */
@RunWith(RobolectricTestRunner::class)
class AdManagerInitTest {

    private fun log(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun callsBeforeInitWaitThenTheConfiguredKeyAndPlacementsReachTheSdkOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        val looper = shadowOf(Looper.getMainLooper())
        var completed = 0

        AdManager.showInterstitial(activity) { completed++ }
        AdManager.pause(activity)
        // Before init no banner is created: null comes back and a retry is scheduled.
        assertNull(AdManager.loadBanner(activity, container))
        looper.idleFor(Duration.ofSeconds(4))
        // The show's callback still runs, though no ad could be shown.
        assertEquals(1, completed)
        // The three calls made before init together log the retry message three times within 4 s.
        assertEquals(3, log("IronAds").count { it == "❌ Not initialized — retrying in 2s" })

        AdManager.configure("test-key", "test-interstitial", "test-banner")
        AdManager.init(activity)
        // The second init adds nothing; init appears once in the log.
        AdManager.init(activity)
        looper.idleFor(Duration.ofSeconds(2))
        AdManager.showInterstitial(activity)

        // The banner asked for before init was retried after it and added to the container.
        assertEquals(1, container.childCount)
        // The pause made before init never reaches the SDK, and the consent and metadata calls all
        // come before init.
        assertEquals(
            listOf(
                "consent=true", "metadata do_not_sell=false", "metadata is_child_directed=false",
                "metadata Google_EPas=tf", "metadata Yandex={\"coppa\":\"false\"}", "metadata VK={\"coppa\":\"false\"}",
                "init appKey=test-key units=[INTERSTITIAL, BANNER]", "loadInterstitial",
                "loadBanner placement=test-banner", "showInterstitial placement=test-interstitial",
            ),
            log("IronSource"),
        )
    }
}
