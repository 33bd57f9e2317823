// Stand-in for the IronSource mediation SDK's banner view: no registry serves the SDK. A loaded banner
// shows as a plain solid strip of its size.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    final ISBannerSize size;
    LevelPlayBannerListener listener;
    boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        this.listener = listener;
    }

    void showStrip() {
        float density = getResources().getDisplayMetrics().density;
        View strip = new View(getContext());
        strip.setBackgroundColor(Color.rgb(63, 81, 181));
        addView(strip, new LayoutParams(
                Math.round(size.widthDp * density), Math.round(size.heightDp * density), Gravity.CENTER));
    }
}
