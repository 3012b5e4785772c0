package com.norribex.file;

import android.content.Context;

/**
 * Created by the file screen with itself as the context; no member of it is used.
 */
public class FileTool {
	private Context context;

	public FileTool(Context context) {
		this.context = context;
	}
}
