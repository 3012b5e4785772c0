// Stand-in for the USB camera library's UVCCameraTextureView: a plain TextureView the preview is
// shown on; nothing is drawn into it by the stand-in.
package com.serenegiant.usb.widget;

import android.content.Context;
import android.view.TextureView;

public class UVCCameraTextureView extends TextureView implements CameraViewInterface {
	private Callback mCallback;

	public UVCCameraTextureView(Context context) {
		super(context);
	}

	@Override
	public void setCallback(Callback callback) {
		mCallback = callback;
	}
}
