// Stand-in for AdMob's AdListener (Google Play services and ad servers are not here).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
