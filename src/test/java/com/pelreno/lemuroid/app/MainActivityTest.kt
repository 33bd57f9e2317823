/*
 * Runs MainActivity through Robolectric's full lifecycle against the SDK stub, reading the stub's
 * "IronSource" log to see which calls reached it. The main looper is idled after each step because
 * the stub answers only in posts.
 */
package com.pelreno.lemuroid.app

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.ironsource.mediationsdk.IronSourceBannerLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The app's start: the README's start command runs this class with the log printed. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun sdkLog() = ShadowLog.getLogsForTag("IronSource").map { it.msg }

    @Test
    fun startShowsBannerForwardsLifecycleAndShowsInterstitialOnBack() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()

        val container = activity.findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0) as FrameLayout
        assertEquals(View.VISIBLE, container.visibility)
        val banner = container.getChildAt(0) as IronSourceBannerLayout
        // The one child is the strip the stub adds on a successful load, so the banner did load.
        assertEquals(1, banner.childCount)
        assertTrue(sdkLog().contains("onResume MainActivity"))

        controller.pause().resume()
        assertTrue(sdkLog().contains("onPause MainActivity"))

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sdkLog().contains("showInterstitial placement=YOUR_INTERSTITIAL_PLACEMENT"))
        // The ad has closed, but finish has not yet run: the completion only comes within 300 ms
        // more of looper time.
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(activity.isFinishing)

        controller.pause().stop().destroy()
        // Destroying the activity empties the container, since destroyBanner takes the banner out
        // of it.
        assertEquals(0, container.childCount)
    }
}
