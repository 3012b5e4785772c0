/*
 * Exercises the file browser and the playback screen on files written into month folders under the
 * KleinScope image and video paths before each launch. put builds a file from one or more solid
 * grey 40×30 JPEGs written back to back, and photos and videos fill the folders. row, thumb and
 * names read the expandable list and its adapter; pick drives the select popup and selected reads
 * the count label. shared and size unwrap chooser intents and check the length of the shared
 * content. The adapter is checked right after launch, so the first load must already list the
 * files written beforehand.
 */
package com.norribex.file;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.amos.et20player.AppTest;
import com.norribex.amos.et20player.PlayBackActivity;
import com.norribex.amos.et20player.R;
import com.norribex.object.FilesObject;
import com.norribex.tool.BitmapUtil;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class FilesTest extends AppTest {

	/**
	 * Each frame is a complete JPEG appended to the file; the grey level steps by 0x080808 per
	 * frame, so frame 0 is 0xFF000000 and frame 15 is 0xFF787878, leaving the alpha byte
	 * untouched.
	 */
	private static File put(String folder, String name, int frames) throws Exception {
		File f = new File(BitmapUtil.getRealFilePath2(app(), "KleinScope/" + folder, false), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			for (int i = 0; i < frames; i++) {
				Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
				b.eraseColor(0xFF000000 | i * 0x080808);
				ByteArrayOutputStream jpg = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
				out.write(jpg.toByteArray());
			}
		}
		return f;
	}

	private static void photos(String month, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// The index is appended to a fixed 11-digit prefix, so names stay 12 digits only while
			// n is at most 10; the same names recur in each month folder.
			put("image/" + month + "/", "26010112000" + i + ".jpg", 1);
		}
	}

	private static void videos() throws Exception {
		for (String n : new String[] { "v1.jpg", "v1.mov", "v2_U.jpg", "v2_U.mp4" }) {
			// The .jpg entries hold one frame, and the .mov and .mp4 entries hold three.
			put("video/2026-01/", n, n.endsWith("jpg") ? 1 : 3);
		}
	}

	private static View row(FileActivity a, String month, int c) throws Exception {
		// Running 100 ms first gives the list its layout; a month not in group_list runs past the
		// end, and get throws.
		run(a, 100);
		int g = 0;
		while (!a.group_list.get(g).getDateTime().equals(month)) {
			g++;
		}
		ExpandableListView l = a.expandableListView;
		// Maps the group and child to a flat list position, then subtracts the first visible
		// position to get the on-screen child; a row that is off screen gives null.
		return l.getChildAt(l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)) - l.getFirstVisiblePosition());
	}

	private static boolean thumb(View row, int id) {
		// A slot counts as loaded once it holds the image loader's RoundedDrawable.
		return ((ImageView) row.findViewById(id)).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
	}

	private static String names(FileActivity a, int g, int c) {
		FilesObject o = (FilesObject) a.adapter.getChild(g, c);
		// Lists the four slot names of one row; empty slots appear as null.
		return Arrays.asList(o.getImageName(), o.getImageName2(), o.getImageName3(), o.getImageName4()).toString();
	}

	private static void pick(FileActivity a, int item) {
		a.selectButton.performClick();
		assertTrue(a.middlePopup.isShowing());
		ListView l = (ListView) a.middlePopup.getContentView().findViewById(R.id.popup_lv);
		// Item 0 must read select and item 1 select all, and the click must close the popup.
		assertEquals(a.getString(item == 0 ? R.string.select : R.string.selectAll), l.getAdapter().getItem(item));
		l.performItemClick(l.getChildAt(item), item, 0);
		assertFalse(a.middlePopup.isShowing());
	}

	private static String selected(FileActivity a) {
		// Null while the count label is hidden, which the tests expect outside select mode.
		return a.selectNumberView.getVisibility() == View.VISIBLE ? a.selectNumberView.getText().toString() : null;
	}

	private static Intent shared(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each share is read only once.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static long size(Activity a, Uri u) throws Exception {
		// Opens the Uri through the content resolver, so a stat size equal to the file's length
		// shows that the Uri reaches that file.
		return a.getContentResolver().openFileDescriptor(u, "r").getStatSize();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Job 16: months four a row with thumbnails; video and photo buttons. */
	@Test
	public void browsesMonthsFourARowAndSwitchesType() throws Exception {
		photos("2026-01", 5);
		photos("2026-02", 4);
		videos();
		FileActivity a = launch(FileActivity.class);
		TreeMap<String, Integer> rows = new TreeMap<>();
		for (int g = 0; g < a.adapter.getGroupCount(); g++) {
			rows.put(a.group_list.get(g).getDateTime(), a.adapter.getChildrenCount(g));
		}
		// Five photos make two rows (four and one) and four photos make one; the TreeMap sorts by
		// month, so the string does not depend on group order.
		assertEquals("{2026-01=2, 2026-02=1}", rows.toString());
		View r0 = row(a, "2026-01", 0), r1 = row(a, "2026-01", 1);
		assertTrue(runUntil(a, 5000, () -> thumb(r0, R.id.imageView) && thumb(r0, R.id.imageViewfour) && thumb(r1, R.id.imageView)));
		// The second January row holds only the fifth photo, so its second slot stays without a
		// thumbnail.
		assertFalse(thumb(r1, R.id.imageViewtwo));
		a.videoButton.performClick();
		assertEquals("Video", a.titleView.getText().toString());
		assertEquals(1, a.adapter.getGroupCount());
		// Only the two .jpg entries are listed, in either order, one of them with _U; the .mov and
		// .mp4 files get no slot of their own.
		assertTrue(names(a, 0, 0).matches("\\[(v1.jpg, v2_U|v2_U.jpg, v1).jpg, null, null]"));
		View rv = row(a, "2026-01", 0);
		assertTrue(runUntil(a, 5000, () -> thumb(rv, R.id.imageView) && thumb(rv, R.id.imageViewtwo)));
		a.photoButton.performClick();
		assertEquals("Photo", a.titleView.getText().toString());
		assertEquals(2, a.adapter.getGroupCount());
	}

	/** Job 17: select, select all, count, cancel. */
	@Test
	public void selectsOneOrAllAndCancels() throws Exception {
		photos("2026-01", 5);
		FileActivity a = launch(FileActivity.class);
		pick(a, 0);
		// The label keeps its trailing space.
		assertEquals("0 Selected ", selected(a));
		row(a, "2026-01", 0).findViewById(R.id.imageViewtwo).performClick();
		assertEquals("1 Selected ", selected(a));
		assertEquals(View.VISIBLE, row(a, "2026-01", 0).findViewById(R.id.imageIcontwo).getVisibility());
		a.cancelButton.performClick();
		assertNull(selected(a));
		assertEquals(View.VISIBLE, a.titleView.getVisibility());
		assertEquals(View.INVISIBLE, row(a, "2026-01", 0).findViewById(R.id.imageIcontwo).getVisibility());
		pick(a, 1);
		// Select all counts every photo across both rows, 4 + 1 = 5, and the second row's empty
		// slot gets no check icon.
		assertEquals("5 Selected ", selected(a));
		View r1 = row(a, "2026-01", 1);
		assertEquals(View.VISIBLE, r1.findViewById(R.id.imageIcon).getVisibility());
		assertEquals(View.INVISIBLE, r1.findViewById(R.id.imageIcontwo).getVisibility());
	}

	/** Job 18: delete after confirm, message by type, reload; nothing checked opens nothing. */
	@Test
	public void deletesCheckedAfterConfirm() throws Exception {
		photos("2026-01", 3);
		videos();
		FileActivity a = launch(FileActivity.class);
		pick(a, 0);
		a.deleteButton.performClick();
		// With nothing checked, delete leaves the confirm popup hidden.
		assertEquals(View.INVISIBLE, a.popupLinear.getVisibility());
		View r = row(a, "2026-01", 0);
		// Checking slots one and three of the three photos leaves slot two as the only survivor.
		String kept = ((FilesObject) a.adapter.getChild(0, 0)).getImageName2();
		r.findViewById(R.id.imageView).performClick();
		r.findViewById(R.id.imageViewthree).performClick();
		a.deleteButton.performClick();
		assertEquals(View.VISIBLE, a.popupLinear.getVisibility());
		assertEquals(a.getString(R.string.deletephoto), a.bottomPopupTitle.getText().toString());
		a.delete_bottombtn.performClick();
		assertEquals(a.getString(R.string.deletephotosuccess), ShadowToast.getTextOfLatestToast());
		assertEquals("[" + kept + "]", Arrays.toString(new File(a.imagePath, "2026-01").list()));
		// After the reload, one row holds one name.
		assertEquals("[" + kept + ", null, null, null]", names(a, 0, 0));
		assertTrue(runUntil(a, 3000, () -> a.selectButton.getVisibility() == View.VISIBLE && selected(a) == null));
		a.videoButton.performClick();
		// Selects all in video mode and deletes; the month's group then disappears from the
		// adapter.
		pick(a, 1);
		a.deleteButton.performClick();
		assertEquals(a.getString(R.string.deletevideo), a.bottomPopupTitle.getText().toString());
		a.delete_bottombtn.performClick();
		assertEquals(a.getString(R.string.deletevideosuccess), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(a.videoPath, "2026-01/v1.jpg").exists());
		assertEquals(0, a.adapter.getGroupCount());
		assertTrue(runUntil(a, 3000, () -> a.selectButton.getVisibility() == View.VISIBLE));
	}

	/** Job 19: photos together, one video as .mov or .mp4 through the FileProvider, hints. */
	@Test
	public void sharesPhotosTogetherAndOneVideo() throws Exception {
		photos("2026-01", 2);
		videos();
		FileActivity a = launch(FileActivity.class);
		pick(a, 0);
		a.shareButton.performClick();
		// Sharing with nothing checked only shows a hint toast.
		assertEquals(a.getString(R.string.selectShareFile), ShadowToast.getTextOfLatestToast());
		a.cancelButton.performClick();
		pick(a, 1);
		a.shareButton.performClick();
		Intent send = shared(a);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Both photos go in one ACTION_SEND_MULTIPLE, each Uri through the app's FileProvider
		// authority and with that photo's own length.
		assertEquals(2, uris.size());
		for (Uri u : uris) {
			assertEquals("com.kleintools.et20player.fileProvider", u.getAuthority());
			assertEquals(new File(a.imagePath, "2026-01/" + u.getLastPathSegment()).length(), size(a, u));
		}
		a.videoButton.performClick();
		pick(a, 1);
		a.shareButton.performClick();
		assertEquals(a.getString(R.string.shareSingleVideo), ShadowToast.getTextOfLatestToast());
		// With two videos selected, the hint is shown and no chooser starts.
		assertNull(shadowOf(a).getNextStartedActivity());
		a.cancelButton.performClick();
		pick(a, 0);
		View r = row(a, "2026-01", 0);
		FilesObject o = (FilesObject) a.adapter.getChild(0, 0);
		String[] jpgs = { o.getImageName(), o.getImageName2() };
		int[] ids = { R.id.imageView, R.id.imageViewtwo };
		// Each pass checks one video slot, shares it and unchecks it, so exactly one slot is
		// selected per share; the _U thumbnail maps to the .mp4 and the other to the .mov.
		for (int c = 0; c < 2; c++) {
			r.findViewById(ids[c]).performClick();
			a.shareButton.performClick();
			Uri u = shared(a).getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals(jpgs[c].contains("_U") ? "v2_U.mp4" : "v1.mov", u.getLastPathSegment());
			assertEquals(new File(a.videoPath, "2026-01/" + u.getLastPathSegment()).length(), size(a, u));
			r.findViewById(ids[c]).performClick();
		}
	}

	/** Job 20: viewer at the tapped file; share, save to the gallery, delete, play. */
	@Test
	public void viewerShowsSharesSavesDeletesAndPlays() throws Exception {
		photos("2026-01", 3);
		videos();
		FileActivity a = launch(FileActivity.class);
		String name = ((FilesObject) a.adapter.getChild(0, 0)).getImageName2();
		// Tapping the second slot outside select mode opens the viewer at that file, so the
		// counter reads 2/3.
		row(a, "2026-01", 0).findViewById(R.id.imageViewtwo).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(name, text(d, R.id.top_title));
		assertEquals("2/3", text(d, R.id.id_dialog_tv));
		d.findViewById(R.id.top_sharebtn).performClick();
		Intent send = shared(a);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(name, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
		// The pager is the first child of the dialog layout, and each page's first child is its
		// ImageView.
		ViewGroup pager = (ViewGroup) ((ViewGroup) d.findViewById(R.id.id_dialog_layout)).getChildAt(0);
		assertTrue(runUntil(a, 5000, () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				Drawable p = ((ImageView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0)).getDrawable();
				// A page counts as loaded once its drawable is 40 pixels wide, the width put gives
				// every frame.
				if (p == null || p.getIntrinsicWidth() != 40) {
					return false;
				}
			}
			return pager.getChildCount() > 0;
		}));
		d.findViewById(R.id.id_dialog_save).performClick();
		// Saving to the gallery must insert exactly one row into MediaStore's external images,
		// with a display name that starts with leyu_.
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(a.getContentResolver()).getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		assertTrue(inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("leyu_"));
		d.findViewById(R.id.top_deletetbtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(a, 20);
		assertFalse(new File(a.imagePath, "2026-01/" + name).exists());
		assertFalse(d.isShowing());
		assertEquals(a.getString(R.string.deletephotosuccess), ShadowToast.getTextOfLatestToast());
		assertFalse(names(a, 0, 0).contains(name));
		a.videoButton.performClick();
		View r = row(a, "2026-01", 0);
		// Opens the slot holding the v2_U thumbnail, whichever order the adapter gave.
		r.findViewById(names(a, 0, 0).startsWith("[v2_U") ? R.id.imageView : R.id.imageViewtwo).performClick();
		Dialog v = ShadowDialog.getLatestDialog();
		assertEquals("v2_U.mp4", text(v, R.id.top_title));
		run(a, 100);
		// The third child of the first page is the play control; tapping it must start
		// PlayBackActivity with the .mp4 path, not the thumbnail's.
		ViewGroup page = (ViewGroup) ((ViewGroup) ((ViewGroup) v.findViewById(R.id.id_dialog_layout)).getChildAt(0)).getChildAt(0);
		page.getChildAt(2).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayBackActivity.class.getName(), play.getComponent().getClassName());
		// Both sides pass through File.getPath, so the paths are compared after File's own
		// normalisation.
		assertEquals(new File(a.videoPath, "2026-01/v2_U.mp4").getPath(), new File(play.getStringExtra("url")).getPath());
	}

	/** Job 21: playback of "url", titled, play button again at the end, back stops it and its poll ends;
	 * a surface that comes after the start still gets the playback. */
	@Test
	public void playsTheFileAndStopsOnBack() throws Exception {
		File mov = put("video/2026-01/", "v1.mov", 15);
		Intent intent = new Intent(app(), PlayBackActivity.class).putExtra("url", mov.getPath());
		ActivityController<PlayBackActivity> c = start(PlayBackActivity.class, intent);
		PlayBackActivity p = c.get();
		// The title is the file name without its extension.
		assertEquals("v1", ((TextView) p.findViewById(R.id.top_title)).getText().toString());
		View btn = p.findViewById(R.id.playImage);
		assertTrue(runUntil(p, 3000, () -> p.playBackStatus() == 0));
		// The status first reads 0 and later 1, and 1 comes with the play button shown again.
		assertTrue(runUntil(p, 4000, () -> p.playBackStatus() == 1));
		run(p, 600);
		btn.performClick();
		// Clicking play hides the button until the replay ends.
		assertEquals(View.INVISIBLE, btn.getVisibility());
		assertTrue(runUntil(p, 3000, () -> p.playBackStatus() == 0));
		long start = System.currentTimeMillis();
		assertTrue(runUntil(p, 4000, () -> btn.getVisibility() == View.VISIBLE));
		assertEquals(1, p.playBackStatus());
		// The replay must take over 1200 ms, so the clip runs again instead of ending at once.
		assertTrue(System.currentTimeMillis() - start > 1200);
		btn.performClick();
		assertTrue(runUntil(p, 3000, () -> p.playBackStatus() == 0));
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p.isFinishing());
		// Back finishes the activity, and the status must return to 1 within 400 ms.
		assertTrue(runUntil(p, 400, () -> p.playBackStatus() == 1));
		c.pause().stop().destroy();
		Handler poll = ReflectionHelpers.getField(p, "mHandler");
		// After destroy, no rb callback may remain queued on mHandler, so the status poll has
		// ended.
		assertFalse(poll.hasCallbacks(ReflectionHelpers.getField(p, "rb")));

		// A second screen built with setup on the same intent must still reach status 0.
		ActivityController<PlayBackActivity> late = Robolectric.buildActivity(PlayBackActivity.class, intent).setup();
		run(null, 800);
		assertTrue(runUntil(late.get(), 3000, () -> late.get().playBackStatus() == 0));
		// Stops this playback before the activity is torn down.
		late.get().playBackStop();
		late.pause().stop().destroy();
	}
}
