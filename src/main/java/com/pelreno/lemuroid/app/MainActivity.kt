/*
 * Hands one bare FrameLayout, the whole screen, to AdManager to fill with a banner, forwards
 * lifecycle steps to AdManager, and on Back finishes only from the interstitial's completion.
 */
package com.pelreno.lemuroid.app

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout

import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.pelreno.lemuroid.app.shared.ads.AdManager

/** The launcher screen: a banner at the bottom, and an interstitial as the user leaves. */
class MainActivity : Activity() {

    private var banner: IronSourceBannerLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container)
        // Init comes first: a banner asked for before init comes back null and is only retried
        // later.
        AdManager.init(this)
        banner = AdManager.loadBanner(this, container)
    }

    override fun onResume() {
        super.onResume()
        AdManager.resume(this)
    }

    override fun onPause() {
        AdManager.pause(this)
        super.onPause()
    }

    override fun onDestroy() {
        AdManager.destroyBanner(banner)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // finish runs inside the completion, so the screen stays until the ad has closed or failed
        // to show.
        AdManager.showInterstitial(this) { finish() }
    }
}
