// Stand-in for the game's C++ library (libcocos2dcpp): a Robolectric shadow that implements AppActivity's
// native methods by logging their name and arguments under the tag "cpp".
package org.cocos2dx.cpp;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
	private static void call(String name, String... args) {
		Log.i("cpp", name + Arrays.toString(args));
	}

	@Implementation
	protected void cppReview(String value) {
		call("cppReview", value);
	}

	@Implementation
	protected void cppBackPress(String value) {
		call("cppBackPress", value);
	}

	@Implementation
	protected static void cppPlayExit(String value) {
		call("cppPlayExit", value);
	}

	@Implementation
	protected static void cppResume(String value) {
		call("cppResume", value);
	}

	@Implementation
	protected void cppLangCode(String langCode) {
		call("cppLangCode", langCode);
	}

	@Implementation
	protected static void cppNativeAd(String title, String body, String callToAction, String iconUrl,
			String adChoicesIconUrl, String adChoicesUrl, String coverImageUrl) {
		call("cppNativeAd", title, body, callToAction, iconUrl, adChoicesIconUrl, adChoicesUrl, coverImageUrl);
	}
}
