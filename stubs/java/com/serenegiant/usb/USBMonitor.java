// Stand-in for the USB camera library's USBMonitor: holds Android's UsbManager and follows the USB
// attach and detach broadcasts for UVCCameraHelper.
package com.serenegiant.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.amos.codes.uvc.UVCCameraHelper;

import java.util.ArrayList;
import java.util.List;

public class USBMonitor {
	private final Context mContext;
	private final UsbManager mUsbManager;
	private final UVCCameraHelper.OnMyDevConnectListener mListener;
	private boolean mRegistered;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
				mListener.onAttachDev(device);
			} else {
				mListener.onDettachDev(device);
			}
		}
	};

	public USBMonitor(Context context, UVCCameraHelper.OnMyDevConnectListener listener) {
		mContext = context;
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		mListener = listener;
	}

	/**
	 * The first call registers the receiver and, once the caller has returned (as the library does
	 * from its own device check), reports every device already attached; later calls do nothing.
	 */
	public void register() {
		if (mRegistered) {
			return;
		}
		mRegistered = true;
		IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		mContext.registerReceiver(mReceiver, filter);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (UsbDevice device : getDeviceList()) {
					mListener.onAttachDev(device);
				}
			}
		});
	}

	public void unregister() {
		if (mRegistered) {
			mRegistered = false;
			mContext.unregisterReceiver(mReceiver);
		}
	}

	public List<UsbDevice> getDeviceList() {
		return new ArrayList<>(mUsbManager.getDeviceList().values());
	}

	public boolean hasPermission(UsbDevice device) {
		return mUsbManager.hasPermission(device);
	}
}
