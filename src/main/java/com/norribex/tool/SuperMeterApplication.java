/*
 * Holds app-wide state for a device reached over Wi-Fi: the shared DeviceMode, a connection flag
 * and two TCP clients. A Wi-Fi receiver registered in onCreate reads the phone's IPv4 address; if
 * it contains 192.168.168. both clients are opened through initSocket, otherwise they are closed.
 * Each message a client delivers goes to AnalyticalData, which parses the JSON by tag into the
 * shared DeviceMode and rebroadcasts it. onCreate also sets up the image loader and
 * MeterBoxPorConfig and stores the instance that getContext returns.
 */
package com.norribex.tool;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.norribex.net.NettyClientListener;
import com.norribex.net.NettyTcpClient;
import com.norribex.object.DeviceMode;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperMeterApplication extends Application implements NettyClientListener<String> {

    /**
     * Assigned in onCreate, so getContext returns null before the application is created.
     */
    private static SuperMeterApplication mContext;
    public static ImageLoader mImageLoader;
    public DeviceMode deviceMode;
    /**
     * Set by the Wi-Fi receiver, by onClientStatusConnectChanged, and to true by a tag 0 reply
     * whose status is "0".
     */
    public boolean isConnectET20 = false;

    /**
     * Connects to port 8336; tag 1 replies carry cmd, value and BAT.
     */
    public NettyTcpClient CustomNettyTcpClient;
    /**
     * Connects to port 8899; tag 0 replies carry command, status and info.
     */
    public NettyTcpClient SysNettyTcpClient;

    public String videoSource;

    public String getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    //网络状态监听
    private BroadcastReceiver networkConnectChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // WIFI_STATE_CHANGED_ACTION is also registered, but only network-state changes reach
            // this logic.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    if (info.isConnected()) {
                        String ipAddress = getIPAddress();
                        if (ipAddress.indexOf("192.168.168.") != -1) {
                            isConnectET20 = true;
                            initSocket();
                        } else {
                            isConnectET20 = false;
                            disConnectSock();
                        }
                    } else {
                        isConnectET20 = false;
                        disConnectSock();
                    }
                }
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        deviceMode = new DeviceMode();
        // Battery and LED begin as "0" and change only when a tag 1 reply arrives.
        deviceMode.setStr_BAT("0");
        deviceMode.setStr_LED("0");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so the receiver gets the current
        // state soon after registering and can open the sockets at launch.
        registerReceiver(networkConnectChangedReceiver, intentFilter);
        if (isConnectET20) {
            initSocket();
        }
        init();
    }

    private void init() {
        initImageLoader(getApplicationContext());
        MeterBoxPorConfig.getInstance().Init(this);

    }

    public static Context getContext() {
        return mContext;
    }


    public void initImageLoader(Context context) {
        // The memory cache is a quarter of the max heap, e.g. 256 MB gives 64 MB; disk cache is
        // 100 MB, the newest request loads first (LIFO), and connect and read timeouts are 5 s
        // each.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 4)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(mContext, 5 * 1000, 5 * 1000))
                .writeDebugLogs();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config.build());
    }

    @Override
    public void onMessageResponseClient(String strValue, int id) {
        AnalyticalData(strValue, id);
    }

    @Override
    public void onClientStatusConnectChanged(int statusCode, int ID) {
        // Both clients report here, so a non-1 status from either one clears the flag even if the
        // other is still connected.
        if (statusCode == 1) {
            isConnectET20 = true;
        } else {
            isConnectET20 = false;
        }
    }

    /* 开启Socket连接*/
    public void initSocket() {
        // Clients from an earlier connected broadcast are closed before new ones replace them.
        disConnectSock();
        SysNettyTcpClient = new NettyTcpClient(System.getProperty("device.host", "192.168.168.1"), 8899, 0);
        if (!SysNettyTcpClient.getConnectStatus()) {
            SysNettyTcpClient.setListener(SuperMeterApplication.this);
            SysNettyTcpClient.connect();
        } else {
            SysNettyTcpClient.disconnect();
        }

        CustomNettyTcpClient = new NettyTcpClient(System.getProperty("device.host", "192.168.168.1"), 8336, 1);
        if (!CustomNettyTcpClient.getConnectStatus()) {
            CustomNettyTcpClient.setListener(SuperMeterApplication.this);
            CustomNettyTcpClient.connect();
        } else {
            CustomNettyTcpClient.disconnect();
        }
    }

    /**
     * The null checks cover calls made before any initSocket; references are kept after
     * disconnecting and replaced on the next initSocket.
     */
    public void disConnectSock() {
        if (SysNettyTcpClient != null) {
            SysNettyTcpClient.disconnect();
        }
        if (CustomNettyTcpClient != null) {
            CustomNettyTcpClient.disconnect();
        }
    }

    /**
     * 解析返回的数据
     */
    public void AnalyticalData(String str, int tag) {
        String Status;
        // getString throws on a missing key, so later setters are skipped: in tag 0, a reply
        // without info can still set isConnectET20 but leaves CR and command unchanged. Tags other
        // than 0 and 1 change nothing.
        switch (tag) {
            case 0:
                try {
                    JSONObject sysObject = new JSONObject(str);
                    String command = sysObject.getString("command");
                    Status = sysObject.getString("status");
                    // Any status other than "0" leaves the flag as it was.
                    if (Status.equals("0")) {
                        isConnectET20 = true;
                    }
                    String info = sysObject.getString("info");
                    deviceMode.setStr_CR(info);
                    deviceMode.setStr_Command(command);
                } catch (JSONException ex) {
                    Log.e("AnalyticalSysDatatError", ex.toString());
                }
                break;
            case 1:
                try {
                    JSONObject cusObject = new JSONObject(str);
                    String commands = cusObject.getString("cmd");
                    String value = cusObject.getString("value");
                    String bat = cusObject.getString("BAT");
                    deviceMode.setStr_LED(value);
                    deviceMode.setStr_BAT(bat);
                    deviceMode.setStr_Command(commands);
                } catch (JSONException ex) {
                    Log.e("CustomDatatError", ex.toString());
                }
                break;
        }
        // The broadcast goes out after every message, even after a parse error or an unknown tag,
        // carrying whatever values DeviceMode last held.
        Intent intent = new Intent();
        intent.setAction("com.amos.et20.net.data");
        intent.putExtra("deviceValue", deviceMode);
        sendBroadcast(intent);
    }

    /**
     * 获取IP
     */
    private String getIPAddress() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
        // getIpAddress returns the IPv4 address as an int with the first octet in the lowest byte,
        // and 0 when there is none.
        int ipAddr = mWifiInfo.getIpAddress();
        String sIP = intIP2StringIP(ipAddr);
        return sIP;
    }

    /**
     * Reads bytes lowest first: 0x17A8A8C0 gives 192.168.168.23. Masking with 0xFF keeps each
     * octet in 0–255 even when i is negative.
     */
    public static String intIP2StringIP(int i) {
        return
                (i & 0xFF) + "." +
                        ((i >> 8) & 0xFF) + "." +
                        ((i >> 16) & 0xFF) + "." +
                        ((i >> 24) & 0xFF);
    }


    protected boolean IPGood = false;

}
