// Stand-in for the StartApp SDK (an ad service, not served here). It keeps its context only, since
// TaskActivity builds it before onCreate. showAd reports the ad displayed, then hidden, on the main
// looper, as a user who looks at the ad and closes it.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class StartAppAd {
    private final Context context;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void loadAd() {
    }

    public void showAd(final AdDisplayListener listener) {
        final Ad ad = new Ad();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.adDisplayed(ad);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.adHidden(ad);
            }
        });
    }
}
