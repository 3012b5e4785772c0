/*
 * Shows live video from one of two sources and lets the user rotate it, take photos and record it.
 * A USB camera is previewed through UVCCameraHelper into a UVCCameraTextureView, while a WiFi
 * stream is decoded by the native play_video library into a Surface built on a plain TextureView;
 * playMode picks which view, photo path and record path are used. A Timer posts a tick to
 * m_Handler every 200 ms, and m_Handler counts ticks for recording time, the startup lockout, exit
 * requests and a player-state poll that starts WiFi playback. Actions that must wait go through
 * sendMessConnectDevice, which posts a code to mHandlers 200 ms later from a background thread.
 * Separately, r_Socket polls the native status and sends two requests every 3 s, and broadcast
 * receivers update the battery view and the LED seek bar or exit on the home and recent-apps keys.
 */
package com.norribex.amos.et20player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amos.codes.uvc.FileUtils;
import com.amos.codes.uvc.UVCCameraHelper;
import com.norribex.file.FileActivity;
import com.norribex.object.DeviceMode;
import com.norribex.setting.LanguageEvent;
import com.norribex.setting.SettingActivity;
import com.norribex.setting.Store;
import com.norribex.tool.AmosBroadCastReceiver;
import com.norribex.tool.SuperMeterApplication;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;


/**
 * Serves as the socket data callback through handle, as the CameraDialog parent through
 * getUSBMonitor and as the texture view callback, whose three surface methods do nothing here.
 */
public class AmosPlayer extends BaseActivity implements
		AmosSocket.SocketDataCallBack,
		CameraDialog.CameraDialogParent,
		CameraViewInterface.Callback{

	/**
	 * Set true when the native status reads 0 in r_Socket or when a USB preview starts, and false
	 * when a top button leaves the screen; the record button ignores clicks while it is false.
	 */
	public boolean isPlaying = false;
	static {
		// The static block runs when the class loads, so every native method declared below can be
		// resolved before the activity first calls one of them.
		System.loadLibrary("play_video");
	}

	/**
	 * Set by ChangeUIForUVC and ChangeUIForWiFi, and to WIFIMODE by the WiFi connect thread; it
	 * decides which view is visible and how rotate, photo and record clicks are carried out.
	 */
	public enum PlayMode {
		UVCMODE,
		WIFIMODE
	}
	/**
	 * Read from the display metrics in both initUI and initPlayer; every layout size in initPlayer
	 * and in the rotate handler is derived from Screen_W.
	 */
	public int Screen_H, Screen_W;// 屏幕尺寸
	/**
	 * Rotation in degrees for the visible view, stepping through 0, 90, 180 and 270 and back to 0;
	 * onResume resets it to 0.
	 */
	private int int_Rotate;
	/**
	 * Whole seconds of the current recording, raised once every five timer ticks and compared with
	 * durationTime to end the recording on its own.
	 */
	private int recordTime = 0;

	/**
	 * Set by the WiFi photo button and cleared by the status check that runs every eleventh tick,
	 * so at most one WiFi photo request is sent per check.
	 */
	private boolean takePhotoFlag = false;
	private boolean stretch_flag = true;
	/**
	 * URL handed to the native play call; the host is taken from the system property device.host,
	 * or from the given default when that property is unset.
	 */
	private final String inputurl = "http://" + System.getProperty("device.host", "192.168.168.1") + ":8888/?action=stream";

    private PlayMode playMode;

	public SurfaceHolder holder;
	public SuperMeterApplication myApp;
	private int nowBat;

	//通过UVCCameraTextureView 在其中进行播放
	public UVCCameraTextureView uvcCameraTextureView;
	//通过TextureView 将 surfaceTexture 取出来交给native播放器播放
	public TextureView videoTextureView;
	/**
	 * Filled when the WiFi view's texture becomes available and read again in
	 * MESSAGE_CONNECTVIDEO; disPlaySurface wraps it for the native player.
	 */
	public SurfaceTexture videoSurfaceTexture;
	private Surface disPlaySurface;

	/**
	 * While true the photo button does nothing; it is set after a photo, on resume and on USB
	 * connect, and delayed runnables clear it after 2 or 3 seconds.
	 */
	private boolean isTakePhotoSuccess; //防止拍照两次
	private UVCCameraHelper mCameraHelper;

	/**
	 * Key and two values of the reason extra carried by ACTION_CLOSE_SYSTEM_DIALOGS, compared in
	 * systemChangedReceiver.
	 */
	final String SYSTEM_DIALOG_REASON_KEY = "reason";
	final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	/**
	 * Built with the no-argument Handler constructor while the activity's fields are set up on the
	 * main thread, so each case runs on the UI thread and may touch views even when the message
	 * was sent from a background thread.
	 */
	Handler mHandlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_RECORDTIME:
				// The label is refreshed on every message, but the bar is shown only while
				// isRecording still holds, so a message that lands after a recording stopped does
				// not show the bar again.
				String str = formatRecTime(recordTime);
				recordTVTime.setText(str);
				if (recLinear.getVisibility() == View.INVISIBLE) {
					if (isRecording) {
						recLinear.setVisibility(View.VISIBLE);
					}
				}
				break;
			case MESSAGE_STOP:
				stop();
				break;
			case MESSAGE_FINISH:
				// Receivers are unregistered before the process is ended; MESSAGE_FINISH and
				// MESSAGE_UPDATEINTERFACE take this same path.
				unregister();
				System.exit(0);
				break;
			case MESSAGE_TAKEPHOTO:
				// getPictureToFolder(true) supplies the photo folder; a null or empty path skips
				// the native photo call.
				String takePhotoPath = getPictureToFolder(true);
				if ( takePhotoPath != null && takePhotoPath.length() > 0 )
					takePhoto(takePhotoPath);
				break;
			case MESSAGE_RECORDVIDEO:
				String RecordPath = getPictureToFolder(false);
				// Only WiFi recordings start here, because the record button starts USB recordings
				// itself through mCameraHelper.
				if (playMode != PlayMode.UVCMODE && RecordPath != null && RecordPath.length() > 0) {
                    startRecordVideo(RecordPath);
                }
				break;
			case MESSAGE_EXIT:
				// The socket connection is closed before the same unregister-and-exit steps as
				// MESSAGE_FINISH.
				AmosPlayer.this.myApp.disConnectSock();
				unregister();
				System.exit(0);
				break;
			case MESSAGE_CONNECTVIDEO:
				// Acts only when the last polled player state is 1. If videoTextureView has no
				// surface yet in WiFi mode, the views are rebuilt and a later message tries again.
				if (playerState == 1) {
					//用源码surfaceTexture进行播放
					videoSurfaceTexture = videoTextureView.getSurfaceTexture();
					if (videoSurfaceTexture != null) {
						// The surface of an earlier, ended play goes before a new one is made.
						if (disPlaySurface != null) {
							disPlaySurface.release();
						}
						disPlaySurface = new Surface(videoSurfaceTexture);

					    // play runs on a new thread so the UI thread is not held while the native
					    // player works; the mode, the stored video source and isConnectVideo are
					    // set on that thread just before it.
					    new Thread(new Runnable() {
                            public void run() {
                                playMode = PlayMode.WIFIMODE;
								myApp.setVideoSource("WiFi");
								isConnectVideo = true;
                                Log.e("=====连接视频====", " myApp  myApp myApp:" + myApp.getVideoSource());
                                play(inputurl, disPlaySurface);
                            }
                        }).start();

					} else {
						if (playMode == PlayMode.WIFIMODE) {
							initPlayer();
                            ChangeUIForWiFi();
						}
					}
				}
				break;
			case MESSAGE_UPDATEINTERFACE:
				unregister();
				System.exit(0);
				break;
			default:
				break;
			}
			// Passes the message on to the base Handler once the switch has handled it.
			super.handleMessage(msg);
		}
	};
	/**
	 * Set when USB permission is requested on attach and cleared on detach; while it is false, the
	 * tick handler may show the no-device toast or switch to WiFi.
	 */
	private boolean isRequest; // 已请求USB权限标志
	public Thread thread;

	/**
	 * Like mHandlers it is bound to the UI thread's looper, so the timer thread only sends empty
	 * messages to it and all the counting below runs on the UI thread.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// m_Handler runs once per timer tick, every 200 ms, so every counter here counts
			// ticks, not seconds. connectTime passes 20 on the 21st tick, about 4.2 s; after that
			// fiveSecondFlag stays true and the top buttons start to respond.
			if (!fiveSecondFlag) {
				connectTime = connectTime + 1;
				if (connectTime > 20) {
					connectTime = 0;
					fiveSecondFlag = true;
				}
			}
			if (seconds_5 >= 0) {
				seconds_5 = seconds_5 + 1;
			}
			seconds = seconds + 1;
			if (isRecording) {
				recordTimeLoop = recordTimeLoop + 1;
			}
			// Every fifth tick is one second of recording. recordTime grows by one, the shown time
			// is refreshed through MESSAGE_RECORDTIME, and recordTimeLoop restarts.
			if (isRecording) {
				if (recordTimeLoop % 5 == 0) {
					recordTime = recordTime + 1;
					Message message = Message.obtain();
					message.what = MESSAGE_RECORDTIME;
					mHandlers.sendMessage(message);
					recordTimeLoop = 0;
					// threeSecondFlag becomes true once recordTime reaches 4. Until then the
					// record button cannot stop a recording.
					if (recordTime > 3) {
						threeSecondFlag = true;
					}
					// durationTime is loaded in onResume from the config preference recordTime,
					// default 45; with 45 the recording ends when recordTime reaches 45, after 225
					// ticks or about 45 s.
					if (recordTime >= durationTime) {
                        if (playMode == PlayMode.UVCMODE) {
                            disRecordUVC();
                        } else {
                            disRecordVideo();
                        }
					}
				}
			}

			// If isSystemExit is set during a WiFi recording, the player and the recording are
			// stopped before the MESSAGE_EXIT disconnect-and-exit message goes out below.
			if (isRecording && playMode != PlayMode.UVCMODE && isSystemExit) {
				stop();
				if (playMode != PlayMode.UVCMODE){
                    disRecordVideo();
                }
			}
			if (isSystemExit) {
				isSystemExit = false;
				sendMessConnectDevice(MESSAGE_EXIT);
			}

			if (exitPermission) {
				exitPermission = false;
				sendMessConnectDevice(MESSAGE_FINISH);
			}

			// The toast shows only on the tick where seconds_5 equals 30, so it appears once per
			// count; the switch to WiFi also needs myApp.isConnectET20.
			if (seconds_5 > 25) {
				if (!isRequest) {
					if (seconds_5 == 30) {
						String msgString = getResources().getString(
								R.string.no_anydevices);
						Toast.makeText(AmosPlayer.this, msgString,
								Toast.LENGTH_LONG).show();
					}
					if (myApp.isConnectET20) {
						ChangeUIForWiFi();
						seconds_5 = -1;
					}
				}
			}
			// seconds passes 10 on the eleventh tick, about every 2.2 s; a seek bar release sets
			// seconds back to 0, which delays the next check by a full period.
			if (seconds > 10) {
				//播放状态
				playerState = playerStatus();
				// startDevice counts checks while video is connected. If the status is 1 on the
				// second or a later check, the native player is stopped and the count restarts;
				// otherwise the count goes 1, 2, 3 and back to 0.
				if (isGetDeviceInfo && isConnectVideo) {
					startDevice = startDevice + 1;
					if (playerStatus() == 1 && startDevice >= 2) {
						stop();
						startDevice = 0;
					} else if (startDevice > 2) {
						startDevice = 0;
					}
				}
				seconds = 0;
				takePhotoFlag = false;
				// The permission is checked again on every status check until fileReadPermissions
				// becomes true.
				if (!fileReadPermissions) {
					checkfilePermissions();
					seconds = 0;
				}
				// WiFi playback is started through MESSAGE_CONNECTVIDEO only when all of these hold,
				// including file permission and not having left the screen through a top button.
				if (isGetDeviceInfo && connectFlag && playerState == 1
						&& myApp.isConnectET20 && fileReadPermissions && !isAmosStopPlayWiFi) {
					sendMessConnectDevice(MESSAGE_CONNECTVIDEO);
				}
			}
		}
	};



	/**
	 * The first tick comes 500 ms after the call and the rest every 200 ms. The TimerTask runs on
	 * the Timer's own thread, so it only posts to m_Handler; onCreate is its one caller.
	 */
	public void startTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				m_Handler.sendEmptyMessage(0);
			}
		}, 500, 200);
	}

    /**
     * Same UI reset as disRecordVideo, but only in USB mode and without checking isRecording.
     */
    private void disRecordUVC(){
        if (playMode == PlayMode.UVCMODE) {
            isRecording = false;
            threeSecondFlag = false;
            recordTVTime.setText("00:00");
            recordButton.setBackgroundResource(R.mipmap.m_video);
            recLinear.setVisibility(View.INVISIBLE);

            // The file that the encode callback was writing to is released before the pusher
            // stops.
            FileUtils.releaseFile();
            mCameraHelper.stopPusher();
        }
    }

	/**
	 * Does nothing when no recording is running, so callers may call it at any time; the release
	 * step is chosen by playMode.
	 */
	private void disRecordVideo() {
		//只有在录制中才进行释放
        if (isRecording) {
            isRecording = false;
            threeSecondFlag = false;
            recordTVTime.setText("00:00");
            recordButton.setBackgroundResource(R.mipmap.m_video);
            recLinear.setVisibility(View.INVISIBLE);

			if (playMode == PlayMode.UVCMODE) {
                FileUtils.releaseFile();
                mCameraHelper.stopPusher();
            } else {
                stopRecordVideo();
            }
        }
	}

	/**
	 * play and the other native methods act on the native player. Here the status from
	 * playerStatus is read as 0 to set isPlaying and as 1 to allow a WiFi connect or to stop a
	 * connected player; the returned int of play is not used.
	 */
	public native int play(String url, Surface surface);

    public native int playBack(String url, Surface surface);

	public native String getPlayerStatus();

	public native int playerStatus();

	public native void stop();

	public native void startRecordVideo(String path);

	public native void stopRecordVideo();

	public native void takePhoto(String path);



	/**
	 * Layout of the WiFi view, shared by initPlayer, which builds it, and the rotate handler,
	 * which changes its size and margins in place.
	 */
	public RelativeLayout.LayoutParams params;


	private Button rotateButton;
    private Button recordButton;
	private Button takePhotoButton;
	/**
	 * Set when a top button leaves the screen while WiFi video is connected, and cleared in
	 * onResume; while it is set the status check starts no WiFi playback.
	 */
	private boolean isAmosStopPlayWiFi = false;
	/**
	 * Set by both top buttons; onResume rebuilds the video views only when it and
	 * isInitiativeDisconnectUSB are both set.
	 */
	private boolean isInitiativeStop = false;
	private boolean isGetDeviceInfo;
	/**
	 * Set when a top button removes the video views or a USB device is detached, and cleared on
	 * attach or connect; onResume returns early while it is false.
	 */
	private boolean isInitiativeDisconnectUSB = false;

	/**
	 * True from the end of onCreate until onResume or a USB connect clears it; it picks whether
	 * onResume starts a delayed preview itself.
	 */
	private boolean isOnCreate = false;

	@Override
	protected void onResume() {
		super.onResume();
		// The photo button is blocked for the first 2 s after every resume.
		isTakePhotoSuccess = true;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				isTakePhotoSuccess = false;
			}
		}, 2000);
		isAmosStopPlayWiFi = false;
		int_Rotate = 0; //旋转值归零
        // While no WiFi video is connected, the counters are reset, the file folders are made if
        // permission is held, and durationTime is reloaded from the config preferences.
        if (!isConnectVideo) {
            seconds = 0;
            isGetDeviceInfo = true;
            isConnectVideo = false;
			if (fileReadPermissions) {
                createFilePath();
            }
			SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
			durationTime = sharedPreferences.getInt("recordTime", 45);
        }
		//USB没有被主动断开时不做任何操作
		if (!isInitiativeDisconnectUSB){
			isOnCreate = false;
			return;
		}

		//判断是否为进入设置页面操作，如果不是则不做任何操作
		if (!isInitiativeStop){
			return;
		}

        // With no stored video source the views are rebuilt by initPlayer, the USB UI is shown and
        // USB is registered again; the preview starts 2 s later, and only if the new texture is
        // ready by then.
        if (myApp.getVideoSource() == null){
			isTakePhotoSuccess = true;
			if (!isOnCreate) {
				stop();
				playerState = 1;
				initPlayer();
				ChangeUIForUVC();
				initUVC();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (uvcCameraTextureView.getSurfaceTexture() != null) {
                            mCameraHelper.startPreview(uvcCameraTextureView);
                            isPreview = true;
                            isPlaying = true;
							isTakePhotoSuccess = false;
                        }
					}
				}, 2000);
			}else {
				ChangeUIForUVC();
				initUVC();
			}
			isOnCreate = false;
		}else if (myApp.getVideoSource().equals("USB")){
			stop();
			initPlayer();
			ChangeUIForUVC();
			initUVC();
			isTakePhotoSuccess = true;
			if (!isOnCreate) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (uvcCameraTextureView.getSurfaceTexture() != null) {
                            mCameraHelper.startPreview(uvcCameraTextureView);
                            isPreview = true;
                            isPlaying = true;
                        }
					}
				}, 1000);
			}else {
				ChangeUIForUVC();
				initUVC();
			}
			isOnCreate = false;
        } else {
			ChangeUIForWiFi();
		}
	}

	/**
	 * The order matters: initUI finds the views that ChangeUIForUVC hides, initPlayer creates
	 * mCameraHelper before initUVC registers USB, and the USB UI is the default until a WiFi
	 * device is found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		myApp = ((SuperMeterApplication)getApplication());

		// 首次进来默认是英文
		Store.setLanguageLocal(AmosPlayer.this, "en");
		// 通知语言改变了，刷新一下页面
		EventBus.getDefault().post(new LanguageEvent("EVENT_REFRESH_LANGUAGE"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Runtime permissions begin at API level 23, so below it file access counts as granted
		// without a request.
		sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		if(sdkVersion>=23) {
			requestPermission(true);
		} else {
			fileReadPermissions = true;
		}
		int_Rotate = 0;
		initUI();
		register();
		//启动定时器
		startTimer();
		initPlayer();

		initUVC();

		ChangeUIForUVC();
		isOnCreate = true;

		handler_Socket.postDelayed(r_Socket, 1000);
	}

	/**
	 * Rebuilds both video views inside the video area. For a 1080 x 2340 screen the scale is about
	 * 2.17, so the area is 1080 x 1080 with a top margin of (1260 / 2) * 0.7 = 441; for 1080 x
	 * 1600 the scale is 1.48, the area height is 864 and the margin of 182 is raised to the
	 * minimum of 200.
	 */
	@SuppressWarnings("deprecation")
	private void initPlayer(){
		relativeVideo = (RelativeLayout) findViewById(R.id.surface_layout);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		Screen_W = displayMetrics.widthPixels;
		Screen_H = displayMetrics.heightPixels;

		double screen_scale = (double) (Screen_H) / (double) (Screen_W);

		orientation = getResources().getConfiguration().orientation;
		//设置父RelativeLayout的大小
		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The old views are removed first, so repeated calls from onResume or MESSAGE_CONNECTVIDEO
		// do not stack views.
		relativeVideo.removeAllViews();

		verticalScreen = false;
		float margin = (float) ((Screen_H - Screen_W) / 2) * (float) 0.7;
		if (margin < 200) {
			margin = 200;
		}
		if (screen_scale < 1.6) {
			params.height = (int) (0.8 * (double) Screen_W);
		} else {
			params.height = Screen_W;
		}
		params.width = Screen_W;
		params.setMargins(0, (int)margin, 0, 0);
		relativeVideo.setLayoutParams(params);
		//视频播放设定参数
		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		//存放播放器的窗口

		videoTextureView = new TextureView(this);

		// The WiFi view is 1.33 times as wide as it is tall and moved left by 0.16 of Screen_W; at
		// 1080 that is 1436 x 1080 with a left margin of -172, which keeps it roughly centred.
		params.height = Screen_W;
		params.width = (int) (Screen_W * 1.33);
		params.setMargins(-(int) (Screen_W * 0.16), 0, 0, 0);

		videoTextureView.setLayoutParams(params);
		videoTextureView.setTag(100);
		videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
					int width, int height) {
			}
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface,
					int width, int height) {
				videoSurfaceTexture = videoTextureView.getSurfaceTexture();
			}
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				return false;
			}
		});
		relativeVideo.addView(videoTextureView);

		uvcCameraTextureView = new UVCCameraTextureView(this);
		// The USB view fills the area with params of its own; params stays the WiFi view's, which
		// the rotate handler changes.
		uvcCameraTextureView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		relativeVideo.addView(uvcCameraTextureView);
		uvcCameraTextureView.setCallback(this);

		// The helper is set up only once; later calls reuse the helper first set up with the first
		// USB view and listener.
		if (mCameraHelper == null) {
			mCameraHelper = UVCCameraHelper.getInstance();
			mCameraHelper.setDefaultFrameFormat(1);
			mCameraHelper.initUSBMonitor(this, uvcCameraTextureView, listener);
			mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
				@Override
				public void onPreviewResult(byte[] nv21Yuv) {
				}
			});
		}
	}

	/**
	 * The battery view, the LED seek bar and the focus image appear only in WiFi mode; both UI
	 * methods need initUI to have run first.
	 */
	private void ChangeUIForUVC(){
		playMode = PlayMode.UVCMODE;
		if (uvcCameraTextureView != null) {
			uvcCameraTextureView.setVisibility(View.VISIBLE);
		}
		if (videoTextureView != null) {
			videoTextureView.setVisibility(View.INVISIBLE);
		}
		mBatteryView.setVisibility(View.INVISIBLE);
		seekBar.setVisibility(View.INVISIBLE);
		focusImage.setVisibility(View.INVISIBLE);
	}

	private void ChangeUIForWiFi() {
        playMode = PlayMode.WIFIMODE;
		if (uvcCameraTextureView != null) {
			uvcCameraTextureView.setVisibility(View.INVISIBLE);
		}
		if (videoTextureView != null) {
			videoTextureView.setVisibility(View.VISIBLE);
		}
		mBatteryView.setVisibility(View.VISIBLE);
		seekBar.setVisibility(View.VISIBLE);
		focusImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Looks up the views, then wires the rotate, photo, record, settings, files and LED controls;
	 * the battery view starts at -1.
	 */
	private void initUI(){
		mBatteryView = (BatteryView) findViewById(R.id.batterView);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		focusImage = (ImageView) findViewById(R.id.focusImage);
		recordTVTime = (TextView) findViewById(R.id.rec_time);
		recLinear = (LinearLayout) findViewById(R.id.rec_linear);

		mBatteryView.setPower(-1, verticalScreen);
		WindowManager  windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    display.getMetrics(displayMetrics);
		Screen_W = displayMetrics.widthPixels;
	    Screen_H = displayMetrics.heightPixels;

	    orientation = getResources().getConfiguration().orientation;

		rotateButton = (Button) findViewById(R.id.rotateButton);
		rotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each click adds 90; from 270 the next click gives 360, which is over 270, so it
				// wraps to 0.
				int_Rotate = int_Rotate  + 90;
				if (int_Rotate > 270) {
					int_Rotate = 0;
				}
				if (playMode == PlayMode.UVCMODE) {
					uvcCameraTextureView.setRotation(int_Rotate);
				} else {
					// In WiFi mode each angle sets its own margins on the WiFi view's params before
					// the view is rotated.
					switch (int_Rotate) {
						// Angles 0 and 180 set the full size again, while 90 and 270 change only
						// the margins and keep the size already set.
						case 0:
							params.height = Screen_W;
							params.width = (int) (Screen_W * 1.33);
							params.setMargins(-(int) (Screen_W * 0.16), 0, 0, 0);
							break;
						case 90:
							params.setMargins(0, 0, 0, 0);
							break;
						case 180:
							params.height = Screen_W;
							params.width = (int) (Screen_W * 1.33);
							params.setMargins(0, 0, -(int) (Screen_W * 0.16), 0);
							break;
						case 270:
							params.setMargins(0, 0, 0, -(int) (Screen_W * 0.16));
							break;
					}
					videoTextureView.setLayoutParams(params);
					videoTextureView.setRotation(int_Rotate);
				}
			}
		});

		//创建拍照按钮
		takePhotoButton = (Button)findViewById(R.id.takephotoButton);
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View view) {
				// Blocks presses during the 2 s after a photo or a resume, and until 3 s after a
				// USB connect.
				if (isTakePhotoSuccess) return;
				if (playMode == PlayMode.UVCMODE) {
					if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
						showShortMsg("sorry,camera open failed");
						return;
					}
					// The name runs from a two-digit year down to seconds, so two photos in the
					// same second share a name and the first file is deleted before the second is
					// written.
					String SDPATH = getPictureToFolder(true);
                    Date date = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
                    String mTimeString = dateFormat.format(date);

                    String filename = SDPATH + "/" + mTimeString + ".jpg";

                    Bitmap bitmap = uvcCameraTextureView.getBitmap();
                    // A bitmap of height 0 means no frame has been drawn yet, so nothing is
                    // written.
                    if (bitmap.getHeight() == 0) return;

					File myCaptureFile = new File(filename);

					if(myCaptureFile.exists()){
					    myCaptureFile.delete();
                    }
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(myCaptureFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.flush();
						fos.close();
						// The block is set only after a successful write; a failed write leaves
						// the button ready at once.
						isTakePhotoSuccess = true;
						new Handler().postDelayed(new Runnable() {
							public void run() {
								isTakePhotoSuccess = false;
							}
						}, 2000);

						Toast toast = Toast.makeText(AmosPlayer.this, "Photo Taken", Toast.LENGTH_LONG);
						toast.show();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// WiFi photos go through MESSAGE_TAKEPHOTO. takePhotoFlag blocks a second request
					// until the next 2.2 s status check clears it.
					if (!isConnectVideo) { return; }
					if (!takePhotoFlag) {
						takePhotoFlag = true;
						Toast toast = Toast.makeText(AmosPlayer.this, "Photo Taken", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						sendMessConnectDevice(MESSAGE_TAKEPHOTO);
						isTakePhotoSuccess = true;
						new Handler().postDelayed(new Runnable() {
							public void run() {
								isTakePhotoSuccess = false;
							}
						}, 2000);
					}
				}
			}
		});
        //创建录像按钮
        recordButton = (Button)findViewById(R.id.camerButton);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Recording needs isPlaying, which the status poll or a started USB preview set.
				if (!isPlaying) {
					return;
				}
                if(playMode == PlayMode.UVCMODE) {
                    if(!isRecording) {
                        if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
                            return;
                        }
                        // USB recording starts at once. A still of the current frame is written to
                        // videoPath plus .jpg, then the pusher is started, unless it is already
                        // pushing.
                        recordTimeLoop = 0;
                        recordTime = 0;
                        isRecording = true;
                        recordButton.setBackgroundResource(R.mipmap.m_video_down);

                        String dstPath = getPictureToFolder(false);
                        if (!mCameraHelper.isPushing()) {
                            String videoPath = dstPath + "/" + System.currentTimeMillis() + "_U";
                            String pngPath = videoPath + ".jpg";

                            Bitmap bitmap = uvcCameraTextureView.getBitmap();

                            File mCaptureFile = new File(pngPath);

                            if(mCaptureFile.exists()){
                                mCaptureFile.delete();
                            }
                            FileOutputStream fop;
                            try {
                                fop = new FileOutputStream(mCaptureFile);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fop);
                                fop.flush();
                                fop.close();

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The encode callback appends each chunk of type 1 to the file that
                            // FileUtils.createfile opened; disRecordUVC releases that file.
                            FileUtils.createfile(FileUtils.ROOT_PATH + "test666.h264");
                            // if you want to record,please create RecordParams like this
                            RecordParams params = new RecordParams();
                            params.setRecordPath(videoPath);
                            params.setRecordDuration(0); // 设置为0，不分割录制视频文件
                            params.setVoiceClose(true);    // 是否静音
                            // 开始录像
                            mCameraHelper.startPusher(params, new AbstractUVCCameraHandler.OnEncodeResultListener() {
                                @Override
                                public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {
                                    // type = 1,h264 video stream
                                    if (type == 1) {
                                        FileUtils.putFileStream(data, offset, length);
                                    }
                                }

                                @Override
                                public void onRecordResult(String videoPath) {
                                }
                            });
                        }
                    }else {
                        // A USB recording cannot be stopped before threeSecondFlag is set, about 4
                        // s in.
                        if (!threeSecondFlag) { return; }
                        disRecordUVC();
                    }
                }else {
                    // A WiFi stop is refused until threeSecondFlag is set, and a start is allowed
                    // only with video connected; the native start comes 200 ms later through
                    // MESSAGE_RECORDVIDEO.
                    if (isRecording && !threeSecondFlag) {
                        return;
                    }
                    if (isConnectVideo) {
                        if (!isRecording) {
                            recordTimeLoop = 0;
                            recordTime = 0;
                            threeSecondFlag = false;
                            isRecording = true;
                            recordButton.setBackgroundResource(R.mipmap.m_video_down);
                            sendMessConnectDevice(MESSAGE_RECORDVIDEO);
                        } else {
                            disRecordVideo();
                        }
                    }
                }
			}
		});
		//右上角返回设置按钮
		ImageView top_rightButton = (ImageView) findViewById(R.id.top_rightbtn);
		top_rightButton.setVisibility(android.view.View.VISIBLE);
		top_rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                // Both top buttons are ignored while recording or before the startup lockout ends,
                // about 4.2 s after the timer starts.
                if (isRecording || !fiveSecondFlag) {
                    return;
                }
                if (isConnectVideo) {
                    sendMessConnectDevice(MESSAGE_STOP);
                    isAmosStopPlayWiFi = true;
                }
                isGetDeviceInfo = false;
                isConnectVideo = false;
				isInitiativeStop = true;
				// Removing the views and setting isInitiativeDisconnectUSB makes onResume rebuild
				// them through initPlayer when the user returns.
				if (mCameraHelper != null) {
                    mCameraHelper.stopPreview();
					relativeVideo.removeAllViews();
					isInitiativeDisconnectUSB = true;
				}
                isPlaying = false;
                startActivity(new Intent().setClass(AmosPlayer.this,
                        SettingActivity.class));
            }
        });
        //左上角返回文件按钮
        ImageView top_leftButton = (ImageView) findViewById(R.id.top_leftbtn);
        top_leftButton.setVisibility(android.view.View.VISIBLE);
        top_leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(android.view.View v) {
				if (isRecording || !fiveSecondFlag) {
                    return;
                }
                if (isConnectVideo) {
                    sendMessConnectDevice(MESSAGE_STOP);
                    isAmosStopPlayWiFi = true;
                }
				isInitiativeStop = true;
				isGetDeviceInfo = false;
				isConnectVideo = false;
				if (mCameraHelper != null) {
					mCameraHelper.stopPreview();
					relativeVideo.removeAllViews();
					isInitiativeDisconnectUSB = true;
				}
				isPlaying = false;
				startActivity(new Intent().setClass(AmosPlayer.this,
						FileActivity.class));
			}
        });
        // 最下面拖动seekBar，控制LED
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// setMyProgress runs on every change, including those made by setProgress from
				// device data.
				setMyProgress(progress);
			}

            @Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				SelectSeekBar = false;
			}

            @Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// Progress values 0 to 5 each send their own LED command; any other value sends
				// nothing.
				switch (progress) {
				case 0:
						myApp.CustomNettyTcpClient.sendMsgToServer(CMD_Custom_ET20LED0);
					break;
				case 1:
						myApp.CustomNettyTcpClient.sendMsgToServer(CMD_Custom_ET20LED1);
					break;
				case 2:
						myApp.CustomNettyTcpClient.sendMsgToServer(CMD_Custom_ET20LED2);
					break;
				case 3:
						myApp.CustomNettyTcpClient.sendMsgToServer(CMD_Custom_ET20LED3);
					break;
				case 4:
						myApp.CustomNettyTcpClient.sendMsgToServer(CMD_Custom_ET20LED4);
					break;
				case 5:
						myApp.CustomNettyTcpClient.sendMsgToServer(CMD_Custom_ET20LED5);
					break;
				}
				// Restarting seconds pushes the next status check a full 2.2 s away, and
				// SelectSeekBar is true again once the drag ends.
				seconds = 0;
				SelectSeekBar = true;
			}
		});
	}

	private Handler handler_Socket = new Handler();

	/**
	 * First run 1 s after onCreate, then every 3 s. It reads the native status, and when the
	 * custom client exists it sends an info request on it and a status request on the system
	 * client.
	 */
	private Runnable r_Socket = new Runnable() {
		public void run() {
			playerState = playerStatus();
			if (playerState == 0) {
				isPlaying = true;
			}
			getPlayerStatus().equals("AmosPlayerLib-Log--CallBack---play_End");
			//自定义socket,每隔三秒发送一次心跳包
			if(myApp.CustomNettyTcpClient != null){
				myApp.CustomNettyTcpClient.sendMsgToServer(CMD_Custom_ET20Info);
				myApp.SysNettyTcpClient.sendMsgToServer(CMD_Sys_Statue);
			}
			handler_Socket.postDelayed(this, 3000);
		}
	};


	/**
	 * Each receiver registered here must be unregistered exactly once, since unregisterReceiver
	 * throws for a receiver that is not registered; every unregister call in this class is
	 * followed by System.exit.
	 */
	private void register() {
		registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(systemChangedReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.amos.et20.net.data");
		registerReceiver(mReceiver, filter);
	}

	private void unregister() {
		unregisterReceiver(batteryChangedReceiver);
		unregisterReceiver(systemChangedReceiver);
		unregisterReceiver(mReceiver);
	}

	/**
	 * 监听电池更改状态
	 */
	private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				int batteryValue = level * 100 /scale;
				if(nowBat > 0 && nowBat <= 100){
					mBatteryView.setPower(nowBat, verticalScreen);
				} else {
					if (mBatteryView != null && !isConnectVideo) {
						mBatteryView.setPower(-1, verticalScreen);
					}
				}
			}
		}
	};

	private BroadcastReceiver systemChangedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The home key or recent apps ends a running WiFi or USB recording, then disconnects
			// and exits through MESSAGE_EXIT.
			if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if(reason != null){
					if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)){
						if (isRecording) {
                            if(playMode != PlayMode.UVCMODE) {
                                disRecordVideo();
                            } else {
                                disRecordUVC();
                            }
						}
						sendMessConnectDevice(MESSAGE_EXIT);
					}else if(reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)){
						if (isRecording) {
                            if(playMode != PlayMode.UVCMODE) {
                                disRecordVideo();
                            } else {
                                disRecordUVC();
                            }
                        }
						sendMessConnectDevice(MESSAGE_EXIT);
					}
				}
			}
		}

	};

	/**
	 * Hands the code to mHandlers from a new thread after 200 ms, so the caller never waits.
	 * MESSAGE_FINISH and MESSAGE_UPDATEINTERFACE exit, and MESSAGE_EXIT disconnects first.
	 */
	private void sendMessConnectDevice(final int number) {
		new Thread() {
			public void run() {
				super.run();
				try {
					Thread.sleep(200);
					Message message = Message.obtain();
					message.what = number;
					mHandlers.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Time of the last back press that showed the toast; a second press within 2 s of it exits.
	 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exit();
			return true;
		} else { 	// 如果不是back键正常响应
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The first back press shows a toast and stores the time; a press within 2 s of it finishes
	 * the activity and ends the process.
	 */
	public void exit() {
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, getResources().getString(R.string.press_exit), Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Reads LED and battery strings from a DeviceMode extra; an LED value outside 0 to 5 leaves
	 * the seek bar as it is, and the battery value is passed to the view as is.
	 */
	private AmosBroadCastReceiver mReceiver = new AmosBroadCastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.amos.et20.net.data".equals(action)){
				int LedValue, BATValue;
				DeviceMode deviceMode = (DeviceMode) intent.getSerializableExtra("deviceValue");
				if (deviceMode != null) {
					LedValue = Integer.parseInt( deviceMode.getStr_LED() );
					BATValue = Integer.parseInt( deviceMode.getStr_BAT() );
					runOnUiThread(new Runnable() {
						public void run() {
							if (LedValue >= 0 && LedValue < 6) {
								seekBar.setProgress(LedValue);
								setMyProgress(LedValue);
							}
							mBatteryView.setPower(BATValue, verticalScreen);
						}
					});
				}
			}
		}
	};

	/**
	 * Attach asks for permission for device 0 once, detach closes the camera, and connect shows a
	 * message and, on success, starts the preview from a background thread 1.5 s later; either way
	 * the photo block is lifted 3 s after connect.
	 */
	private UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {
		@Override
		public void onAttachDev(UsbDevice device) {
			isInitiativeDisconnectUSB = false;
			// request open permission
			if (!isRequest) {
				isRequest = true;
				if (mCameraHelper != null) {
					mCameraHelper.requestPermission(0);
				}
			}
		}

		@Override
		public void onDettachDev(UsbDevice device) {
			isInitiativeDisconnectUSB = true;
			// close camera
			isPreview = false;
			if (isRequest) {
				isRequest = false;
				mCameraHelper.closeCamera();
			}
		}

		@Override
		public void onConnectDev(UsbDevice device, boolean isConnected) {
			isOnCreate = false;
			isInitiativeDisconnectUSB = false;
			if (!isConnected) {
				String msgString = getResources().getString(R.string.con_error_et16);
				showShortMsg(msgString);
				isPreview = false;
			} else {
				String msgString = getResources().getString(R.string.con_et16);
				showShortMsg(msgString);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1500);
							openPlayUVC();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Looper.prepare();
						if(mCameraHelper != null) {
							mCameraHelper.isCameraOpened();
						}
						// The loop ends once its queue is empty, so the thread finishes.
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				}).start();
			}
			new Handler().postDelayed(new Runnable() {
				public void run() {
					isTakePhotoSuccess = false;
				}
			}, 3000);
		}

		@Override
		public void onDisConnectDev(UsbDevice device) {
			String msgString = getResources().getString(R.string.dis_et16);
			showShortMsg(msgString);
		}
	};

	/**
	 * Socket callback: it returns early if either value is null, and does the parsing and view
	 * updates on the UI thread, using the same 0 to 5 range as mReceiver.
	 */
	@Override
	public void handle(DeviceMode deviceMode) {
		final String bat = deviceMode.getStr_BAT();
		final String ledStr = deviceMode.getStr_LED();
		if(bat == null || ledStr == null ){
			return ;
		}
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					int BATValue;
					int LedValue;
					LedValue = Integer.parseInt(ledStr);
					BATValue = Integer.parseInt(bat);
					System.out.println("===led==" + LedValue);
					if (LedValue >= 0 && LedValue < 6) {
						seekBar.setProgress(LedValue);
						setMyProgress(LedValue);
					}
					mBatteryView.setPower(BATValue, verticalScreen);
				}
			});
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDialogResult(boolean canceled) {

	}

    /**
     * Registers the USB monitor, which must happen before attach and connect events reach
     * listener.
     */
    private void initUVC() {
        if (mCameraHelper != null) {
            mCameraHelper.registerUSB();
        }
    }

    /**
     * Starts the preview only once, guarded by isPreview, and only when the camera is open and the
     * USB view has a texture; it stores USB as the video source, which onResume uses to pick its
     * rebuild path.
     */
    private void openPlayUVC() {
        Log.e("openPlayUVC", "openPlayUVC.........555 1:" + isPreview + "2:" + mCameraHelper.isCameraOpened());
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            if (uvcCameraTextureView.getSurfaceTexture() != null) {
                mCameraHelper.startPreview(uvcCameraTextureView);
                isPreview = true;
                myApp.setVideoSource("USB");
                isPlaying = true;
            }
        }
    }

    /**
     * Mirror of openPlayUVC: it stops the preview only if one is running and the camera is open.
     */
    private void stopPlayUVC() {
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    /**
     * True while a USB preview runs; openPlayUVC and the delayed onResume runnables set it, and
     * detach, a failed connect and stopPlayUVC clear it.
     */
    private boolean isPreview;

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onSurfaceCreated(CameraViewInterface view, Surface surface) {

	}

	@Override
	public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

	}

	@Override
	public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {

	}

	public void releaseUVC() {
		if (mCameraHelper != null) {
			mCameraHelper.release();
		}
	}

    /**
     * Used by CameraDialog; mCameraHelper is only set in initPlayer, so this must not be called
     * before onCreate has run.
     */
    @Override
    public USBMonitor getUSBMonitor() {
        return mCameraHelper.getUSBMonitor();
    }

    public boolean isCameraOpened() {
        return mCameraHelper.isCameraOpened();
    }

    private void showShortMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
