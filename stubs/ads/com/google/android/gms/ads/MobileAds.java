package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's MobileAds, which is not served here. Only the call the app makes
 * exists, and it loads nothing.
 */
public class MobileAds {

	/**
	 * Unlike the real Mobile Ads SDK, which starts its ad service here, this body ignores both
	 * arguments.
	 */
	public static void initialize(Context context, String applicationCode) {
	}
}
