// Stand-in for the USB camera library's FileUtils: one file that an encoded stream is written into.
package com.amos.codes.uvc;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	private static BufferedOutputStream outputStream;
	public static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	public static void createfile(String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			outputStream = new BufferedOutputStream(new FileOutputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void putFileStream(byte[] data, int offset, int length) {
		if (outputStream != null) {
			try {
				outputStream.write(data, offset, length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void releaseFile() {
		if (outputStream != null) {
			try {
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			outputStream = null;
		}
	}
}
