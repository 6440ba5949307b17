/*
 * Holds fixed backend, store and website addresses, the app name and the fallback ad app ID that
 * SessionManager uses as its base URL and as defaults.
 */
package com.privavik.quicklyearn.plugins;

public class Params {
    public static final String website = "https://rewards.example/";
    public static final String vpnWeb = "https://play.google.com/store/apps/details?id=free.vpn.unblock.proxy.turbovpn.lite";
    public static final String vpnStore = "market://details?id=free.vpn.unblock.proxy.turbovpn.lite";
    public static final String playStore = "https://play.google.com/store/apps/details?id=com.privavik.quicklyearn";
    public static final String playStoreM = "market://details?id=com.privavik.quicklyearn";
    public static final String download_url = "https://rewards.example/app/";
    public static final String api = "https://api.rewards.example";
    /**
     * Returned by SessionManager.getAppAdsId until checkSettingsUpdate stores a server value under
     * app_ads_id.
     */
    public static final String app_ads_id = "YOUR_STARTAPP_APP_ID";
    public static final String appName = "Quick Earn";
}
