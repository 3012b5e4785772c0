// Stand-in for the USB camera library's UVCCameraHelper. It drives no device: a USB device that
// Android lists and has permission for counts as an open camera, the preview is the view it is
// given, and a recording is that view's picture taken as JPEG frames 10 times a second, written one
// after another into <record path>.mp4 (an MJPEG file).
package com.amos.codes.uvc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class UVCCameraHelper {
	private static UVCCameraHelper mCameraHelper;

	private OnMyDevConnectListener mListener;
	private USBMonitor mUSBMonitor;
	private volatile UsbDevice mDevice;
	private volatile CameraViewInterface mPreviewView;

	private Handler mHandler;
	private AbstractUVCCameraHandler.OnEncodeResultListener mEncodeListener;
	private String mVideoPath;
	private BufferedOutputStream mVideoStream;

	public interface OnMyDevConnectListener {
		void onAttachDev(UsbDevice device);
		void onDettachDev(UsbDevice device);
		void onConnectDev(UsbDevice device, boolean isConnected);
		void onDisConnectDev(UsbDevice device);
	}

	public static UVCCameraHelper getInstance() {
		if (mCameraHelper == null) {
			mCameraHelper = new UVCCameraHelper();
		}
		return mCameraHelper;
	}

	// The stand-in has no frame formats.
	public void setDefaultFrameFormat(int format) {
	}

	/**
	 * Starts over with a new monitor on the activity and no camera open, as the library does when a
	 * new activity sets it up.
	 */
	public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
		stopPusher();
		mListener = listener;
		mUSBMonitor = new USBMonitor(activity, listener);
		mDevice = null;
		mPreviewView = null;
	}

	// The stand-in makes no YUV frames, so the listener is never called.
	public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
	}

	public void registerUSB() {
		mUSBMonitor.register();
	}

	public USBMonitor getUSBMonitor() {
		return mUSBMonitor;
	}

	/**
	 * Opens the index-th listed device if there is permission for it. Either way the result goes to
	 * onConnectDev on the caller's thread.
	 */
	public void requestPermission(int index) {
		List<UsbDevice> devices = mUSBMonitor.getDeviceList();
		if (index >= devices.size()) {
			return;
		}
		UsbDevice device = devices.get(index);
		if (mUSBMonitor.hasPermission(device)) {
			mDevice = device;
			mListener.onConnectDev(device, true);
		} else {
			mListener.onConnectDev(device, false);
		}
	}

	public boolean isCameraOpened() {
		return mDevice != null;
	}

	public void closeCamera() {
		UsbDevice device = mDevice;
		if (device == null) {
			return;
		}
		stopPusher();
		mPreviewView = null;
		mDevice = null;
		mListener.onDisConnectDev(device);
	}

	public void startPreview(CameraViewInterface view) {
		mPreviewView = view;
	}

	public void stopPreview() {
		mPreviewView = null;
	}

	/**
	 * Opens <record path>.mp4 and, on the main thread, takes a frame from the previewing view every
	 * 100 ms until stopPusher.
	 */
	public void startPusher(RecordParams params, AbstractUVCCameraHandler.OnEncodeResultListener listener) {
		mVideoPath = params.getRecordPath() + ".mp4";
		try {
			mVideoStream = new BufferedOutputStream(new FileOutputStream(mVideoPath));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		mEncodeListener = listener;
		mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(mFrameTask);
	}

	public boolean isPushing() {
		return mEncodeListener != null;
	}

	public void stopPusher() {
		if (mEncodeListener == null) {
			return;
		}
		mHandler.removeCallbacks(mFrameTask);
		try {
			mVideoStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		AbstractUVCCameraHandler.OnEncodeResultListener listener = mEncodeListener;
		mEncodeListener = null;
		listener.onRecordResult(mVideoPath);
	}

	public void release() {
		closeCamera();
		mUSBMonitor.unregister();
	}

	private final Runnable mFrameTask = new Runnable() {
		@Override
		public void run() {
			// getBitmap is null while the view has no surface; no preview, no frame.
			CameraViewInterface view = mPreviewView;
			Bitmap bitmap = view == null ? null : view.getBitmap();
			if (bitmap != null) {
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
				byte[] data = jpeg.toByteArray();
				try {
					mVideoStream.write(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mEncodeListener.onEncodeResult(data, 0, data.length, System.currentTimeMillis(), 1);
			}
			mHandler.postDelayed(this, 100);
		}
	};
}
