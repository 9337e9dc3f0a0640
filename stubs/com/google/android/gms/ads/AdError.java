// Stand-in for the Google Mobile Ads SDK's error passed when an ad fails to show.
package com.google.android.gms.ads;

public class AdError {
}
