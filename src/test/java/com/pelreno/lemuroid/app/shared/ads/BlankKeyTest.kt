/*
 * Configures a blank app key so the stub fails every load, then checks that AdManager hides the
 * banner and retries both ads on their own timers. It runs as one flow because configure and init
 * hold for the whole process.
 */
package com.pelreno.lemuroid.app.shared.ads

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** With a blank app key every load fails: both ads are tried again. */
@RunWith(RobolectricTestRunner::class)
class BlankKeyTest {

    private fun sdkCalls(msg: String) = ShadowLog.getLogsForTag("IronSource").count { it.msg == msg }

    @Test
    fun failedLoadsAreTriedAgain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        val looper = shadowOf(Looper.getMainLooper())
        AdManager.configure("", "test-interstitial", "test-banner")
        AdManager.init(activity)
        AdManager.loadBanner(activity, container)
        looper.idle()

        assertEquals(View.GONE, container.visibility)
        // The banner never received a strip.
        assertEquals(0, (container.getChildAt(0) as FrameLayout).childCount)
        // The interstitial retry comes exactly 5 s after the failure: none at 4999 ms, one at 5000
        // ms.
        looper.idleFor(Duration.ofMillis(4999))
        assertEquals(1, sdkCalls("loadInterstitial"))
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(2, sdkCalls("loadInterstitial"))

        // The watchdog reloads a banner that is neither loaded nor shown.
        looper.idleFor(Duration.ofSeconds(40))
        // Within the 40 s the watchdog has loaded the banner a second time.
        assertEquals(2, sdkCalls("loadBanner placement=test-banner"))
    }
}
