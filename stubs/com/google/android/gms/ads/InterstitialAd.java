// Stand-in for the ad SDK's InterstitialAd: the app fetches and shows no ad.
package com.google.android.gms.ads;

/**
 * This class has no load or show methods, unlike the SDK's InterstitialAd.
 */
public class InterstitialAd {
}
