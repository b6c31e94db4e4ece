// Stand-in for the ad SDK's NativeExpressAdView: the app fetches and shows no ad.
package com.google.android.gms.ads;

/**
 * This class extends nothing, whereas the SDK's NativeExpressAdView is an Android view.
 */
public class NativeExpressAdView {
}
