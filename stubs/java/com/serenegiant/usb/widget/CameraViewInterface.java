// Stand-in for the USB camera library's CameraViewInterface: the view a camera previews on.
package com.serenegiant.usb.widget;

import android.graphics.Bitmap;
import android.view.Surface;

public interface CameraViewInterface {

	interface Callback {
		void onSurfaceCreated(CameraViewInterface view, Surface surface);
		void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);
		void onSurfaceDestroy(CameraViewInterface view, Surface surface);
	}

	void setCallback(Callback callback);

	// The shown picture (TextureView's), which the recording stand-in takes its frames from.
	Bitmap getBitmap();
}
