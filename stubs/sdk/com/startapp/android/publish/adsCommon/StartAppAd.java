// Stand-in for the StartApp SDK (an ad service, not served here). It keeps its context only, since
// TaskActivity builds it before onCreate. showAd shows a plain ad dialog on that context and reports it
// displayed; tapping the ad's Open button reports it clicked, and closing the dialog reports it hidden.
package com.startapp.android.publish.adsCommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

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
        new AlertDialog.Builder(context)
                .setMessage("Ad")
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.adClicked(ad);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.adHidden(ad);
                    }
                })
                .show();
        listener.adDisplayed(ad);
    }
}
