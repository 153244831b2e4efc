// Stand-in for AdMob's interstitial (Google Play services and ad servers are not here): loaded once asked,
// show() logs and closes it again through its listener. Logs under the tag "AdMob".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
		Log.i("AdMob", "interstitial unit " + id);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		Log.i("AdMob", "interstitial load");
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		Log.i("AdMob", "interstitial show");
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
