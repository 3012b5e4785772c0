package com.norribex.tool;

/**
 * Plain int codes; None and Bitmap match no case in LoadLocalImageUtil.displayImage.
 */
public class ImageType {

	// for http:// URI
	public static final int URL = 1;

	// for SDCARD file
	public static final int SDFile = 2;

	// for assets
	public static final int Assets = 3;

	// for drawable resources
	public static final int Drawable = 4;

	// for content provider
	public static final int Content = 5;

	//for bitmap
	public static final int Bitmap = 6;
	
	// empty
	public static final int None = 0;

}
