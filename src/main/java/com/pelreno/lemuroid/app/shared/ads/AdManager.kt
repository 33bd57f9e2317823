/*
 * Wraps the IronSource ad SDK in one process-wide object that manages a bottom banner and
 * full-screen interstitials. configure must run before init, because init and loadBanner read the
 * app key and placements at call time. Each banner load stores the activity and container. Timers
 * on the main-thread handler later use these to destroy and rebuild the banner, and destroyBanner
 * cancels all of those timers. A shown interstitial keeps its caller's completion callback until
 * the SDK listener reports that the ad closed or failed to show. A 30-second cooldown from the
 * last successful show gates the next one.
 */
package com.pelreno.lemuroid.app.shared.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener

object AdManager {

    internal const val TAG = "IronAds"

    // ── Placements ────────────────────────────────────────────────────────────

    private var APP_KEY = "YOUR_APP_KEY"
    /**
     * These are vars so configure can replace them. A call made after init changes what later
     * loads and shows use, but the SDK keeps the app key it was started with.
     */
    private var INTERSTITIAL_PLACEMENT = "YOUR_INTERSTITIAL_PLACEMENT"
    private var BANNER_PLACEMENT = "YOUR_BANNER_PLACEMENT"

    // ── State ─────────────────────────────────────────────────────────────────

    private var initialized = false
    /**
     * This is wall-clock milliseconds of the last successful show, and only onAdShowSucceeded sets
     * it. At 0, the first cooldown check passes, because the current time is far above 30000.
     */
    private var lastInterstitialTime = 0L
    /**
     * While this is non-null, an interstitial is on screen, and showInterstitial will not start
     * another.
     */
    private var pendingCallback: (() -> Unit)? = null
    private var currentBanner: IronSourceBannerLayout? = null
    /**
     * loadBanner sets these two once it is past the init check. The refresh, watchdog and rebuild
     * timers reuse them, so a timer can only reload into the last container passed in.
     */
    internal var currentActivity: Activity? = null
    internal var currentContainer: FrameLayout? = null
    /**
     * loadBanner and destroyCurrentBanner reset this to false. The refresh check and the watchdog
     * check read it.
     */
    internal var bannerLoaded = false

    // ── Constants ─────────────────────────────────────────────────────────────

    private const val COOLDOWN_MS = 30_000L
    private const val BANNER_REBUILD_MS = 120_000L     // 2 minutes
    private const val BANNER_REFRESH_MS = 60_000L      // 60 seconds
    private const val BANNER_WATCHDOG_MS = 45_000L     // check every 45s
    private const val BANNER_RETRY_MS = 5_000L         // 5 seconds

    // ── Handlers ──────────────────────────────────────────────────────────────

    internal val handler = Handler(Looper.getMainLooper())
    /**
     * The runnables are kept as fields so removeCallbacks can match the same instance. A fresh
     * lambda on each post could not be cancelled that way.
     */
    private val refreshRunnable = Runnable { doBannerRefresh() }
    private val watchdogRunnable = Runnable { doWatchdog() }
    private val rebuildRunnable = Runnable { rebuildBannerAfterTimeout() }
    /**
     * The retry lambdas are posted with this token. removeCallbacksAndMessages can then drop all
     * of them at once, whatever their delay.
     */
    private val bannerRetryToken = Any()

    // ── Config ────────────────────────────────────────────────────────────────

    fun configure(appKey: String, interstitialPlacement: String, bannerPlacement: String) {
        APP_KEY = appKey
        INTERSTITIAL_PLACEMENT = interstitialPlacement
        BANNER_PLACEMENT = bannerPlacement
        Log.w(TAG, "📊 Configured: AppKey=$appKey, Interstitial=$interstitialPlacement, Banner=$bannerPlacement")
    }

    // ── Init ──────────────────────────────────────────────────────────────────

    fun init(activity: Activity) {
        Log.w(TAG, "══════ IronSource INIT START ══════")
        Log.w(TAG, "📊 App Key: $APP_KEY")
        Log.w(TAG, "📊 Banner Placement: $BANNER_PLACEMENT")
        Log.w(TAG, "📊 Interstitial Placement: $INTERSTITIAL_PLACEMENT")

        // A second call never re-initializes, even after configure has changed the key.
        if (initialized) {
            Log.w(TAG, "⚠️ Already initialized, skipping")
            return
        }

        try {
            // These consent and metadata values are set before IronSource.init so they are in
            // place when the SDK starts.
            IronSource.setConsent(true)
            IronSource.setMetaData("do_not_sell", "false")
            IronSource.setMetaData("is_child_directed", "false")
            IronSource.setMetaData("Google_EPas", "tf")
            IronSource.setMetaData("Yandex", "{\"coppa\":\"false\"}")
            IronSource.setMetaData("VK", "{\"coppa\":\"false\"}")
            IronSource.setLevelPlayInterstitialListener(interstitialListener)
            IronSource.init(activity, APP_KEY, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER)
            // This is set only if init does not throw. After a failure it stays false, so
            // loadBanner keeps posting its 2s retry and interstitial calls return early.
            initialized = true
            Log.w(TAG, "✅ INIT SUCCESS")
            // The first interstitial is requested right after a successful init, so one can be
            // ready for the first show.
            loadInterstitial()
        } catch (e: Exception) {
            Log.e(TAG, "❌ INIT FAILED: ${e.message}", e)
        }
    }

    // ── Banner ────────────────────────────────────────────────────────────────

    fun loadBanner(activity: Activity, container: FrameLayout): IronSourceBannerLayout? {
        Log.w(TAG, "══════ loadBanner CALLED ══════")
        Log.w(TAG, "📊 initialized=$initialized, APP_KEY=$APP_KEY, BANNER_PLACEMENT=$BANNER_PLACEMENT")
        if (!initialized) {
            Log.e(TAG, "❌ Not initialized — retrying in 2s")
            // The retry holds the same activity and container, and it keeps posting every 2s until
            // init succeeds or destroyBanner cancels it.
            handler.postAtTime({ loadBanner(activity, container) }, bannerRetryToken, SystemClock.uptimeMillis() + 2000)
            return null
        }
        currentActivity = activity
        currentContainer = container

        // The previous banner is destroyed before a new one is created, and bannerLoaded is reset.
        // This happens on every reload path.
        destroyCurrentBanner()

        Log.w(TAG, "🔄 Creating banner with placement: $BANNER_PLACEMENT")

        return try {
            val banner = IronSource.createBanner(activity, ISBannerSize.BANNER)
            if (banner == null) {
                Log.e(TAG, "❌ Banner creation failed — retrying in 5s")
                // Retry with longer delay for banner
                handler.postAtTime({ loadBanner(activity, container) }, bannerRetryToken, SystemClock.uptimeMillis() + BANNER_RETRY_MS)
                return null
            }
            currentBanner = banner
            bannerLoaded = false

            // The listener is given the container this banner was placed in.
            banner.setLevelPlayBannerListener(BannerListener(container))

            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
            )
            // Clearing the container removes the old banner view, and anything else in it, before
            // the new banner goes in at index 0.
            container.removeAllViews()
            container.addView(banner, 0, params)

            // The load is asynchronous, so the banner is returned before any ad has loaded.
            IronSource.loadBanner(banner, BANNER_PLACEMENT)
            banner
        } catch (e: Exception) {
            Log.e(TAG, "❌ loadBanner error: ${e.message}")
            // An exception returns null and posts no retry, unlike the null-banner case.
            null
        }
    }

    internal fun destroyCurrentBanner() {
        // Destroy errors are swallowed so the fields below are still cleared.
        currentBanner?.let { try { IronSource.destroyBanner(it) } catch (_: Exception) {} }
        currentBanner = null
        bannerLoaded = false
    }

    // ── Refresh mechanism ─────────────────────────────────────────────────────

    internal fun scheduleRefresh() {
        // Removing before posting leaves at most one pending refresh. Each call also restarts the
        // 60s countdown.
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, BANNER_REFRESH_MS)
        // Watchdog: check every 45 seconds if banner is still visible
        handler.removeCallbacks(watchdogRunnable)
        handler.postDelayed(watchdogRunnable, BANNER_WATCHDOG_MS)
    }

    private fun doBannerRefresh() {
        Log.w(TAG, "🔄 Periodic banner refresh (loaded=$bannerLoaded)")
        // A refresh needs both a loaded banner and a visible container. If the container is null,
        // visibility is null, which is not VISIBLE, so the refresh is skipped.
        if (!bannerLoaded || currentContainer?.visibility != View.VISIBLE) {
            Log.w(TAG, "⚠️ Skipping refresh - banner not visible")
            return
        }
        val activity = currentActivity ?: return
        val container = currentContainer ?: return
        Log.w(TAG, "🔄 Refreshing visible banner")
        // loadBanner destroys the banner again. That second call finds currentBanner null and only
        // resets the flag.
        destroyCurrentBanner()
        loadBanner(activity, container)
    }

    private fun doWatchdog() {
        // A reload happens only when both conditions hold. For example, with bannerLoaded=false
        // and a VISIBLE container, nothing happens this round.
        if (!bannerLoaded && currentContainer?.visibility != View.VISIBLE) {
            Log.w(TAG, "🐕 Watchdog: banner not visible — force reload")
            val activity = currentActivity
            val container = currentContainer
            if (activity != null && container != null) {
                destroyCurrentBanner()
                loadBanner(activity, container)
            }
        }
        // Always reschedule watchdog
        handler.postDelayed(watchdogRunnable, BANNER_WATCHDOG_MS)
    }

    /** After 120s the banner is rebuilt in the same container. */
    private fun rebuildBannerAfterTimeout() {
        Log.w(TAG, "⏰ 120s timeout - refreshing banner")
        // When no banner has been placed yet, this does nothing.
        val activity = currentActivity ?: return
        val container = currentContainer ?: return
        destroyCurrentBanner()
        loadBanner(activity, container)
    }

    internal fun scheduleRebuild() {
        // Each call restarts the 120s countdown instead of adding a second timer.
        handler.removeCallbacks(rebuildRunnable)
        handler.postDelayed(rebuildRunnable, BANNER_REBUILD_MS)
        Log.w(TAG, "⏱️ Banner will refresh in 120s")
    }

    /**
     * Cancels all three banner timers and any pending loadBanner retry, and destroys the live
     * banner, which a refresh may have put in place of the one the caller holds.
     */
    fun destroyBanner(banner: IronSourceBannerLayout?) {
        handler.removeCallbacks(refreshRunnable)
        handler.removeCallbacks(watchdogRunnable)
        handler.removeCallbacks(rebuildRunnable)
        // This drops every pending loadBanner retry, both the 2s and the 5s ones.
        handler.removeCallbacksAndMessages(bannerRetryToken)
        destroyCurrentBanner()
    }

    // ── Interstitial ──────────────────────────────────────────────────────────

    fun loadInterstitial() {
        // Before init this does nothing, and no error is logged.
        if (!initialized) return
        try {
            Log.w(TAG, "🔄 Loading interstitial...")
            IronSource.loadInterstitial()
        } catch (e: Exception) {
            Log.e(TAG, "❌ loadInterstitial error: ${e.message}")
        }
    }

    fun showInterstitial(activity: Activity, onComplete: (() -> Unit)? = null) {
        if (!initialized) {
            onComplete?.invoke()
            return
        }

        // For example, with a last show at T and a call at T+20000, elapsed is 20000, which is
        // below 30000. The callback then runs at once and no ad is shown.
        val elapsed = System.currentTimeMillis() - lastInterstitialTime
        if (elapsed < COOLDOWN_MS) {
            onComplete?.invoke()
            return
        }

        try {
            if (pendingCallback == null && IronSource.isInterstitialReady()) {
                // The callback is held until the ad closes or fails to show. A second show before
                // that takes the not-ready path, so the first callback is kept.
                pendingCallback = onComplete
                Log.w(TAG, "📤 Showing interstitial with placement: $INTERSTITIAL_PLACEMENT")
                IronSource.showInterstitial(INTERSTITIAL_PLACEMENT)
            } else {
                Log.w(TAG, "⚠️ Interstitial not ready")
                // When no ad is ready, the caller continues at once, and a load is started for the
                // next attempt.
                onComplete?.invoke()
                loadInterstitial()
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ showInterstitial error: ${e.message}")
            onComplete?.invoke()
        }
    }

    /**
     * The callback is cleared after it runs, so each one runs at most once. An exception it throws
     * is logged and does not escape into the SDK listener.
     */
    private fun safeInvokeCallback() {
        try { pendingCallback?.invoke() }
        catch (e: Exception) { Log.e(TAG, "❌ Callback error: ${e.message}") }
        pendingCallback = null
    }

    // ── Interstitial listener ─────────────────────────────────────────────────

    private val interstitialListener = object : LevelPlayInterstitialListener {
        override fun onAdReady(adInfo: AdInfo) { Log.w(TAG, "✅ Interstitial READY - Network: ${adInfo.adNetwork}") }
        override fun onAdLoadFailed(error: IronSourceError) {
            Log.e(TAG, "❌ Interstitial LOAD FAILED: ${error.errorCode} - ${error.errorMessage}")
            // Each failure schedules another load 5s later, with no limit on attempts.
            handler.postDelayed({ loadInterstitial() }, 5000)
        }
        override fun onAdOpened(adInfo: AdInfo) { Log.w(TAG, "📤 Interstitial OPENED") }
        override fun onAdShowSucceeded(adInfo: AdInfo) {
            Log.w(TAG, "✅ Interstitial SHOWN - Network: ${adInfo.adNetwork}")
            lastInterstitialTime = System.currentTimeMillis()
        }
        override fun onAdShowFailed(error: IronSourceError, adInfo: AdInfo) {
            Log.e(TAG, "❌ Interstitial SHOW FAILED: ${error.errorCode}")
            // On a failed show, the held callback is released at once, and a fresh load is
            // started.
            safeInvokeCallback(); loadInterstitial()
        }
        override fun onAdClicked(adInfo: AdInfo) { Log.w(TAG, "👆 Interstitial CLICKED") }
        override fun onAdClosed(adInfo: AdInfo) {
            Log.w(TAG, "📥 Interstitial CLOSED - Network: ${adInfo.adNetwork}")
            // The callback runs 300ms after close and the reload 500ms after, so the caller
            // resumes before the next load begins.
            handler.postDelayed({ safeInvokeCallback() }, 300)
            handler.postDelayed({ loadInterstitial() }, 500)
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    fun pause(activity: Activity) {
        // Lifecycle calls reach the SDK only after a successful init.
        if (initialized) IronSource.onPause(activity)
    }

    fun resume(activity: Activity) {
        if (initialized) {
            IronSource.onResume(activity)
            Log.w(TAG, "🔄 Resume: bannerLoaded=$bannerLoaded")
        }
    }
}
