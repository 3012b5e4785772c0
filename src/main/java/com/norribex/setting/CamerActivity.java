/*
 * Camera settings screen for choosing the video source (WiFi or USB), the resolution, the frame
 * rate and the recording length. Choices are saved in the "config" SharedPreferences, and the
 * video source in SuperMeterApplication; onCreate reads them back to set the switches, the orange
 * and grey label colours and the seek bar. The resolution and frame-rate switches only take effect
 * while the source switch is on WiFi, and a resolution change is sent to the device over
 * myApp.SysNettyTcpClient when myApp.isConnectET20 is true. A broadcast receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.norribex.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.amos.et20player.BaseActivity;
import com.norribex.amos.et20player.R;
import com.norribex.object.DeviceMode;
import com.norribex.tool.AmosBroadCastReceiver;
import com.norribex.tool.SuperMeterApplication;

public class CamerActivity extends BaseActivity implements View.OnClickListener {

	private EditText passwordEdit;
	private Button passwordbtn;
	private TextView secTextView; 
	private SeekBar seekBar;
	private Switch vsSwitch;
	private RelativeLayout res, fra;

	public SuperMeterApplication myApp;
	private String secFont, minFont;
	private SharedPreferences spf;

	private Toast toastStart;
	
	protected Switch zhenSwitch, resolutionSwitch;
	protected TextView fblTV640;
	protected TextView fblTV320;
	protected TextView zhenTV25;
	protected TextView zhenTV20;
	private TextView tvWiFi, tvUSB;
	private int width, height;
	protected boolean isConnectWIFI = false;

	/**
	 * Unpacks the DeviceMode sent as the "deviceValue" extra; when the extra is missing,
	 * getSerializableExtra gives null and the body is skipped.
	 */
	private AmosBroadCastReceiver mReceiver = new AmosBroadCastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.amos.et20.net.data".equals(action)) {
				DeviceMode amosService = (DeviceMode) intent.getSerializableExtra("deviceValue");

				if (null != amosService) {
					String command = amosService.getStr_Command();
					String cr = amosService.getStr_CR();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.camer);

		myApp = (SuperMeterApplication) getApplication();


		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(com.amos.codes.uvc.R.string.camera);
		Button top_leftbtn = (Button) findViewById(R.id.top_leftbtn);
		passwordbtn = (Button) findViewById(R.id.password_btn);
		passwordEdit = (EditText) findViewById(R.id.password_Edit);
		secTextView = (TextView) findViewById(R.id.secondText);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		zhenSwitch = (Switch) findViewById(R.id.zhenlv_switch);
		resolutionSwitch = (Switch) findViewById(R.id.fbl_switch);
		tvUSB = (TextView) findViewById(R.id.videoSource_usb);
		tvWiFi = (TextView) findViewById(R.id.videoSource_wifi);
		vsSwitch = (Switch) findViewById(R.id.vs_switch);
		res = (RelativeLayout) findViewById(R.id.fbl_Relative);
		fra = (RelativeLayout) findViewById(R.id.zhenlv_Relative);

		// A null video source is treated like USB: the switch is off and the resolution and
		// frame-rate rows are hidden.
		if (myApp.getVideoSource() != null) {
			if (myApp.getVideoSource().equals("WiFi")) {
				vsSwitch.setChecked(true);
				res.setVisibility(View.VISIBLE);
				fra.setVisibility(View.VISIBLE);
			} else {
				vsSwitch.setChecked(false);
				res.setVisibility(View.INVISIBLE);
				fra.setVisibility(View.INVISIBLE);
			}
		} else {
			vsSwitch.setChecked(false);
			res.setVisibility(View.INVISIBLE);
			fra.setVisibility(View.INVISIBLE);
		}
		// Colours the source labels from the switch state that was just set above.
		videoSourceUIColor(vsSwitch.isChecked());
		vsSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A Switch toggles before its click listener runs, so a checked state here means
				// the user has just chosen WiFi.
				if (vsSwitch.isChecked()) {
					myApp.setVideoSource("WiFi");
					res.setVisibility(View.VISIBLE);
					fra.setVisibility(View.VISIBLE);
				} else {
					myApp.setVideoSource("USB");
					res.setVisibility(View.INVISIBLE);
					fra.setVisibility(View.INVISIBLE);
				}
				videoSourceUIColor(vsSwitch.isChecked());

			}
		});
		
		
		fblTV320 =  (TextView) findViewById(R.id.fbl320Text);
		fblTV640 =  (TextView) findViewById(R.id.fbl680Text);
		zhenTV20 =  (TextView) findViewById(R.id.fps20Text);
		zhenTV25 =  (TextView) findViewById(R.id.fps25Text);
		secFont = getResources().getString(R.string.sec);
		minFont = getResources().getString(R.string.min);
		spf = getSharedPreferences("config", MODE_PRIVATE);
		// Defaults are 45 seconds of recording and false for both switches, which the colour
		// helpers show as 640 resolution and 25 fps.
		int timechong = spf.getInt("recordTime", 45);
		boolean zhen = spf.getBoolean("framespersecond", false);
		boolean resolution = spf.getBoolean("resolution", false);
		setFblZitiColor(resolution);
		setZhenZitiColor(zhen);
		
		zhenSwitch.setChecked(zhen);
		resolutionSwitch.setChecked(resolution);
		
		secTextView.setText(timechong + " " + secFont);
		// The bar's 0 stands for 15 seconds, so the stored time minus 15 is used; the default of
		// 45 seconds gives progress 30.
		seekBar.setProgress(timechong - 15);
		// The password row starts hidden; swtich1Click shows it.
		passwordbtn.setVisibility(View.INVISIBLE);
		passwordEdit.setVisibility(View.INVISIBLE);
		top_leftbtn.setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar mseekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar mseekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar mseekBar, int progress,
					boolean fromUser) {

				// 进度条从0开始，录像时长最少15秒
				progress += 15;

				secTextView.setText(progress + secFont);

				// Each change, including every step of a drag, is committed synchronously to
				// "recordTime", so the value survives leaving the screen.
				SharedPreferences.Editor editor = spf.edit();// 获取编辑器
				editor.putInt("recordTime", progress);
				editor.commit();

			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.amos.et20.net.data");
		// Balanced by unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws.
		registerReceiver(mReceiver, filter);

	}

	/**
	 * Public and taking a View, the form an android:onClick layout attribute needs; the password
	 * field and its button are shown only while the switch is checked.
	 */
	public void swtich1Click(View view) {
		boolean hidden = ((Switch) view).isChecked();
		if (hidden) {
			passwordEdit.setVisibility(View.VISIBLE);
			passwordbtn.setVisibility(View.VISIBLE);
		} else {
			passwordbtn.setVisibility(View.INVISIBLE);
			passwordEdit.setVisibility(View.INVISIBLE);
		}
	}

	

	public void swtich_fblClick(View view) {
		Switch s = (Switch) view;
		// Outside WiFi mode the click is undone by flipping the switch back, and a toast says the
		// setting applies only there.
		if (vsSwitch.isChecked()) {
			boolean resolution = s.isChecked();

			SharedPreferences.Editor editor = spf.edit();// 获取编辑器
			editor.putBoolean("resolution", resolution);
			// camerNumber records which setting changed last: 1 for resolution and 2 for frame
			// rate, matching the Number argument of checkIsConnect.
			editor.putInt("camerNumber", 1);
			editor.commit();
			checkIsConnect(1,resolution);
			setFblZitiColor(resolution);

		} else {
			s.setChecked(!s.isChecked());
			Toast.makeText(this,
					getResources().getString(R.string.only_et20),
					Toast.LENGTH_LONG).show();
		}
	}

	public void swtich_zhenlvClick(View view) {
		Switch s = (Switch) view;
		if (vsSwitch.isChecked()) {
			boolean framespersecond = s.isChecked();

			SharedPreferences.Editor editor = spf.edit();// 获取编辑器
			editor.putBoolean("framespersecond", framespersecond);
			editor.putInt("camerNumber", 2);
			editor.commit();
			
			// For Number 2 checkIsConnect sends no command; it only shows the not-connected toast
			// when the device is offline.
			checkIsConnect(2, framespersecond);
			setZhenZitiColor(framespersecond);
		} else {
			s.setChecked(!s.isChecked());

			Toast.makeText(this,
					getResources().getString(R.string.only_et20),
					Toast.LENGTH_LONG).show();
		}

	}
	
	
	/**
	 * 分辨率文字的颜色
	 * 
	 * @param is320
	 */
	private void setFblZitiColor(final boolean is320) {
		// Checked means 320x240: its label turns orange (#f16822) and the 640 label grey
		// (#BEBEBE); unchecked reverses the two.
		if(is320){
			fblTV320.setTextColor(Color.parseColor("#f16822"));
			fblTV640.setTextColor(Color.parseColor("#BEBEBE"));
		}else{
			fblTV320.setTextColor(Color.parseColor("#BEBEBE"));
			fblTV640.setTextColor(Color.parseColor("#f16822"));
		}
	}
	/**
	 * 视频源文字的颜色
	 * 
	 * @param isWiFi
	 */
	public void videoSourceUIColor(final boolean isWiFi) {
		if(isWiFi){
			tvUSB.setTextColor(Color.parseColor("#BEBEBE"));
			tvWiFi.setTextColor(Color.parseColor("#f16822"));
		}else{
			tvUSB.setTextColor(Color.parseColor("#f16822"));
			tvWiFi.setTextColor(Color.parseColor("#BEBEBE"));
		}
	}

	private void setZhenZitiColor(final boolean framespersecond) {
		// A checked frame-rate switch highlights the 20 fps label, and an unchecked one the 25 fps
		// label.
		if (framespersecond) {
			zhenTV20.setTextColor(Color.parseColor("#f16822"));
			zhenTV25.setTextColor(Color.parseColor("#BEBEBE"));
		} else {
			zhenTV20.setTextColor(Color.parseColor("#BEBEBE"));
			zhenTV25.setTextColor(Color.parseColor("#f16822"));
		}
	}
	private void checkIsConnect(int Number, boolean ischecked) {
		if(myApp.isConnectET20){
			if (Number == 1) {
				// Checked sends the 320x240 command and unchecked the 640x480 one, matching the
				// label colours set by setFblZitiColor.
				if (ischecked) {
					// 320 640 分辨率
					myApp.SysNettyTcpClient.sendMsgToServer(CMD_Sys_320X240);
				} else {
					myApp.SysNettyTcpClient.sendMsgToServer(CMD_Sys_640X480);
				}
			} 
		}else{
			// When the device is not connected, only a toast is shown; the caller has already
			// saved the preference.
			String notService=getResources().getString(R.string.connectKleinScope);
			
			showToast(notService);
		}
	}
	

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_leftbtn:
			finish();
			break;
		
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
