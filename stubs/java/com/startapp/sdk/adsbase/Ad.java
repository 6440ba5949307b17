// Stand-in for the StartApp ad SDK, which no registry serves: an ad that the stand-in loaded.
package com.startapp.sdk.adsbase;

public class Ad {
}
