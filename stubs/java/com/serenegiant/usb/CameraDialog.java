// Stand-in for the USB camera library's CameraDialog: only the parent interface the app implements.
package com.serenegiant.usb;

public class CameraDialog {

	public interface CameraDialogParent {
		USBMonitor getUSBMonitor();
		void onDialogResult(boolean canceled);
	}
}
