// Stand-in for AdMob's AdRequest (Google Play services and ad servers are not here): an empty request.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
