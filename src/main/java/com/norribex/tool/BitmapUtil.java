/*
 * Helpers for taking or picking photos, decoding image files and showing images in a shared
 * viewer. takePhotos and openPhotos start camera and gallery activities under request codes 100
 * and 200. getRealFilePath picks the folder the camera writes into. getRealPathFromURI and
 * getBitmap turn a returned Uri or path into a file path or a Bitmap. getBitmap decodes in two
 * passes, shrinking with a computeSampleSize overload, then rotates by the EXIF angle from
 * readPictureDegree. showBigImg and showBigImg2 wrap URLs as ListImage_object entries for
 * DataView_showImage, keyed by the static counter photoFlag, and the last three methods build
 * Universal Image Loader display options.
 */
package com.norribex.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.norribex.amos.et20player.R;
import com.norribex.object.ListImage_object;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BitmapUtil {
	/**
	 * Base folder used when external storage is mounted and not removable; filePath is appended to
	 * it with no separator added.
	 */
	public static String SAVE_SDCARD = "/sdcard/";
	/**
	 * Key passed to DataView_showImage.getInstance; each viewer request uses the current value and
	 * then increments it, so the first call passes 3 and the next 4.
	 */
	public static long photoFlag = 3;

	/**
	 * Below API 24 the camera gets a plain file Uri; from API 24 it gets a FileProvider content
	 * Uri, whose authority string must match a provider the app declares.
	 */
	private static Uri getFileUri(Context context,String pro_path){
		Uri fileuri;
		if(Build.VERSION.SDK_INT < 24) {
			fileuri=Uri.fromFile(new File(pro_path));
		}else{
			fileuri= FileProvider.getUriForFile(context, "com.norribex.amos.et20player.fileProvider",new File(pro_path));
		}
		return fileuri;
	}

	public static String takePhotos(Context context, String filePath) {
		String pro_path;
		Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
		// The name is a dot, the current time in milliseconds and .jpg, so each capture gets its
		// own file, and the leading dot marks it hidden on Unix-style file systems.
		pro_path=getRealFilePath(context,filePath,"."+Calendar.getInstance().getTimeInMillis()+".jpg");
		Uri fileuri = getFileUri(context, pro_path);
		// EXTRA_OUTPUT makes the camera write the full-size image to this file; the returned path
		// is the only record of where it went.
		intent1.putExtra(MediaStore.EXTRA_OUTPUT,fileuri);
		intent1.putExtra("camera", "Camrea");
		intent1.putExtra("return-data", false);

		((Activity) context).startActivityForResult(intent1, 100);

		return  pro_path ;
	}

	public static void openPhotos(Context context) {
		// The picked image comes back under request code 200; setType narrows the picker to
		// images.
		Intent intent2 = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent2.setType("image/*");
		((Activity) context).startActivityForResult(intent2, 200);
	}

	public static void showBigImg(Context context ,int type,String url){
		DataView_showImage d_showImage = null;
		List<ListImage_object> altList = new ArrayList<ListImage_object>();
		ListImage_object imageObject =new ListImage_object();
		imageObject.setSmallImagePath(type, url);
		imageObject.setBigimagePath(type, url);
		altList.add(imageObject);
		if(altList.size()>0){
			// photoFlag++ passes the current key and advances the counter for the next viewer.
			d_showImage = DataView_showImage.getInstance(photoFlag++, context);
		}
		d_showImage.imageShow(altList, 0, true);
	}

	public static void showBigImg2(Context context ,int type,ArrayList<String> urllist,String url,boolean b,DataView_showImage.OnDeleteCallback callback){
		DataView_showImage d_showImage = null;
		List<ListImage_object> altList = new ArrayList<ListImage_object>();
		boolean click =true;
		int p =0;

		// p counts entries up to and including the first whose string contains url (a substring
		// match via indexOf), then steps back one to that entry's zero-based index; e.g. urls [a,
		// b, c] with url b gives p = 1. Every entry is added to altList either way.
		for(String s :urllist){
			if(click){

				p++;
				int n = s.indexOf(url);
				if(n!=-1){
					p=p-1;
					click=false;
				}
			}
			ListImage_object imageObject =new ListImage_object();
			imageObject.setSmallImagePath(type, s);
			imageObject.setBigimagePath(type, s);
			altList.add(imageObject);
			// The viewer is fetched only on the first entry, so photoFlag advances by one per call
			// whatever the list length.
			if(d_showImage==null){
				if(altList.size()>0){
					d_showImage = DataView_showImage.getInstance(photoFlag++, context);
				}
			}
		}
		d_showImage.setOnDeleteCallback(callback);
		d_showImage.imageShow(altList, p, b);
	}


	/**
	 * Uses /sdcard/ plus filePath when external storage is mounted and not removable, else the app
	 * cache dir plus filePath. It creates that folder if absent and returns folder + separator +
	 * fileName; e.g. filePath photo and fileName a.jpg give /sdcard/photo/a.jpg.
	 */
	public static String  getRealFilePath(Context context, String filePath, String fileName) {
		String cachePath ;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())&&
				!Environment.isExternalStorageRemovable()) {
			cachePath = SAVE_SDCARD + filePath;
		} else {
			cachePath = context.getApplicationContext().getCacheDir().getPath() + File.separator + filePath;
		}
		String realFilePath = null;
		if (cachePath != null) {
			File file = new File(cachePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			realFilePath = cachePath + File.separator + fileName;
		}
		return realFilePath;
	}


	/**
	 * Same folder choice as getRealFilePath, but it returns the folder itself. When bool is true
	 * it also runs the attrib command on the folder through Runtime.exec; an IOException is
	 * printed and the path is still returned.
	 */
	public static String  getRealFilePath2(Context context, String filePath, boolean bool) {
		String cachePath ;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())&&
				!Environment.isExternalStorageRemovable()) {
			cachePath = SAVE_SDCARD + filePath;
		} else {
			cachePath = context.getApplicationContext().getCacheDir().getPath() + File.separator + filePath;
		}
		if (cachePath != null) {
			File file = new File(cachePath);
			try {
				if (!file.exists()) {
					file.mkdirs();
				}
				if(bool){
					String cmd=" attrib +H  "+file.getAbsolutePath();
					Runtime runtime = Runtime.getRuntime();
					runtime.exec(cmd);
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("======e======"+e);

			}
		}
		return cachePath;
	}

	/**
	 * Resolves a content Uri through the MediaStore DATA column. When the query yields no cursor,
	 * a Uri path ending in .jpg, .png or .gif is used as-is. Returns null when the cursor has no
	 * rows or neither case applies.
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		String result = null;
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(proj[0]);
				result = cursor.getString(column_index);
			}
			cursor.close();
		} else if (uri != null) {
			String path = uri.getPath();
			if (path != null
					&& (path.endsWith(".jpg") || path.endsWith(".png") || path
							.endsWith(".gif"))) {
				result = path;
			}
		}
		return result;
	}

	public static Bitmap getBitmap(Context context,String path,int scale){
		// Wraps the path as a file Uri so the Uri overload both opens the file and reads its EXIF
		// rotation from the same path.
		return	getBitmap(context,Uri.fromFile(new File(path)),scale);
	}

	public static Bitmap getBitmap(Context context,Uri u,int scale){
		ParcelFileDescriptor pfdi = null;
		try {
			pfdi = context.getContentResolver().openFileDescriptor(u, "r");
		} catch (IOException e1) {
			return null;
		}
		FileDescriptor fdi = pfdi.getFileDescriptor();
		Bitmap niv = null;
		BitmapFactory.Options Options = new BitmapFactory.Options();
		Options.inSampleSize = 1;
		Options.inPreferredConfig = Bitmap.Config.RGB_565;
		// The first pass only fills outWidth and outHeight without allocating pixels, and the
		// sample size is then chosen from them.
		Options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fdi, null, Options);
		// A positive scale targets roughly that many pixels per side; zero or negative falls back
		// to halving until a side drops under 400.
		if (scale > 0) {
			Options.inSampleSize = computeSampleSize(Options, scale);
		} else {
			Options.inSampleSize = computeSampleSize(Options);
		}
		Options.inJustDecodeBounds = false;
		Options.inDither = false;
		// The second pass decodes the real bitmap from the same descriptor with bounds-only mode
		// off, in RGB_565 at 2 bytes per pixel.
		niv = BitmapFactory.decodeFileDescriptor(fdi, null, Options);
		try {
			pfdi.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The angle is read from u.getPath(), which for a file Uri is the file path; e.g. EXIF
		// ROTATE_90 yields 90 and the bitmap is redrawn turned 90 degrees.
		int angle = readPictureDegree(u.getPath());
		if (angle != 0) {
			Matrix m = new Matrix();
			m.postRotate(angle);
			Bitmap n=Bitmap.createBitmap(niv, 0, 0, niv.getWidth(),
					niv.getHeight(), m, true);
			// The unrotated original is recycled once the rotated copy exists, so only the copy is
			// returned.
			if (niv != null && !niv.isRecycled()) {
				niv.recycle();
			}
			niv=n;
		}

		return niv;
	}
	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees. A missing tag, any other orientation
	 * value, or an IOException opening the file all give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * @Description //返回规则为宽/maxNumOfPixels和高/maxNumOfPixels中较大者/
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int maxNumOfPixels) {
		// Integer division is used, and 1 is returned when both sides are under max. The factor
		// then drops by one for each side it would push below max. E.g. 4000x3000 with max 1000
		// starts at max(4,3) = 4; 4000/4 = 1000 is not below, but 3000/4 = 750 is, giving 3.
		int w = options.outWidth;
		int h = options.outHeight;
		int roundedSize = Math.max(w / maxNumOfPixels, h / maxNumOfPixels);
		if (roundedSize == 0) {
			return 1;
		}
		if (roundedSize > 1 && (w > maxNumOfPixels)
				&& ((w / roundedSize) < maxNumOfPixels)) {
			roundedSize -= 1;
		}
		if (roundedSize > 1 && (h > maxNumOfPixels)
				&& ((h / roundedSize) < maxNumOfPixels)) {
			roundedSize -= 1;
		}
		return roundedSize;
	}

	// 宽高逐次减半，直到任一边小于 400
	public static int computeSampleSize(BitmapFactory.Options options) {
		// Width and height are halved in turn, and the factor doubles only after both halves stay
		// at 400 or more. E.g. 1600x1200: 800 and 600 pass, giving factor 2; then width 400 passes
		// but height 300 fails, so 2 is returned.
		int w = options.outWidth;
		int h = options.outHeight;

		int initialSize = 1;
		while (true) {
			w /= 2;
			if (w < 400) {
				return initialSize;
			}
			h /= 2;
			if (h < 400) {
				break;
			}
			initialSize *= 2;
		}
		return initialSize;
	}


	/**
	 * Caches in memory and on disk and honours EXIF rotation. It also clears the view before
	 * loading, decodes with integer sampling in RGB_565, and shows white_bg while loading or on
	 * failure.
	 */
	public static DisplayImageOptions getImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.mipmap.white_bg)// 正在加载
				.showImageOnFail(R.mipmap.white_bg)
				// 图片加载或解码过程中发生错误
				.build();
		return options;
	}

	/**
	 * Same settings as getImageOptions, plus a 100 ms delay before loading and rounded corners of
	 * radius 15.
	 */
	public static DisplayImageOptions getRoundImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.mipmap.white_bg)// 正在加载
				.showImageOnFail(R.mipmap.white_bg)
				// 图片加载或解码过程中发生错误
				.delayBeforeLoading(100).displayer(new RoundedBitmapDisplayer(15))

				.build();
		return options;
	}

	/**
	 * With bool true this matches getRoundImageOptions; with false the corner radius is 0, so
	 * images keep square corners through the same displayer.
	 */
	public static DisplayImageOptions getIsRoundImageOptions(boolean bool) {
		int i = 0;
		if(bool){
			i = 15;
		}else{
			i = 0;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.mipmap.white_bg)// 正在加载
				.showImageOnFail(R.mipmap.white_bg)
				// 图片加载或解码过程中发生错误
				.delayBeforeLoading(100).displayer(new RoundedBitmapDisplayer(i))
				.build();
		return options;
	}
	
}
