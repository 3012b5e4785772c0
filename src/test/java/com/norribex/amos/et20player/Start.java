/*
 * The start (`mvn -B -Pstart test`): runs the app in its host as Android would and does the host's part
 * only: the device stand-in, storage permission, the launcher activity from the manifest, the device's
 * Wi-Fi; after about 20 s it prints what the screen shows and saves it as target/start-screen.png.
 */
package com.norribex.amos.et20player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		startDevice(80);
		grantStorage();
		// Resolves the launcher activity from the manifest; if none is declared,
		// getLaunchIntentForPackage returns null and the next line fails with a
		// NullPointerException.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// Loads the class named by that component, and asSubclass throws ClassCastException if it
		// is not an Activity.
		Activity screen = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		wifi("192.168.168.5");
		run(screen, 20000);

		// The Integer tag 100 is matched with equals, so only a view tagged with the boxed value
		// 100 is found; if none has it, the result is null.
		View wifiView = screen.getWindow().getDecorView().findViewWithTag(100);
		View battery = screen.findViewById(R.id.batterView);
		// Wi-Fi is reported only when both the battery view and the tagged view are visible; any
		// other case, including a missing tagged view, prints USB.
		boolean wifi = battery.getVisibility() == View.VISIBLE && wifiView != null && wifiView.getVisibility() == View.VISIBLE;
		// getDeclaredField with setAccessible reads mPower whatever its access modifier.
		Field power = BatteryView.class.getDeclaredField("mPower");
		power.setAccessible(true);
		System.out.println("Activity: " + screen.getClass().getName());
		System.out.println("Mode: " + (wifi ? "Wi-Fi" : "USB"));
		System.out.println("LED: " + ((SeekBar) screen.findViewById(R.id.seekBar)).getProgress());
		System.out.println("Battery: " + power.getInt(battery));
		System.out.println("Record time: " + ((TextView) screen.findViewById(R.id.rec_time)).getText());
		// The same reflective read takes each toast's text out of its shadow.
		Field text = ShadowToast.class.getDeclaredField("text");
		text.setAccessible(true);
		System.out.println("Toasts shown: " + shadowOf(app()).getShownToasts().size());
		for (Toast toast : shadowOf(app()).getShownToasts()) {
			System.out.println("Toast: " + text.get(Shadow.extract(toast)));
		}

		View decor = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's measured size, and createBitmap throws if either
		// dimension is zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getMeasuredWidth(), decor.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
		// Only the PNG's size is asserted; the printed values are for reading and are not checked.
		assertTrue(png.length() > 0);
	}
}
