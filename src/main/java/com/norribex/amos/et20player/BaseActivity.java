/*
 * Shared base activity that asks for storage permission when created and builds per-month image
 * and video folder paths once access is confirmed. It also provides helpers: timestamp file names,
 * record-time text, a positioned custom toast, focus icons by level, and alert dialogs.
 * isDialogFlag keeps showAlertDialog to one dialog at a time. The dialog buttons only set
 * isSystemExit or exitPermission, and other code decides what to do with them. The command strings
 * are JSON text for the device in two shapes, status/command and id/cmd/value.
 */
package com.norribex.amos.et20player;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.tool.BitmapUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public class BaseActivity extends AppCompatActivity {

    /**
     * Becomes true when the request in onCreate or checkfilePermissions finds access granted. Once
     * it is true, a later refusal in onCreate shows no prompt.
     */
    public boolean fileReadPermissions = false;
    /**
     * createFilePath appends this year-month text to imageURL and videoURL, giving one folder per
     * month.
     */
    protected final String Dateformat = "yyyy-MM";

    // imageUrl
    protected String imageURL = "KleinScope/image/";
    /**
     * Empty until createFilePath runs; getPictureToFolder returns these values.
     */
    protected String customImageURL = "";

    // videoUrl
    protected String videoURL = "KleinScope/video/";
    protected String thumbnailURL = "KleinScope/.thumbnail/";
    protected String customVideoURL = "";
    protected String customThumbnailURL = "";

    protected RelativeLayout relativeVideo;
    protected boolean verticalScreen = false;
    protected int orientation;
    protected BatteryView mBatteryView;
    protected SeekBar seekBar;
    protected TextView recordTVTime;
    protected ImageView focusImage;
    protected LinearLayout recLinear;

    public int seconds_5 = 0;
    protected int seconds = 0;
    protected Timer mTimer;
    protected int durationTime;
    protected int startDevice = 0;
    protected int recordTimeLoop = 0;
    protected boolean threeSecondFlag = false;
    protected boolean SelectSeekBar = true;
    protected boolean isRecording = false;
    protected boolean isConnectVideo = false;
    protected boolean connectFlag = true;
    protected boolean isSystemExit = false;
    protected boolean exitPermission = false;
    protected int connectTime = 0;
    protected boolean fiveSecondFlag = false;
    int sdkVersion = 0;

    /**
     * The system commands use status/command keys, and the info field carries the resolution text.
     */
    protected final String CMD_Sys_Statue = "{\"status\":\"0\",\"command\":\"0\"}";
    protected final String CMD_Sys_640X480 = "{\"status\":\"0\",\"command\":\"12\",\"info\":\"640*480\"}";
    protected final String CMD_Sys_320X240 = "{\"status\":\"0\",\"command\":\"12\",\"info\":\"320*240\"}";

    /**
     * The custom group uses id/cmd/value keys; the six LED commands differ only in their value, 0
     * to 5.
     */
    protected final String CMD_Custom_ET20Login = "{\"id\":\"0\",\"cmd\":\"ET20L\",\"value\":\"0\"}";
    protected final String CMD_Custom_ET20LED0 = "{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"0\"}";
    protected final String CMD_Custom_ET20LED1 = "{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"1\"}";
    protected final String CMD_Custom_ET20LED2 = "{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"2\"}";
    protected final String CMD_Custom_ET20LED3 = "{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"3\"}";
    protected final String CMD_Custom_ET20LED4 = "{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"4\"}";
    protected final String CMD_Custom_ET20LED5 = "{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"5\"}";
    protected final String CMD_Custom_ET20Info = "{\"id\":\"0\",\"cmd\":\"GETINFO\",\"value\":\"0\"}";
    protected final String CMD_Custom_ET20BREAK = "{\"id\":\"0\",\"cmd\":\"BREAK\",\"value\":\"0\"}";

    public Thread thread;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // RxPermissions emits one Boolean for the whole request, true only if both storage
        // permissions are granted.
        final RxPermissions rxPermissions = new RxPermissions(this);

        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            fileReadPermissions = true;
                        } else {
                            // Dialog 2 is the one-button file-permission prompt, shown only if
                            // access was not granted earlier.
                            if (!fileReadPermissions) {
                                showAlertDialog(2);
                                fileReadPermissions = false;
                            }
                        }
                    }
                });

    }

    /**
     * The date part changes each month, so captures go to a new folder once this runs again in a
     * new month. Thumbnail paths are not set here.
     */
    public void createFilePath() {

        Date nowDate2 = new Date();
        SimpleDateFormat sdf2 = new SimpleDateFormat(Dateformat);
        String date2 = sdf2.format(nowDate2);

        if (date2 != null) {
            customImageURL = BitmapUtil.getRealFilePath2(this, imageURL + date2, false);
            customVideoURL = BitmapUtil.getRealFilePath2(this, videoURL + date2, false);
        }
    }

    /**
     * Inflates the toast_title layout and places it a third of the screen height plus 30 pixels
     * below the top: on a display 1920 pixels tall, that is 670 pixels.
     */
    protected void showToast(String msg) {
        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        View layout = LayoutInflater.from(this).inflate(R.layout.toast_title, null);
        TextView message = (TextView) layout.findViewById(R.id.message);
        message.setText(msg);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.TOP, 0, 30 + height / 3);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Builds mm:ss from whole seconds: 125 gives "02:05", 45 gives "00:45", 7 gives "00:07". Above
     * 59 seconds the minutes get one fixed leading zero.
     */
    protected String formatRecTime(int recTime) {
        String res = "";
        if (recTime > 59) {
            int min = recTime / 60;
            int sec = recTime % 60;
            if (sec > 9) {
                res = "0" + min + ":" + sec;
            } else {
                res = "0" + min + ":0" + sec;
            }
        } else {
            if (recTime > 9 && recTime < 60) {
                res = "00:" + recTime;
            } else {
                res = "00:0" + recTime;
            }
        }
        return res;
    }

    /**
     * Set while a dialog is up, so showAlertDialog opens only one at a time. It is cleared in the
     * button handlers, and when the dialog is cancelled with back or a touch outside it.
     */
    protected boolean isDialogFlag = false;

    /**
     * Type 1 asks the user to connect, and its positive button opens Wi-Fi settings; any other
     * type asks about exiting. In the exit dialog the positive button has the cancel label and the
     * negative one the ok label, and only type 3 sets isSystemExit from the ok button.
     */
    protected void showTwoButtonAlert(final int type) {
        String title, btn, msg = "";
        if (type == 1) {
            title = getResources().getString(R.string.kleinToolsBorescope);
            btn = getResources().getString(R.string.setting);
            msg = getResources().getString(R.string.connectKleinScope);
        } else {
            title = getResources().getString(R.string.prompt);
            btn = getResources().getString(R.string.cancel);
            msg = getResources().getString(R.string.exitApplication);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);

        builder.setTitle(title).setMessage(msg).setPositiveButton(btn, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (type == 1) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                isDialogFlag = false;
            }
        }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override public void onClick(DialogInterface dialog, int which) {
                if (type == 3) {
                    isSystemExit = true;
                }
                isDialogFlag = false;
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                isDialogFlag = false;
            }
        });

        AlertDialog dl = builder.create();
        dl.show();

    }

    /**
     * Type 2 shows the file-permission message and sets exitPermission on OK; any other type shows
     * the connect message. Both clear isDialogFlag on OK or cancel.
     */
    protected void showOneButtonAlert(final int type) {
        String title, msg = "";

        if (type == 2) {
            title = getResources().getString(R.string.prompt);
            msg = getResources().getString(R.string.getfilepermission);
        } else {
            msg = getResources().getString(R.string.connectKleinScope);
            title = getResources().getString(R.string.kleinToolsBorescope);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);

        builder.setTitle(title).setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                if (type == 2) {
                    exitPermission = true;
                }
                isDialogFlag = false;
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                isDialogFlag = false;
            }
        });

        AlertDialog dl = builder.create();
        dl.show();

    }

    /**
     * Types 2 and 4 get the one-button dialog and all others the two-button one. A call made while
     * a dialog is up is dropped, not queued.
     */
    protected void showAlertDialog(int what) {

        if (what == 2 || what == 4) {
            if (!isDialogFlag) {
                isDialogFlag = true;
                showOneButtonAlert(what);
            }

        } else {
            if (!isDialogFlag) {
                isDialogFlag = true;
                showTwoButtonAlert(what);
            }

        }
    }

    int playerState = 0;

    protected void requestPermission(boolean isBoolean) {
    }

    /**
     * Checks only the read permission. When it is granted, the folder paths are also rebuilt, so
     * callers get the current month's path.
     */
    protected boolean checkfilePermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            fileReadPermissions = false;//未获得权限
        } else {
            fileReadPermissions = true; //已获得权限
            createFilePath();
        }
        return fileReadPermissions;
    }

    /**
     * Creates the parent folders of the stored path and returns the path. It expects
     * createFilePath to have filled the path, since an empty path has no parent folder.
     */
    protected String getPictureToFolder(boolean isPicture) {
        if (isPicture) {
            File file = new File(customImageURL);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            return customImageURL;
        } else {
            File file = new File(customVideoURL);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            return customVideoURL;
        }

    }

    /**
     * Pads each field after the year to two digits: month 3, day 7 at 9:05:02 gives the year
     * followed by "0307_090502".
     */
    public StringBuilder getFileName() {

        int date[] = getCurrentDate();
        StringBuilder name = new StringBuilder();
        name.append(date[0]);
        if (date[1] < 10) {
            name.append(0);
        }
        name.append(date[1]);
        if (date[2] < 10) {
            name.append(0);
        }
        name.append(date[2]);
        name.append("_");
        if (date[3] < 10) {
            name.append(0);
        }
        name.append(date[3]);
        if (date[4] < 10) {
            name.append(0);
        }
        name.append(date[4]);
        if (date[5] < 10) {
            name.append(0);
        }
        name.append(date[5]);

        return name;
    }

    public int[] getCurrentDate() {
        int date[] = new int[6];
        Calendar ca = Calendar.getInstance();
        date[0] = ca.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12.
        date[1] = ca.get(Calendar.MONTH) + 1;
        date[2] = ca.get(Calendar.DAY_OF_MONTH);
        date[3] = ca.get(Calendar.HOUR_OF_DAY);
        date[4] = ca.get(Calendar.MINUTE);
        date[5] = ca.get(Calendar.SECOND);
        return date;
    }

    /**
     * Levels 0 to 5 pick the matching focus image, and any other value shows level 0. focusImage
     * must already be assigned.
     */
    protected void setMyProgress(int value) {
        switch (value) {
            case 0:
                focusImage.setBackgroundResource(R.mipmap.focus_0);
                break;
            case 1:
                focusImage.setBackgroundResource(R.mipmap.focus_1);
                break;
            case 2:
                focusImage.setBackgroundResource(R.mipmap.focus_2);
                break;
            case 3:
                focusImage.setBackgroundResource(R.mipmap.focus_3);
                break;
            case 4:
                focusImage.setBackgroundResource(R.mipmap.focus_4);
                break;
            case 5:
                focusImage.setBackgroundResource(R.mipmap.focus_5);
                break;

            default:
                focusImage.setBackgroundResource(R.mipmap.focus_0);
                break;
        }

    }

    /**
     * What codes for Message objects; all thirteen values differ, so one handler can switch on any
     * of them.
     */
    protected static final int MESSAGE_ONE = 0x1;
    protected static final int MESSAGE_TWO = 0x2;
    protected static final int MESSAGE_THREE = 0x3;
    protected static final int MESSAGE_FOUR = 0x4;
    protected static final int MESSAGE_FIVE = 0x5;
    protected static final int MESSAGE_UPDATEINTERFACE = 0x1000;
    protected static final int MESSAGE_TAKEPHOTO = 0x3000;
    protected static final int MESSAGE_EXIT = 0x2000;
    protected static final int MESSAGE_RECORDVIDEO = 0x4000;
    protected static final int MESSAGE_RECORDTIME = 0x258;
    protected static final int MESSAGE_STOP = 0x2bc;
    protected static final int MESSAGE_FINISH = 0x384;
    protected static final int MESSAGE_CONNECTVIDEO = 0x5000;

}
