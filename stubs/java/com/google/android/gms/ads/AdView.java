// Stand-in for AdMob's banner view (Google Play services and ad servers are not here):
// an empty view that logs its size, unit and loads under the tag "AdMob".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		Log.i("AdMob", "banner size " + size);
	}

	public void setAdUnitId(String id) {
		Log.i("AdMob", "banner unit " + id);
	}

	public void loadAd(AdRequest request) {
		Log.i("AdMob", "banner load");
	}
}
