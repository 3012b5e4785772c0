/*
 * Drives the main player through a simulated USB camera. camera constructs a UsbDevice
 * reflectively and registers it on the shadow UsbManager, with or without permission. usb
 * broadcasts an attach or detach carrying that device and idles the main looper, and plugIn lets
 * the screen run briefly before attaching a permitted camera. The tests then check the connect
 * toasts, isCameraOpened, isPlaying, view rotation, the files the photo and record buttons write,
 * the home-key exit and the rebuild after Settings. Every runUntil result is asserted, so a
 * condition that is not met within its milliseconds fails the test.
 */
package com.norribex.amos.et20player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amos.codes.uvc.UVCCameraHelper;
import com.norribex.setting.SettingActivity;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UsbCameraTest extends AppTest {

	private static UsbDevice camera(boolean permission) {
		// Each ClassParameter's type must match the reflectively called constructor's signature,
		// in order; the device gets no configurations.
		UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class,
				ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, 2), ClassParameter.from(int.class, 0xef), ClassParameter.from(int.class, 2),
				ClassParameter.from(int.class, 1), ClassParameter.from(String.class, "m"), ClassParameter.from(String.class, "p"),
				ClassParameter.from(String.class, "1"), ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
				ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
					// Returns the same serial string the constructor was given.
					@Override public String getSerial(String packageName) { return "1"; }
				}),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false));
		// The permission flag decides whether the shadow UsbManager reports permission for this
		// device; refusedCameraPhotoError registers it with false before launch.
		shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
		return device;
	}

	private static void usb(String action, UsbDevice device) {
		app().sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
		// Idling the main looper runs the receivers the broadcast queued, so the attach or detach
		// has taken effect by the time usb returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A permitted camera plugged in once the screen is shown (its views have their surfaces). */
	private static UsbDevice plugIn(AmosPlayer main) throws Exception {
		run(main, 100);
		UsbDevice device = camera(true);
		usb(UsbManager.ACTION_USB_DEVICE_ATTACHED, device);
		return device;
	}

	private static boolean toasted(int id) {
		// True if any toast shown so far in the test carried exactly that resource text.
		return ShadowToast.showedToast(app().getString(id));
	}

	private static Bitmap decode(File file) throws Exception {
		byte[] data = Files.readAllBytes(file.toPath());
		// decodeByteArray returns null for bytes that are not an image, and record's assertNotNull
		// relies on this.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Jobs 8 and 11: attach connects and previews, rotate turns it; detach disconnects; Wi-Fi mode turns its view on the same count. */
	@Test
	public void attachPreviewRotateDetach() throws Exception {
		startDevice(50);
		AmosPlayer main = launch(AmosPlayer.class);
		UsbDevice device = plugIn(main);
		assertTrue(toasted(R.string.con_et16));
		assertTrue(main.isCameraOpened());
		assertTrue(runUntil(main, 5000, () -> main.isPlaying));
		View rotate = main.findViewById(R.id.rotateButton);
		// Rotation starts at 0 and each click adds 90, wrapping at 360: four clicks give 90, 180,
		// 270, 0, and the fifth gives 90 again.
		for (int angle : new int[] {90, 180, 270, 0, 90}) {
			rotate.performClick();
			assertEquals(angle, main.uvcCameraTextureView.getRotation(), 0);
		}
		usb(UsbManager.ACTION_USB_DEVICE_DETACHED, device);
		assertTrue(toasted(R.string.dis_et16));
		assertFalse(main.isCameraOpened());
		wifi("192.168.168.5");
		assertTrue(runUntil(main, 12000, () -> main.videoTextureView.getVisibility() == View.VISIBLE));
		// A sixth click turns the Wi-Fi view to 6 × 90 = 540, that is 180, while the USB view
		// keeps the 90 it had at detach.
		rotate.performClick();
		assertEquals(180, main.videoTextureView.getRotation(), 0);
		assertEquals(90, main.uvcCameraTextureView.getRotation(), 0);
	}

	/** Jobs 8 and 9: a camera without permission does not connect; the photo button then says so. */
	@Test
	public void refusedCameraPhotoError() throws Exception {
		grantStorage();
		camera(false);
		AmosPlayer main = launch(AmosPlayer.class);
		assertTrue(toasted(R.string.con_error_et16));
		assertFalse(main.isCameraOpened());
		// The click is repeated on each poll until the failure toast appears, for at most 8000 ms.
		assertTrue(runUntil(main, 8000, () -> {
			main.findViewById(R.id.takephotoButton).performClick();
			return ShadowToast.showedToast("sorry,camera open failed");
		}));
		assertEquals(0, new File(main.customImageURL).list().length);
	}

	/** Job 9: the photo button saves the preview as yyMMddHHmmss.jpg, not while the photo lock holds. */
	@Test
	public void photo() throws Exception {
		grantStorage();
		AmosPlayer main = launch(AmosPlayer.class);
		plugIn(main);
		File dir = new File(main.customImageURL);
		View button = main.findViewById(R.id.takephotoButton);
		button.performClick();
		// A click right after plug-in must write nothing.
		assertEquals(0, dir.list().length);
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		// A one-element array lets the lambda record the time just before the click that finally
		// wrote a file.
		String[] before = {null};
		assertTrue(runUntil(main, 8000, () -> {
			before[0] = format.format(new Date());
			button.performClick();
			return dir.list().length > 0;
		}));
		String after = format.format(new Date());
		String[] names = dir.list();
		assertEquals(1, names.length);
		// Naming may cross a second boundary after that click, so either the timestamp taken just
		// before it or the one taken after is accepted.
		assertTrue(names[0], names[0].equals(before[0] + ".jpg") || names[0].equals(after + ".jpg"));
		assertEquals(main.uvcCameraTextureView.getWidth(), decode(new File(dir, names[0])).getWidth());
	}

	/** Job 10: record writes <millis>_U.jpg and the JPEG-frame <millis>_U.mp4; not before preview; stops only after
	 * 4 s; home ends a recording before the exit. */
	@Test
	public void record() throws Exception {
		grantStorage();
		AmosPlayer main = launch(AmosPlayer.class);
		plugIn(main);
		File dir = new File(main.customVideoURL);
		View button = main.findViewById(R.id.camerButton);
		button.performClick();
		// Before preview has started, the record click must write nothing.
		assertEquals(0, dir.list().length);
		assertTrue(runUntil(main, 5000, () -> main.isPlaying));
		long start = System.currentTimeMillis();
		button.performClick();
		String[] jpg = dir.list((d, n) -> n.endsWith("_U.jpg"));
		assertEquals(1, jpg.length);
		// Strips ".jpg" (4 chars) and then "_U" (2 chars): 1000_U.jpg gives 1000_U and then the
		// millis 1000.
		String name = jpg[0].substring(0, jpg[0].length() - 4);
		long millis = Long.parseLong(name.substring(0, name.length() - 2));
		assertTrue(millis >= start && millis <= System.currentTimeMillis());
		assertNotNull(decode(new File(dir, jpg[0])));
		TextView time = (TextView) main.findViewById(R.id.rec_time);
		assertTrue(runUntil(main, 3000, () -> time.getText().toString().equals("00:01")));
		// A click at 00:01 must not stop the recording; the timer runs on to 00:04, and only the
		// click after that stops it and resets the text to 00:00.
		button.performClick();
		assertTrue(runUntil(main, 5000, () -> time.getText().toString().equals("00:04")));
		button.performClick();
		assertEquals("00:00", time.getText().toString());
		assertFalse(UVCCameraHelper.getInstance().isPushing());
		byte[] mp4 = Files.readAllBytes(new File(dir, name + ".mp4").toPath());
		int frames = 0;
		// Counts the JPEG start-of-image markers FF D8 FF; the bound i + 2 < length keeps all
		// three reads in range.
		for (int i = 0; i + 2 < mp4.length; i++) {
			if (mp4[i] == (byte) 0xff && mp4[i + 1] == (byte) 0xd8 && mp4[i + 2] == (byte) 0xff) {
				frames++;
			}
		}
		// The file must begin directly with a frame's first byte.
		assertEquals((byte) 0xff, mp4[0]);
		assertTrue("frames " + frames, frames >= 20);
		// A new recording is started so the home key has one to end.
		button.performClick();
		assertTrue(UVCCameraHelper.getInstance().isPushing());
		app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		// After the home-key broadcast, run must throw a SecurityException with the message "exit
		// 0", and pushing has stopped by then.
		SecurityException e = assertThrows(SecurityException.class, () -> run(main, 2000));
		assertEquals("exit 0", e.getMessage());
		assertFalse(UVCCameraHelper.getInstance().isPushing());
	}

	/** Job 15 (USB side): back from Settings, the USB player is rebuilt on a new view and previews again. */
	@Test
	public void backFromSettingsRebuildsUsbPlayer() throws Exception {
		grantStorage();
		ActivityController<AmosPlayer> left = start(AmosPlayer.class);
		AmosPlayer main = left.get();
		View settings = main.findViewById(R.id.top_rightbtn);
		plugIn(main);
		assertTrue(runUntil(main, 5000, () -> main.isPlaying));
		// Clicks settings on each poll until the shadow records a started activity; peek leaves
		// that activity for the next assertion to consume.
		assertTrue(runUntil(main, 6000, () -> {
			settings.performClick();
			return shadowOf(main).peekNextStartedActivity() != null;
		}));
		assertEquals(SettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(main.isPlaying);
		UVCCameraTextureView old = main.uvcCameraTextureView;
		// Drives the lifecycle of returning from SettingActivity; the player view must afterwards
		// be a new instance.
		left.pause().stop().restart().resume();
		assertNotSame(old, main.uvcCameraTextureView);
		assertSame(main.findViewById(R.id.surface_layout), main.uvcCameraTextureView.getParent());
		assertEquals(View.VISIBLE, main.uvcCameraTextureView.getVisibility());
		assertTrue(runUntil(main, 3000, () -> main.isPlaying));
		assertTrue(main.isCameraOpened());
	}
}
