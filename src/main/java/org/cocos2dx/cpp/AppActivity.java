/*
 * Hosts the Cocos2d-x game in an Android activity and links it to Android services: a bottom
 * banner, an interstitial, a native ad whose text and image URLs go to native code, a house-ad
 * dialog driven by the server, analytics events, and store, share, exit and pause dialogs. init
 * fills the static fields (handler, me, mContext, adView, interstitial, the dialog builders) that
 * the static JavaJni* entry points read, so those entry points work only after init has run. Each
 * entry point starts a thread that only posts a Runnable to handler, so the view and dialog work
 * runs on the thread that built handler in init. The native methods declared near the end carry
 * results back to the game: language code, native-ad fields, review choice, back press, and the
 * pause outcome.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cherry.pianist2.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.cocos2dx.cpp.GoogleAnalyticsApp.TrackerName;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity implements AdListener {
	/**
	 * Banner created in init; JavaJniAdHiddenFunc and JavaJniAdShowFunc only toggle its
	 * visibility.
	 */
	public static AdView adView;
	public static Context mContext;
	/**
	 * A 1x1 layout rebuilt on every native-ad load and registered with the ad for clicks, so
	 * performClick on it counts as a click on the ad the game draws.
	 */
	static LinearLayout nativeAdContainer;
    static LayoutInflater mInflater;
    /**
     * Set in onAdLoaded and read by JavaJniAdChoiceClickCallFunc; it stays null until the first
     * native ad has loaded.
     */
    static String adChoicesLinkUrl;
    public static AlertDialog.Builder alertDialog;
    public static AlertDialog.Builder alertDialog2;
    /**
     * The running activity, set in init; the static entry points use it for resources, analytics
     * and startActivity.
     */
    private static Activity me = null;
    /**
     * Created in init on the thread running init; every Runnable posted by the JavaJni* methods
     * runs on that thread.
     */
    public static Handler handler = null;
    private static String lang = "";
    private static String country = "";
    private static String ZONE_ID = "YOUR_ZONE_ID";
	private static AdRequest adRequest;
	private static InterstitialAd interstitial;
	/**
	 * True while the exit dialog is open, so a second exit request does not stack another dialog.
	 */
	public static Boolean isButton;
	/**
	 * True while the pause dialog is open; either button clears it.
	 */
	public static Boolean isPause;
	final String app_id = "com.cherry.pianist2";
	private final String APP_ID = "YOUR_APP_ID";
	
	@Override
    public void init() {
		// The base activity is set up first, so the views added below go on top of the game view.
		super.init();
		// The bundled song database is copied only when it is absent, so a file already on the
		// device is kept across launches.
		if ( !checkDB(this) ) {
			dumpDB(this);
		}
		mInflater = getLayoutInflater();
		// Language code of the device locale, for example "en", handed to native code once here.
		lang = getResources().getConfiguration().locale.getLanguage();
    	cppLangCode(lang);
    	handler = new Handler();
    	me = this;
    	adView = new AdView(this);
    	// Tablets with an extra-large screen get the wider leaderboard size; other devices get the
    	// standard banner.
    	if (isTablet(this)) {
            adView.setAdSize(AdSize.LEADERBOARD);
        } else {
            adView.setAdSize(AdSize.BANNER);
        }
    	
    	interstitial = new InterstitialAd(this);
    	interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		adRequest = new AdRequest.Builder().build();
	
		// Loading a new ad on each close keeps one interstitial ready for the next
		// interstitialShow call.
		interstitial.setAdListener(new com.google.android.gms.ads.AdListener () {												
		    @Override									
		    public void onAdClosed () {																
		    	requestNewInterstitial();
		    }
		});
    	
		interstitial.loadAd(adRequest);
		
		// A separate request is built for the banner rather than reusing the one already passed to
		// the interstitial.
		adRequest = new AdRequest.Builder().build();
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Pins the banner to the bottom-left corner over the game view.
		adParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		addContentView(adView, adParams);
		adView.loadAd(adRequest);
		adView.setBackgroundColor(Color.BLACK);
		adView.setVisibility(View.VISIBLE);
		adView.bringToFront();
		adView.setBackgroundColor(Color.TRANSPARENT);
		country = getResources().getConfiguration().locale.getCountry();
		isButton = false;
		isPause = false;
		mContext = this;
		// One app-view hit per init, under the screen name used as the category of every later
		// event.
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(TrackerName.APP_TRACKER);
		t.setScreenName("cocosActivity");
		t.enableAdvertisingIdCollection(true);
		t.send(new HitBuilders.AppViewBuilder().build());
		// The builders are kept so the paid-version and review dialogs can be shown any number of
		// times; each show builds a new dialog from the same settings.
		alertDialog = new AlertDialog.Builder(this).setMessage(R.string.paidMessage)
		.setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_id)));
			}
		}).setNegativeButton(R.string.cancel, null);
		alertDialog2 = new AlertDialog.Builder(this).setMessage(R.string.reviewMessage)
		.setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Tells native code the user picked review before the store page opens.
				cppReview("1");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_id)));
			}
		}).setNegativeButton(R.string.cancel, null);
		// versionCheck returns at once and finishes in its network callback; flowCheck sends its
		// event right away.
		versionCheck();
		flowCheck();
		
		 // Inflates the facebook layout and adds it at 1x1 pixels, so it takes no visible space on
		 // screen.
		 LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View v = inflater.inflate(R.layout.facebook, null);                 
    addContentView(v, new LinearLayout.LayoutParams(1, 1));
	}
	
	public AppActivity() {
	}
	
	/**
	 * Load errors are only logged; no new load starts until native code calls
	 * JavaJniNativeAdCallFunc again.
	 */
	@Override
	public void onError(Ad ad, AdError adError) {
		Log.i("facebook", "error");
    }
	
	@Override
	public void onAdLoaded(Ad ad) {
        Log.i("facebook", "onAdLoaded");

        // Ignores callbacks for any ad but the current nativeAd, for example an older ad whose
        // reference was replaced by a newer load.
        if (nativeAd == null || nativeAd != ad) {
        return;
    }

        // Unregister last ad
	        nativeAd.unregisterView();
	        // The old container is removed and a fresh 1x1 one added, so only one registered
	        // container sits in MainContainer at a time.
	        LinearLayout mainContainer = findViewById(R.id.MainContainer);
	        mainContainer.removeView(nativeAdContainer);
	        nativeAdContainer = new LinearLayout(this);
	        nativeAdContainer.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
	        mainContainer.addView(nativeAdContainer);
	        // Title is cut to 20 characters and body to 100, each followed by ".." when cut, with
	        // newlines turned into spaces.
	        String title = ellipsis(nativeAd.getAdTitle(), 20);
	        String body = ellipsis(nativeAd.getAdBody(), 100);
	        String callToAction = nativeAd.getAdCallToAction();
	        String iconUrl = nativeAd.getAdIcon().getUrl();
	        String idChoicesUrl = nativeAd.getAdChoicesIcon().getUrl();
	        String coverImageUrl = nativeAd.getAdCoverImage().getUrl();
	        adChoicesLinkUrl = nativeAd.getAdChoicesLinkUrl();
	        

	        // Wire up the View with the native ad, the whole nativeAdContainer will be clickable
	        nativeAd.registerViewForInteraction(nativeAdContainer);
	        // Native code renders the ad from these strings; the Java side keeps only the
	        // invisible, clickable container.
	        AppActivity.cppNativeAd(title,body,callToAction,iconUrl,idChoicesUrl,adChoicesLinkUrl,coverImageUrl);
    }
	
	@Override
	public void onAdClicked(Ad ad) {
        Log.i("facebook", "onAdClicked");
    }
	
	@Override
	public void onLoggingImpression(Ad ad) {
    }
	/**
	 * Called from native code when the player taps the native ad: sends an analytics event and
	 * clicks the registered container. num is not read.
	 */
	public static void JavaJniNativeAdClickCallFunc(int num){
		Log.e("1","JavaJniNativeAdClickCallFunc");
        // The new thread only posts to handler; the tracker call and the click run on handler's
        // thread, where view access is allowed.
        Runnable runnable = new Runnable() {
        	public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	Tracker t2 = ((GoogleAnalyticsApp) me.getApplication()).getTracker(TrackerName.APP_TRACKER);
                    	t2.send(new HitBuilders.EventBuilder().setCategory("cocosActivity").setAction( "NativeAd").build());
                    	nativeAdContainer.performClick();
                    }
                });
        	}
        };
        (new Thread(runnable)).start();
	}
	
	/**
	 * Each call logs an event and builds a new NativeAd, replacing the previous reference, then
	 * starts loading it; the result arrives in onAdLoaded or onError.
	 */
	public static void JavaJniNativeAdCallFunc(int num){
		Log.e("1","JavaJniNativeAdCall");
        Runnable runnable = new Runnable() {
        	public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	Tracker t2 = ((GoogleAnalyticsApp) me.getApplication()).getTracker(TrackerName.APP_TRACKER);
                    	t2.send(new HitBuilders.EventBuilder().setCategory("cocosActivity").setAction( "NativeAdLoad").build());
                    	nativeAd = new NativeAd(me, "YOUR_FACEBOOK_PLACEMENT_ID");
						// The activity itself implements the ad SDK's AdListener, so me serves as
						// the listener.
						nativeAd.setAdListener((AdListener) me);
						nativeAd.loadAd();
                    }
                });
        	}
        };
        (new Thread(runnable)).start();
	}
	
	/**
	 * Opens the AdChoices link of the last loaded native ad in a viewer chosen by the system.
	 */
	public static void JavaJniAdChoiceClickCallFunc(int num){
	        Runnable runnable = new Runnable() {
	        	public void run() {
	                handler.post(new Runnable() {
	                    public void run() {
	                    	Tracker t2 = ((GoogleAnalyticsApp) me.getApplication()).getTracker(TrackerName.APP_TRACKER);
	        				t2.send(new HitBuilders.EventBuilder().setCategory("cocosActivity").setAction( "adChoices").build());
	        				Intent i = new Intent(Intent.ACTION_VIEW);
	                    	Uri u = Uri.parse(adChoicesLinkUrl);
	                    	i.setData(u);
	                    	me.startActivity(i);
	                    }
	                });
	        	}
	        };
	        (new Thread(runnable)).start();
	}
	
	/**
	 * Unregisters the ad and removes its container if an ad was ever created; the nativeAd
	 * reference itself is kept.
	 */
	public static void JavaJniRemoveNativeAdFunc(int num){
        Runnable runnable = new Runnable() {
        	public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	if (nativeAd != null) {
                    		nativeAd.unregisterView();
                    		((LinearLayout) me.findViewById(R.id.MainContainer)).removeView(nativeAdContainer);
                    	}
                    }
                });
        	}
        };
        (new Thread(runnable)).start();
	}
	
	/**
	 * Cuts input to maxLength characters and appends "..", then turns each newline into a space;
	 * for example ("Hello world", 5) gives "Hello..", while a string no longer than maxLength is
	 * returned with only the newline change. input must not be null.
	 */
	public static String ellipsis(String input, int maxLength) {
	    String ellip = "..";
	    String sp = input;
	    if (input.length() > 0 && maxLength > 0 && input.length() > maxLength) {
	        sp = input.substring(0, maxLength);
	        sp = sp.concat(ellip);
	    }
	    return sp.replaceAll("\n", " ");
	}
	
	/**
	 * Checks for song4.sqlite in the databases folder under the app's data directory, the same
	 * path dumpDB writes to.
	 */
	public boolean checkDB( Context context ) { 
		String filePath = "/data/data/" + getPackageName() + "/databases/song4.sqlite" ; 
		File file = new File( filePath ); 
		return file.exists(); 
	}
	
	/**
	 * Copies the asset res/song4.sqlite to that path in 1024-byte chunks, first creating the
	 * databases folder if needed. On IOException the partial file is deleted, so checkDB reports
	 * false and the next launch copies it again.
	 */
	public void dumpDB( Context context ) { 
		AssetManager assetManager = context.getAssets(); 
		String folderPath = "/data/data/" + getPackageName() + "/databases"; 
		String filePath = "/data/data/" + getPackageName() + "/databases/song4.sqlite" ; 
		File folder = new File( folderPath ); 
		File file = new File( filePath ); 
		try { 
			InputStream is = assetManager.open( "res/song4.sqlite" ); 
			BufferedInputStream bis = new BufferedInputStream( is ); 
			if ( !folder.exists() ) { folder.mkdirs(); } 
			// An existing file is deleted and recreated empty before the copy.
			if ( file.exists() ){ 
				file.delete(); 
				file.createNewFile(); 
			} 
			FileOutputStream fos = new FileOutputStream(file); 
			BufferedOutputStream bos = new BufferedOutputStream(fos); 
			int read = -1; 
			byte[] buffer = new byte[1024]; 
			// read returns -1 at end of stream; each pass writes only the bytes read, so the last
			// short chunk is copied exactly.
			while (( read = bis.read(buffer, 0, 1024)) != -1) { 
				bos.write(buffer, 0, read); 
			} 
			bos.flush(); 
			bos.close(); 
			fos.close(); 
			bis.close(); 
			is.close(); 
		} catch (IOException e) {
			file.delete();
			Log.e( "ErrorMessage : ", e.toString() );
        }
	}
	
	/**
	 * Sends one of two analytics events depending on whether one particular other package is
	 * installed on the device.
	 */
	private void flowCheck() {
		if(IsApp(me, "com.whaff.whaffapp")) {
			Tracker t2 = ((GoogleAnalyticsApp) me.getApplication()).getTracker(TrackerName.APP_TRACKER);
			t2.send(new HitBuilders.EventBuilder().setCategory("cocosActivity").setAction( "Whaff flows").build());
			
		} else {
			Tracker t2 = ((GoogleAnalyticsApp) me.getApplication()).getTracker(TrackerName.APP_TRACKER);
			t2.send(new HitBuilders.EventBuilder().setCategory("cocosActivity").setAction( "Natural flows").build());
		}
	}
	/**
	 * Fetches a JSON object and compares its "version" field with this app's versionCode. An
	 * update dialog appears only on HTTP 200 when the server number is larger: server 12 against
	 * installed 11 shows it, 11 against 11 does not. optInt gives 0 when the field is missing.
	 */
	private void versionCheck() {
		AQuery aq = new AQuery(this);
		aq.ajax("http://api.example/adhoc/pianoVersion.jsp", JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (status.getCode() == 200) {
					int serverVersion = object.optInt("version");
					PackageInfo i;
					try {
						i = getPackageManager().getPackageInfo(getPackageName(), 0);
						int currentVersion = i.versionCode;

						if(serverVersion <= currentVersion)
							return;
					} catch (PackageManager.NameNotFoundException e) {
						return;
					}                    

					// The dialog has only a positive button that opens the store page; it is
					// closed by back or by a touch outside it.
					new AlertDialog.Builder(mContext).setMessage(R.string.updateMessage)
					.setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=com.cherry.pianist2"));
							startActivity(intent);
						}
					}).show();
				}
			}
	   });
	}
	
	/**
	 * A fresh request is built for every reload after a close.
	 */
	private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest);
	}
	
	/**
	 * Masks the screen-size bits of screenLayout. Only the extra-large class matches, so a
	 * large-size device counts as not a tablet.
	 */
	static boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

	/**
	 * Logs the message and sends an empty message with what 0 to handler.
	 */
	public static void JniTestFunc(String log) {
		Log.i("Cocos2d-x", log);
		AppActivity.handler.sendEmptyMessage(0);
	}
	/**
	 * INVISIBLE hides the banner but keeps its space in the layout.
	 */
	public static void JavaJniAdHiddenFunc(int num) {
        Runnable runnable = new Runnable() {
        	public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	adView.setVisibility(View.INVISIBLE);
                    }
                });
        	}
        };
        (new Thread(runnable)).start();
	}
	/**
	 * Opens the system chooser to share a text taken from string resources.
	 */
	public static void JavaJniShareFunc(int num) {
        Runnable runnable = new Runnable() {
        	public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	Intent sendIntent = new Intent();
            			sendIntent.setAction(Intent.ACTION_SEND);
            			sendIntent.putExtra(Intent.EXTRA_TEXT, me.getString(R.string.sharePopContent));
            			sendIntent.setType("text/plain");
            			me.startActivity(Intent.createChooser(sendIntent, me.getString(R.string.sharePopTitle)));
                    }
                });
        	}
        };
        (new Thread(runnable)).start();
	}
	/**
	 * bringToFront keeps the banner above views added after it.
	 */
	public static void JavaJniAdShowFunc(int num) {
        Runnable runnable = new Runnable() {
        	public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	adView.setVisibility(View.VISIBLE);
                    	adView.bringToFront();
                    }
                });
        	}
        };
        (new Thread(runnable)).start();
	}
	/**
	 * Shows the paid-version dialog built in init; its positive button opens this app's store
	 * page.
	 */
	public static void JavaJniPaidStoreLinkFunc(int num) {
        Runnable runnable = new Runnable() {
        	public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	alertDialog.show();
                    }
                });
        	}
        };
        (new Thread(runnable)).start();
	}
	/**
	 * Opens the store page of another app; if no activity handles market URIs, a toast is shown
	 * instead.
	 */
	public static void JavaJniAdLinkFunc(int num) {
        Runnable runnable = new Runnable() {
        	public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	Uri uri = Uri.parse("market://details?id=com.cherry.pianokakao");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            me.startActivity(goToMarket);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(mContext, "Couldn't launch the market", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        	}
        };
        (new Thread(runnable)).start();
	}
	/**
	 * Sends a "Start" event labelled with the song title from native code.
	 */
	public static void JniGameStartFunc(final String title) {
        Runnable runnable = new Runnable() {
        	public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	Tracker t = ((GoogleAnalyticsApp) me.getApplication()).getTracker(TrackerName.APP_TRACKER);
                    	t.send(new HitBuilders.EventBuilder().setCategory("cocosActivity").setAction( "Start").setLabel(title).build());
                    }
                });
        	}
        };
        (new Thread(runnable)).start();
	}
	/**
	 * Turns the score into a grade from 1 to 9 and sends it as the value of a "Finish" event. For
	 * example, 910000 is below 920000 but at least 900000, so grade 7; 300000 falls through to
	 * grade 1.
	 */
	public static void JniGameFinishFunc(final int score, final String title) {
        Runnable runnable = new Runnable() {
        	public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	int grade =0;
                    	if (score >= 950000) {
                    		grade = 9;
                    	} else if ( score >= 920000 ) {
                    		grade = 8;
                    	} else if ( score >= 900000 ) {
                    		grade = 7;
                    	} else if ( score >= 850000 ) {
                    		grade = 6;
                    	} else if ( score >= 800000 ) {
                    		grade = 5;
                    	} else if ( score >= 700000 ) {
                    		grade = 4;
                    	} else if ( score >= 600000 ) {
                    		grade = 3;
                    	} else if ( score >= 500000 ) {
                    		grade = 2;
                    	} else if ( score >= 400000 ) {
                    		grade = 1;
                    	} else {
                    		grade = 1;
                    	}
                    	Tracker t = ((GoogleAnalyticsApp) me.getApplication()).getTracker(TrackerName.APP_TRACKER);
                    	t.send(new HitBuilders.EventBuilder().setCategory("cocosActivity").setAction( "Finish").setLabel(title).setValue(grade).build());
                    }
                });
        	}
        };
        (new Thread(runnable)).start();
	}
	/**
	 * Shows the review dialog built in init; its positive button notifies native code before
	 * opening the store.
	 */
	public static void JavaJniReViewLinkFunc(int num) {
        Runnable runnable = new Runnable() {
        	public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	alertDialog2.show();
                    }
                });
        	}
        };
        (new Thread(runnable)).start();
	}
	
	
	/**
	 * Shows the interstitial only if one has finished loading, but sends the analytics event with
	 * count as its value either way. It touches the interstitial and is called here from a handler
	 * Runnable.
	 */
	public static void interstitialShow(final int count) {
		if (interstitial.isLoaded()) {
			interstitial.show();
	    }
		Tracker t = ((GoogleAnalyticsApp) me.getApplication()).getTracker(TrackerName.APP_TRACKER);
    	t.send(new HitBuilders.EventBuilder().setCategory("cocosActivity").setAction("InterstitialAds").setLabel( "SHOW").setValue(count).build());
	}
	
	public static void videoShow(final int count) {
	}
	/**
	 * Implemented in native code; Java calls these to pass results back to the game.
	 */
	private native void cppReview(String value);
	private native void cppBackPress(String value);
	private static native void cppPlayExit(String value);
	private static native void cppResume(String value);
	private native void cppLangCode(String langCode);
	private static native void cppNativeAd(String title, String body, String callToAction,String iconUrl,String adChoicesIconUrl,String adChoicesUrl,String coverImageUrl);
	
	/**
	 * The first call in a process shows the house ad instead of an interstitial; every later call
	 * goes to interstitialShow. isFirstAD is static, so it resets only when the process restarts.
	 */
	public static void JavaJniPlayCountFunc(final int count) {
        Runnable runnable = new Runnable() {
        	public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	if (isFirstAD) {
                    		isFirstAD = false;
                    		houseAd(getAdDataUrl(getLanguageCode()));
                    	} else {
                    		interstitialShow(count);
                    	}
                    	
                    }
                });
        	}
        };
        (new Thread(runnable)).start();
	}
	
	
	/**
	 * Shows the exit dialog, where cancel closes it and confirm ends the process with
	 * System.exit(0).
	 */
	public static void JavaJniExitLinkFunc(int num) {
		Log.e("1","back");
        Runnable runnable = new Runnable() {
        	public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	// A call that arrives while the flag is set only clears it and shows
                    	// nothing, so the next call shows the dialog again.
                    	if (!isButton) { 
                    		isButton = true;
                    		new AlertDialog.Builder(mContext).setMessage(R.string.endMessage)
                    		.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    			public void onClick(DialogInterface dialog, int which) {
                    				isButton = false;
                    				dialog.cancel();
                    			}
                    		}).setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    			public void onClick(DialogInterface dialog, int which) {
                    				isButton = false;
                                    System.exit(0);
                    			}
                    		}).show();
                    	} else {
                    		isButton = false;
                    	}
                    }
                });
        	}
        };
        (new Thread(runnable)).start();
	}
	
	/**
	 * Pauses with a dialog that back and outside touches cannot close, so the user must choose:
	 * cancel resumes the game through cppResume, confirm leaves play through cppPlayExit.
	 */
	public static void JavaJniPauseLinkFunc(int num) {
		Log.e("1","pause");
        Runnable runnable = new Runnable() {
        	public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    		isPause = true;
                    		AlertDialog.Builder builder = new AlertDialog.Builder(me)
                    		.setMessage(R.string.pauseMessage)
                    		.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    			public void onClick(DialogInterface dialog, int which) {
                    				isPause = false;
                    				cppResume("1");
                    			}
                    		}).setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    			public void onClick(DialogInterface dialog, int which) {
                    				isPause = false;
                    				cppPlayExit("1");
                    			}
                    		});
                    		builder.setCancelable(false);
                    		builder.show();
                    }
                });
        	}
        };
        (new Thread(runnable)).start();
	}
	
	/**
	 * Only the release of the back key goes to native code and is consumed by returning true; its
	 * press and every other key go to the base class.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent ke) {    
        Log.d("11", "keyDown");
        if (ke.getKeyCode() == KeyEvent.KEYCODE_BACK && ke.getAction() == KeyEvent.ACTION_UP) {
        	cppBackPress("1");
        } else {
        	return super.dispatchKeyEvent(ke);
        }
        return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	 
	@Override
	public void onPause() {
		super.onPause();		
	}
	 
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts the Google Analytics activity reporting, which onStop ends.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	/**
	 * Reports true when the package manager finds pkgName and false when it throws
	 * NameNotFoundException.
	 */
	public static boolean IsApp( Context ctx, String pkgName ) {
		boolean result = true;
		try {
			ctx.getPackageManager().getPackageInfo( pkgName,
				PackageManager.GET_ACTIVITIES );
			} catch( PackageManager.NameNotFoundException e ) {
			result = false;
		}
		return result;
	}
	/**
	 * Reads the current locale on each call, so it reflects a language change made after init.
	 */
	private static String getLanguageCode() {
		return me.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Builds the house-ad URL from a language code, for example "ko" gives ".../json_ko.jsp".
	 */
	private static String getAdDataUrl(String languageCode) {
		return String.format("http://api.example/driftad/json_%s.jsp", languageCode);
	}

	/**
	 * Fetches the house-ad JSON and, when it is active, shows a dialog for the advertised package.
	 */
	private static void houseAd(String url) {
		Log.i("JumpLog", url);
		AQuery aq = new AQuery(me);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@SuppressLint("InflateParams")
			@Override
			public void callback(String url, final JSONObject object, AjaxStatus status)
			{
				// JSON fields: active, package, title, content, icon (url)
				if(status.getCode() == 200) {
					// An "active" value of 0, or a missing one, shows nothing.
					if(object.optInt("active") != 0)
					{
						// Does not advertise this app or any app already installed.
						if(object.optString("package").equals(me.getPackageName()) || IsApp(me, object.optString("package")))
							return;

						View v = mInflater.inflate(R.layout.ad_dialog_view, null);
						ImageView icon = v.findViewById(R.id.adIv);
						TextView title = v.findViewById(R.id.adTitle);
						TextView content = v.findViewById(R.id.adContent);
						// The icon downloads off the UI thread and appears in the dialog once it
						// arrives.
						new DownloadImageTask(icon).execute(object.optString("icon"));
						title.setText(object.optString("title"));
						content.setText(object.optString("content"));

						Tracker t2 = ((GoogleAnalyticsApp) me.getApplication()).getTracker(TrackerName.APP_TRACKER);
						t2.send(new HitBuilders.EventBuilder().setCategory("cocosActivity").setAction( "HouseADCall").build());

						// The positive button closes the dialog and logs a cancel; the negative
						// button opens the store page of the advertised package and logs a click.
						AlertDialog dialog = new AlertDialog.Builder(me)
						.setView(v)
						.setPositiveButton(R.string.app_exit, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								Tracker t2 = ((GoogleAnalyticsApp) me
										.getApplication())
										.getTracker(TrackerName.APP_TRACKER);
								t2.send(new HitBuilders.EventBuilder()
										.setCategory("cocosActivity")
										.setAction("HouseADCancel").build());
							}
						})
						.setNegativeButton(R.string.ad_download,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
								marketLaunch.setData(Uri.parse("market://details?id="+ object.optString("package")));
								me.startActivity(marketLaunch);
								Tracker t2 = ((GoogleAnalyticsApp) me.getApplication()).getTracker(TrackerName.APP_TRACKER);
								t2.send(new HitBuilders.EventBuilder()
										.setCategory("cocosActivity")
										.setAction("HouseADClick")
										.build());
							}
						}).create();

						dialog.show();
						Log.i("JumpLog", "adOK");
					}
				} else {
					// A failed request retries once with the "default" language file. mFaileIgnore
					// is static and never reset, so each process gets only one fallback.
					if(!mFaileIgnore) {
						mFaileIgnore = true;
						houseAd(getAdDataUrl("default"));
						Log.i("JumpLog", "adNO");
					}
				}
			}
		});
	}
	/**
	 * Downloads one image from the first URL on a background thread and sets it on the given
	 * ImageView on the UI thread.
	 */
	private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			// Stays null if the download or decoding fails, and onPostExecute then sets a null
			// bitmap, leaving the view without an image.
			Bitmap icon = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				icon = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return icon;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}
	/**
	 * Set after the first failed house-ad request so the fallback to "default" happens once.
	 */
	static boolean mFaileIgnore = false;
	private AdChoicesView adChoicesView;
	private boolean useClose = false;
	/**
	 * Cleared by the first JavaJniPlayCountFunc call.
	 */
	static boolean isFirstAD = true;
	/**
	 * The native ad now loading or shown; each JavaJniNativeAdCallFunc call replaces it, and
	 * onAdLoaded accepts only this instance.
	 */
	private static NativeAd nativeAd;
}
