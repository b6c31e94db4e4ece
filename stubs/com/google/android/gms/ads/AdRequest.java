// Stand-in for the ad SDK's AdRequest: the app fetches and shows no ad.
package com.google.android.gms.ads;

/**
 * This class is empty, unlike the SDK class, which is built through AdRequest.Builder.
 */
public class AdRequest {
}
