// Stand-in for the StartApp ad SDK, which no registry serves. No ad network is reached: the
// interstitial of showAd(Context) shows nothing; a loaded ad is a plain placeholder dialog whose
// button stands for the ad, so that a press on it reports a click as a real ad would.
package com.startapp.sdk.adsbase;

import android.app.AlertDialog;
import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd {
    public enum AdMode { AUTOMATIC }

    private final Context context;
    private Ad loaded;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public static void showAd(Context context) {
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        loaded = new Ad();
        listener.onReceiveAd(loaded);
    }

    public boolean showAd(AdDisplayListener listener) {
        Ad ad = loaded;
        if (ad == null) {
            listener.adNotDisplayed(null);
            return false;
        }
        loaded = null;
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Advertisement")
                .setMessage("Ad placeholder")
                .setPositiveButton("Open ad", (d, which) -> listener.adClicked(ad))
                .setOnDismissListener(d -> listener.adHidden(ad))
                .create();
        dialog.show();
        listener.adDisplayed(ad);
        return true;
    }
}
