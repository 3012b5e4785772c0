// Stand-in for the USB camera library's AbstractUVCCameraHandler: only the listener interfaces the
// app passes to UVCCameraHelper.
package com.serenegiant.usb.common;

public abstract class AbstractUVCCameraHandler {

	public interface OnPreViewResultListener {
		void onPreviewResult(byte[] nv21Yuv);
	}

	public interface OnEncodeResultListener {
		// type 1 is a video frame; the stand-in sends JPEG frames.
		void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type);
		void onRecordResult(String videoPath);
	}
}
