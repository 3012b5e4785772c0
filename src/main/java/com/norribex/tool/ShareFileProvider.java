package com.norribex.tool;

import android.support.v4.content.FileProvider;

/**
 * The provider of ShareUtil's authority. Support-v4's FileProvider serves one authority each, so
 * BitmapUtil's authority has the FileProvider itself and ShareUtil's has this one.
 */
public class ShareFileProvider extends FileProvider {
}
