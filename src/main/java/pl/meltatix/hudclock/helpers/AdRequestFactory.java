/*
 * Hands out an AdRequest to callers through a single static factory method.
 */
package pl.meltatix.hudclock.helpers;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

	public static AdRequest createAdRequest() {
		return null;
	}
}
