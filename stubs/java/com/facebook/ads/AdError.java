// Stand-in for Audience Network's AdError (its ad servers are not here): the app reads nothing of it.
package com.facebook.ads;

public class AdError {
	public static final AdError NO_FILL = new AdError();
}
