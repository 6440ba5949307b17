// Stand-in for the StartApp ad SDK, which no registry serves: it keeps what it was given and
// reaches no ad network.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    static String appId;
    static SDKAdPreferences preferences;
    static boolean returnAds;

    public static void init(Context context, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
        StartAppSDK.returnAds = returnAds;
    }

    public static void init(Context context, String appId, SDKAdPreferences preferences) {
        StartAppSDK.appId = appId;
        StartAppSDK.preferences = preferences;
    }
}
