/*
 * Drives the main screen, AmosPlayer, through startup, device links, live view, photo, recording,
 * exit paths and navigation under Robolectric. Each test launches the screen, often starts the
 * device and sends the Wi-Fi broadcast, then lets real time pass with runUntil while polling the
 * screen's fields, the app's clients and the month folders. Timed rules are checked against real
 * sleeps and the looper's clock together, so waits carry a margin. Exits show up as the
 * SecurityException "exit 0" thrown by AppTest's guard.
 */
package com.norribex.amos.et20player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norribex.file.FileActivity;
import com.norribex.net.NettyTcpClient;
import com.norribex.setting.SettingActivity;
import com.norribex.tool.MyApp;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainScreenTest extends AppTest {

	/**
	 * The month folder the screen is expected to write files of kind into, under the cache dir,
	 * named by today's year and month.
	 */
	private static File month(String kind) {
		return new File(app().getCacheDir(), "KleinScope/" + kind + "/" + new SimpleDateFormat("yyyy-MM").format(new Date()));
	}

	private static int power(AmosPlayer main) throws Exception {
		// mPower is private and the view shows the level only by drawing, so it is read by
		// reflection.
		java.lang.reflect.Field f = BatteryView.class.getDeclaredField("mPower");
		f.setAccessible(true);
		return f.getInt(main.mBatteryView);
	}

	private static int focus(AmosPlayer main) {
		// The mipmap id the focus image's background was made from, compared with
		// R.mipmap.focus_N.
		return shadowOf(main.focusImage.getBackground()).getCreatedFromResId();
	}

	private static boolean linked() {
		NettyTcpClient sys = myApp().SysNettyTcpClient, custom = myApp().CustomNettyTcpClient;
		// The null check covers the time before the app has made any client; custom is read only
		// once sys exists.
		return sys != null && sys.getConnectStatus() && custom.getConnectStatus();
	}

	private static boolean unlinked() {
		// Both clients are dereferenced, so use this only after they exist.
		return !myApp().SysNettyTcpClient.getConnectStatus() && !myApp().CustomNettyTcpClient.getConnectStatus();
	}

	private static void back(Activity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private AmosPlayer main() {
		// Granting before launch sends the screen down its granted path, which makes the month
		// folders.
		grantStorage();
		return launch(AmosPlayer.class);
	}

	private AmosPlayer live() throws Exception {
		startDevice(80);
		AmosPlayer main = main();
		wifi("192.168.168.5");
		// Live view is ready when the Wi-Fi texture shows and the player reports status 0 while
		// playing; up to 15 s of real time is allowed.
		assertTrue(runUntil(main, 15000, () -> main.videoTextureView.getVisibility() == View.VISIBLE
				&& main.playerStatus() == 0 && main.isPlaying));
		return main;
	}

	/** Jobs 1, 14 (granted): USB mode, Wi-Fi controls hidden, month folders made. */
	@Test
	public void startsInUsbModeWithFolders() {
		AmosPlayer main = main();
		assertTrue(app() instanceof MyApp);
		assertEquals(View.VISIBLE, main.uvcCameraTextureView.getVisibility());
		for (View v : new View[] {main.videoTextureView, main.mBatteryView, main.seekBar, main.focusImage}) {
			assertEquals(View.INVISIBLE, v.getVisibility());
		}
		assertTrue(month("image").isDirectory());
		assertTrue(month("video").isDirectory());
	}

	/** Job 2 (and the address byte order): only a 192.168.168.x address opens both device links; a repeated
	 * broadcast replaces them. */
	@Test
	public void deviceNetworkOpensAndClosesLinks() throws Exception {
		startDevice(80);
		wifi("192.168.168.5");
		// A null activity means no TextureView to feed; runUntil then only advances time.
		assertTrue(runUntil(null, 5000, MainScreenTest::linked));
		assertTrue(myApp().isConnectET20);
		// The first pair is kept to check below that a repeated broadcast swaps it for new clients
		// and closes the old ones.
		NettyTcpClient sys = myApp().SysNettyTcpClient, custom = myApp().CustomNettyTcpClient;
		wifi("192.168.168.5");
		assertTrue(runUntil(null, 5000, MainScreenTest::linked));
		assertNotSame(sys, myApp().SysNettyTcpClient);
		assertTrue(runUntil(null, 5000, () -> !sys.getConnectStatus() && !custom.getConnectStatus()));
		// An address on another subnet closes both links and clears isConnectET20.
		wifi("192.168.1.5");
		assertTrue(runUntil(null, 5000, MainScreenTest::unlinked));
		assertFalse(myApp().isConnectET20);
		wifi("192.168.168.5");
		assertTrue(runUntil(null, 5000, MainScreenTest::linked));
		wifi(null);
		assertTrue(runUntil(null, 5000, MainScreenTest::unlinked));
		assertFalse(myApp().isConnectET20);
	}

	/** Job 3: heartbeat replies move the LED bar, focus image and battery. */
	@Test
	public void heartbeatShowsDeviceStatus() throws Exception {
		startDevice(77);
		// The LED is set to 3 on the device's 8336 port before the app connects; read blocks until
		// the device answers, so the value is in place first.
		try (Socket s = new Socket("127.0.0.1", 8336)) {
			OutputStream out = s.getOutputStream();
			out.write("{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"3\"}\n".getBytes());
			s.getInputStream().read();
		}
		AmosPlayer main = main();
		wifi("192.168.168.5");
		assertTrue(runUntil(main, 5000, () -> main.seekBar.getProgress() == 3));
		assertEquals(R.mipmap.focus_3, focus(main));
		assertEquals(77, power(main));
	}

	/** Rules under job 3: LED outside 0..5 leaves the bar; a reply without BAT changes nothing. */
	@Test
	public void badRepliesLeaveTheBar() throws Exception {
		AmosPlayer main = main();
		// The listener is called directly with index 1, without a device or network; this first
		// reply puts the bar at 2.
		myApp().onMessageResponseClient("{\"id\":\"0\",\"cmd\":\"GETINFO\",\"value\":\"2\",\"BAT\":\"60\"}", 1);
		run(main, 100);
		assertEquals(2, main.seekBar.getProgress());
		// With BAT missing the whole reply is dropped: neither the bar nor the stored LED moves
		// from 2.
		myApp().onMessageResponseClient("{\"id\":\"0\",\"cmd\":\"GETINFO\",\"value\":\"4\"}", 1);
		run(main, 100);
		assertEquals(2, main.seekBar.getProgress());
		assertEquals("2", myApp().deviceMode.getStr_LED());
		// 6 and -1 fall outside 0..5, so bar and focus stay at 2 while the battery still follows
		// BAT to 50.
		for (String led : new String[] {"6", "-1"}) {
			myApp().onMessageResponseClient("{\"id\":\"0\",\"cmd\":\"GETINFO\",\"value\":\"" + led + "\",\"BAT\":\"50\"}", 1);
			run(main, 100);
			assertEquals(2, main.seekBar.getProgress());
			assertEquals(R.mipmap.focus_2, focus(main));
			assertEquals(50, power(main));
		}
	}

	/** Job 4: letting go of the bar sends that LED level; the device's replies keep it there. */
	@Test
	public void seekBarSetsDeviceLed() throws Exception {
		startDevice(80);
		AmosPlayer main = main();
		wifi("192.168.168.5");
		assertTrue(runUntil(main, 5000, MainScreenTest::linked));
		SeekBar bar = main.seekBar;
		// The listener is taken from the shadow and called around setProgress the way a finger
		// drag would.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(4);
		l.onStopTrackingTouch(bar);
		assertTrue(runUntil(main, 4000, () -> "4".equals(device.getLed())));
		assertTrue(runUntil(main, 4000, () -> "4".equals(myApp().deviceMode.getStr_LED())));
		// 3.2 s lets more heartbeat replies arrive; the bar staying at 4 shows they carry the new
		// level.
		run(main, 3200);
		assertEquals(4, bar.getProgress());
		assertEquals(R.mipmap.focus_4, focus(main));
	}

	/** Jobs 5, 6: Wi-Fi live view; the photo button saves the current frame as a JPEG in the image month folder. */
	@Test
	public void wifiLiveViewAndPhoto() throws Exception {
		AmosPlayer main = live();
		assertEquals(View.INVISIBLE, main.uvcCameraTextureView.getVisibility());
		assertEquals(View.VISIBLE, main.mBatteryView.getVisibility());
		assertEquals(View.VISIBLE, main.seekBar.getVisibility());
		View button = main.findViewById(R.id.takephotoButton);
		// Pressed again until the first frame has come, as a user does before the picture shows.
		assertTrue(runUntil(main, 10000, () -> {
			button.performClick();
			return month("image").list().length > 0;
		}));
		File photo = month("image").listFiles()[0];
		assertTrue(photo.getName().endsWith(".jpg"));
		byte[] b = Files.readAllBytes(photo.toPath());
		assertEquals(0xFF, b[0] & 0xFF);
		assertEquals(0xD8, b[1] & 0xFF);
	}

	/** Jobs 7, 15 (not while recording): record, early stop ignored, stop at 4 s, stop at the set duration. */
	@Test
	public void wifiRecording() throws Exception {
		// Written to the "config" preferences before launch so the screen reads 5 as the record
		// duration.
		app().getSharedPreferences("config", 0).edit().putInt("recordTime", 5).commit();
		AmosPlayer main = live();
		View record = main.findViewById(R.id.camerButton);
		TextView time = main.recordTVTime;
		record.performClick();
		assertTrue(runUntil(main, 5000, () -> "00:02".equals(time.getText().toString())));
		// At 00:02 both the record press and the Settings button are ignored: recording goes on
		// and no screen is started.
		record.performClick();
		main.findViewById(R.id.top_rightbtn).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(runUntil(main, 5000, () -> "00:04".equals(time.getText().toString())));
		assertEquals(View.VISIBLE, main.recLinear.getVisibility());
		// Past 4 s the press stops recording, resetting the timer text and hiding the indicator.
		record.performClick();
		assertEquals("00:00", time.getText().toString());
		assertEquals(View.INVISIBLE, main.recLinear.getVisibility());
		String[] names = month("video").list();
		assertEquals(2, names.length);
		// Either name works, since list order is not fixed; the .jpg and .mov must share the base
		// name.
		String base = names[0].replaceAll("\\.(jpg|mov)$", "");
		assertTrue(new File(month("video"), base + ".jpg").length() > 0);
		assertTrue(new File(month("video"), base + ".mov").length() > 0);

		// This recording is left alone; stopping more than 3 s after it shows, within 6 s, is read
		// as the set duration ending it.
		record.performClick();
		assertTrue(runUntil(main, 3000, () -> main.recLinear.getVisibility() == View.VISIBLE));
		long start = System.currentTimeMillis();
		assertTrue(runUntil(main, 6000, () -> main.recLinear.getVisibility() == View.INVISIBLE));
		assertTrue(System.currentTimeMillis() - start > 3000);
		assertEquals(4, month("video").list().length);
	}

	/** Job 12: back once shows the hint (again after 2 s); twice within 2 s finishes and exits. */
	@Test
	public void backTwiceExits() throws Exception {
		AmosPlayer main = main();
		String hint = main.getString(R.string.press_exit);
		back(main);
		assertEquals(hint, ShadowToast.getTextOfLatestToast());
		// 2.1 s passes the 2 s window, so this back counts as a first press again and shows a
		// second hint.
		Thread.sleep(2100);
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// The third back comes within 2 s, finishing the screen and calling System.exit(0), which
		// the host's guard turns into this exception.
		SecurityException e = assertThrows(SecurityException.class, () -> back(main));
		assertEquals("exit 0", e.getMessage());
		assertTrue(main.isFinishing());
	}

	/** Job 12: home or recent apps disconnects the device and exits. */
	@Test
	public void homeOrRecentsDisconnectAndExit() throws Exception {
		startDevice(80);
		// One device serves both rounds; each round launches a new screen because the last one
		// exited.
		for (String reason : new String[] {"homekey", "recentapps"}) {
			AmosPlayer main = main();
			wifi("192.168.168.5");
			assertTrue(runUntil(main, 5000, MainScreenTest::linked));
			app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
			SecurityException e = assertThrows(SecurityException.class, () -> run(main, 2000));
			assertEquals("exit 0", e.getMessage());
			assertTrue(runUntil(null, 2000, MainScreenTest::unlinked));
		}
	}

	/** Job 13: about 6 s after start, with no USB request, "no device"; the screen stays in USB mode. */
	@Test
	public void noDeviceToast() throws Exception {
		AmosPlayer main = main();
		String text = main.getString(R.string.no_anydevices);
		// No toast in the first 5 s but one in the next 5 s places it between 5 and 10 s.
		assertFalse(runUntil(main, 5000, () -> ShadowToast.showedToast(text)));
		assertTrue(runUntil(main, 5000, () -> ShadowToast.showedToast(text)));
		assertEquals(View.INVISIBLE, main.mBatteryView.getVisibility());
	}

	/** Job 14 (refused): no folders; the notice's OK exits. */
	@Test
	public void refusedStorageExits() throws Exception {
		// Storage is not granted here, so the screen asks; the denial is delivered as the
		// permission screen's result.
		AmosPlayer main = launch(AmosPlayer.class);
		ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, perms)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
						new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.getfilepermission), shadowOf(notice).getMessage().toString());
		assertFalse(month("image").exists());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SecurityException e = assertThrows(SecurityException.class, () -> run(main, 2000));
		assertEquals("exit 0", e.getMessage());
	}

	/** Job 15: Settings and Files open after the first ~4 s, not before; back from Settings rebuilds the USB player. */
	@Test
	public void navigationAndRebuild() throws Exception {
		grantStorage();
		ActivityController<AmosPlayer> c = start(AmosPlayer.class);
		AmosPlayer main = c.get();
		// 4.5 s gets past the window in which the top buttons are ignored.
		run(main, 4500);
		View before = main.uvcCameraTextureView;
		main.findViewById(R.id.top_rightbtn).performClick();
		// Pause and stop first, as Android does when the next screen covers this one.
		c.pause().stop();
		Activity s = follow(main);
		assertTrue(s instanceof SettingActivity);
		s.findViewById(R.id.top_leftbtn).performClick();
		assertTrue(s.isFinishing());
		// Restarting and resuming must bring a new, attached, visible USB texture view in place of
		// the old one.
		c.restart().resume();
		run(main, 500);
		assertNotSame(before, main.uvcCameraTextureView);
		assertTrue(main.uvcCameraTextureView.isAttachedToWindow());
		assertEquals(View.VISIBLE, main.uvcCameraTextureView.getVisibility());
		main.findViewById(R.id.top_leftbtn).performClick();
		assertEquals(FileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// A fresh screen is still within its first seconds, so neither button starts anything.
		AmosPlayer fresh = main();
		fresh.findViewById(R.id.top_rightbtn).performClick();
		fresh.findViewById(R.id.top_leftbtn).performClick();
		assertNull(shadowOf(fresh).getNextStartedActivity());
	}
}
