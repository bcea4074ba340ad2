// Stand-in for the Mobile Ads SDK, which no registry here serves: no ads, no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here, unlike the SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
