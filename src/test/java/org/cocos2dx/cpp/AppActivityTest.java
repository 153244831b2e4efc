/*
 * Drives AppActivity under Robolectric and checks, through logs, dialogs, started intents and
 * views, how it sets up ads, analytics and the song database and how it answers the game's JNI
 * calls. Calls into the game's native code show up as "cpp" log lines, ad calls as "AdMob" or
 * "facebook" lines, and analytics hits as "GAv4" debug lines. A local HTTP server fed from a
 * temporary folder answers the app's web requests. Much of the work finishes on other threads, so
 * tests poll with until(), which pumps the main looper, instead of asserting right after a call.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cherry.pianist2.R;
import com.facebook.ads.NativeAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * Where the test expects the app to copy its bundled song database on first launch; tests
	 * delete or pre-write it to choose which case runs.
	 */
	private static final File DB = new File("/data/data/com.cherry.pianist2/databases/song4.sqlite");
	/**
	 * House-ad JSON served as driftad/json_en.jsp; noHouseAdForInstalledOwnOrInactiveAd rewrites
	 * its active flag and package to build the cases that must show no dialog.
	 */
	private static final String AD = "{\"active\": 1, \"package\": \"com.example.drums\", \"title\": \"Drums\","
			+ " \"content\": \"Play drums\", \"icon\": \"http://api.example/driftad/icon.png\"}";

	/**
	 * A fresh folder per test whose files the local server serves; a path never written is
	 * answered with 404, which tests use as the failing-server case.
	 */
	@Rule
	public TemporaryFolder answers = new TemporaryFolder();
	/**
	 * Created by the first answer() call only, so a test that writes no answer runs with no server
	 * listening.
	 */
	private HttpServer server;
	private AppActivity activity;

	/**
	 * Resets static AppActivity state that outlives a test in the same JVM: the first-ad and
	 * failure-ignore flags and the cached native ad. GAv4 is made loggable at DEBUG so the
	 * delivery lines untilHit waits for reach ShadowLog.
	 */
	@Before
	public void setUp() {
		ShadowLog.setLoggable("GAv4", Log.DEBUG);
		AppActivity.isFirstAD = true;
		AppActivity.mFaileIgnore = false;
		ReflectionHelpers.setStaticField(AppActivity.class, "nativeAd", null);
		// The cast makes served itself null rather than a one-element array holding null, so the
		// next loadAd reports NO_FILL through onError.
		NativeAd.serve((String[]) null);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Writes body under the served folder, creating parent folders, and starts the server on the
	 * first call only; later calls just overwrite files the running server already reads.
	 */
	private void answer(String path, String body) throws Exception {
		File file = new File(answers.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body.getBytes("UTF-8"));
		if (server == null) {
			server = GameServer.start(answers.getRoot().toPath());
		}
	}

	/**
	 * Runs the activity through create, start and resume from the launcher intent; a second call
	 * builds a new activity, and the field keeps the latest for untilStarted and string.
	 */
	private AppActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cherry.pianist2");
		activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
		return activity;
	}

	/**
	 * Each round runs queued main-looper work, then sleeps 50 ms so background threads can finish
	 * and post more.
	 */
	private static void idle(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * Polls up to 200 rounds, about ten seconds plus looper time, then asserts once more so a
	 * timeout fails instead of passing silently.
	 */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle(1);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Counts messages for the tag that contain every part, in any order; with no parts it counts
	 * every message for the tag.
	 */
	private static long logs(String tag, String... parts) {
		return ShadowLog.getLogsForTag(tag).stream()
				.filter(log -> Arrays.stream(parts).allMatch(log.msg::contains)).count();
	}

	private static void untilLogged(String tag, String... parts) throws InterruptedException {
		until(() -> logs(tag, parts) > 0);
	}

	/**
	 * Adds the delivery marker to the parts, so only a line holding both the hit parameters and
	 * the delivery report counts; untilHit("ea=Start") waits for a GAv4 line with "ea=Start" and
	 * "Hit delivery requested".
	 */
	private static void untilHit(String... parts) throws InterruptedException {
		String[] hit = Arrays.copyOf(parts, parts.length + 1);
		hit[parts.length] = "Hit delivery requested";
		untilLogged("GAv4", hit);
	}

	/**
	 * Returns the most recent AlertDialog once any exists; tests that open a second dialog compare
	 * against the first to wait for the new one.
	 */
	private static AlertDialog untilDialog() throws InterruptedException {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Waits for a start recorded on the current activity and consumes it, so the next call waits
	 * for a later start.
	 */
	private Intent untilStarted() throws InterruptedException {
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Runs one looper round after the click so work the handler posted is done before the caller
	 * asserts.
	 */
	private static void click(AlertDialog dialog, int button) throws InterruptedException {
		dialog.getButton(button).performClick();
		idle(1);
	}

	private AlertDialog untilDialogSaying(int message) throws InterruptedException {
		AlertDialog dialog = untilDialog();
		assertEquals(string(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private String moveToMarket(int message) throws InterruptedException {
		AlertDialog dialog = untilDialogSaying(message);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		return untilStarted().getDataString();
	}

	private String string(int id) {
		return activity.getString(id);
	}

	@Test
	public void launchSetsUpGameAdsAnalyticsAndSongDatabase() throws Exception {
		// Deleting the file forces the copy, which the last assertion compares byte for byte with
		// the bundled asset; the one-count checks also show setup runs once per launch.
		DB.delete();
		launch();
		assertEquals(1, logs("cpp", "cppLangCode[en]"));
		assertEquals(1, logs("AdMob", "banner size BANNER"));
		assertEquals(1, logs("AdMob", "banner load"));
		assertEquals(1, logs("AdMob", "interstitial load"));
		FrameLayout.LayoutParams banner = (FrameLayout.LayoutParams) AppActivity.adView.getLayoutParams();
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, banner.gravity);
		assertTrue(activity.findViewById(R.id.MainContainer) instanceof LinearLayout);
		untilHit("t=screenview", "cd=cocosActivity");
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("src/main/assets/res/song4.sqlite")),
				Files.readAllBytes(DB.toPath())));
	}

	/**
	 * The xlarge qualifier makes the test expect the larger banner size instead of BANNER.
	 */
	@Test
	@Config(qualifiers = "xlarge")
	public void tabletGetsLeaderboardBanner() {
		launch();
		assertEquals(1, logs("AdMob", "banner size LEADERBOARD"));
	}

	@Test
	public void existingSongDatabaseIsLeftAlone() throws Exception {
		DB.getParentFile().mkdirs();
		Files.write(DB.toPath(), "kept".getBytes("UTF-8"));
		launch();
		assertEquals("kept", new String(Files.readAllBytes(DB.toPath()), "UTF-8"));
	}

	/**
	 * The test treats version 2 as newer than the installed build and version 1 as not newer.
	 */
	@Test
	public void newerVersionOffersUpdate() throws Exception {
		answer("adhoc/pianoVersion.jsp", "{\"version\": 2}");
		launch();
		assertEquals("market://details?id=com.cherry.pianist2", moveToMarket(R.string.updateMessage));
	}

	/**
	 * The first launch has no server, so the version request fails; the second gets version 1.
	 * Neither may raise a dialog within twenty looper rounds.
	 */
	@Test
	public void noUpdateWhenNotNewerOrServerFails() throws Exception {
		launch();
		idle(20);
		answer("adhoc/pianoVersion.jsp", "{\"version\": 1}");
		launch();
		idle(20);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Without the checked package installed the app reports "Natural flows"; installing it and
	 * relaunching must change the event action.
	 */
	@Test
	public void installFlowIsReported() throws Exception {
		launch();
		untilHit("ea=Natural flows");
		PackageInfo whaff = new PackageInfo();
		whaff.packageName = "com.whaff.whaffapp";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whaff);
		launch();
		untilHit("ea=Whaff flows");
	}

	@Test
	public void bannerHidesAndShows() throws Exception {
		launch();
		AppActivity.JavaJniAdHiddenFunc(0);
		until(() -> AppActivity.adView.getVisibility() == View.INVISIBLE);
		AppActivity.JavaJniAdShowFunc(0);
		until(() -> AppActivity.adView.getVisibility() == View.VISIBLE);
		FrameLayout parent = (FrameLayout) AppActivity.adView.getParent();
		// The banner must end up as the last child of its frame, which a FrameLayout draws last,
		// over the game view.
		assertEquals(AppActivity.adView, parent.getChildAt(parent.getChildCount() - 1));
	}

	@Test
	public void shareOpensChooser() throws Exception {
		launch();
		AppActivity.JavaJniShareFunc(0);
		Intent chooser = untilStarted();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(string(R.string.sharePopTitle), chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(string(R.string.sharePopContent), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void paidStoreLinkDialogOpensMarket() throws Exception {
		launch();
		AppActivity.JavaJniPaidStoreLinkFunc(0);
		assertEquals("market://details?id=com.cherry.pianist2", moveToMarket(R.string.paidMessage));
	}

	@Test
	public void reviewDialogTellsGameAndOpensMarket() throws Exception {
		launch();
		AppActivity.JavaJniReViewLinkFunc(0);
		assertEquals("market://details?id=com.cherry.pianist2", moveToMarket(R.string.reviewMessage));
		assertEquals(1, logs("cpp", "cppReview[1]"));
	}

	@Test
	public void otherAppStorePageOrToastWithoutMarket() throws Exception {
		launch();
		AppActivity.JavaJniAdLinkFunc(0);
		assertEquals("market://details?id=com.cherry.pianokakao", untilStarted().getDataString());
		// From here Robolectric refuses intents no installed activity resolves, so the second call
		// must fall back to a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AppActivity.JavaJniAdLinkFunc(0);
		until(() -> "Couldn't launch the market".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void songStartAndFinishAreReported() throws Exception {
		launch();
		AppActivity.JniGameStartFunc("Canon");
		untilHit("ea=Start", "el=Canon");
		AppActivity.JniGameFinishFunc(930000, "Canon");
		// 930000 falls in the 920000 to 949999 band, grade 8 per the table below; the trailing
		// comma ends the value so a longer one cannot match.
		untilHit("ea=Finish", "el=Canon", "ev=8,");
	}

	@Test
	public void finishGradeFollowsScoreThresholds() throws Exception {
		launch();
		// Score and expected grade at each edge: 950000 is the lowest 9, 949999 drops to 8, and
		// anything under 500000 is 1. Each finish gets its own label so its hit can be matched to
		// its score.
		int[][] grades = { { 950000, 9 }, { 949999, 8 }, { 920000, 8 }, { 919999, 7 }, { 900000, 7 },
				{ 850000, 6 }, { 800000, 5 }, { 700000, 4 }, { 600000, 3 }, { 500000, 2 }, { 499999, 1 },
				{ 400000, 1 }, { 0, 1 } };
		for (int[] grade : grades) {
			AppActivity.JniGameFinishFunc(grade[0], "s" + grade[0]);
		}
		for (int[] grade : grades) {
			// The trailing commas end each value, so a shorter label or grade cannot match the
			// start of a longer one.
			untilHit("el=s" + grade[0] + ",", "ev=" + grade[1] + ",");
		}
	}

	@Test
	public void houseAdDialogDownloadsOrCloses() throws Exception {
		answer("driftad/json_en.jsp", AD);
		// Must follow answer(), which created the driftad folder the copy writes into; the ad's
		// icon URL then points at this file.
		Files.copy(Paths.get("stubs/answers/driftad/icon.png"), answers.getRoot().toPath().resolve("driftad/icon.png"));
		launch();
		AppActivity.JavaJniPlayCountFunc(1);
		AlertDialog dialog = untilDialog();
		assertEquals("Drums", ((TextView) dialog.findViewById(R.id.adTitle)).getText().toString());
		assertEquals("Play drums", ((TextView) dialog.findViewById(R.id.adContent)).getText().toString());
		until(() -> ((ImageView) dialog.findViewById(R.id.adIv)).getDrawable() != null);
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("market://details?id=com.example.drums", untilStarted().getDataString());
		untilHit("ea=HouseADClick");
		// Reset so the next play count may show the house ad again.
		AppActivity.isFirstAD = true;
		AppActivity.JavaJniPlayCountFunc(1);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		untilHit("ea=HouseADCancel");
	}

	@Test
	public void noHouseAdForInstalledOwnOrInactiveAd() throws Exception {
		PackageInfo drums = new PackageInfo();
		drums.packageName = "com.example.drums";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(drums);
		launch();
		// Three ads against one activity: an already installed package, the app's own package, and
		// an inactive ad. Each waits for the json_en request log, allows twenty rounds, then
		// clears logs so the next wait sees only the next request.
		for (String ad : new String[] { AD, AD.replace("com.example.drums", "com.cherry.pianist2"),
				AD.replace("\"active\": 1", "\"active\": 0").replace("com.example.drums", "com.example.other") }) {
			answer("driftad/json_en.jsp", ad);
			AppActivity.isFirstAD = true;
			AppActivity.JavaJniPlayCountFunc(1);
			until(() -> logs("JumpLog", "json_en") > 0);
			idle(20);
			ShadowLog.reset();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void houseAdFallsBackToDefaultOnce() throws Exception {
		launch();
		AppActivity.JavaJniPlayCountFunc(1);
		// With no json_en answer the test expects "adNO" and exactly one json_default request;
		// mFaileIgnore is reset before the retry so the fallback is tried again and its ad shows.
		untilLogged("JumpLog", "adNO");
		idle(20);
		assertEquals(1, logs("JumpLog", "json_default"));
		answer("driftad/json_default.jsp", AD);
		AppActivity.isFirstAD = true;
		AppActivity.mFaileIgnore = false;
		AppActivity.JavaJniPlayCountFunc(1);
		untilDialog();
	}

	@Test
	public void laterPlayCountsShowInterstitial() throws Exception {
		launch();
		// With the first-ad flag off, a play count of 5 must show the interstitial and send 5 as
		// the event value; the second load log shows a new interstitial is requested after it
		// closes.
		AppActivity.isFirstAD = false;
		AppActivity.JavaJniPlayCountFunc(5);
		untilLogged("AdMob", "interstitial show");
		untilHit("ea=InterstitialAds", "el=SHOW", "ev=5,");
		assertEquals(2, logs("AdMob", "interstitial load"));
	}

	@Test
	public void exitDialogCancelsAndSecondCallOnlyResets() throws Exception {
		launch();
		AppActivity.JavaJniExitLinkFunc(0);
		AlertDialog dialog = untilDialogSaying(R.string.endMessage);
		// A second exit call while the dialog is up must not stack another dialog; it only clears
		// isButton.
		AppActivity.JavaJniExitLinkFunc(0);
		until(() -> !AppActivity.isButton);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pauseDialogResumesOrExits() throws Exception {
		launch();
		AppActivity.JavaJniPauseLinkFunc(0);
		AlertDialog dialog = untilDialogSaying(R.string.pauseMessage);
		// The pause dialog cannot be dismissed by cancel; positive must resume the game and
		// negative must exit play.
		assertFalse(shadowOf(dialog).isCancelable());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, logs("cpp", "cppResume[1]"));
		AppActivity.JavaJniPauseLinkFunc(0);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, logs("cpp", "cppPlayExit[1]"));
	}

	@Test
	public void backKeyUpGoesToGame() {
		launch();
		// Only the up event of the back key reaches the game: a down event or another key's up
		// does not, and dispatchKeyEvent must report the back up as handled.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(0, logs("cpp", "cppBackPress"));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, logs("cpp", "cppBackPress[1]"));
	}

	private LinearLayout loadNativeAd() throws Exception {
		// A full ad with an over-long title and a two-line body, in the order serve documents; the
		// helper waits until the game is told and returns the main container.
		NativeAd.serve("A very long native ad title", "Body\nline", "Install", "http://img/icon",
				"http://img/choices", "http://img/cover", "http://choices/link");
		AppActivity.JavaJniNativeAdCallFunc(0);
		untilLogged("cpp", "cppNativeAd");
		return (LinearLayout) activity.findViewById(R.id.MainContainer);
	}

	@Test
	public void nativeAdGoesToGameOrLogsError() throws Exception {
		launch();
		// No ad has been served yet, so the first load gets no fill and the test waits for the
		// error and the load event.
		AppActivity.JavaJniNativeAdCallFunc(0);
		untilLogged("facebook", "error");
		untilHit("ea=NativeAdLoad");
		LinearLayout main = loadNativeAd();
		assertEquals(1, main.getChildCount());
		// The expected arguments show the title cut to 20 characters plus "..", the body's newline
		// turned into a space, and the AdChoices link passed before the cover image.
		assertEquals(1, logs("cpp", "cppNativeAd[A very long native a.., Body line, Install, http://img/icon,"
				+ " http://img/choices, http://choices/link, http://img/cover]"));
	}

	@Test
	public void nativeAdClickReachesAd() throws Exception {
		launch();
		loadNativeAd();
		AppActivity.JavaJniNativeAdClickCallFunc(0);
		untilLogged("facebook", "onAdClicked");
		untilHit("ea=NativeAd,");
	}

	@Test
	public void adChoicesClickOpensLink() throws Exception {
		launch();
		loadNativeAd();
		AppActivity.JavaJniAdChoiceClickCallFunc(0);
		Intent view = untilStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://choices/link", view.getDataString());
		untilHit("ea=adChoices");
	}

	@Test
	public void removeNativeAdUndoesLoad() throws Exception {
		launch();
		// Removing before any ad has loaded must not fail; after a load, removal must empty the
		// container and leave its clicks unconnected to the ad.
		AppActivity.JavaJniRemoveNativeAdFunc(0);
		idle(5);
		LinearLayout main = loadNativeAd();
		AppActivity.JavaJniRemoveNativeAdFunc(0);
		until(() -> main.getChildCount() == 0);
		AppActivity.nativeAdContainer.performClick();
		assertEquals(0, logs("facebook", "onAdClicked"));
	}

	@Test
	public void gameLogIsLogged() {
		launch();
		AppActivity.JniTestFunc("hello from the game");
		assertEquals(1, logs("Cocos2d-x", "hello from the game"));
	}

	@Test
	public void ellipsisCutsLongTextAndFlattensLines() {
		// Text within the limit stays whole, longer text is cut to the limit plus "..", newlines
		// become spaces, and a limit of 0 leaves "a\nb" uncut.
		assertEquals("short", AppActivity.ellipsis("short", 5));
		assertEquals("sho..", AppActivity.ellipsis("short", 3));
		assertEquals("a b", AppActivity.ellipsis("a\nb", 0));
		assertEquals("", AppActivity.ellipsis("", 3));
	}
}
