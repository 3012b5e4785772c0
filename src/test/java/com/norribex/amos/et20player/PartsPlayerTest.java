/*
 * Tests the socket client AmosSocket, BaseActivity's dialogs and helpers, and BatteryView's
 * drawing. Reads run on the socket's thread pool, so each step waits for the pool and then idles
 * the main looper before checking the frames. The dialog test works on one CamerActivity, and the
 * battery test draws into a bitmap and reads single pixels.
 */
package com.norribex.amos.et20player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.setting.CamerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class PartsPlayerTest extends AppTest {

	private static AmosSocket open(int port, List<String> frames) throws Exception {
		// initThread comes before connectSocket; each frame is logged as id/LED/BAT.
		AmosSocket s = new AmosSocket();
		s.initThread();
		s.setSocketDataCallback(d -> frames.add(d.getId() + "/" + d.getStr_LED() + "/" + d.getStr_BAT()));
		s.connectSocket("127.0.0.1", port);
		assertTrue(runUntil(null, 5000, () -> s.isConnect));
		return s;
	}

	/** Job 28: both ports against the device stand-in: command lines sent, replies parsed. */
	@Test
	public void socketTalksToDevice() throws Exception {
		startDevice(80);
		List<String> frames = new ArrayList<>();
		AmosSocket sys = open(8899, frames), custom = open(8336, frames);
		sys.sendData("{\"status\":\"0\",\"command\":\"12\",\"info\":\"320*240\"}");
		custom.sendData("{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"3\"}");
		// Each readData starts one read on the pool.
		sys.readData();
		custom.readData();
		assertTrue(runUntil(null, 5000, () -> sys.deviceMode.getStr_CR() != null && !frames.isEmpty()));
		assertEquals("320*240", sys.deviceMode.getStr_CR());
		assertEquals("320*240", device.getResolution());
		// Only one frame arrives, from 8336; the 8899 reply lands in sys.deviceMode instead.
		assertEquals("[0/3/80]", frames.toString());
	}

	/** Job 28: the 8336 parser joins split lines, drops bad frames, reads a burst line by line, and end of
	 * stream clears LED and BAT; disConnect closes a socket that never sent. */
	@Test
	public void customParserRules() throws Exception {
		List<String> frames = new ArrayList<>();
		// The test's own server on 8336 plays the device, so it can write any bytes.
		try (ServerSocket server = new ServerSocket(8336, 1, InetAddress.getByName("127.0.0.1"))) {
			AmosSocket s = open(8336, frames);
			Socket peer = server.accept();
			OutputStream out = peer.getOutputStream();
			// Only two frames come out of these six writes: the first two join as 7/2/15 despite
			// the leading junk, and the last gives 8/5/100; the three id 1 lines give none.
			for (String line : new String[] {"xx{\"id\":\"7\",\"cmd\":\"LED\",", "\"value\":\"2\",\"BAT\":\"15\"}",
					"{\"id\":\"1\",\"cmd\":\"LED\",\"value\":\"4\",\"BAT\":\"9\"}",
					"{\"id\":\"1\",\"cmd\":\"LEDLEDLED\",\"value\":\"4\",\"BAT\":\"100\"}",
					"{\"id\":\"1\",\"cmd\":\"LED\",\"value\":\"4\",\"BAT\":\"9:9\"}",
					"{\"id\":\"8\",\"cmd\":\"LEDLEDLE\",\"value\":\"5\",\"BAT\":\"100\"}"}) {
				out.write((line + "\n").getBytes());
				out.flush();
				s.readData();
				// Each line is read alone: wait until it is the last response and no read task
				// runs, then idle the main looper.
				assertTrue(runUntil(null, 5000, () -> line.equals(s.response)
						&& ((ThreadPoolExecutor) s.threadServer).getActiveCount() == 0));
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("[7/2/15, 8/5/100]", frames.toString());
			ThreadPoolExecutor pool = (ThreadPoolExecutor) s.threadServer;
			// Two more reads must complete beyond those done so far.
			long reads = pool.getCompletedTaskCount() + 2;
			out.write(("{\"id\":\"3\",\"cmd\":\"LED\",\"value\":\"1\",\"BAT\":\"70\"}\n"
					+ "{\"id\":\"4\",\"cmd\":\"LED\",\"value\":\"2\",\"BAT\":\"71\"}\n").getBytes());
			out.flush();
			s.readData();
			s.readData();
			// Up to 250 polls of 20 ms, 5 s in all; the two frames may land in either order, hence
			// the set.
			for (int i = 0; i < 250 && pool.getCompletedTaskCount() < reads; i++) {
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(4, frames.size());
			assertEquals(new HashSet<>(Arrays.asList("3/1/70", "4/2/71")), new HashSet<>(frames.subList(2, 4)));
			peer.close();
			// This read hits end of stream, which clears BAT and LED to null.
			s.readData();
			assertTrue(runUntil(null, 5000, () -> s.deviceMode.getStr_BAT() == null && s.deviceMode.getStr_LED() == null));
			s.disConnect();
			assertTrue(s.socket.isClosed());
		}
	}

	private static AlertDialog dialog(BaseActivity a, int type) {
		// Returns the latest alert dialog, which stays the same object when showAlertDialog shows
		// nothing new.
		a.showAlertDialog(type);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Job 32: alert dialogs 1 to 4 one at a time (back frees the next), the toast, the record time and the file name. */
	@Test
	public void baseActivityParts() throws Exception {
		grantStorage();
		CamerActivity a = launch(CamerActivity.class);
		AlertDialog left = dialog(a, 1);
		// Back on the first dialog frees the slot, so the next call builds a new one.
		left.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog wifi = dialog(a, 1);
		assertNotSame(left, wifi);
		// Asking for dialog 3 while dialog 1 is up returns the one already shown.
		assertSame(wifi, dialog(a, 3));
		click(wifi, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		AlertDialog connect = dialog(a, 4);
		assertNotSame(wifi, connect);
		assertEquals(a.getString(R.string.connectKleinScope), shadowOf(connect).getMessage());
		click(connect, AlertDialog.BUTTON_POSITIVE);
		AlertDialog exit = dialog(a, 3);
		assertEquals(a.getString(R.string.exitApplication), shadowOf(exit).getMessage());
		assertFalse(a.isSystemExit || a.exitPermission);
		// The exit dialog's negative button sets isSystemExit; the permission dialog's positive
		// sets exitPermission.
		click(exit, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isSystemExit);
		AlertDialog permission = dialog(a, 2);
		assertEquals(a.getString(R.string.getfilepermission), shadowOf(permission).getMessage());
		click(permission, AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.exitPermission);

		a.showToast("hi");
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("hi", ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
		assertEquals(Gravity.TOP, toast.getGravity());
		// The y offset is 30 plus a third of the screen height, so a height of 1920 gives 670.
		assertEquals(30 + a.getResources().getDisplayMetrics().heightPixels / 3, toast.getYOffset());

		StringBuilder times = new StringBuilder();
		// 75 gives 01:15: 75 / 60 = 1 minute, 75 % 60 = 15 seconds.
		for (int t : new int[] {5, 10, 59, 60, 75}) {
			times.append(a.formatRecTime(t)).append(' ');
		}
		assertEquals("00:05 00:10 00:59 01:00 01:15 ", times.toString());
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The name is compared with the time before and after, since a second may tick in between.
		String before = format.format(new Date()), name = a.getFileName().toString();
		assertTrue(name, name.equals(before) || name.equals(format.format(new Date())));
	}

	/** Job 33: the fill of each battery state, drawn for real. */
	@Test
	public void batteryDrawsEachState() {
		BatteryView view = new BatteryView(app());
		view.layout(0, 0, 110, 40);
		Bitmap bitmap = Bitmap.createBitmap(110, 40, Bitmap.Config.ARGB_8888);
		int orange = Color.rgb(253, 146, 22);
		// Each case: power, x of the pixel read at y 20, expected colour; 0 means nothing drawn
		// there, as with 19 at x 50 or -1 at x 10.
		int[][] cases = {{20, 90, Color.GREEN}, {19, 10, Color.RED}, {19, 50, 0},
				{120, 20, orange}, {150, 20, Color.GREEN}, {200, 20, Color.GRAY}, {-1, 10, 0}};
		for (int[] c : cases) {
			// Clearing to transparent keeps one case's drawing out of the next.
			bitmap.eraseColor(0);
			view.setPower(c[0], false);
			view.draw(new Canvas(bitmap));
			assertEquals("power " + c[0] + " at x " + c[1], Integer.toHexString(c[2]),
					Integer.toHexString(bitmap.getPixel(c[1], 20)));
		}
	}
}
