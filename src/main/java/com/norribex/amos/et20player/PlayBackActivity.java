/*
 * Plays the video file named by the intent's "url" extra through native methods, drawing onto a
 * Surface built from a TextureView. onCreate sizes the video area, registers the texture listener
 * that creates and releases that Surface, and starts a thread that waits 500 ms and then posts
 * message 1 to mHandlers. The handler re-posts itself every 100 ms until the Surface exists, then
 * calls playBack on a new thread. A status poll every 500 ms brings the play button back, and
 * tapping it repeats the same start sequence. isInitUI, set by the starter thread, gates the back
 * button and back key, which stop playback before finishing.
 */
package com.norribex.amos.et20player;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;

public class PlayBackActivity extends AppCompatActivity {

    protected Timer mTimer;
    public SurfaceTexture videoSurfaceTexture;
    private Surface disPlaySurface;
    protected String videoPath = null;
    public TextureView videoTextureView;
    protected RelativeLayout relativeVideo;
    /**
     * Becomes true only after the first starter thread has posted its message; it is written on
     * that background thread and read on the main thread.
     */
    public boolean isInitUI;
    protected LinearLayout progressLinear;
    protected ImageView playbtn;
    protected int orientation;
    /**
     * Set on the playback thread just before playBack and cleared by the poll, so the button is
     * shown once per playback rather than on every poll while the status stays 1.
     */
    private boolean playFlag = false;

    static {
        System.loadLibrary("play_video");  //要加载的库名
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before anything else, so the back key and back button do nothing until the first
        // start request has been posted.
        isInitUI=false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.playback);

        playbtn = (ImageView) findViewById(R.id.playImage);
        playbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbtn.setVisibility(View.INVISIBLE);
                sendMessagePlayVideo();
            }
        });

        Intent intent = getIntent();
        videoPath = intent.getStringExtra("url");
        progressLinear = (LinearLayout) findViewById(R.id.progressLinear);
        Button top_leftBtn = (Button) findViewById(R.id.top_leftbtn);
        TextView top_titleTV = (TextView) findViewById(R.id.top_title);
        if (videoPath != null && videoPath.length() > 0) {
            top_titleTV.setText(getFileName(videoPath));
        }

        // 获取屏幕尺寸
        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        orientation = this.getResources().getConfiguration().orientation;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeVideo = (RelativeLayout) findViewById(R.id.surface_layout);
        // Gives the video area a 4:3 shape from the screen width, e.g. a width of 1080 gives a
        // height of 810.
        int sizePercentHeight = width * 3 / 4;

        layoutParams.height = sizePercentHeight;
        layoutParams.width = width;
        // Centres the area vertically and then shifts it 30 px down; with a height of 1920 and 810
        // for the video, (1920 - 810) / 2 + 30 = 585.
        int space = (height - sizePercentHeight) / 2 + 30;
        layoutParams.setMargins(0, space, 0, 0);
        relativeVideo.setLayoutParams(layoutParams);

        videoTextureView = (TextureView) findViewById(R.id.surface);
        videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The Surface wraps this texture and is what playBack draws into; the handler
                // waits on it not being null.
                videoSurfaceTexture = videoTextureView.getSurfaceTexture();
                disPlaySurface = new Surface(videoSurfaceTexture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself once the
                // wrapping Surface has been released here.
                if (disPlaySurface != null) disPlaySurface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        top_leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInitUI) {
                    playBackStop();
                    Log.e("amos---btn --back", "Amos---------------------------4444");
                    finish();
                }
            }
        });
        // Starts playback at once, without waiting for a tap on the play button.
        sendMessagePlayVideo();

        // The first status poll runs after 200 ms, and the Runnable then reschedules itself.
        mHandler.postDelayed(rb, 200);
    }

    /**
     * Sleeps off the main thread so the texture has time to become available, then hands the start
     * over to the main-thread handler.
     */
    private void sendMessagePlayVideo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    mHandlers.sendEmptyMessage(1);
                    isInitUI=true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there. The message
     * contents are ignored, and any message starts playback, once the texture's surface is there.
     */
    Handler mHandlers = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (videoPath != null && videoPath.length() > 0){
                if (disPlaySurface == null) {
                    sendEmptyMessageDelayed(1, 100);
                    return;
                }
                // The native playback call runs on its own thread, so it does not run on the main
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        playFlag =true;
                        playBack(videoPath,disPlaySurface);
                    }
                }).start();
            }
            super.handleMessage(msg);
        }
    };

    int backNumber = 0;
    Handler mHandler = new Handler();

    // Polls the native player; shows the play button again once playback has ended
    Runnable rb = new Runnable() {
        public void run() {
            if (playBackStatus()==1) {
                if (playFlag) {
                    playFlag = false;
                    playbtn.setVisibility(View.VISIBLE);
                }
            }

            // Keeps polling every 500 ms until onDestroy removes the callback.
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * Returns the text between the last "/" and the last ".". For example, "/a/b/clip01.mp4" gives
     * "clip01". Returns null if either character is absent, or if the last "." comes before the
     * last "/".
     */
    public String getFileName(String fileName) {
        int start = fileName.lastIndexOf("/");
        int end = fileName.lastIndexOf(".");
        if (start != -1 && end > start) {
            return fileName.substring(start + 1, end);
        } else {
            return null;
        }
    }
    /**
     * Native entry points from the play_video library; the int returned by playBack and
     * playBackStop is not used here.
     */
    public native int playBack(String path, Surface surface);
    public native int playBackStop();
    public native int playBackStatus();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the key, so back is ignored while playback is still being started.
            if (isInitUI==false) {
                Log.e("amos---btn --back", "Amos---------------------------1111");
                return true;
            }
            Log.e("amos---btn --back", "Amos---------------------------666");
            playBackStop();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the status poll and a start still waiting for the surface.
        mHandler.removeCallbacks(rb);
        mHandlers.removeMessages(1);
    }
}
