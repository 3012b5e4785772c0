/*
 * Keeps a TCP link to a device and turns its text replies into DeviceMode updates. initThread must
 * run first, on a thread with a Looper, because it creates the executor and the Handler that every
 * other call relies on. connectSocket opens the socket on the pool, readData reads one line and
 * posts it to the Handler under a code chosen by port, and the Handler parses it on its own
 * thread. A case 1 record that passes every check goes to the registered callback. The system and
 * custom instances are separate, each with its own socket, pool, buffer and DeviceMode.
 */
package com.norribex.amos.et20player;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norribex.object.DeviceMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AmosSocket {


    /**
     * Receives the shared deviceMode field itself, so later replies keep changing the object the
     * receiver holds.
     */
    public interface SocketDataCallBack {
        void handle(DeviceMode deviceMode);
    }

    private SocketDataCallBack socketDataCallBack;

    /**
     * Must be set before a complete custom record arrives, since the Handler calls handle on it
     * without checking for null.
     */
    public void setSocketDataCallback(SocketDataCallBack callBack) {
        this.socketDataCallBack = callBack;
    }

    public static AmosSocket sysSocket;
    public static AmosSocket customSocket;

    /**
     * Created on the first call and reused after that; getCustomInstance keeps a second, separate
     * instance.
     */
    public static AmosSocket getSysInstance() {

        if (sysSocket == null) {
            sysSocket = new AmosSocket();
        }
        return sysSocket;
    }

    public static AmosSocket getCustomInstance() {
        if (customSocket == null) {
            customSocket = new AmosSocket();
        }
        return customSocket;
    }

    InputStream is;
    BufferedReader br;
    OutputStream outputStream;
    public Socket socket;
    /**
     * Set true once connectSocket succeeds, and false after a read failure or disConnect.
     */
    public boolean isConnect;
    public ExecutorService threadServer;
    public boolean isSocketConnect;
    /**
     * Filled in place by the Handler and cleared by readData and clearDeviceMode; the same object
     * goes to the callback each time.
     */
    public DeviceMode deviceMode = new DeviceMode();

    public void initThread() {
        isConnect = false;
        threadServer = Executors.newCachedThreadPool();
        // The no-argument Handler binds to the calling thread's Looper, so handleMessage runs
        // there and not on the pool threads that post to it.
        mMainHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String response = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        // Only a 46-character line is used: substring(37, 44) keeps the seven
                        // characters just before the last two.
                        if (response != null && response.length() == 46) {
                            String strCR = response.substring(response.length() - 9, response.length() - 2);
                            if (strCR != null)
                                deviceMode.setStr_CR(strCR);
                        }
                        break;
                    case 1:
                        if (response != null && response.length() > 0) {
                            Log.e("------自定义的数据---", "====" + response);
                            // A reply can arrive split over several lines, so trimmed pieces are
                            // appended until a closing brace is buffered.
                            allResponse += response.trim();

                            // filterData drops whatever comes before the first '{', including the
                            // "null" prefix noted on allResponse.
                            allResponse = filterData(allResponse, strHead);

                            int index = allResponse.indexOf(strEnd);

                            Log.e("------自定义的数据---", "====" + response);

                            // After filterData a '{' sits at index 0, so index > 0 means a brace
                            // pair is buffered; at 30 characters or fewer the buffer keeps
                            // growing. Once a record is cut out the buffer is emptied, so any text
                            // after the first '}' is dropped.
                            if (index > 0 && allResponse.length() > 30) {
                                String currentData = allResponse.substring(0, index + 1);
                                allResponse = "";

                                Log.e("------自定义的数据2---", "====" + currentData.length());

                                if (currentData != null) {
                                    // A record outside 45 to 51 characters is discarded, and since
                                    // the buffer is already empty the next reply starts fresh.
                                    if (currentData.length() < 45 || currentData.length() > 51) {
                                        return;
                                    }

                                } else {
                                    return;
                                }

                                int cmdCount = countTo(currentData, "id");
                                int valueCount = countTo(currentData, ":");
                                // Exactly one "id" and four colons mark a single flat record of
                                // four key-value pairs.
                                if (cmdCount == 1 && valueCount == 4) {

                                    String[] customData = stringToJson(currentData);
                                    if (customData != null) {
                                        if (customData.length > 3) {
                                            try {
                                                deviceMode.setId(Integer.parseInt(customData[0]));
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            deviceMode.setStr_LED(customData[2]);
                                            deviceMode.setStr_BAT(customData[3]);
                                            if (deviceMode != null) {
                                                socketDataCallBack.handle(deviceMode);
                                            }

                                        }
                                    }
                                }
                            }
                        }
                        break;
                }

            }
        };
    }

    /**
     * Strips the outer {" and "}, removes the quotes, colons and key names, then splits on commas.
     * Example: {"id":"1","cmd":"LED","value":"3","BAT":"85"}, 45 characters, becomes 1,LED,3,85,
     * so index 0 is the id, 2 the value and 3 the BAT reading. The removals run over the whole
     * string, so key text that also appears inside a value is removed from it too.
     */
    public String[] stringToJson(String currentData) {
        String newData = currentData.substring(2, currentData.length() - 2);
        String customData[] = newData.replaceAll("\"", "").replaceAll("BAT", "").replaceAll(":", "").replaceAll("value", "").replace("id", "").replace("cmd", "").split(",");
        return customData;
    }

    /**
     * Counts non-overlapping matches by jumping past each one: countTo("aaaa", "aa") is 2. An
     * empty startStr never moves index forward, so callers pass a non-empty string.
     */
    public static int countTo(String str, String startStr) {
        int count = 0;
        int index = 0;
        while ((index = str.indexOf(startStr, index)) != -1) {
            index += startStr.length();
            count++;
        }
        return count;
    }

    /**
     * new Socket blocks until it connects or throws, so it runs on the pool. The socket field is
     * replaced only on success; on failure isConnect keeps its earlier value.
     */
    public void connectSocket(final String ip, final int ports) {
        threadServer.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    socket = new Socket(ip, ports);

                    if (socket.isConnected()) {
                        isConnect = true;
                    } else {
                        isConnect = false;
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    String strHead = "{";
    String strEnd = "}";
    /**
     * Starts as null. The first concatenation then yields a "null" prefix, which filterData removes
     * once a '{' follows it.
     */
    String allResponse;

    /**
     * The remote port picks the parser: 8336 posts what 1, 8899 posts what 0. Each message carries
     * its own line; one reader serves a socket's stream, so lines it has buffered are not lost.
     */
    public void readData() {
        threadServer.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (socket != null) {
                        if (socket.getPort() == 8336) {
                            // The reader is rebuilt when the stored stream differs from the
                            // current socket's, as after connectSocket replaced the socket. Each
                            // call reads a single line, so readData must be called again for every
                            // reply.
                            if (br == null || is != socket.getInputStream()) {
                                is = socket.getInputStream();
                                br = new BufferedReader(new InputStreamReader(is));
                            }
                            response = br.readLine();
                            // A null line means the stream has ended. LED and BAT are cleared, and
                            // the null is still posted, which the Handler ignores.
                            if (response == null) {
                                deviceMode.setStr_LED(null);
                                deviceMode.setStr_BAT(null);
                            }
                            Message mess = Message.obtain();
                            mess.what = 1;
                            mess.obj = response;
                            mMainHandler.sendMessage(mess);
                        }
                    }
                    if (socket != null && socket.getPort() == 8899) {
                        if (br == null || is != socket.getInputStream()) {
                            is = socket.getInputStream();
                            br = new BufferedReader(new InputStreamReader(is));
                        }
                        response = br.readLine();
                        Message mess = Message.obtain();
                        mess.what = 0;
                        mess.obj = response;
                        mMainHandler.sendMessage(mess);
                    }

                } catch (IOException e) {
                    // A read failure only marks the link as down; the socket stays open until
                    // disConnect.
                    e.printStackTrace();
                    isConnect = false;
                }

            }
        });

    }

    /**
     * Resets the three status strings; the id is kept.
     */
    public void clearDeviceMode() {
        deviceMode.setStr_CR(null);
        deviceMode.setStr_LED(null);
        deviceMode.setStr_BAT(null);
    }

    /**
     * Sends one byte of TCP urgent data as a probe; if that throws, the link counts as broken.
     */
    protected boolean getSocketIsConnect(Socket socket) {
        try {
            socket.sendUrgentData(0xFF);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The write runs later on the pool, so the returned flag is whatever an earlier write left,
     * false before the first one. Each text gets a newline and is sent as UTF-8.
     */
    public boolean sendData(final String strs) {
        if (socket != null) {
            if (socket.isConnected()) {
                threadServer.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            outputStream = socket.getOutputStream();
                            isSocketConnect = true;

                            String str = strs + "\n";
                            outputStream.write(str.getBytes("utf-8"));
                            outputStream.flush();
                        } catch (IOException e) {
                            isSocketConnect = false;
                            e.printStackTrace();
                        }

                    }
                });
            }

        }

        return isSocketConnect;

    }

    public Handler mMainHandler;

    String response;

    /**
     * Closes reader, input, output and socket in that order; an exception partway through skips
     * the rest. br and is keep their closed objects until readData sees a different stream.
     */
    public void disConnect() {
        try {
            if (socket != null) {
                if (br != null) br.close();
                if (is != null) is.close();
                isConnect = false;
                if (outputStream != null) outputStream.close();
                socket.close();
                if (!socket.isConnected()) {
                    isConnect = false;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a '{' after position 0 trims: "ab{x" becomes "{x". Text with no '{', or starting with
     * one, comes back unchanged.
     */
    private String filterData(String nowData, String strHead) {
        int headIndex = nowData.indexOf(strHead);
        if (headIndex > 0) {
            nowData = nowData.substring(headIndex, nowData.length());
        }
        return nowData;
    }

}
