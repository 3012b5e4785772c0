package com.norribex.tool;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class LoadLocalImageUtil
{
	private static LoadLocalImageUtil moLoadLocalImageUtil;
	
	public ImageLoader mImageLoader;

	private LoadLocalImageUtil()
	{
		// Captured once, so the application's loader must exist before the first getInstance call.
		mImageLoader = SuperMeterApplication.mImageLoader;
		
	}

	public static synchronized LoadLocalImageUtil getInstance()
	{
		if (moLoadLocalImageUtil == null)
		{
			moLoadLocalImageUtil = new LoadLocalImageUtil();
		}
		return moLoadLocalImageUtil;
	}

	/**
	 * @param imageType
	 *            图片类型sd卡：本地文件“file://”+本地路径 网络url：http：//xxxx /xxx
	 * @param imagePath
	 *            图片路径
	 * @param mImageView
	 */
	public void displayImage(int imageType, String imagePath, ImageView mImageView)
	{
		switch (imageType)
		{
		case ImageType.Content:
			displayFromContent(imagePath, mImageView);
			break;
		case ImageType.URL:
			displayFromUrl(imagePath, mImageView);
			break;
		case ImageType.SDFile:
			displayFromSDCard(imagePath, mImageView);
			break;
		case ImageType.Assets:
			displayFromAssets(imagePath, mImageView);
			break;
		default:
			break;
		}
	}

	/**
	 * Same mapping as above, but the listener receives start, failure, completion and cancel
	 * events for the load.
	 */
	public void displayImage(int imageType, String imagePath, ImageView mImageView, ImageLoadingListener listener)
	{
		switch (imageType)
		{
		case ImageType.Content:
			displayFromContent(imagePath, mImageView, listener);
			break;
		case ImageType.URL:
			displayFromUrl(imagePath, mImageView, listener);
			break;
		case ImageType.SDFile:
			displayFromSDCard(imagePath, mImageView, listener);
			break;
		case ImageType.Assets:
			displayFromAssets(imagePath, mImageView, listener);
			break;
		default:
			break;
		}
	}

	public void ClearMemory()
	{
		mImageLoader.clearMemoryCache();
	}

	public void ClearDiskCache()
	{
		mImageLoader.clearDiskCache();
	}

	public void displayImage(int ImageID, ImageView mImageView)
	{
		displayFromDrawable(ImageID, mImageView);

	}
	
	public void LoadplayImage(int ImageID, ImageView mImageView)
	{
		LoadFromDrawable(ImageID,mImageView);
		
	}

	public void displayImage(int ImageID, ImageView mImageView, ImageLoadingListener listener)
	{
		displayFromDrawable(ImageID, mImageView, listener);
	}

	/**
	 * Stops a pending display task for this view; a load that has already finished is not undone.
	 */
	public void CancelDownload(ImageView mImageView)
	{
		mImageLoader.cancelDisplayTask(mImageView);
	}

	public void displayFromSDCard(String imagePath, ImageView mImageView, DisplayImageOptions options)
	{
		mImageLoader.displayImage("file://" + imagePath, mImageView, options);
	}

	public void displayFromSDCard(String imagePath, ImageView mImageView)
	{
		// Unlike the other display paths, this one uses the round-image options.
		mImageLoader.displayImage("file://" + imagePath, mImageView, BitmapUtil.getRoundImageOptions());
	}

	private void displayFromSDCard(String imagePath, ImageView mImageView, ImageLoadingListener listener)
	{
		mImageLoader.displayImage("file://" + imagePath, mImageView, BitmapUtil.getImageOptions(), listener);
	}

	private void displayFromAssets(String imagePath, ImageView mImageView)
	{
		mImageLoader.displayImage("assets://" + imagePath, mImageView, BitmapUtil.getImageOptions());
	}

	private void displayFromAssets(String imagePath, ImageView mImageView, ImageLoadingListener listener)
	{
		mImageLoader.displayImage("assets://" + imagePath, mImageView, BitmapUtil.getImageOptions(), listener);
	}

	private void displayFromDrawable(int ImageID, ImageView mImageView)
	{
		mImageLoader.displayImage("drawable://" + ImageID, mImageView);
	}

	private void displayFromDrawable(int ImageID, ImageView mImageView, ImageLoadingListener listener)
	{

		mImageLoader.displayImage("drawable://" + ImageID, mImageView, BitmapUtil.getImageOptions(), listener);
	}

	/**
	 * Loads synchronously on the calling thread through ImageLoader.getInstance() rather than
	 * mImageLoader, and sets the result directly.
	 */
	private void LoadFromDrawable(int ImageID, ImageView mImageView)
	{
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://"+ImageID);
		mImageView.setImageBitmap(bitmap);
	}
	
	private void displayFromContent(String imagePath, ImageView mImageView)
	{
		mImageLoader.displayImage("content://" + imagePath, mImageView, BitmapUtil.getImageOptions());
	}

	private void displayFromContent(String imagePath, ImageView mImageView, ImageLoadingListener listener)
	{
		mImageLoader.displayImage("content://" + imagePath, mImageView, BitmapUtil.getImageOptions(), listener);
	}

	public void displayFromUrl(String imagePath, ImageView mImageView)
	{
		mImageLoader.displayImage(imagePath, mImageView, BitmapUtil.getImageOptions());
	}

	private void displayFromUrl(String imagePath, ImageView mImageView, ImageLoadingListener listener)
	{
		mImageLoader.displayImage(imagePath, mImageView, BitmapUtil.getImageOptions(), listener);
	}
}
