// Stand-in for the ad service's interstitial ad: the ad service is not rebuilt here (see README).
// No ad is ever had: each load tells the listener there is no fill, and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private AdListener listener_;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		listener_ = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener_ != null) {
			listener_.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
