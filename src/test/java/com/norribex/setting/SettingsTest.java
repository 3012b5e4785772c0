/*
 * Robolectric tests of the settings screens: the hub's navigation, the About and Help text, the
 * camera options (video source, resolution, frame rate, record time, password), language choice
 * and its refresh event, and which help PDF is shown. Each test starts or launches a screen, acts
 * on its views, then checks the views, the "config" preferences, the toasts, the started intents
 * or the device that startDevice set up. Every click goes through click(), so any work the click
 * posted to the main looper has run before the next assertion.
 */
package com.norribex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.norribex.amos.et20player.AppTest;
import com.norribex.amos.et20player.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;


import de.greenrobot.event.EventBus;

public class SettingsTest extends AppTest {

	/**
	 * Idling the main looper after the click runs the posted work (started activities, toasts,
	 * recreation, preference writes), so assertions don't race it.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts, so INVISIBLE and GONE both give false.
	 */
	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Mode 0 is MODE_PRIVATE; the camera tests read "recordTime" and "framespersecond" from this
	 * file.
	 */
	private static SharedPreferences config() {
		return app().getSharedPreferences("config", 0);
	}

	/** 22: the hub's buttons open About, Camera, Language and Help; back closes it. */
	@Test
	public void hubOpensEachScreenAndBackClosesIt() {
		// The two arrays pair by index, and getNextStartedActivity takes the oldest intent off the
		// queue, so each pass checks only the intent its own click started.
		SettingActivity hub = start(SettingActivity.class).get();
		int[] buttons = {R.id.about_btn, R.id.camera_btn, R.id.language_btn, R.id.help_btn};
		Class<?>[] opened = {AboutActivity.class, CamerActivity.class, LanguageActivity.class, PdfViewActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			click(hub, buttons[i]);
			assertEquals(opened[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
		click(hub, R.id.top_leftbtn);
		assertTrue(hub.isFinishing());
	}

	/** 23, 27: About shows the app name and version, HelpActivity the help2 text; back closes each. */
	@Test
	public void aboutAndHelpShowTheirTextAndBackClosesThem() {
		Activity about = launch(AboutActivity.class);
		assertEquals("About", text(about, R.id.top_title));
		assertEquals("ET20 Player", text(about, R.id.about_name));
		assertEquals("1.0", text(about, R.id.about_version));
		Activity help = launch(HelpActivity.class);
		assertEquals("Help", text(help, R.id.top_title));
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case;
		// exactly one match means the help text is shown once.
		help.getWindow().getDecorView().findViewsWithText(found, help.getString(R.string.help_text), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		click(about, R.id.top_leftbtn);
		click(help, R.id.top_leftbtn);
		assertTrue(about.isFinishing() && help.isFinishing());
	}

	/** 24: WiFi source: the resolution switch sets the connected device's resolution; the frame-rate switch is stored and sends nothing. */
	@Test
	public void wifiResolutionReachesTheDeviceAndFrameRateIsStored() throws Exception {
		startDevice(80);
		wifi("192.168.168.5");
		CamerActivity camera = launch(CamerActivity.class);
		// Gives the TCP client up to 5000 ms to connect; the resolution switch needs a connection.
		assertTrue(runUntil(camera, 5000, () -> myApp().SysNettyTcpClient.getConnectStatus()));
		// Under the default USB source the resolution row stays hidden.
		assertFalse(shown(camera, R.id.fbl_Relative));
		click(camera, R.id.vs_switch);
		assertEquals("WiFi", myApp().getVideoSource());
		assertTrue(shown(camera, R.id.fbl_Relative) && shown(camera, R.id.zhenlv_Relative));
		click(camera, R.id.fbl_switch);
		// Checking the switch gives 320*240 and unchecking it gives 640*480; each change waits up
		// to 3000 ms to reach the device.
		assertTrue(runUntil(camera, 3000, () -> "320*240".equals(device.getResolution())));
		click(camera, R.id.fbl_switch);
		assertTrue(runUntil(camera, 3000, () -> "640*480".equals(device.getResolution())));
		click(camera, R.id.zhenlv_switch);
		assertTrue(config().getBoolean("framespersecond", false));
		// After 500 ms the device still reports 640*480 and no toast has appeared, so the
		// frame-rate switch only wrote the preference.
		run(camera, 500);
		assertEquals("640*480", device.getResolution());
		assertNull(ShadowToast.getLatestToast());
		click(camera, R.id.vs_switch);
		assertEquals("USB", myApp().getVideoSource());
		assertFalse(shown(camera, R.id.fbl_Relative));
	}

	/** 24: under USB the resolution switch toasts only_et20 and goes back; under WiFi unconnected it toasts the connect message. */
	@Test
	public void resolutionRefusedUnderUsbOrWithoutConnection() {
		CamerActivity camera = launch(CamerActivity.class);
		Switch resolution = camera.findViewById(R.id.fbl_switch);
		// The source starts as USB, so the switch goes back to unchecked and only_et20 is toasted.
		click(camera, R.id.fbl_switch);
		assertFalse(resolution.isChecked());
		assertEquals(camera.getString(R.string.only_et20), ShadowToast.getTextOfLatestToast());
		click(camera, R.id.vs_switch);
		click(camera, R.id.fbl_switch);
		assertTrue(resolution.isChecked());
		// Under WiFi with no connection the switch stays checked, and the message is read from the
		// toast's own view by its R.id.message.
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
		assertEquals(camera.getString(R.string.connectKleinScope), toast.getText().toString());
	}

	/** 24: the record-time bar stores 15 + progress seconds and restores it; the password switch shows the field. */
	@Test
	public void recordTimeIsStoredAndPasswordSwitchShowsTheField() {
		CamerActivity camera = launch(CamerActivity.class);
		// A progress of 30 at start means 45 seconds, since the stored time is 15 + progress.
		assertEquals(30, ((SeekBar) camera.findViewById(R.id.seekBar)).getProgress());
		((SeekBar) camera.findViewById(R.id.seekBar)).setProgress(100);
		// Progress 100 is stored as 15 + 100 = 115.
		assertEquals(115, config().getInt("recordTime", 0));
		assertEquals("115 sec", text(camera, R.id.secondText));
		// A new screen reads 115 back and shows progress 100 again.
		assertEquals(100, ((SeekBar) launch(CamerActivity.class).findViewById(R.id.seekBar)).getProgress());
		assertFalse(shown(camera, R.id.password_Edit));
		click(camera, R.id.password_switch);
		assertTrue(shown(camera, R.id.password_Edit) && shown(camera, R.id.password_btn));
		click(camera, R.id.password_switch);
		assertFalse(shown(camera, R.id.password_Edit));
	}

	/** 25: a cancelled choice changes nothing; French, Spanish or English confirmed is stored and the recreated screen shows it. */
	@Test
	public void confirmedLanguageIsStoredAndShown() {
		ActivityController<LanguageActivity> screen = start(LanguageActivity.class);
		click(screen.get(), R.id.french_btn);
		assertTrue(shown(screen.get(), R.id.bottom_popupLinear));
		// Cancelling hides the popup and leaves the stored language empty, so the title stays
		// English.
		click(screen.get(), R.id.cancel_bottombnt);
		assertFalse(shown(screen.get(), R.id.bottom_popupLinear));
		assertEquals("", Store.getLanguageLocal(app()));
		assertEquals("Language", text(screen.get(), R.id.top_title));
		int[] buttons = {R.id.french_btn, R.id.spanish_btn, R.id.english_btn};
		// Each row pairs the stored locale code with the title that the recreated screen shows in
		// that language.
		String[][] expected = {{"fr_rFR", "Langue"}, {"es_rES", "Idioma"}, {"en", "Language"}};
		for (int i = 0; i < buttons.length; i++) {
			click(screen.get(), buttons[i]);
			click(screen.get(), R.id.delete_bottombtn);
			assertEquals(expected[i][0], Store.getLanguageLocal(app()));
			assertEquals(expected[i][1], text(screen.get(), R.id.top_title));
		}
	}

	/** 25: a LanguageEvent recreates a live MainBase screen in the stored language; a destroyed one is unregistered. */
	@Test
	public void languageEventRefreshesLiveScreensOnly() {
		ActivityController<SettingActivity> live = start(SettingActivity.class);
		SettingActivity gone = start(SettingActivity.class).pause().stop().destroy().get();
		// Destroying the screen unregisters it, so the later posts reach only the live one.
		assertFalse(EventBus.getDefault().isRegistered(gone));
		Store.setLanguageLocal(app(), "fr_rFR");
		EventBus.getDefault().post(new LanguageEvent("EVENT_REFRESH_LANGUAGE"));
		// Recreation is posted, so the looper must idle before the title changes.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Paramètres", text(live.get(), R.id.top_title));
		Store.setLanguageLocal(app(), "en");
		EventBus.getDefault().post(new LanguageEvent("EVENT_REFRESH_LANGUAGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Settings", text(live.get(), R.id.top_title));
	}

	/** 26: Help shows the stored language's PDF, English when none is stored, titled "<file> 1 /<pages>". */
	@Test
	public void helpShowsThePdfOfTheStoredLanguage() {
		assertEquals("ET20Help_EN.pdf 1 /2", launch(PdfViewActivity.class).getTitle().toString());
		Store.setLanguageLocal(app(), "fr_rFR");
		assertEquals("ET20Help_FR.pdf 1 /1", launch(PdfViewActivity.class).getTitle().toString());
		Store.setLanguageLocal(app(), "es_rES");
		assertEquals("ET20Help_SP.pdf 1 /1", launch(PdfViewActivity.class).getTitle().toString());
	}
}
