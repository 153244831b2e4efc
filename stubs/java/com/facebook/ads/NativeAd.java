// Stand-in for Audience Network's NativeAd (its ad servers are not here). loadAd() answers "no fill"
// through onError, unless serve(...) has handed it an ad; registerViewForInteraction makes a click on
// that view the ad's click. Logs under the tag "AudienceNetwork".
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class NativeAd implements Ad {
	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private static String[] served;
	private final String placementId;
	private String[] fields;
	private AdListener listener;
	private View registered;

	/** Hands the next loads an ad: title, body, call to action, icon, AdChoices icon, cover image, AdChoices link. */
	public static void serve(String... adFields) {
		served = adFields;
	}

	public NativeAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		Log.i("AudienceNetwork", "load " + placementId);
		fields = served;
		if (fields == null) {
			listener.onError(this, AdError.NO_FILL);
		} else {
			listener.onAdLoaded(this);
		}
	}

	public String getAdTitle() {
		return fields[0];
	}

	public String getAdBody() {
		return fields[1];
	}

	public String getAdCallToAction() {
		return fields[2];
	}

	public Image getAdIcon() {
		return new Image(fields[3]);
	}

	public Image getAdChoicesIcon() {
		return new Image(fields[4]);
	}

	public Image getAdCoverImage() {
		return new Image(fields[5]);
	}

	public String getAdChoicesLinkUrl() {
		return fields[6];
	}

	public void registerViewForInteraction(View view) {
		Log.i("AudienceNetwork", "register " + view);
		registered = view;
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onAdClicked(NativeAd.this);
			}
		});
	}

	public void unregisterView() {
		if (registered != null) {
			Log.i("AudienceNetwork", "unregister " + registered);
			registered.setOnClickListener(null);
			registered = null;
		}
	}
}
