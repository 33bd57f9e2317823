/*
 * Turns the SDK's two banner answers into AdManager state and container visibility, which
 * AdManager's timers then read to decide whether to refresh or reload.
 */
package com.pelreno.lemuroid.app.shared.ads

import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener

/**
 * Banner callbacks for AdManager's current banner. A loaded banner shows its container and starts the
 * refresh, watchdog and rebuild timers; a failed one hides the container and starts the watchdog,
 * whose not-loaded-and-hidden rule loads it again.
 */
internal class BannerListener(private val container: FrameLayout) : LevelPlayBannerListener {

    override fun onAdLoaded(adInfo: AdInfo) {
        Log.w(AdManager.TAG, "✅ Banner LOADED - Network: ${adInfo.adNetwork}")
        AdManager.bannerLoaded = true
        container.visibility = View.VISIBLE
        AdManager.scheduleRefresh()
        // Only a successful load arms the rebuild; AdManagerTest expects a loaded banner in a
        // hidden container to be replaced at 120 s.
        AdManager.scheduleRebuild()
    }

    override fun onAdLoadFailed(error: IronSourceError) {
        Log.e(AdManager.TAG, "❌ Banner LOAD FAILED: ${error.errorCode} - ${error.errorMessage}")
        AdManager.bannerLoaded = false
        // GONE rather than INVISIBLE, so a failed banner takes no room in the layout.
        container.visibility = View.GONE
        AdManager.scheduleRefresh()
    }
}
