// Stand-in for AdMob's AdSize (Google Play services and ad servers are not here): the two sizes the app names.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize("BANNER");
	public static final AdSize LEADERBOARD = new AdSize("LEADERBOARD");

	private final String name;

	private AdSize(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
