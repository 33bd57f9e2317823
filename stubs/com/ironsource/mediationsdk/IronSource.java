// Stand-in for the IronSource mediation SDK: no registry serves it, and an ad service is not rebuilt
// here. It answers later on the main looper, never inside the call, from what it is given: after init
// with a non-blank app key, loads of the ad units that init named succeed, other loads fail. It logs
// what reaches it under the tag "IronSource".
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, BANNER }

    private static final String TAG = "IronSource";
    private static final String NETWORK = "stand-in";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<AD_UNIT> units = EnumSet.noneOf(AD_UNIT.class);
    private static String appKey;
    private static LevelPlayInterstitialListener interstitialListener;
    private static boolean interstitialReady;

    /**
     * Only logs the value, whereas the real SDK passes consent on to its mediated networks.
     */
    public static void setConsent(boolean consent) {
        Log.i(TAG, "consent=" + consent);
    }

    public static void setMetaData(String key, String value) {
        Log.i(TAG, "metadata " + key + "=" + value);
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void init(Context context, String key, AD_UNIT... adUnits) {
        appKey = key;
        units.addAll(Arrays.asList(adUnits));
        Log.i(TAG, "init appKey=" + key + " units=" + units);
    }

    private static IronSourceError loadError(AD_UNIT unit) {
        if (appKey == null || appKey.trim().isEmpty()) return new IronSourceError(1, "blank app key");
        if (!units.contains(unit)) return new IronSourceError(2, unit + " was not initialised");
        return null;
    }

    public static void loadInterstitial() {
        Log.i(TAG, "loadInterstitial");
        IronSourceError error = loadError(AD_UNIT.INTERSTITIAL);
        LevelPlayInterstitialListener listener = interstitialListener;
        main.post(() -> {
            if (error != null) {
                listener.onAdLoadFailed(error);
                return;
            }
            interstitialReady = true;
            listener.onAdReady(new AdInfo(NETWORK));
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial(String placement) {
        Log.i(TAG, "showInterstitial placement=" + placement);
        LevelPlayInterstitialListener listener = interstitialListener;
        // Opened, shown and closed all fire in a single post with nothing on screen, whereas the
        // real SDK reports closed only once the user dismisses the ad.
        main.post(() -> {
            AdInfo info = new AdInfo(NETWORK);
            if (!interstitialReady) {
                listener.onAdShowFailed(new IronSourceError(3, "no interstitial ready"), info);
                return;
            }
            interstitialReady = false;
            listener.onAdOpened(info);
            listener.onAdShowSucceeded(info);
            listener.onAdClosed(info);
        });
    }

    /** Returns null when the activity can no longer hold a banner. */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        if (activity == null || activity.isFinishing()) return null;
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placement) {
        Log.i(TAG, "loadBanner placement=" + placement);
        IronSourceError error = loadError(AD_UNIT.BANNER);
        main.post(() -> {
            if (banner.destroyed || banner.listener == null) return;
            if (error != null) {
                banner.listener.onAdLoadFailed(error);
                return;
            }
            banner.showStrip();
            banner.listener.onAdLoaded(new AdInfo(NETWORK));
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        Log.i(TAG, "destroyBanner");
        banner.destroyed = true;
        banner.removeAllViews();
        if (banner.getParent() instanceof ViewGroup) ((ViewGroup) banner.getParent()).removeView(banner);
    }

    /**
     * Only logs, whereas the real SDK forwards the activity's lifecycle to its network adapters.
     */
    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }
}
