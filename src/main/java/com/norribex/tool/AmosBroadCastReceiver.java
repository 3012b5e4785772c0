/*
 * Broadcast receiver whose onReceive ignores every intent, so receiving a broadcast does nothing.
 */
package com.norribex.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//接收器
public class AmosBroadCastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
