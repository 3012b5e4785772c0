// Stand-in for the USB camera library's RecordParams: the recording's path without its extension.
package com.serenegiant.usb.encoder;

public class RecordParams {
	private String recordPath;

	public void setRecordPath(String recordPath) {
		this.recordPath = recordPath;
	}

	public String getRecordPath() {
		return recordPath;
	}

	// The stand-in records one file, without sound; these two settings change nothing.
	public void setRecordDuration(int recordDuration) {
	}

	public void setVoiceClose(boolean voiceClose) {
	}
}
