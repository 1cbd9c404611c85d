// Stand-in for the Google Mobile Ads load error (an ad service, not rebuilt). See README.
package com.google.android.gms.ads;

public class LoadAdError {
}
