/*
 * Exercises AdManager after init with its default settings, checking through the container's
 * children and the stubs' logs how banners are placed, replaced on timers and destroyed, and how
 * lifecycle calls and a failed interstitial show reach the SDK. Tests advance looper time to reach
 * the timers, since the stub answers only in posts.
 */
package com.pelreno.lemuroid.app.shared.ads

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** AdManager after init, with the default key: banners, lifecycle and a failed interstitial show. */
@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    private lateinit var activity: Activity
    private lateinit var container: FrameLayout
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun log(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.setContentView(container)
        AdManager.init(activity)
    }

    @Test
    fun loadBannerReplacesThePreviousBannerWithOneAtTheBottom() {
        // A view that is not a banner is added first, to show that loadBanner clears the whole
        // container.
        container.addView(View(activity))
        val first = AdManager.loadBanner(activity, container)!!
        val second = AdManager.loadBanner(activity, container)!!
        looper.idle()

        assertEquals(1, container.childCount)
        assertSame(second, container.getChildAt(0))
        // The replaced banner got no strip: its pending load answer was dropped once it was
        // destroyed.
        assertEquals(0, first.childCount)
        assertEquals(1, second.childCount)
        val params = second.layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, params.gravity)
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width)
    }

    @Test
    fun aLoadedBannerShowsItsContainerAndIsRefreshedAfterAMinute() {
        container.visibility = View.GONE
        val banner = AdManager.loadBanner(activity, container)
        looper.idle()
        assertEquals(View.VISIBLE, container.visibility)

        // At 59 s the first banner is still there; at 60 s the refresh swaps in a new one whose
        // strip has already arrived.
        looper.idleFor(Duration.ofSeconds(59))
        assertSame(banner, container.getChildAt(0))
        looper.idleFor(Duration.ofSeconds(1))
        assertNotSame(banner, container.getChildAt(0))
        assertEquals(1, (container.getChildAt(0) as FrameLayout).childCount)
    }

    @Test
    fun aLoadedBannerInAHiddenContainerIsOnlyRebuiltAfterTwoMinutes() {
        val banner = AdManager.loadBanner(activity, container)
        looper.idle()
        // Hiding the container makes the 60 s refresh skip, logged once by 119 s; only the rebuild
        // at 120 s replaces the banner, and its load shows the container again.
        container.visibility = View.INVISIBLE

        looper.idleFor(Duration.ofSeconds(119))
        assertSame(banner, container.getChildAt(0))
        assertEquals(1, log("IronAds").count { it == "⚠️ Skipping refresh - banner not visible" })
        looper.idleFor(Duration.ofSeconds(1))
        assertNotSame(banner, container.getChildAt(0))
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun destroyBannerRemovesTheBannerAndStopsItsTimers() {
        val banner = AdManager.loadBanner(activity, container)
        looper.idle()
        // The refresh after a minute replaces the banner that the caller holds.
        looper.idleFor(Duration.ofSeconds(60))
        assertNotSame(banner, container.getChildAt(0))

        // The caller's reference is stale, yet the container's current banner is removed too.
        AdManager.destroyBanner(banner)
        assertEquals(0, container.childCount)
        // 130 s covers both the 60 s refresh and the 120 s rebuild, and neither brings a banner
        // back.
        looper.idleFor(Duration.ofSeconds(130))
        assertEquals(0, container.childCount)
    }

    @Test
    fun aBannerThatCannotBeMadeIsTriedAgainLater() {
        // A finishing activity makes the stub's createBanner return null.
        activity.finish()
        assertNull(AdManager.loadBanner(activity, container))
        looper.idleFor(Duration.ofSeconds(5))
        // Two messages by 5 s: the first failure, then the retry at 5 s, which fails again.
        assertEquals(2, log("IronAds").count { it == "❌ Banner creation failed — retrying in 5s" })
    }

    @Test
    fun pauseAndResumeReachTheSdk() {
        AdManager.pause(activity)
        AdManager.resume(activity)
        // takeLast(2) skips what setUp's init logged.
        assertEquals(listOf("onPause Activity", "onResume Activity"), log("IronSource").takeLast(2))
    }

    @Test
    fun aFailedShowCompletesAtOnceAndLoadsAgain() {
        AdManager.loadInterstitial()
        looper.idle()
        var completed = 0
        // The second show reaches the SDK after the first has used the ready ad up.
        AdManager.showInterstitial(activity)
        AdManager.showInterstitial(activity) { completed++ }
        looper.idle()

        // Only the second show carries a callback, and it runs once that show fails.
        assertEquals(1, completed)
        // A failed show asks the SDK for a new interstitial.
        assertEquals("loadInterstitial", log("IronSource").last())
    }
}
