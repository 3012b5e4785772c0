/*
 * Robolectric tests of the tool helpers: MeterBoxPorConfig settings persisting, BitmapUtil
 * decoding, sample sizes, camera and picker intents, uri paths and the viewer dialog, and
 * LoadLocalImageUtil showing files, content uris, URLs and drawables. Test pictures come from
 * image(), whose left half is red, so pixel colour shows which way a picture was turned. For the
 * URL case a local HttpServer serves the same JPEG bytes, and the asynchronous loads are awaited
 * with runUntil and checked by the shown bitmap's width through shows().
 */
package com.norribex.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.amos.et20player.AppTest;
import com.norribex.amos.et20player.R;
import com.norribex.setting.CamerActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PartsTest extends AppTest {

	/**
	 * Writes a w×h JPEG at quality 90 into the cache dir; the left half is painted red and the
	 * rest keeps the new bitmap's zero pixels.
	 */
	private static File image(String name, int w, int h) throws Exception {
		File file = new File(app().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			Paint red = new Paint();
			red.setColor(Color.RED);
			new Canvas(bitmap).drawRect(0, 0, w / 2, h, red);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * Fills only outWidth and outHeight, as a bounds-only decode would; a max of 0 or less selects
	 * the one-argument overload.
	 */
	private static int sample(int w, int h, int max) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = w;
		o.outHeight = h;
		return max > 0 ? BitmapUtil.computeSampleSize(o, max) : BitmapUtil.computeSampleSize(o);
	}

	/**
	 * Init runs first so the getters return the stored values; all five are joined with spaces so
	 * one assertEquals compares them together.
	 */
	private static String settings(MeterBoxPorConfig c) {
		c.Init(app());
		return c.getMultimeterSamplingRate() + " " + c.getMultimeterDurationTime() + " " + c.getMultimeterAlarmDataLow()
				+ " " + c.getMultimeterAlarmDataHigh() + " " + c.getMultimeterAlarmON();
	}

	/** Job 29: each multimeter setting saved by its setter is read back by Init on a new instance. */
	@Test
	public void multimeterSettingsPersist() {
		MeterBoxPorConfig config = new MeterBoxPorConfig();
		// With nothing stored, every setting reads back as zero or false.
		assertEquals("0 0 0.0 0.0 false", settings(config));
		config.setMultimeterSamplingRate(5);
		config.setMultimeterDurationTime(30);
		config.setMultimeterAlarmDataLow(1.5f);
		config.setMultimeterAlarmDataHigh(9.25f);
		config.setMultimeterAlarmON(true);
		// A new instance proves the values came from storage and not from the first object's
		// fields.
		assertEquals("5 30 1.5 9.25 true", settings(new MeterBoxPorConfig()));
	}

	/** Job 30: a JPEG tagged rotate 90 is decoded halved and turned, its file closed after; both sample-size rules. */
	@Test
	public void decodesSampledAndRotated() throws Exception {
		File file = image("turned.jpg", 1600, 900);
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		Bitmap bitmap = BitmapUtil.getBitmap(app(), file.getPath(), 0);
		// The 1600×900 picture is halved to 800×450, then turned 90° to 450×800.
		assertEquals("450x800", bitmap.getWidth() + "x" + bitmap.getHeight());
		// A 90° clockwise turn moves the red left half to the top; the 200 and 60 thresholds leave
		// room for JPEG error.
		assertTrue(Color.red(bitmap.getPixel(225, 100)) > 200 && Color.red(bitmap.getPixel(225, 700)) < 60);
		for (int i = 0; i < 3; i++) {
			BitmapUtil.getBitmap(app(), file.getPath(), 0);
		}
		int open = 0;
		// Each entry in /proc/self/fd links to a file the process has open; after four decodes
		// none may point at the JPEG.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			open += fd.getCanonicalPath().equals(file.getCanonicalPath()) ? 1 : 0;
		}
		assertEquals(0, open);
		// Expected sample sizes for the two overloads: 4000×3000 with 1000 gives 3, and 799 on
		// either side gives 1 under the one-argument rule.
		assertEquals("3 1", sample(4000, 3000, 1000) + " " + sample(300, 200, 1000));
		assertEquals("4 1 1", sample(3200, 2400, 0) + " " + sample(799, 2000, 0) + " " + sample(1600, 799, 0));
	}

	/** Job 30: camera and picker intents, a file uri's path, and the viewer dialog showing a picture; a touch
	 * outside a dialog laid out from a resource cancels it. */
	@Test
	public void cameraPickerAndViewer() throws Exception {
		grantStorage();
		CamerActivity a = launch(CamerActivity.class);
		String path = BitmapUtil.takePhotos(a, "KleinScope/image");
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 100", camera.intent.getAction() + " " + camera.requestCode);
		String cache = app().getCacheDir().getPath();
		// The photo is a hidden file named "." plus digits plus ".jpg" under KleinScope/image in
		// the cache dir.
		assertTrue(path, path.substring(cache.length()).matches("/KleinScope/image/\\.\\d+\\.jpg"));
		// EXTRA_OUTPUT is the FileProvider uri for the same file, with the cache dir mapped to
		// "/cache".
		assertEquals("content://com.norribex.amos.et20player.fileProvider/cache" + path.substring(cache.length()),
				camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		BitmapUtil.openPhotos(a);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK + " image/* 200", pick.intent.getAction() + " " + pick.intent.getType() + " " + pick.requestCode);
		assertEquals("/x/a.jpg", BitmapUtil.getRealPathFromURI(a, Uri.fromFile(new File("/x/a.jpg"))));
		// A file uri gives its path only for a .jpg; a .txt gives null.
		assertNull(BitmapUtil.getRealPathFromURI(a, Uri.fromFile(new File("/x/a.txt"))));

		File picture = image("big.jpg", 64, 48);
		BitmapUtil.showBigImg(a, ImageType.SDFile, picture.getPath());
		Dialog viewer = ShadowDialog.getLatestDialog();
		assertTrue(viewer instanceof CustomDialog && viewer.isShowing());
		assertEquals("big.jpg", ((TextView) viewer.findViewById(R.id.top_title)).getText().toString());
		// The picture loads asynchronously, so the test waits up to 10 s for an ImageView in the
		// dialog to hold a 64-wide bitmap.
		assertTrue(runUntil(a, 10000, () -> shows(viewer.findViewById(R.id.id_dialog_layout), 64)));
		CustomDialog plain = new CustomDialog(a);
		plain.setContentView(R.layout.toast_title);
		plain.show();
		// A down event at (-1, -1) lies outside the dialog; it must be consumed and dismiss the
		// dialog.
		assertTrue(plain.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, -1, 0)));
		assertFalse(plain.isShowing());
	}

	/**
	 * Searches depth first and stops at the first ImageView whose BitmapDrawable is the given
	 * width; it does not look inside ImageViews, and any other non-group view gives false.
	 */
	private static boolean shows(View view, int width) {
		if (view instanceof ImageView) {
			return ((ImageView) view).getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() == width;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), width)) {
				return true;
			}
		}
		return false;
	}

	/** Job 31: a file, a content uri, a URL and a drawable each end up on their ImageView. */
	@Test
	public void imageLoaderShowsEachSource() throws Exception {
		File file = image("shown.jpg", 40, 30);
		// Port 0 lets the system pick a free port, and the handler returns the JPEG for every
		// path.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			byte[] body = Files.readAllBytes(file.toPath());
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		try {
			LoadLocalImageUtil util = LoadLocalImageUtil.getInstance();
			ImageView sd = new ImageView(app()), content = new ImageView(app()), url = new ImageView(app()),
					drawable = new ImageView(app());
			util.displayImage(ImageType.SDFile, file.getPath(), sd);
			// The content source is given as authority and path without a scheme.
			util.displayImage(ImageType.Content, "com.norribex.amos.et20player.fileProvider/cache/shown.jpg", content);
			util.displayImage(ImageType.URL, "http://127.0.0.1:" + http.getAddress().getPort() + "/shown.jpg", url);
			util.displayImage(R.mipmap.m_battery, drawable);
			// The expected width comes from decoding the same resource, so it follows the screen
			// density.
			int battery = BitmapFactory.decodeResource(app().getResources(), R.mipmap.m_battery).getWidth();
			// The SD file view is checked by drawable type, because the rounded displayer wraps
			// the bitmap in a RoundedDrawable, which is not a BitmapDrawable.
			assertTrue(runUntil(null, 10000, () -> sd.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable
					&& shows(content, 40) && shows(url, 40) && shows(drawable, battery)));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			http.stop(0);
		}
	}
}
