/*
 * Manages Bluetooth for the app through static methods: it tracks whether the radio is usable,
 * runs device discovery, keeps a list of discovered devices and a list of numbered socket entries,
 * and moves bytes over RFCOMM links. setVT4 must run first, because it creates the device list,
 * the socket list and the cached thread pool that the other methods use. Each Socket entry starts
 * a ConnectTask or AcceptTask on the pool, wrapped in a CancellingTask, and a successful link
 * becomes a ConnectedTask that buffers incoming bytes until recv drains them. Results reach the
 * rest of the app through static callbacks on a bridge class. update, called repeatedly, connects
 * to discovered devices one at a time and restarts discovery when the list runs dry; most static
 * methods lock on the class, each entry locks on itself, and an entry shares one ReentrantLock
 * with its tasks.
 */
package com.calvotor.vtc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import com.calvotor.ari.LogMes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bluetoothシステムに関するアレコレ型ユーティリティ
 */
public class BluetoothUtil {
    /**
     * リクエストコードに使う定数たち
     */
    public static final int REQUEST_ENABLE = 0;
    public static final int REQUEST_DISCOVERABLE = 1;

    /**
     * デバイスの状態を表す定数
     * 以下の3つを状態として使い分けている
     */
    public static final int DEVICE_CHECKING = 0;
    /**
     * mState moves between these three: ensureEnabled sets DEVICE_CHECKING, onEnabled sets
     * DEVICE_ENABLE, and onDenied sets DEVICE_DISABLE, which is also the starting value.
     */
    public static final int DEVICE_ENABLE = 1;
    public static final int DEVICE_DISABLE = 2;

    /**
     * 可視化モードの時間
     */
    public static final int DURATION = 0;

    /**
     * サービスレコードの取得に使うUUID
     */
    public static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * パケットの種類
     */
    public static final int PACKET_TYPE_NORMAL = 0;
    public static final int PACKET_TYPE_CONNECT_REQUEST = 1;
    public static final int PACKET_TYPE_CONNECTED = 2;

    /**
     * 受信バッファのサイズ
     */
    public static final int BUFFER_SIZE = 8192;

    /**
     * Socketクラスの内部状態を表す定数
     */
    public static final int SOCKET_INITIAL = 0;
    /**
     * Values of Socket.mState: INITIAL when new, CONNECTING or ACCEPTING once a task starts,
     * CONNECTED when a ConnectedTask is attached, ERROR_OCCURED after setError, and
     * CONNECTION_ERROR after a ConnectTask is cancelled. connectTo and accept() reuse only entries
     * still in SOCKET_INITIAL.
     */
    public static final int SOCKET_CONNECTING = 1;
    public static final int SOCKET_CONNECTED = 2;
    public static final int SOCKET_ACCEPTING = 3;
    public static final int SOCKET_ERROR_OCCURED = 4;
    public static final int SOCKET_CONNECTION_ERROR = 5;

    /**
     * VTCActivityクラスのインスタンス
     */
    private static VTCActivity mVT4 = null;

    /**
     * デバイスの状態
     */
    private static int mState = DEVICE_DISABLE;

    /**
     * 可視化モードの結果
     */
    private static boolean mDiscoverableResult = false;

    /**
     * Bluetoothのアダプタ
     */
    private static BluetoothAdapter mAdapter = null;

    /**
     * 検出したホストを保存しておく受信者用リスト
     */
    private static List<BluetoothDevice> mDeviceList = null;

    /**
     * 通信に関するソケットを管理する
     */
    private static ArrayList<Socket> mSocketArray = null;
    /**
     * Next index handed out by Socket.setSocketIndex. It only grows and setVT4 does not reset it,
     * so removing entries 0 and 1 still leaves the next new entry at index 2.
     */
    private static int mSocketIndexCounter = 0;
    /**
     * Set by startDiscovery and cleared by stopDiscovering; update reads it to decide whether to
     * rediscover when the device list is empty. It records the request, not whether the adapter is
     * actually scanning.
     */
    public static boolean mIsDiscovering = false;

    /**
     * 内部処理用のフラグ
     */
    private static boolean mGoNext = false;

    /**
     * 自作のBluetooth接続用マネージャ
     */
    private static BluetoothUtil mInstance = new BluetoothUtil();

    /**
     * 非同期処理用スレッドプール
     */
    private static ExecutorService mBExec = null;

    /**
     * 定期的に呼び出される内部処理
     */
    public static synchronized void update() {
        // Acts only on every 60th call, e.g. calls 60, 120 and 180; the other calls just count. A
        // pending next() request connects to the head of the device list, and when no entry is
        // connecting while discovery is wanted, an empty list triggers another startDiscovery.
        // setVT4 must have created mDeviceList before this runs.
        mCnt++;
        if (mCnt % 60 == 0) {
            if (mGoNext) {
                mGoNext = false;
                if (!mDeviceList.isEmpty()) {
                    startConnecting();
                }
            }
            if (!isConnecting() && mIsDiscovering) {
                if (mDeviceList.isEmpty()) {
                    startDiscovery();
                }
            }
        }
    }

    /**
     * startConnectingを呼び出すフラグをたてる
     */
    public static synchronized void next() {
        // ConnectTask.run calls this when an attempt ends, so the following 60-call tick of update
        // starts the next queued device. The flag is consumed there or by startConnecting.
        mGoNext = true;
    }

    /**
     * VTCActivityのインスタンスをセットする
     *
     * @param vt4 VTCActivityのインスタンス
     */
    public static synchronized void setVT4(VTCActivity vt4) {
        // Must be called before the other methods. With no adapter it returns before the lists and
        // pool exist, leaving them null. On repeat calls both lists are emptied and a new pool
        // replaces the old one. It ends by cancelling any discovery in progress.
        mVT4 = vt4;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter == null) {
            return;
        }
        if (mDeviceList == null) {
            mDeviceList = new LinkedList<BluetoothDevice>();
        } else
            mDeviceList.clear();
        if (mSocketArray == null) {
            mSocketArray = new ArrayList<Socket>();
        } else {
            mSocketArray.clear();
        }
        mBExec = Executors.newCachedThreadPool();
        stopDiscovering();
    }

    /**
     * Bluetoothモジュールの有効化に成功したとき
     */
    public static synchronized void onEnabled() {
        // The state is set before the bridge is notified, so a getState or isBlueToothEnabled call
        // made from the callback already sees DEVICE_ENABLE.
        LogMes.i("SEGADEBUG", "Be enabled bluetooth.");
        mState = DEVICE_ENABLE;
        SegaLibBridge.enabledBluetoothCallback();
    }

    /**
     * Bluetoothモジュールの有効化に失敗したとき
     */
    public static synchronized void onDenied() {
        // Here the callback runs first, so while it executes getState still returns the earlier
        // value, DEVICE_CHECKING when reached from ensureEnabled; DEVICE_DISABLE is set only
        // afterwards.
        LogMes.i("SEGADEBUG", "Couldn't be enabled bluetooth.");
        SegaLibBridge.deniedBluetoothCallback();
        mState = DEVICE_DISABLE;
    }

    /**
     * デバイスの可視化に失敗したとき
     */
    public static synchronized void onDeniedDiscoverable() {
        // Only reports the refusal; mState and mDiscoverableResult are left as they were.
        LogMes.i("SEGADEBUG", "Couldn't be discoverable device.");
        SegaLibBridge.deniedDiscoverableCallback();
    }

    /**
     * 可視化モードの結果を設定する
     *
     * @param res 可視化モードの結果
     */
    public static synchronized void setDiscoverableResult(boolean res) {
        mDiscoverableResult = res;
    }

    /**
     * デバイスの状態を取得する。
     *
     * @return デバイスの状態を表す定数
     */
    public static synchronized int getState() {
        // Returns one of the DEVICE_* constants as last recorded by ensureEnabled, onEnabled or
        // onDenied; unlike isBlueToothEnabled it does not query the adapter.
        return mState;
    }

    /**
     * Bluetoothモジュールが有効かどうかを確認する
     *
     * @return Bluetoothモジュールが有効かどうかの結果を返す
     */
    public static synchronized boolean isBlueToothEnabled() {
        // True only when onEnabled has recorded DEVICE_ENABLE and the adapter still reports itself
        // on, so a radio switched off after enabling makes this false while getState still returns
        // DEVICE_ENABLE.
        if (mState == DEVICE_ENABLE) {
            if (mAdapter == null) {
                return false;
            }
            if (!mAdapter.isEnabled()) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Bluetoothモジュールが有効か確認して無効なら有効化する
     */
    public static synchronized void ensureEnabled() {
        // Sets DEVICE_CHECKING first. Without an adapter it settles at once through onDenied, and
        // with the radio already on through onEnabled. Otherwise it asks the activity to request
        // enabling and returns with the state still DEVICE_CHECKING until onEnabled or onDenied is
        // called; the discovered list and both discovery counters are reset for a fresh start.
        // mVT4 must be set.
        Log.v("SYS", "????ensureEnabled");
        mState = DEVICE_CHECKING;
        LogMes.i("SEGADEBUG", "ensure begin");
        if (mAdapter == null) {
            onDenied();
            LogMes.i("SEGADEBUG", "Could't get a bluetooth adapter");
            return;
        } else {
            LogMes.i("SEGADEBUG", "Got a bluetooth adapter");
        }
        if (mAdapter.isEnabled()) {
            onEnabled();
        } else {
            mVT4.usageEnableBluetooth();
            LogMes.i("SEGADEBUG", "intent");
            if (!mDeviceList.isEmpty()) {
                mDeviceList.clear();
            }
            mAlreadyCount = 0;
            mNotYetCount = 0;
        }
    }


    /**
     * WiFiのアダプタから、MACアドレスを取得する
     * @return ホストのMACアドレス
     */
    public static String getWifiMacAddress() {
        // Looks for the interface named wlan0, ignoring case, and formats its hardware address as
        // two upper-case hex digits per byte, negative bytes included, joined by colons: six bytes
        // give twelve digits and five colons, 17 characters once the trailing colon is deleted. No
        // such interface, no hardware address or any exception all give an empty string.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString().toUpperCase();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Bluetoothの端末アドレスを取得する。ただし、実際にはWiFiのMACアドレスを返す
     *
     * @return Bluetoothの端末アドレス
     */
    public static synchronized String getMyAddress() {
        // The adapter serves only as a gate: with none it returns null, otherwise the Wi-Fi
        // address from getWifiMacAddress rather than an adapter value, which may be empty.
        if (mAdapter == null) {
            return null;
        }
        String str = getWifiMacAddress();
        LogMes.i("SEGADEBUG", "get address" + str);
        return str;
    }

    /**
     * Bluetooth端末名を取得する
     *
     * @return Bluetooth端末名
     */
    public static synchronized String getMyName() {
        // Null when setVT4 found no adapter.
        if (mAdapter != null) {
            LogMes.i("SEGADEBUG", "get name");
            return mAdapter.getName();
        }
        return null;
    }

    private static int mAlreadyCount = 0;
    private static int mNotYetCount = 0;
    private static int mCnt = 0;

    /**
     * Bluetooth端末の周囲に可視化されている端末を検索する
     */
    public static synchronized void startDiscovery() {
        // Counts consecutive calls in two ways. While the adapter is idle, each call starts
        // discovery and raises mNotYetCount; on the 31st idle call in a row it cancels first and
        // then starts. While the adapter is already discovering, mAlreadyCount rises instead, and
        // on the 31st such call discovery is cancelled and restarted. Each branch zeroes the other
        // counter, so only an unbroken run reaches the limit. A false result from startDiscovery
        // is only logged.
        if (mAdapter == null) return;
        mIsDiscovering = true;
        if (!mAdapter.isDiscovering()) {
            LogMes.i("SEGADEBUG", "start discovery");
            mNotYetCount++;
            if (mNotYetCount > 30) {
                LogMes.i("SEGADEBUG", "stop and start discovery");
                mAdapter.cancelDiscovery();
                mNotYetCount = 0;
            }
            if (!mAdapter.startDiscovery()) {
                LogMes.i("SEGADEBUG", "failed to start discovery");
            }
            mAlreadyCount = 0;
        } else {
            mNotYetCount = 0;
            mAlreadyCount++;
            if (mAlreadyCount > 30) {
                LogMes.i("SEGADEBUG", "stop and start discovery");
                mAdapter.cancelDiscovery();
                mAdapter.startDiscovery();
                mAlreadyCount = 0;
            } else {
                LogMes.i("SEGADEBUG", "already started discovery");
            }
        }
    }

    /**
     * 周囲の端末を検索するのを止める
     */
    public static synchronized void stopDiscovering() {
        // A SecurityException from cancelDiscovery is swallowed so the flag is still cleared.
        // mAdapter must be non-null here; setVT4 calls this only after its adapter check.
        try {
            mAdapter.cancelDiscovery();
        } catch (SecurityException e) {

        }
        LogMes.i("SEGADEBUG", "stop discovery");
        mIsDiscovering = false;
    }

    /**
     * 自身が送信者の時の検索結果のリストに、デバイスを追加する。
     * すでに同じアドレスの端末を検索済みだったら追加しない。
     *
     * @param device 新しく発見したBluetoothのデバイス
     */
    public static synchronized void addDevice(BluetoothDevice device) {
        // Ignores a device whose address is already queued or held by a connected entry. Only
        // connected entries expose a real address, since others return a placeholder, so a device
        // still being connected to can be queued again. A new device goes to the tail of the list
        // and the host-found callback reports it.
        for (BluetoothDevice tmp : mDeviceList) {
            if (tmp.getAddress().equals(device.getAddress())) {
                LogMes.i("SEGADEBUG", "Don't add device. Because this device is already in the list.");
                return;
            }
        }
        for (Socket socket : mSocketArray) {
            if (socket.getAddress().equals(device.getAddress())) {
                LogMes.i("SEGADEBUG", "Don't add device. Because this device is already connected.");
                return;
            }
        }
        LogMes.i("SEGADEBUG", "add device" + device.getName());
        mDeviceList.add(device);
        // ホスト発見コールバック呼び出し
        SegaLibBridge.foundHostCallback(device.getName(), device.getAddress());
    }

    /**
     * 自身をBluetooth端末から発見可能な状態にする
     */
    public static synchronized void ensureDiscoverable() {
        // Delegates entirely to the activity; mVT4 must be set.
        mVT4.usageEnableDiscoverable();
    }

    /**
     * Socketを作成する
     */
    public static synchronized int createSocket() {
        // Entries are created through the single mInstance because Socket is an inner class and
        // needs an enclosing BluetoothUtil object.
        return mInstance.innerCreateSocket();
    }

    /**
     * createSocket()から呼ばれる内部実装
     */
    public synchronized int innerCreateSocket() {
        // Assigns the next index, appends the entry in SOCKET_INITIAL to mSocketArray and returns
        // the index, which is the handle every other static method takes.
        final Socket socket = new Socket();
        socket.setSocketIndex();
        mSocketArray.add(socket);
        return socket.getSocketIndex();
    }

    /**
     * 今、接続中かどうか調べる
     *
     * @return 接続中かどうかの結果
     */
    public static boolean isConnecting() {
        // update uses this to hold off rediscovery while any entry is mid-connect; the first entry
        // found in SOCKET_CONNECTING ends the scan.
        synchronized (BluetoothUtil.class) {
            for (Socket tmp : mSocketArray) {
                if (tmp.getState() == SOCKET_CONNECTING) {
                    LogMes.i("SEGADEBUG", "now connecting");
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * このアドレスのデバイスと接続済みかどうか調べる。
     *
     * @param address 調べたい端末のアドレス
     * @return 接続済みかどうかの結果
     */
    public static synchronized boolean isConnected(String address) {
        // Only entries in SOCKET_CONNECTED count; checking the state first means the address
        // comparison uses a real peer address.
        for (Socket socket : mSocketArray) {
            if (socket.getState() == SOCKET_CONNECTED) {
                if (socket.getAddress().equals(address)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 検索済みのリストの先頭の端末に接続を試みる
     */
    public static synchronized void startConnecting() {
        // Handles at most one device per call, since the loop body breaks after the head in both
        // branches. The head is removed whether a connection starts or it was already connected,
        // so the next call moves on. connectTo only starts the attempt on the pool; its
        // ConnectTask calls next() when done, which chains the queue through update.
        mGoNext = false;
        LogMes.i("SEGADEBUG", "start connecting " + mDeviceList.size());
        if (!mDeviceList.isEmpty()) {
            Iterator<BluetoothDevice> it = mDeviceList.iterator();
            while (it.hasNext()) {
                BluetoothDevice device = it.next();
                if (!isConnected(device.getAddress())) {
                    LogMes.i("SEGADEBUG", "Connect to " + device.getAddress());
                    connectTo(device.getAddress());
                    mDeviceList.remove(device);
                } else {
                    LogMes.i("SEGADEBUG", "This device is already connected." + device.getAddress());
                    mDeviceList.remove(device);
                }
                break;
            }
        } else {
            LogMes.i("SEGADEBUG", "DeviceList is empty.");
        }
    }

    /**
     * Socketを返す
     *
     * @param socketIndex Socketを探すのに使うID
     * @return socketIndexに対応するSocket
     */
    public static synchronized Socket getSocket(final int socketIndex) {
        // Linear search by index; null when no entry has it, for example after closeSocket or
        // unaccept removed it. send, recv, getError and closeSocket turn that null into a log
        // message or a default value.
        for (Socket socket : mSocketArray) {
            if (socket.getSocketIndex() == socketIndex) {
                return socket;
            }
        }
        return null;
    }

    /**
     * 指定したソケットを使って指定したアドレスの端末に対して接続を試みる
     *
     * @param socketIndex 接続に使いたいソケットのID
     * @param address     接続を試みたい端末のアドレス
     */
    public static synchronized void connect(int socketIndex, String address) {
        // Prefers the BluetoothDevice object from discovery when its address matches; otherwise it
        // builds one from the address through the adapter. The entry's connect runs on the pool,
        // so this returns before the link is up.
        Socket socket = getSocket(socketIndex);
        for (BluetoothDevice device : mDeviceList) {
            if (address.equals(device.getAddress())) {
                socket.connect(device);
                return;
            }
        }
        BluetoothDevice device = mAdapter.getRemoteDevice(address);
        LogMes.i("SEGADEBUG", "Connecting to" + device.getAddress());
        socket.connect(device);
    }

    /**
     * 自動で空いているソケットを検索して、指定したアドレスの端末に対して接続を試みる
     *
     * @param address 接続を試みたい端末のアドレス
     */
    public static synchronized void connectTo(String address) {
        // Reuses the first entry still in SOCKET_INITIAL, else creates one; with entries only in
        // CONNECTED and ERROR states, a new entry is made.
        int socketIndex = -1;
        for (Socket socket : mSocketArray) {
            if (socket.getState() == SOCKET_INITIAL) {
                socketIndex = socket.getSocketIndex();
                break;
            }
        }
        if (socketIndex == -1) {
            socketIndex = createSocket();
        }
        connect(socketIndex, address);
    }

    /**
     * 接続を受けるモードにする
     *
     * @param socketIndex 使いたいソケットのID
     */
    public static void accept(int socketIndex) {
        // Not synchronized on the class; the entry's own accept is synchronized on that entry.
        Socket socket = getSocket(socketIndex);
        socket.accept();
    }

    /**
     * 自動で空いているソケットを検索して接続を受けるモードをオンにする
     */
    public static synchronized void accept() {
        // Same choice as connectTo, the first SOCKET_INITIAL entry or a new one, then listening
        // starts on it.
        int socketIndex = -1;
        for (Socket socket : mSocketArray) {
            if (socket.getState() == SOCKET_INITIAL) {
                socketIndex = socket.getSocketIndex();
                break;
            }
        }
        if (socketIndex == -1) {
            socketIndex = createSocket();
        }
        accept(socketIndex);
    }

    /**
     * 受けるモードをオフにする
     */
    public static synchronized void unaccept() {
        // Closes and removes only the first listening entry; returning right after the removal
        // ends the loop over the changed list. Entries created for accepted links are CONNECTED
        // and stay.
        for (Socket socket : mSocketArray) {
            if (socket.getState() == SOCKET_ACCEPTING) {
                socket.close();
                mSocketArray.remove(socket);
                return;
            }
        }
    }

    /**
     * 接続済みの中からアドレス別に一番上のものを返す
     *
     * @param address 探したいデバイス
     * @return 接続済みのリストに該当端末が存在すれば、ソケットのID。なければ-1
     */
    public static synchronized int findSocket(String address) {
        // Returns the index of the first entry whose address matches. Unconnected entries report a
        // placeholder, so for a real address only connected entries match; -1 means none.
        for (Socket socket : mSocketArray) {
            if (socket.getAddress().equals(address)) {
                LogMes.i("SEGADEBUG", "Found a socket." + address);
                return socket.getSocketIndex();
            }
        }
        LogMes.i("SEGADEBUG", "Couldn't find a socket.");
        return -1;
    }

    /**
     * Bluetoothの接続で相手に送信する
     *
     * @param socketIndex このソケットで接続している端末に送信する
     * @param buf         送信したいデータ
     */
    public static synchronized void send(int socketIndex, byte[] buf) {
        // A negative index, null data or a removed entry is logged and dropped, and the entry
        // itself drops data unless it is CONNECTED. Write errors show up later through getError,
        // not here.
        if (socketIndex < 0) {
            LogMes.i("SEGADEBUG", "Invalid socket index(send)" + socketIndex);
            return;
        }
        if (buf == null) {
            LogMes.i("SEGADEBUG", "null pointer");
            return;
        }
        Socket socket = getSocket(socketIndex);
        if (socket == null) {
            LogMes.i("SEGADEBUG", "The socket is already deleted(send)" + socketIndex);
        } else {
            socket.write(buf);
        }
    }

    /**
     * Bluetoothの接続で受けたデータを返す
     *
     * @param socketIndex このソケットで接続している端末から受けたデータを返す
     * @return このソケットに対して来ているデータを返す
     */
    public static synchronized byte[] recv(int socketIndex) {
        // Null for a bad index, a removed entry or an entry without a connected task; otherwise
        // all buffered bytes, possibly a zero-length array, and the buffer is emptied.
        if (socketIndex < 0) {
            LogMes.i("SEGADEBUG", "Invalid socket index(recv)" + socketIndex);
            return null;
        }
        byte[] received = null;
        Socket socket = getSocket(socketIndex);
        if (socket == null) {
            LogMes.i("SEGADEBUG", "Invalid socket index(recv)" + socketIndex);
        } else {
            received = socket.read();
        }
        return received;
    }

    /**
     * Socketのエラーの発生状態を返す
     *
     * @param socketIndex このソケットのエラー情報を返す
     * @return エラーの状態を表す値
     */
    public static synchronized int getError(int socketIndex) {
        // The two failure returns differ: a negative index gives 0, the no-error code, while an
        // index with no entry gives SOCKET_ERROR_OCCURED (4). Otherwise the entry's own ERROR_*
        // code is returned.
        if (socketIndex < 0) {
            LogMes.i("SEGADEBUG", "Invalid socket index(getError)" + socketIndex);
            return 0;
        }
        Socket socket = getSocket(socketIndex);
        if (socket == null) {
            return SOCKET_ERROR_OCCURED;
        }
        return socket.getError();
    }

    /**
     * Socketのクローズ
     * 特にエラーが発生しているわけではない
     *
     * @param socketIndex 閉じたいソケットのID
     */
    public static synchronized void closeSocket(int socketIndex) {
        // Cancels the entry's tasks and then removes it, so afterwards its index is unknown to
        // send and recv, and getError reports SOCKET_ERROR_OCCURED for it.
        if (socketIndex < 0) {
            LogMes.i("SEGADEBUG", "Invalid socket index(close)" + socketIndex);
            return;
        }
        final Socket socket = getSocket(socketIndex);
        if (socket == null) {
            return;
        }
        socket.close();
        mSocketArray.remove(socket);
    }

    /**
     * 加速度センサーの有効化
     */
    public static synchronized void enableAccelerometor() {
        // Registers the activity as listener for the first accelerometer at game rate; on a device
        // without one nothing happens. The activity has to be a SensorEventListener for this call
        // to compile.
        SensorManager sm = (SensorManager) mVT4.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> s = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (s.size() > 0) {
            Sensor ac = s.get(0);
            sm.registerListener(mVT4, ac, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * 加速度センサーの無効化
     */
    public static synchronized void disableAccelerometor() {
        // Unregisters the activity from every sensor it listens to, not only the accelerometer.
        SensorManager sm = (SensorManager) mVT4.getSystemService(Context.SENSOR_SERVICE);
        sm.unregisterListener(mVT4);
    }

    /**
     * 全てのSocketを閉じる
     */
    public static synchronized void closeAll() {
        // Tolerates a list that setVT4 never created. Each entry's tasks are cancelled before the
        // list is emptied, so no index stays valid.
        LogMes.i("SEGADEBUG", "Start closeall");
        if (mSocketArray != null) {
            for (Socket socket : mSocketArray) {
                if (socket != null) {
                    socket.close();
                }
            }
            mSocketArray.clear();
        }
        LogMes.i("SEGADEBUG", "End closeall");
    }

    /**
     * Socketクラス
     */
    public class Socket implements RejectedExecutionHandler {

        /**
         * One connection slot. Its lock is handed to every task the entry starts, and those tasks
         * take it while handing a live link to a ConnectedTask.
         */
        private ReentrantLock mLock = new ReentrantLock();

        private int mSocketIndex;

        /**
         * Values kept in mError and returned by getError; the tasks set CONNECTION_FAILED, RECV
         * and WRITE through setError.
         */
        private static final int ERROR_NOTHING = 0;
        private static final int ERROR_CONNECTION_FAILED = 1;
        private static final int ERROR_RECV = 2;
        private static final int ERROR_WRITE = 3;
        private static final int ERROR_OTHER = 4;

        /**
         * Written by both the calling thread and pool threads; the task setters are synchronized,
         * while getState and setState are not.
         */
        private int mState = SOCKET_INITIAL;

        private ConnectTask mConnectTask = null;
        private AcceptTask mAcceptTask = null;
        private ConnectedTask mConnectedTask = null;

        private int mError = ERROR_NOTHING;

        /**
         * Socketのインデックスを設定する
         */
        public void setSocketIndex() {
            // Called once right after construction, as innerCreateSocket does; the counter lives
            // in the outer class and is guarded there by the locks createSocket and
            // innerCreateSocket hold.
            mSocketIndex = mSocketIndexCounter++;
        }

        /**
         * RejectedExecutionHandlerのrejectedExecutionメソッドを実装する
         *
         * @param r        呼び出されたRunnable
         * @param executor 呼び出したThreadPoolExecutor(=スレッドプール)
         */
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Only logs the rejected task.
            LogMes.i("SEGADEBUG", "reject.");
        }

        /**
         * connectの内部実装
         *
         * @param device SerialPortのサービスレコードを持つデバイス
         */
        public synchronized void connect(final BluetoothDevice device) {
            // The ConnectTask is wrapped so it is cancelled if it has not finished within 10
            // seconds. This method holds the entry's monitor until setConnectTask has marked it
            // CONNECTING, so a quick connection's setConnectedTask on the worker thread waits and
            // is not overwritten by that mark.
            mConnectTask = new ConnectTask(device, SERIAL_PORT_PROFILE, mLock, mBExec, this);
            CancellingTask task = new CancellingTask(mBExec, mConnectTask, 10, TimeUnit.SECONDS);
            mBExec.execute(task);
            setConnectTask(mConnectTask);
        }

        /**
         * acceptの内部実装
         */
        public synchronized void accept() {
            // No timeout here: the wrapper waits as long as the listener runs. The AcceptTask
            // constructor opens the listening socket on this thread before anything is queued.
            mAcceptTask = new AcceptTask(SERIAL_PORT_PROFILE, mLock, mBExec, this);
            CancellingTask task = new CancellingTask(mBExec, mAcceptTask);
            mBExec.execute(task);
            setAcceptTask(mAcceptTask);
        }

        /**
         * 状態を「接続済み」に変更し、接続を行っているスレッドマネージャを渡す。
         *
         * @param connectedTask 接続を行っているスレッドマネージャ
         */
        public synchronized void setConnectedTask(ConnectedTask connectedTask) {
            // A null task only drops the reference, so cancel() after setError keeps the error.
            if (connectedTask != null)
                mState = SOCKET_CONNECTED;
            mConnectedTask = connectedTask;
        }

        /**
         * 状態を「接続中」にして、接続を試みるスレッドマネージャを渡す。
         *
         * @param connectTask 接続を試みているスレッドマネージャ
         */
        public synchronized void setConnectTask(ConnectTask connectTask) {
            // Sets CONNECTING even when given null. connected() relies on calling this before
            // setConnectedTask so CONNECTED is the final state, and ConnectTask.cancel overrides
            // it with setState afterwards.
            mState = SOCKET_CONNECTING;
            mConnectTask = connectTask;
        }

        /**
         * 状態を「受け待ち」に変更し、接続の受け待ちをしているスレッドマネージャを渡す
         *
         * @param acceptTask 接続の受け待ちをしているスレッドマネージャ
         */
        public synchronized void setAcceptTask(AcceptTask acceptTask) {
            // Like setConnectTask, this also sets ACCEPTING when given null, so an entry whose
            // AcceptTask was cancelled still reports ACCEPTING.
            mState = SOCKET_ACCEPTING;
            mAcceptTask = acceptTask;
        }

        /**
         * Socketに書き込む
         * 「接続済み」以外はこのメソッドを実行してもなにもしない
         *
         * @param buf 送信したいデータを含むbyte配列
         */
        public synchronized void write(byte[] buf) {
            // Writes on the caller's thread through the task's synchronized write; a failed write
            // marks the entry with ERROR_WRITE.
            if (mState != SOCKET_CONNECTED)
                return;
            if (mConnectedTask != null) {
                mConnectedTask.write(buf);
            }
        }

        /**
         * Socketに接続している端末のアドレスを返す
         *
         * @return アドレス
         */
        public synchronized String getAddress() {
            // Any entry that is not CONNECTED returns the placeholder; addDevice, isConnected and
            // findSocket compare against this, so such entries never match a real address.
            if (mState != SOCKET_CONNECTED)
                return "!!unknown!!";
            if (mConnectedTask == null) {
                LogMes.i("SEGADEBUG", "This socket is already deleted.");
                return "!!unknown!!";
            } else {
                return mConnectedTask.getAddress();
            }
        }

        /**
         * Socketの受信バッファに保留されているデータサイズを返す
         *
         * @return データサイズ
         */
        public synchronized int getDataSize() {
            // 0 without a connected task; otherwise the number of unread buffered bytes.
            if (mConnectedTask == null)
                return 0;
            return mConnectedTask.getDataSize();
        }

        /**
         * Socketの受信バッファから読み取り、内容を返す
         *
         * @return 受信したデータ
         */
        public synchronized byte[] read() {
            // Null without a connected task; otherwise drains the task's buffer.
            if (mConnectedTask == null)
                return null;
            return mConnectedTask.read();
        }

        /**
         * Socketを閉じる。そしてSocketを初期化する。
         * 接続を試みたり受け待ちをしたりしている処理も終了する。
         */
        public synchronized void close() {
            // Cancels each attached task under the shared lock and drops the reference; each
            // task's cancel acts only once. The entry stays in the list, so closeSocket and
            // unaccept remove it afterwards, and the state left behind depends on which cancel
            // ran.
            LogMes.i("SEGADEBUG", "start socket closing");
            mLock.lock();
            try {
                if (mConnectTask != null) {
                    mConnectTask.cancel();
                    mConnectTask = null;
                }
                if (mAcceptTask != null) {
                    mAcceptTask.cancel();
                    mAcceptTask = null;
                }
                if (mConnectedTask != null) {
                    mConnectedTask.cancel();
                    mConnectedTask = null;
                }
            } finally {
                mLock.unlock();
            }
            LogMes.i("SEGADEBUG", "end socket closing");
        }

        /**
         * 内部状態を初期化する
         */
        public void Socket() {
            // Declared with a void return type, so this is a method that runs only when called,
            // not at construction; it clears the lock and sets the index to -2.
            mLock = null;
            mSocketIndex = -2;
        }

        /**
         * エラーの種類を返す
         *
         * @return エラーの種類
         */
        public int getError() {
            // One of the ERROR_* codes; ERROR_NOTHING (0) until setError runs.
            return mError;
        }

        /**
         * インデックスを返す
         *
         * @return ソケットのインデックス
         */
        public int getSocketIndex() {
            return mSocketIndex;
        }

        /**
         * 内部状態を返す
         *
         * @return 内部状態を表す定数
         */
        public int getState() {
            return mState;
        }

        /**
         * エラーの種類をセットする
         *
         * @param error 発生したエラーの種類
         */
        public synchronized void setError(int error) {
            // Drops the task references without cancelling them. The callers in ConnectedTask call
            // cancel() right after. Synchronized like the task setters, so an AcceptTask that fails
            // at once still reports after accept() has marked the entry accepting.
            mState = SOCKET_ERROR_OCCURED;
            // Example: a ConnectedTask whose buffer would overflow passes ERROR_RECV, so getError
            // then returns 2 and getState returns SOCKET_ERROR_OCCURED until the entry is closed.
            mError = error;
            mConnectTask = null;
            mAcceptTask = null;
            mConnectedTask = null;
        }

        /**
         * 内部状態を変更する
         *
         * @param state 新しい内部状態を表す定数
         */
        public void setState(int state) {
            // Unsynchronized; ConnectTask.cancel uses it to mark SOCKET_CONNECTION_ERROR right
            // after setConnectTask(null) has set CONNECTING.
            mState = state;
        }
    }


    /**
     * A Runnable that can also be stopped from another thread; the three task classes guard cancel
     * with an AtomicBoolean, so repeat calls do nothing.
     */
    public interface Cancelable extends Runnable {
        /**
         * 既存のBluetoothタスクを中止する
         */
        public void cancel();
    }

    /**
     * タイムアウト付きのキャンセルを実装するためのクラス
     */
    public class CancellingTask implements Cancelable {
        /**
         * Runs on a pool thread, submits the wrapped task to the shared pool mBExec and blocks
         * until it finishes, so each wrapped task occupies two pool threads while it runs; the
         * cached pool grows to supply them.
         */
        private final ExecutorService mExec;
        private final Cancelable mTask;
        private final long mTimeout;
        private final TimeUnit mUnit;

        /**
         * コンストラクタ
         *
         * @param exec スレッドプール
         * @param task 実行させたい処理
         */
        public CancellingTask(ExecutorService exec, Cancelable task) {
            // A zero timeout means waiting without limit.
            this(exec, task, 0, null);
        }

        /**
         * コンストラクタ
         *
         * @param exec    スレッドプール
         * @param task    既存のタスク
         * @param timeout タイムアウト
         * @param unit    タイムアウトの単位
         */
        public CancellingTask(ExecutorService exec, Cancelable task,
                              long timeout, TimeUnit unit) {
            mExec = exec;
            mTask = task;
            mTimeout = timeout;
            mUnit = unit;
        }

        /**
         * タスクのキャンセル
         */
        @Override
        public void cancel() {
            // Forwards to the wrapped task; the wrapper holds nothing of its own to stop.
            mTask.cancel();
        }

        /**
         * コールバックメソッド
         */
        public void run() {
            // If the waiting thread is interrupted, the wrapped task is cancelled; an exception
            // thrown by the task is only logged.
            try {
                LogMes.e("SEGADEBUG", "start cancelling task");
                waitForCompletionOrTimeout(mBExec.submit(mTask));
            } catch (InterruptedException e) {
                // 処理の終了中
                mTask.cancel();
            } catch (ExecutionException e) {
                LogMes.e("SEGADEBUG", "task failed", e);
            }
        }

        /**
         * タスクの完了を待ち、タイムアウトしたら中止する
         */
        private void waitForCompletionOrTimeout(Future<?> future)
                throws InterruptedException, ExecutionException {
            // With a positive timeout the task gets that long, e.g. 10 seconds for ConnectTask. On
            // timeout only cancel() is called, which closes the task's socket so its blocked call
            // fails and the task ends on its own; the Future itself is not cancelled.
            if (mTimeout <= 0) {
                future.get();
                return;
            }
            try {
                future.get(mTimeout, mUnit);
            } catch (TimeoutException e) {
                mTask.cancel();
            }
        }
    }

    /**
     * 接続の受け待ちを行うタスク
     */
    private final class AcceptTask implements Cancelable {
        /**
         * Listens for incoming RFCOMM links on one service record and gives each accepted link its
         * own new entry, while the entry that started it keeps listening.
         */
        private final BluetoothServerSocket mServerSocket;
        private final AtomicBoolean mClosed = new AtomicBoolean();
        private final ReentrantLock mLock;
        private final ExecutorService mExec;
        private final Socket mSocketEntry;

        /**
         * コンストラクタ(なにも実行していない)
         */
        AcceptTask(UUID uuid, ReentrantLock lock, ExecutorService exec,
                   Socket se) {
            // Opens the listening socket at once, on the thread calling Socket.accept; on
            // IOException mServerSocket stays null and run reports the failure.
            BluetoothServerSocket ss = null;
            try {
                ss = mAdapter.listenUsingRfcommWithServiceRecord("SSP", uuid);
            } catch (IOException e) {
                LogMes.e("SEGA_DEBUG", "listen failed", e);
            }
            mServerSocket = ss;
            mLock = lock;
            mExec = exec;
            mSocketEntry = se;
        }

        /**
         * Serverのソケットを閉じる
         */
        public void cancel() {
            // The AtomicBoolean lets only the first call close the server socket; that close makes
            // a blocked accept() throw, ending run's loop. The entry's reference is cleared only
            // when close succeeds.
            LogMes.e("SEGA_DEBUG", "cancel acept task");
            if (mServerSocket != null) {
                if (!mClosed.getAndSet(true)) {
                    try {
                        mServerSocket.close();
                        mSocketEntry.setAcceptTask(null);
                    } catch (IOException e) {
                        LogMes.e("SEGA_DEBUG", "close failed", e);
                    }
                }
            }
        }

        /**
         * コールバックメソッド
         */
        public void run() {
            LogMes.i("SEGA_DEBUG", "listening start");
            // Listening failed in the constructor: the entry reports the failure instead of
            // staying in SOCKET_ACCEPTING.
            if (mServerSocket == null) {
                mSocketEntry.setError(Socket.ERROR_CONNECTION_FAILED);
                return;
            }
            // Keeps accepting until cancelled: each accepted link is handed off and the loop waits
            // again. Any accept failure, including the one cancel's close causes, calls cancel,
            // which does nothing if already done, and ends the loop.
            while (!mClosed.get()) {
                BluetoothSocket socket;
                try {
                    socket = mServerSocket.accept();

                } catch (IOException e) {
                    cancel();
                    LogMes.e("SEGA_DEBUG", "accept failed", e);
                    break;
                }
                if (socket != null) {
                    accepted(socket);
                }
            }
        }

        /**
         * 指定したBluetoothSocketを受信に使う
         *
         * @param socket 使いたいBluetoothSocket
         */
        void accepted(BluetoothSocket socket) {
            // Under the shared lock it creates a fresh entry, attaches the ConnectedTask so that
            // entry is CONNECTED with the peer address before the accept callback runs, and starts
            // reading last. The lock passed on is this listener's entry's lock, not the new
            // entry's.
            mLock.lock();
            try {
                BluetoothDevice dev = socket.getRemoteDevice();
                LogMes.i("SEGA_DEBUG", "accepted");
                final Socket socketEntry = getSocket(createSocket());
                ConnectedTask task = new ConnectedTask(socket, mLock,
                        socketEntry);
                CancellingTask cancel = new CancellingTask(mExec, task);

                socketEntry.setConnectedTask(task);
                // ホストがアクセスしてきたときに呼ばれるコールバック
                SegaLibBridge.acceptCallback(dev.getName(), dev.getAddress());

                mExec.execute(cancel);
            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     * 指定したデバイスへの接続を試みるタスク
     */
    private final class ConnectTask implements Cancelable {
        /**
         * Opens an RFCOMM link to one device for its entry, retrying and falling back as needed,
         * then hands the live link to a new ConnectedTask.
         */
        private final BluetoothDevice mDevice;
        /**
         * The socket of the current attempt, kept so cancel() on another thread can close it; set
         * to null once handed over.
         */
        private BluetoothSocket mSocket;
        private final ReentrantLock mLock;
        private final ExecutorService mExec;
        private final Socket mSocketEntry;
        private final AtomicBoolean mClosed = new AtomicBoolean();

        /**
         * コンストラクタ
         *
         * @param device    接続したいデバイス
         * @param uuid      サービスレコードに使うuuid
         * @param lock      ロック
         * @param exec      スレッドプール
         * @param socketEtr ソケット
         */
        public ConnectTask(BluetoothDevice device, UUID uuid,
                           ReentrantLock lock, ExecutorService exec, Socket socketEtr) {
            // Does no I/O; the work starts in run.
            LogMes.i("SEGADEBUG", "connect task to" + device.getAddress());
            mLock = lock;
            mExec = exec;
            mSocketEntry = socketEtr;
            mSocket = null;
            mDevice = device;
        }

        /**
         * Runs once thanks to the AtomicBoolean; closing the current socket aborts a connect()
         * blocked in run. Afterwards the entry reads SOCKET_CONNECTION_ERROR, because
         * setConnectTask(null) sets CONNECTING and setState then overrides it; if close throws,
         * the entry is left unchanged. The timeout wrapper, Socket.close and run's abort path all
         * reach this.
         */
        @Override
        public void cancel() {
            LogMes.e("SEGA_DEBUG", "cancel connect task");
            if (mClosed.getAndSet(true)) {
                LogMes.e("SEGA_DEBUG", "end cancel connect task 2");
                return;
            }
            try {
                if (mSocket != null)
                    mSocket.close();
                mSocketEntry.setConnectTask(null);
                mSocketEntry.setState(SOCKET_CONNECTION_ERROR);
            } catch (IOException e) {
                LogMes.e("SEGADEBUG", "failed to close a bluetooth socket", e);
            }
            LogMes.e("SEGA_DEBUG", "end cancel connect task");

        }

        /**
         * コールバックメソッド
         */
        public void run() {
            // Stops discovery first. Each pass creates a service-record socket and connects; on
            // failure it tries a channel-1 socket made by reflection on the same device. If that
            // also fails and the task is not cancelled, it retries after a one-second pause while
            // numAttempts stays within 2, so at most three passes, unless the first error's
            // message is "Connection refused", which aborts at once. After the loop, next() lets
            // update start the next queued device.
            LogMes.i("SEGADEBUG", "start connecting");
            mAdapter.cancelDiscovery();

            // numAttempts counts failed passes; the loop also ends as soon as cancel has set
            // mClosed.
            for (int numAttempts = 0; !mClosed.get(); ) {
                try {
                    mSocket = mDevice
                            .createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
                } catch (IOException e) {
                    LogMes.e("SEGADEBUG",
                            "failed to create a bluetooth socket", e);
                    break;
                }
                try {
                    mSocket.connect();
                    connected(mSocket);
                    // Cleared after hand-off so a later cancel() cannot close the socket now owned
                    // by the ConnectedTask.
                    mSocket = null;
                    break;
                } catch (IOException e) {
                    try {
                        Log.e("", "trying fallback...");
                        // The fallback targets the same device the failed socket was made for.
                        BluetoothDevice device = mSocket.getRemoteDevice();
                        BluetoothSocket sock = (BluetoothSocket) device
                                .getClass()
                                .getMethod("createRfcommSocket",
                                        new Class[]{int.class}).invoke(device, 1);
                        sock.connect();
                        // The fallback socket is handed over like the first one; mSocket, the
                        // failed one, is left for cancel() to close.
                        connected(sock);
                        break;
                    } catch (Exception e2) {
                        Log.e("", "Couldn't establish Bluetooth connection!");
                        if (!mClosed.get()) {
                            numAttempts++;
                            // Example: any failure other than a refusal on passes one and two
                            // retries, and a third failure brings numAttempts to 3 and aborts; a
                            // refusal aborts on the first pass.
                            if (numAttempts <= 2
                                    && !e.getMessage().equals(
                                    "Connection refused")) {
                                // 再試行
                                try {
                                    // The failed socket is closed before the pause so the next
                                    // pass starts with a new one.
                                    mSocket.close();
                                    mSocket = null;
                                } catch (IOException e2_) {
                                    LogMes.e("SEGADEBUG",
                                            "failed to close a bluetooth socket",
                                            e2_);
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e_) {
                                    // ignore
                                }
                                continue;
                            }
                            // abort
                            BluetoothDevice dev = mSocket
                                    .getRemoteDevice();
                            LogMes.e("SEGADEBUG",
                                    "couldn't connect to a bluetooth device("
                                            + dev.getAddress() + ":"
                                            + dev.getName()
                                            + "). Because -> "
                                            + e.getMessage());
                            // Abort: cancel closes the failed socket and marks the entry
                            // SOCKET_CONNECTION_ERROR.
                            cancel();
                        }
                        break;
                    }
                }
            }
            LogMes.i("SEGADEBUG", "end connecting");
            next();
        }

        /**
         * 指定したソケットを接続に使う
         *
         * @param socket 接続に使いたいソケット
         */
        void connected(BluetoothSocket socket) {
            // Under the shared lock, clears the connect task before attaching the ConnectedTask:
            // setConnectTask(null) sets CONNECTING, so this order leaves the entry CONNECTED.
            // Attaching before the callback lets the callback see the peer address, and the reader
            // starts last.
            mLock.lock();
            try {
                LogMes.i("SEGADEBUG", "connected to a bluetooth device");
                final BluetoothDevice dev = socket.getRemoteDevice();
                ConnectedTask task = new ConnectedTask(socket, mLock, mSocketEntry);
                CancellingTask cancel = new CancellingTask(mExec, task);

                mSocketEntry.setConnectTask(null);
                mSocketEntry.setConnectedTask(task);

                SegaLibBridge.connectCallback(dev.getName(), dev.getAddress());

                mExec.execute(cancel);
            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     * 接続中ソケットクラス
     */
    private final class ConnectedTask implements Cancelable {
        /**
         * Owns one open link: a reader loop copies incoming bytes into a BUFFER_SIZE buffer that
         * read() drains, while write() sends on the caller's thread.
         */
        private final BluetoothSocket mSocket;
        private final AtomicBoolean mClosed = new AtomicBoolean();

        private final ReentrantLock mLock;

        private InputStream mInStream;
        private OutputStream mOutStream;
        private byte[] mBuffer = null;
        private int mSize = 0;

        private Socket mSocketEntry = null;

        /**
         * コンストラクタ(なにも実行されていない)
         *
         * @param socket  接続用のソケット
         * @param lock    ロック
         * @param socketE ソケット
         */
        public ConnectedTask(BluetoothSocket socket, ReentrantLock lock, Socket socketE) {
            // If the streams cannot be obtained they stay null and the constructor still
            // completes.
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                LogMes.e("SEGA_DEBUG", "sockets not created", e);
            }
            mSocket = socket;
            mInStream = tmpIn;
            mOutStream = tmpOut;
            mLock = lock;
            mBuffer = new byte[BUFFER_SIZE];
            mSocketEntry = socketE;
        }

        /**
         * 接続済みのソケットを閉じる。
         */
        public void cancel() {
            // Only the first call closes the link, which makes the reader's pending call fail. The
            // streams are set to null so a later write() is skipped rather than aimed at a closed
            // socket.
            LogMes.e("SEGA_DEBUG", "cancel connected task");
            if (mClosed.getAndSet(true))
                return;
            try {
                mSocket.close();
                mOutStream = null;
                mInStream = null;
                mSocketEntry.setConnectedTask(null);
            } catch (IOException e) {
                LogMes.e("SEGA_DEBUG", "close failed", e);
            }
        }

        /**
         * コールバックメソッド
         */
        public void run() {
            // Polls available() without blocking or sleeping and reads only once bytes arrive. A
            // chunk is taken only if it fits with room to spare: with 8000 bytes unread and 200
            // available, 8200 is not below 8192, so the entry gets ERROR_RECV and the link closes
            // rather than losing data. Callers have to drain with recv to keep mSize low.
            int bytes = 0;
            InputStream is = mInStream;
            byte[] buffer = new byte[BUFFER_SIZE];
            while (!mClosed.get()) {
                try {
                    bytes = is.available();
                    if (bytes <= 0) {
                        continue;
                    }
                    if (mSize + bytes < BUFFER_SIZE) {
                        bytes = is.read(buffer, 0, bytes);
                        received(buffer, bytes);
                    } else {
                        mSocketEntry.setError(Socket.ERROR_RECV);
                        cancel();
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mSocketEntry.setError(Socket.ERROR_RECV);
                    cancel();
                    break;
                }
            }
        }

        /**
         * ソケットに指定したデータを書き込む
         *
         * @param buf 書き込みたいデータ
         */
        public synchronized void write(byte[] buf) {
            // Synchronized on the task, so writes from different threads do not interleave; after
            // cancel the null stream makes this a no-op. A failure marks ERROR_WRITE on the entry
            // and closes the link.
            try {
                if (mOutStream != null)
                    mOutStream.write(buf);
            } catch (IOException e) {
                mSocketEntry.setError(Socket.ERROR_WRITE);
                cancel();
                LogMes.e("SEGA_DEBUG", "write failed");
            }
        }

        /**
         * 受信バッファへの書き込み
         *
         * @param data 受信したデータ
         * @param len  データの長さ
         */
        synchronized void received(byte[] data, int len) {
            // Appends to mBuffer; run has already checked that mSize + len stays below
            // BUFFER_SIZE, and the loop stops early if the buffer fills.
            for (int i = 0; i < len; i++) {
                mBuffer[mSize++] = data[i];
                if (mSize >= BUFFER_SIZE) {
                    LogMes.d("SEGA_DEBUG", "buffer overflow");
                    return;
                }
            }
        }

        /**
         * 受信バッファの内容を取り出してクリアする
         *
         * @return 受信データ
         */
        synchronized byte[] read() {
            // Copies exactly mSize bytes and resets the count: chunks of 100 and 50 bytes give one
            // 150-byte array, and an immediate second call an empty one. Sharing the monitor with
            // received means a chunk is never split between two reads.
            byte[] data = new byte[mSize];
            for (int i = 0; i < mSize; i++) {
                data[i] = mBuffer[i];
            }
            mSize = 0;
            return data;
        }

        /**
         * 受信バッファに保留されているデータサイズを返す
         *
         * @return データサイズ
         */
        synchronized int getDataSize() {
            return mSize;
        }

        /**
         * 接続しているデバイスのアドレスを返す
         *
         * @return 接続しているデバイスのアドレス
         */
        String getAddress() {
            // The peer address as reported by the underlying BluetoothSocket; Socket.getAddress
            // calls this only for CONNECTED entries.
            BluetoothDevice device = mSocket.getRemoteDevice();
            return device.getAddress();
        }
    }
}
