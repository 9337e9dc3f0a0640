// Stand-in for the app's in-app purchase check: there is no app store here, so ad removal is never
// bought and ads are due. Only a test sets purchased.
package com.gallenex.mvtt;

import android.content.Context;

public class GoogleWalletMain {
    static boolean purchased;

    public static boolean shouldLoadAds() {
        return !purchased;
    }

    public static boolean shouldShowAds(Context context) {
        return !purchased;
    }
}
