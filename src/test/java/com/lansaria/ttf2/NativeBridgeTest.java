package com.lansaria.ttf2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.cyreria.ttf2.TapTheFrog2Sound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads, by reflection, the streamID of the sound loaded at this index in TapTheFrog2Sound's
	 * static soundTable; the asserts use -1 for a sound that is not playing.
	 */
	private static int stream(int index) {
		Object sound = ((android.util.SparseArray<?>) ReflectionHelpers.getStaticField(TapTheFrog2Sound.class,
				"soundTable")).get(index);
		return ReflectionHelpers.getField(sound, "streamID");
	}

	@Test
	public void soundsPlayThroughTheirPlayersAndNotWhilePaused() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each media source reports 8000 ms of duration and no preparation delay, so a player is
		// ready after one idle.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<TapTheFrog2Activity> controller = Game.start();
		NativeBridge.loadSound("theme.wav", 1, 1, true);
		NativeBridge.loadSound("tap.wav", 2, 0, false);
		idle();
		// Only the sound loaded with true gets a MediaPlayer; the one loaded with false is tracked
		// by a stream id instead.
		assertEquals(1, players.size());
		MediaPlayer music = players.get(0);
		assertTrue(music.isPlaying());
		NativeBridge.setMusicVolume(1, 50);
		// A volume of 50 becomes 0.5f, the percentage divided by 100.
		assertEquals(0.5f, shadowOf(music).getLeftVolume(), 0);
		NativeBridge.stopMusic(1);
		assertFalse(music.isPlaying());
		assertEquals(-1, stream(2));
		NativeBridge.playSfx(2);
		assertTrue(stream(2) > 0);
		NativeBridge.stopSfx(2);
		assertEquals(-1, stream(2));

		// While paused, play requests leave music stopped and the effect's stream at -1.
		controller.pause();
		NativeBridge.playMusic(1);
		NativeBridge.playSfx(2);
		idle();
		assertFalse(music.isPlaying());
		assertEquals(-1, stream(2));
		controller.resume();
		NativeBridge.playMusic(1);
		idle();
		assertTrue(music.isPlaying());
		NativeBridge.releaseSound(1);
		// releaseSound releases the player, which leaves it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void analyticsEventsAndSessionsReachFlurry() {
		ActivityController<TapTheFrog2Activity> controller = Game.start();
		NativeBridge.logFlurryEvent("level");
		NativeBridge.logFlurryTimedEvent("round");
		NativeBridge.endFlurryTimedEvent("round");
		NativeBridge.logFlurryEventParam("score", "points", "10");
		controller.pause().stop();
		// Order matters: the session starts with the key, launch is timed, and the tray event ends
		// before the game's own events. On pause the tray event starts and launch ends, and stop
		// ends the session.
		assertEquals(Arrays.asList("onStartSession(YOUR_FLURRY_API_KEY)", "logEvent(Application Launched, true)",
				"endTimedEvent(Application turned to tray)", "logEvent(level)", "logEvent(round, true)",
				"endTimedEvent(round)", "logEvent(score, {points=10})", "logEvent(Application turned to tray, true)",
				"endTimedEvent(Application Launched)", "onEndSession()"), Game.log("FlurryAgent"));
	}

	@Test
	public void facebookPostSignsInOnceAndSavesTheSessionThenOpensTheFeed() {
		TapTheFrog2Activity activity = Game.start().get();
		for (int i = 0; i < 2; i++)
			NativeBridge.facebookPost("http://game.example/", "http://game.example/frog.png", "caption", "message", "Get it");
		String feed = "dialog(feed, caption=caption, description=message, link=http://game.example/, "
				+ "picture=http://game.example/frog.png, "
				+ "properties={\"Get it\":{\"text\":\"http:\\/\\/game.example\\/\",\"href\":\"http:\\/\\/game.example\\/\"}})";
		assertEquals(Arrays.asList("authorize([])", feed, feed), Game.log("Facebook"));
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		assertTrue(prefs.getString("access_token", null) != null);
		assertTrue(prefs.getLong("access_expires", 0) > System.currentTimeMillis());
	}

	@Test
	public void inviteOpensTheRequestDialogAndHandsItsEndToTheEngine() {
		Game.start();
		// Title and message arrive as UTF-8 bytes; the non-ASCII letter checks they are decoded as
		// such.
		NativeBridge.inviteFbFriend("Join".getBytes(UTF_8), "Play with me, Zoë".getBytes(UTF_8));
		assertEquals("dialog(apprequests, message=Play with me, Zoë, title=Join)", Game.log("Facebook").get(1));
		List<String> engine = Game.engine();
		assertEquals("fbInviteEnd([])", engine.get(engine.size() - 1));
	}

	@Test
	public void theStoreReportsOnlyPaidPurchasesAndGivesCatalogPrices() {
		Game.start();
		assertArrayEquals("$0.99".getBytes(UTF_8), NativeBridge.BillingHelper_getPrices(0));
		assertArrayEquals("Euro2.99".getBytes(UTF_8), NativeBridge.BillingHelper_getPrices(2));
		// Indexes 6, 7 and -1 have no catalog price and give null.
		assertNull(NativeBridge.BillingHelper_getPrices(6));
		assertNull(NativeBridge.BillingHelper_getPrices(7));
		assertNull(NativeBridge.BillingHelper_getPrices(-1));
		// Clears the logs so that engine() holds only what the purchases below produce.
		ShadowLog.clear();
		NativeBridge.GoogleBillingHelper_doBuy(0, 5);
		idle();
		// Switched to SUCCESSFUL; the finally block restores FAILED so later tests see the
		// default.
		ReflectionHelpers.setStaticField(PurchasingManager.class, "purchaseStatus", PurchaseRequestStatus.SUCCESSFUL);
		try {
			NativeBridge.GoogleBillingHelper_doBuy(6, 4);
			NativeBridge.GoogleBillingHelper_doBuy(9, 4);
			NativeBridge.GoogleBillingHelper_doBuy(1, 3);
			idle();
			NativeBridge.GoogleBillingHelper_restore();
			idle();
		} finally {
			ReflectionHelpers.setStaticField(PurchasingManager.class, "purchaseStatus", PurchaseRequestStatus.FAILED);
		}
		// One entry comes from the purchase and one from restore, which reports the paid SKU
		// again; indexes 6 and 9 add nothing.
		assertEquals(Arrays.asList("native_google_buy_result(1, 3)", "native_google_buy_result(1, 3)"), Game.engine());
		BillingHelper.showMessage("Thanks");
		assertEquals("Thanks", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void gameCircleReadyReachesTheEngineAfterInitialize() {
		AmazonGameCircle.initialize(RuntimeEnvironment.getApplication());
		// The ready callback is only posted by initialize, so the engine hears nothing until the
		// looper idles.
		assertFalse(Game.engine().contains("GameCircleInited()"));
		idle();
		assertEquals(Arrays.asList("initialize([Achievements, Leaderboards])", "initializeJni()"),
				Game.log("AmazonGamesClient"));
		assertTrue(Game.engine().contains("GameCircleInited()"));
	}

	@Test
	public void textBitmapsReachTheEngineSizedToTheWrappedText() {
		Paint paint = new Paint();
		paint.setTextSize(18);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int line = metrics.bottom - metrics.top;
		int width = (int) Math.ceil(paint.measureText("Hello big world"));
		NativeBridge.createFontBitmap("Hello big world".getBytes(UTF_8), 30, 1, 0, 1);
		NativeBridge.createFontBitmap("Hello big world".getBytes(UTF_8), 30, 2, 7, 0);
		// Expected sizes come from an 18-pixel Paint at 4 bytes per pixel. With a width of 0 the
		// bitmap is one line as wide as the text; with 7 the text wraps to three lines, each 7
		// pixels wide. subList skips the first engine entry.
		assertEquals(Arrays.asList("nativeInitBitmapDC(" + width + ", " + line + ", " + width * line * 4 + ")",
				"nativeInitBitmapDC(7, " + 3 * line + ", " + 7 * 3 * line * 4 + ")"), Game.engine().subList(1, 3));
		assertEquals(paint.measureText("Hello"), NativeBridge.mesureSimpleStringWidth("Hello".getBytes(UTF_8), 30), 0);
		float wide = paint.measureText("abcd");
		// Ten letters in the width of "abcd" wrap as 4 + 4 + 2, giving three lines.
		assertEquals(3 * line, NativeBridge.getTextHeight("abcdefghij".getBytes(UTF_8), 30, wide), 0);
		// The newline forces a break, so the two short parts take two lines.
		assertEquals(2 * line, NativeBridge.getTextHeight("ab\ncd".getBytes(UTF_8), 30, wide), 0);
	}

	@Test
	public void assetImagesComeBackScaledAsPngOrNull() {
		byte[] png = NativeBridge.loadFromAsset("frog.png", 0.5f);
		Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The 0.5 scale gives a 20 by 10 image; a missing asset gives null.
		assertEquals(20, image.getWidth());
		assertEquals(10, image.getHeight());
		assertNull(NativeBridge.loadFromAsset("missing.png", 1));
	}
}
