/*
 * Drives a BLE card reader over one GATT service that has a write characteristic and a notify
 * characteristic, kept as a static singleton by getInstance. Scanning collects unique devices
 * through a LeScanCallback and reports them when a handler-posted stop fires. Connecting opens
 * GATT, discovers services and enables notifications, and only then moves the state to
 * READY_TO_READ. Each reader command goes through transmitData, which splits the payload into
 * 20-byte packets, writes them one at a time, and rebuilds the notified reply in respData. GATT
 * callbacks and a per-command watcher thread share volatile flags and wake the blocked caller
 * through notifyAll on mLock, while the higher-level helpers build small payloads, check for a
 * leading 0x90 0x00 status pair and map BLEReaderException reasons onto PlkException messages.
 */
package com.ellato.sdkblecard;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.ellato.util.Logz;
import com.ellato.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * OLEP 透传BLE接口
 * */

public class OLEBleService {

    /**
     * Log tag used by the Logz calls throughout; showLog takes its own tag argument instead.
     */
    private final static String Tag = "BLEReaderProvider";

    /**
     * BTC Service
     */
    protected final static UUID BTC_SERVICE_UUID = new UUID(0x0000FFF000001000L,
            0x800000805F9B34FBL);
    /**
     * Characteristic that transmitData writes each outgoing packet to; setNotification drops the
     * connection when it is missing.
     */
    protected final static UUID BTC_WRITE_CHARACTERISTICS_UUID = new UUID(0x0000FFF100001000L,
            0x800000805F9B34FBL);
    /**
     * Characteristic whose notifications carry reply packets; onCharacteristicChanged ignores
     * changes from any other UUID.
     */
    protected final static UUID BTC_INDICATE_CHARACTERISTICS_UUID = new UUID(0x0000FFF200001000L,
            0x800000805F9B34FBL);
    /**
     * Descriptor into which setNotificationOrIndication writes the enable-notification or
     * enable-indication value.
     */
    protected final static UUID BTC_DESCRIPTOR_IN_NOTIFY_CHARACTERISTIC = new UUID(0x0000290200001000L,
            0x800000805F9B34FBL);

    /**
     * Shared instance, created on the first getInstance call and not replaced afterwards.
     */
    private static OLEBleService provider;
    /**
     * Static, so every getInstance call overwrites it with the given application's base context,
     * and later system-service lookups use the newest one.
     */
    private static Context mContext;


    private static BleDeviceStatusListener listener;

    /**
     * Monitor for every blocking wait in this class: the connect wait, the per-packet write wait,
     * the reply wait and waitFor all wait on it, and the GATT callbacks, the watcher thread and
     * finishWithInvalidData wake them with notifyAll.
     */
    private final Object mLock = new Object();
    // Volatile: set by the GATT callbacks and the watcher thread, read by the waiting thread.
    private volatile int mError;
    /**
     * Set only by the watcher thread once its limit passes; every wait loop checks it after
     * waking.
     */
    private volatile boolean timeOut = false;
    /**
     * Set when a reply is complete or rejected, and by connectBleReader to stop its watcher; it
     * ends both the reply wait and the watcher loop.
     */
    private volatile boolean finishBeforeTimeout = false;
    /**
     * Set by onCharacteristicWrite; transmitData clears it after each packet, so the next packet
     * waits for its own write callback.
     */
    private volatile boolean writeSuccess = false;
    /**
     * Incremented by each waittingUntilTimeout call; a watcher exits quietly once the counter
     * moves past the value it captured.
     */
    private volatile int watcherGeneration;

    /**
     * Ordered so that code can compare them with < and >: values below STATE_CONNECTED_AND_READY
     * mean no usable link, READY_TO_READ allows reader commands, and CARD_RESETTED also allows
     * transmitAPDU.
     */
    protected static final int STATE_CLOSED = -2;
    protected static final int STATE_DISCONNECTED = -1;
    protected static final int STATE_DISCONNECTING = 0;
    protected static final int STATE_CONNECTING = 1;
    protected static final int STATE_CONNECTED = 2;
    protected static final int STATE_CONNECTED_AND_READY = 3;
    protected static final int STATE_READY_TO_READ = 4;
    protected static final int STATE_CARD_RESETTED = 5;


    /**
     * Written both by the GATT callbacks on their own thread and by the calling thread, and
     * re-read in the wait loops after each wake.
     */
    protected int mConnectionState;

    private String mDeviceName;
    private String mDeviceAddress;

    protected BluetoothDevice mDevice;
    protected BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;

    private ArrayList<byte[]> receivedDataList;

    private byte[] block;
    /**
     * Reassembly buffer for one reply, 300 bytes and reused across commands; receivedData gets the
     * first validDataLen bytes through StringUtil.subBytes.
     */
    byte[] respData;
    /**
     * Result of the last completed reply; null until reassembly succeeds, and null again after a
     * rejected reply.
     */
    private byte[] receivedData;
    /**
     * One slot per packet of the reply being received, sized from the first packet's low nibble; a
     * slot becomes 1 when its packet arrives.
     */
    private byte[] receivedBlockFlag;
    /**
     * Command code of the command in flight; the first packet of a reply must carry this value
     * plus one.
     */
    private byte curCmdCode;


    /**
     * Runs once, from getInstance. new Handler() binds to the calling thread's Looper, so the
     * first getInstance call must come from a thread that has one.
     */
    protected OLEBleService(Context context) {
        mContext = context;
        block = new byte[20];
        respData = new byte[300];
        receivedDataList = new ArrayList<byte[]>();
        mHandler = new Handler();
        dc = PlkBleDataContainer.getInstance();
        // Probes BLE support here, so bleState and mBluetoothAdapter are already set when
        // connectBleReader checks the adapter.
        initial_bluetooth_ble();
    }

    /**
     * Each call replaces the static context and listener even when the instance already exists;
     * the constructor and its BLE probe run only on the first call.
     */
    public static OLEBleService getInstance(Application application ,
                                                      BleDeviceStatusListener statusListener, boolean needShowLog){
        mContext = application.getBaseContext();
        listener = statusListener;
        if (null == provider)
            provider = new OLEBleService(mContext);
        return provider;
    }

    /**
     * Toggles the flag on the shared PlkBleDataContainer that gates the output of showLog.
     */
    public void setShowLog(boolean needShowLog)
    {
        dc.showLog = needShowLog;
    }

    /**
     * Writes at error level through android.util.Log, but only while dc.showLog is set.
     */
    private void showLog(String tag,String msg)
    {
        if(dc.showLog)
        {
             Log.e(tag,msg);
        }
    }

    /**
     * Outcomes of initial_bluetooth_ble, checked in this order: no BLE feature or no adapter,
     * adapter switched off, ready.
     */
    private static final byte BLE_STATE_NOT_SUPPORT = 0;
    private static final byte BLE_STATE_SUPPORT_NOT_OPEN = 1;
    private static final byte BLE_STATE_SUPPORT_AND_AVALIBLE = 2;
    /**
     * Receiver of scan results; each scanBleDevice call replaces it.
     */
    protected PlkBleScanCallback scanCallback;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True between startLeScan and stopLeScan. It makes stopLeScan do nothing when no scan is
     * running, so a delayed stop that fires after a manual stop reports nothing.
     */
    private boolean mScanning;
    private byte bleState ;
    private Handler scanHandler;
    Application app;
    /**
     * Posts the delayed scan stop; bound to the Looper of the thread that built the instance.
     */
    private Handler mHandler;
    private static final int APP_VERSION = 0x0100;
    /**
     * Shared container holding the scanned device list and the log flag.
     */
    private PlkBleDataContainer dc;
    /**
     * Called for every advertisement, so the same device arrives many times; only the first
     * sighting of each address is stored and forwarded.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // Unnamed devices are logged with a placeholder label.
                    showLog("scanned: ", device.getName() != null ? device.getName() : "device without name");
                    Logz.e("scanRecord", StringUtil.byteArrayToHexString(scanRecord));
                    int i = 0;
                    // Linear search by MAC address; i stops at the first match, or equals the list
                    // size when the address is new.
                    for ( i = 0;i < dc.mLeDevices.size() && !dc.mLeDevices.get(i).getDevice().getAddress().equals(device.getAddress()); i++) ;
                    // A new device keeps the RSSI and scan record of its first sighting; later
                    // advertisements do not update them.
                    if (i == dc.mLeDevices.size()) {
                        PlkBleDeviceInfo pbdi = new PlkBleDeviceInfo();
                        pbdi.setDevice(device);
                        pbdi.setRssi(rssi);
                        pbdi.setScanRecord(scanRecord);
                        dc.mLeDevices.add(pbdi);

                        // Forwarded at once, before the scan ends, so callers see devices as they
                        // appear.
                        scanCallback.onScannedWithDevice(pbdi);
                    }
                }
            };

    /**
     * Reports once per started scan: a failure message when nothing was found, otherwise the list
     * sorted by the natural ordering of PlkBleDeviceInfo.
     */
    protected void stopLeScan() {
        if (mScanning) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if(dc.mLeDevices.size()==0)
            {
                scanCallback.onScannedFailed("很报歉，未收到附近的蓝牙BLE设备，请稍候重试！");
            } else{
                showLog("stopLeScan", "stopLeScan");
                // Sorts in place, so dc.mLeDevices itself ends up in this order.
                Collections.sort(dc.mLeDevices);
                scanCallback.onScannedFinish(dc.mLeDevices);
            }
        }

    }

    /**
     * With enable false this only stops the current scan; with enable true it clears the previous
     * results and starts a fresh scan.
     */
    private void scanLeDevice(final boolean enable, int scanTime) {
        if (enable) {
            // A stop still pending from an earlier scan would end this one early.
            mHandler.removeCallbacksAndMessages(null);
            // A scanTime of zero or less schedules no stop, so the scan runs until stopLeScan is
            // called.
            if(scanTime > 0){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopLeScan();
                    }
                }, scanTime);
            }
            mScanning = true;
            // Cleared after mScanning is set and before the scan starts, so no result of this scan
            // is lost.
            dc.mLeDevices.clear();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            stopLeScan();
        }

    }

    /**
     * Re-probes the adapter on every call, so a Bluetooth switch changed since construction is
     * noticed; failures go to the callback instead of being thrown.
     */
    protected void scanBleDevice(PlkBleScanCallback scanCallback ,int scanTime){
        this.scanCallback = scanCallback;
        initial_bluetooth_ble();
        if (bleState == BLE_STATE_NOT_SUPPORT) {
            this.scanCallback.onScannedFailed("该手机不支持蓝牙BLE！");
            return;
        }else if(bleState == BLE_STATE_SUPPORT_NOT_OPEN){
            this.scanCallback.onScannedFailed("请先打开蓝牙！");
            return;
        }
        scanLeDevice(true,scanTime);

    }

    /**
     * Sets bleState and, when the feature exists, bluetoothManager and mBluetoothAdapter; the
     * adapter is kept even when it is switched off.
     */
    private void initial_bluetooth_ble() {
        // check if ble is support
        if (!mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            bleState = BLE_STATE_NOT_SUPPORT;
            return;
        }
        bluetoothManager = (BluetoothManager) mContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            bleState = BLE_STATE_NOT_SUPPORT;
            return;
        }

        // check if bluetooth is opened.
        if (!mBluetoothAdapter.isEnabled()) {
            bleState = BLE_STATE_SUPPORT_NOT_OPEN;
            return;
        }
        bleState = BLE_STATE_SUPPORT_AND_AVALIBLE;
    }

    /**
     * Starts a watcher thread that spins until mError becomes non-zero, finishBeforeTimeout is
     * set, a newer watcher is started, or timeOutMs has passed. Only the timeout case wakes the
     * waiters on mLock; in the other cases the thread simply ends. Every caller must set
     * finishBeforeTimeout or mError when it is done.
     */
    private void waittingUntilTimeout(final long timeOutMs) {
        // The flags are reset here, on the calling thread, so a watcher that starts late cannot
        // clear a reply that has already arrived, and an earlier watcher cannot time out a later
        // command.
        timeOut = false;
        finishBeforeTimeout = false;
        final int generation = ++watcherGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startMs, curMs;
                // Uses wall-clock time, so the limit counts from when this thread starts running,
                // not from the call.
                startMs = System.currentTimeMillis();
                while (mError == 0 && !finishBeforeTimeout && generation == watcherGeneration) {
                    curMs = System.currentTimeMillis();
                    // Example: with timeOutMs 10000, the first check at or after 10000 ms sets
                    // timeOut and leaves the loop.
                    if (curMs - startMs >= timeOutMs) {
                        timeOut = true;
                        break;
                    }
                }

                // The other exits need no notify here, because whoever set mError or
                // finishBeforeTimeout already woke the waiters or is itself the waiter.
                if (timeOut) {
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                }

            }
        }).start();
    }

    /**
     * Releases the GATT client but keeps the gatt reference; connectBleReader closes and replaces
     * any existing client before it connects again.
     */
    protected void close() {
        Logz.e(Tag, "Cleaning up...");
        if (gatt != null) {
            gatt.close();
        }
        mConnectionState = STATE_CLOSED;
    }

    /**
     * Blocks for up to millis on mLock; any notifyAll from a callback or a watcher ends the wait
     * early, and an interrupt is logged and swallowed.
     */
    protected void waitFor(final int millis) {
        synchronized (mLock) {
            try {
                mLock.wait(millis);
            } catch (final InterruptedException e) {
                Logz.e(Tag, "Sleeping interrupted");
            }
        }
    }

    /**
     * Only requests the disconnect; the state becomes DISCONNECTED later, in
     * onConnectionStateChange. With no gatt the state stays as it was.
     */
    protected void disconnect() {
        if (mConnectionState == STATE_DISCONNECTED) {
            return;
        }
        if (gatt != null) {
            mConnectionState = STATE_DISCONNECTING;
            Logz.e(Tag, "Disconnecting from the device...");
            gatt.disconnect();
        }
    }

    /**
     * Disconnect comes before close because close releases the client; the final waitFor then
     * pauses the caller for up to 600 ms on mLock.
     */
    protected void terminateConnection() {
        if (mConnectionState != STATE_DISCONNECTED) {
            disconnect();
        }
        close();
        waitFor(600);
    }

    /**
     * The descriptor is written only when setCharacteristicNotification accepts the request, and
     * its write result is not awaited, since onDescriptorWrite does nothing.
     */
    private void setNotificationOrIndication(BluetoothGattCharacteristic characteristic,
                                             boolean enable, int prop) {

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BTC_DESCRIPTOR_IN_NOTIFY_CHARACTERISTIC);
        if (gatt.setCharacteristicNotification(characteristic, enable)) {
            if (prop == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                Logz.e(Tag, "write notification in descriptor");
            } else {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                Logz.e(Tag, "write indication in descriptor");
            }
        }
    }

    /**
     * Needs a discovered service. A missing service or a missing characteristic tears the link
     * down through terminateConnection before ERROR_NOT_BLE_READER is thrown.
     */
    private void setNotification() throws BLEReaderException {
        BluetoothGattService dfuService = gatt.getService(BTC_SERVICE_UUID);
        if (dfuService == null) {
            Logz.e(Tag, "Connected. Service read and write not found");
            terminateConnection();
            throw new BLEReaderException(BLEReaderException.ERROR_NOT_BLE_READER);
        }
        writeCharacteristic = dfuService.getCharacteristic(BTC_WRITE_CHARACTERISTICS_UUID);
        notifyCharacteristic = dfuService.getCharacteristic(BTC_INDICATE_CHARACTERISTICS_UUID);

        if (writeCharacteristic == null || notifyCharacteristic == null) {
            terminateConnection();
            throw new BLEReaderException(BLEReaderException.ERROR_NOT_BLE_READER);
        }
        setNotificationOrIndication(notifyCharacteristic, true, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /**
     * Runs on a binder thread, not on the caller's; each handler records its outcome in the shared
     * fields and wakes the waiters on mLock.
     */
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            Logz.e(Tag, "Connected to GATT server");
                            mConnectionState = STATE_CONNECTED;
                            // Bonded devices get a pause of up to 1600 ms on mLock before
                            // discovery, so a Service Changed indication can arrive first; a
                            // notifyAll can cut it short.
                            if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                                Logz.e(Tag, "Waiting 1600 ms for a possible Service Changed indication...");
                                waitFor(1600);
                            }
                            // After a successful start the method returns without waking the
                            // connect wait, which stays in STATE_CONNECTED until
                            // onServicesDiscovered runs.
                            boolean success = gatt.discoverServices();
                            Logz.e(Tag, "Attempting to start service discovery... " + (success ? "succeed" : "failed"));
                            // A failed discovery start sets mError and falls through to the notify
                            // below, which ends the connect wait.
                            if (!success)
                                mError = 7;
                            else
                                return;
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            Logz.e(Tag, "Disconnected from GATT server");
                            mConnectionState = STATE_DISCONNECTED;
                            // conn is the callback given to connectDevice; this branch calls it on
                            // every clean disconnect, including one requested through
                            // disconnect().
                            conn.onConnectLost();
                        }
                    } else {
                        Logz.e(Tag, "Connection state change error: " + status + " newState: " + newState);
                        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            Logz.e(Tag, "listener.onConnectionLost");
                            // With an error status, loss is reported only if the link had reached
                            // at least STATE_CONNECTED, so a failed first attempt is not reported
                            // as a lost connection.
                            if (mConnectionState >= STATE_CONNECTED) {
                                conn.onConnectLost();
                            }
                            mConnectionState = STATE_DISCONNECTED;
                        }
                        // Any non-success status sets mError, whatever newState is.
                        mError = 7;
                    }

                    // Reached in every case except a successfully started discovery.
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                }

                @Override
                public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Logz.e(Tag, "Services discovered");
                        // Setting STATE_CONNECTED_AND_READY is what lets the wait loop in
                        // connectBleReader exit.
                        mConnectionState = STATE_CONNECTED_AND_READY;
                    } else {
                        Logz.e(Tag, "Service discovery error: " + status);
                        mError = 7;
                    }
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                }

                @Override
                public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
                }

                @Override
                public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
                    // The status is not checked: any write callback counts as success and releases
                    // the next packet.
                    Logz.e("onCharacteristicWrite","onCharacteristicWrite");
                    // Notify waiting thread
                    writeSuccess = true;
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                }

                @Override
                public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
                }

                @Override
                public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
                }

                @Override
                public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
                    Logz.e("onCharacteristicChanged","onCharacteristicChanged");
                    // Reply framing: the first packet holds the number of following packets in its
                    // low nibble, the response code in byte 1 and payload from byte 2; each later
                    // packet starts with 0xC0 plus its index and carries payload from byte 1.
                    if (characteristic.getUuid().equals(BTC_INDICATE_CHARACTERISTICS_UUID)) {
                        byte[] data = characteristic.getValue();
                        if (data != null && data.length > 0) {
                            Logz.e("received data:", StringUtil.byteArrayToHexString(data));

                            // An empty list means this is the first packet of the reply; it must
                            // echo curCmdCode plus one, e.g. 0x70 for command 111 (0x6F).
                            if (receivedDataList.size() == 0) {
                                // A first packet that is too short or has the wrong code ends the
                                // wait with receivedData still null, which transmitData turns into
                                // ERROR_DATA_INVALID.
                                if (data.length < 2 || curCmdCode + 1 != data[1]) {
                                    finishBeforeTimeout = true;
                                    // Notify waiting thread
                                    synchronized (mLock) {
                                        mLock.notifyAll();
                                    }
                                    return;
                                }
                                // Example: a header of 0x02 means two more packets, so there are
                                // three flags.
                                receivedBlockFlag = new byte[(data[0] & 0xf) + 1];
                            }

                            // Duplicates are recognised by the header byte alone; a repeated
                            // packet is dropped without notice.
                            for (byte[] d : receivedDataList) {
                                // received same data packet twice.
                                if (d[0] == data[0]) {
                                    return;
                                }
                            }

                            // The first packet goes to slot 0 and a 0xCn header maps to slot n;
                            // any other header byte also maps to slot 0.
                            int flagIndex = (data[0] & 0xf0) == 0xc0 ? (data[0] & 0xf) : 0;
                            // An index beyond the announced count, e.g. 0xC3 after a first packet
                            // that announced two more, rejects the whole reply.
                            if (flagIndex >= receivedBlockFlag.length) {
                                finishWithInvalidData();
                                return;
                            }

                            receivedDataList.add(data);
                            receivedBlockFlag[flagIndex] = 1;

                            // Returns until every slot is 1; the reply is assembled only on the
                            // packet that completes the set, in whatever order the packets
                            // arrived.
                            for (byte i = 0; i < receivedBlockFlag.length; i++) {
                                if (receivedBlockFlag[i] != 1) {
                                    return;
                                }
                            }


                            short validDataLen = 0;
                            byte blockIndex;
                            // List element 0 is the packet that passed the code-echo check, since
                            // that check runs only while the list is empty.
                            for (byte i = 0; i < receivedDataList.size(); i++) {
                                byte[] arr = receivedDataList.get(i);
                                if (i == 0) {
                                    if (arr.length < 2 || arr.length - 2 > respData.length) {
                                        finishWithInvalidData();
                                        return;
                                    }
                                    // The first packet's payload fills respData from offset 0, at
                                    // most 18 bytes from a 20-byte packet.
                                    StringUtil.byteArrayCopy(arr, 2, respData, 0, (short) (arr.length - 2));
                                    validDataLen += arr.length - 2;
                                } else {
                                    blockIndex = (byte) (arr[0] & 0xf);
                                    // Packet n lands after the first packet's 18 bytes plus 19 for
                                    // each earlier continuation, so 0xC2 writes at 18 + 19 = 37.
                                    int toOffset = 18 + 19 * (blockIndex - 1);
                                    // Rejects a continuation with index 0, and any packet that
                                    // would write past the 300-byte buffer.
                                    if (blockIndex < 1 || toOffset + arr.length - 1 > respData.length) {
                                        finishWithInvalidData();
                                        return;
                                    }
                                    StringUtil.byteArrayCopy(arr, 1, respData, toOffset, (short) (arr.length - 1));
                                    validDataLen += arr.length - 1;
                                }
                            }
                            // validDataLen is a short that sums the byte counts; this range check
                            // rejects a sum that went negative or past the buffer.
                            if (validDataLen < 0 || validDataLen > respData.length) {
                                finishWithInvalidData();
                                return;
                            }
                            // Example: packets of 20, 20 and 14 bytes give 18 + 19 + 13 = 50 bytes
                            // of reply.
                            receivedData = StringUtil.subBytes(respData, (short) 0, validDataLen);
                            finishBeforeTimeout = true;
                            // Notify waiting thread
                            synchronized (mLock) {
                                mLock.notifyAll();
                            }
                        }

                    }
                }
            };


    /**
     * Rejects a reply: clears the result and wakes the waiter, which then throws
     * ERROR_DATA_INVALID.
     */
    private void finishWithInvalidData() {
        receivedData = null;
        finishBeforeTimeout = true;
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    /**
     * Blocks the caller until services are discovered, the link fails or connectTimeout ms pass;
     * it returns true or throws, never false.
     */
    public boolean connectBleReader(final String mac, long connectTimeout) throws BLEReaderException {
        if (mBluetoothAdapter == null) {
            throw new BLEReaderException(BLEReaderException.ERROR_BLE_NOT_VALID);
        }
        if (!mBluetoothAdapter.isEnabled()) {
            throw new BLEReaderException(BLEReaderException.ERROR_BLE_NOT_VALID);
        }

        // Reset before the watcher starts, since the watcher exits at once on a non-zero mError.
        mError = BluetoothGatt.GATT_SUCCESS;

        mConnectionState = STATE_CONNECTING;
        // Started before connectGatt, so the limit covers the whole attempt, service discovery
        // included.
        waittingUntilTimeout(connectTimeout);

        Logz.e(Tag, "Connecting to the device...");
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and that
        // exception passes straight out of this method.
        mDevice = mBluetoothAdapter.getRemoteDevice(mac);
        if (gatt == null)
            gatt = mDevice.connectGatt(mContext, false, mGattCallback);
        else {
            gatt.close();
            gatt = null;
            Logz.e(Tag, "Trying to use an existing mBluetoothGatt for connection:" + mDevice.getAddress());
            gatt = mDevice.connectGatt(mContext, false, mGattCallback);
        }

        try {
            synchronized (mLock) {
                // Waits through CONNECTING and CONNECTED; the loop ends on CONNECTED_AND_READY,
                // DISCONNECTED, a non-zero mError or the watcher's timeout.
                while (((mConnectionState == STATE_CONNECTING) || mConnectionState == STATE_CONNECTED)
                        && mError == BluetoothGatt.GATT_SUCCESS && !timeOut) {
                    mLock.wait();
                }
            }
        } catch (final InterruptedException e) {
            Logz.e(Tag, "Sleeping interrupted");
        }

        Logz.e("mConnectionState:", String.valueOf(mConnectionState));
        Logz.e("mError", String.valueOf(mError));
        Logz.e("timeOut", timeOut ? "true" : "false");

        // Stops the watcher, so it cannot time out after this point.
        finishBeforeTimeout = true;
        if (timeOut) {
            throw new BLEReaderException(BLEReaderException.ERROR_TIMEOUT);
        } else if (gatt == null) {
            Logz.e(Tag, "Bluetooth adapter disabled");
            throw new BLEReaderException(BLEReaderException.ERROR_BLE_NOT_VALID);
        } else if (mConnectionState == STATE_DISCONNECTED) {
            Logz.e(Tag, "Device got disconnected before service discovery finished");
            // A disconnect during discovery still closes the client before the failure is thrown.
            terminateConnection();
            throw new BLEReaderException(BLEReaderException.ERROR_CONNECT_FAILED);
        }
        // Reached on success and also when mError ended the wait without a disconnect;
        // setNotification then throws if the service was not discovered.
        setNotification();
        try {
            // Fixed one-second pause after notifications are requested, without waiting for
            // onDescriptorWrite, before commands are allowed.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // From here isConnect returns true and the card can be powered on.
        mConnectionState = STATE_READY_TO_READ;

        return true;
    }

    /**
     * synchronized on this, so only one command runs at a time; a second caller blocks until the
     * first returns or throws.
     */
    private synchronized byte[] transmitData(byte cmdCode, byte[] dataToSend, short off, short len, long timoutMs)
            throws BLEReaderException {
        // Per-command state is cleared before the watcher thread starts, so flags and an error
        // code left over from the previous command or link cannot end this wait.
        mError = BluetoothGatt.GATT_SUCCESS;
        receivedDataList.clear();
        receivedData = null;
        finishBeforeTimeout = false;
        writeSuccess = false;
        waittingUntilTimeout(timoutMs);

        // Set before the first write, so a reply is never checked against the previous command
        // code.
        curCmdCode = cmdCode;

        // first packet carries 18 data bytes, following packets 19
        int blocks = (len <= (20 - 2) ? 1 : (1 + ((len - 18) % 19 == 0 ? (len - 18) / 19 : (len - 18) / 19 + 1)));
        // Cursor into dataToSend. Example: len 50 makes blocks 3, since 50 - 18 = 32 is one full
        // 19-byte packet plus 13 left; len 37 leaves exactly 19 and makes 2; any len up to 18
        // makes 1.
        short dataToSendOff = off;
        for (short i = 0; i < blocks; i++) {
            byte[] apdu;
            if (i == 0) {
                // A single packet has header 0 and is only 2 + len bytes long; len 0, as used by
                // power on and off, sends only the header and the command code.
                if (blocks == 1) {
                    apdu = new byte[2 + len];
                    apdu[0] = 0;
                    apdu[1] = cmdCode;
                    StringUtil.byteArrayCopy(dataToSend, dataToSendOff, apdu, (short) 2, len);
                    dataToSendOff += len;
                } else {
                    apdu = new byte[20];
                    // Header byte 0 tells how many packets follow, e.g. 2 for a command split into
                    // 3 packets.
                    apdu[0] = (byte) (blocks - 1);
                    apdu[1] = cmdCode;
                    StringUtil.byteArrayCopy(dataToSend, dataToSendOff, apdu, (short) 2, (short) 18);
                    dataToSendOff += 18;
                }
            } else {
                // The last packet is sized to the bytes left; for len 50, packet 2 carries 13
                // bytes in 14.
                if (i == blocks - 1) {
                    apdu = new byte[1 + (off + len - dataToSendOff)];
                    // Continuation header is 0xC0 plus the packet index, so the second packet
                    // starts with 0xC1.
                    apdu[0] = (byte) (0xc0 | i);
                    StringUtil.byteArrayCopy(dataToSend, dataToSendOff, apdu, (short) 1, (short) (off + len - dataToSendOff));
                } else {
                    apdu = new byte[20];
                    apdu[0] = (byte) (0xc0 | i);
                    StringUtil.byteArrayCopy(dataToSend, dataToSendOff, apdu, (short) 1, (short) 19);
                    dataToSendOff += 19;
                }

            }

            Logz.e("writeCharacteristic", StringUtil.byteArrayToHexString(apdu));
            writeCharacteristic.setValue(apdu);
            // A packet counts as sent once onCharacteristicWrite fires, and the next packet is
            // written only after that, as BluetoothGatt handles one operation at a time.
            gatt.writeCharacteristic(writeCharacteristic);

            try {
                synchronized (mLock) {
                    while (!writeSuccess && !timeOut) {
                        mLock.wait();
                    }
                }
            } catch (final InterruptedException e) {
                Logz.e(Tag, "Sleeping interrupted");
            }

            // A timeout here aborts the command part-way; the remaining packets are not sent.
            if (timeOut) {
                throw new BLEReaderException(BLEReaderException.ERROR_TIMEOUT);
            }

            // Cleared so that the next packet's wait needs a new write callback.
            writeSuccess = false;
        }
        try {
            synchronized (mLock) {
                // Waits while the link is READY_TO_READ or CARD_RESETTED; a disconnect drops the
                // state to DISCONNECTED, and the notify in onConnectionStateChange ends the wait.
                while (mConnectionState > STATE_CONNECTED_AND_READY && !finishBeforeTimeout && !timeOut) {
                    mLock.wait();
                }
            }
        } catch (final InterruptedException e) {
            Logz.e(Tag, "Sleeping interrupted");
        }

        // Checked in this order: timeout, then lost link, then a rejected or missing reply.
        if (timeOut) {
            throw new BLEReaderException(BLEReaderException.ERROR_TIMEOUT);
        }

        if (mConnectionState < STATE_CONNECTED_AND_READY) {
            throw new BLEReaderException(BLEReaderException.ERROR_CONNECTION_LOST);
        }

        if (receivedData == null) {
            Logz.e("BTC_ERROR_DATA_INVALID", "receive null");
            throw new BLEReaderException(BLEReaderException.ERROR_DATA_INVALID);
        }

        return receivedData;

    }

    /**
     * Default reply limit of 10 seconds used by the fixed commands.
     */
    private static final long SIMPLE_APDU_RESP_TIMEOUT = 10 * 1000l;

    /**
     * Command 98 with an empty payload; a 0x90 0x00 reply moves the state to CARD_RESETTED and
     * returns the bytes after the status pair, which are logged as the ATR.
     */
    private byte[] cardPoverOn() throws BLEReaderException {
        if (mConnectionState < STATE_READY_TO_READ) {
            throw new BLEReaderException(BLEReaderException.ERROR_STATUS_CMD_NOT_MATCH);
        }
        byte[] res = transmitData((byte) 98, null, (short) 0, (short) 0, SIMPLE_APDU_RESP_TIMEOUT);
        Logz.e("BLE ATR", StringUtil.byteArrayToHexString(res));
        if (res != null) {
            // -127 is the signed form of 0x81, so this matches the reply 0x6E 0x81, which the log
            // treats as no card in the reader.
            if (res.length == 2 && res[0] == 0x6e && res[1] == -127) {
                Logz.e("cardPoverOn", "no card on reader"); // no card in reader
                throw new BLEReaderException(BLEReaderException.ERROR_CARD_NOT_AVALIABLE);
            } else if (res.length >= 2 && res[0] == (byte) 0x90 && res[1] == 0x00) {
                mConnectionState = STATE_CARD_RESETTED;
                return StringUtil.subBytes(res, (short) 2, (short) (res.length - 2));
            }
        }
        throw new BLEReaderException(BLEReaderException.ERROR_DATA_INVALID);
    }

    /**
     * Command 111 carrying the APDU, allowed only after a successful power-on. The reply needs the
     * 0x90 0x00 prefix and at least 2 more bytes, and only those further bytes are returned.
     */
    public byte[] transmitAPDU(byte[] apdu, short off, short len, long timoutMs) throws BLEReaderException {
        if (mConnectionState < STATE_CARD_RESETTED) {
            throw new BLEReaderException(BLEReaderException.ERROR_STATUS_CMD_NOT_MATCH);
        }
        Logz.e("BLE transmit:", StringUtil.byteArrayToHexString(apdu, off, len));
        byte[] res = transmitData((byte) 111, apdu, off, len, timoutMs);
        if (res.length >= 4 && res[0] == (byte) 0x90 && res[1] == 0x00) {
            Logz.e("BLE resp:", StringUtil.byteArrayToHexString(res, 2, (short) (res.length - 2)));
            return StringUtil.subBytes(res, (short) 2, (short) (res.length - 2));
        }

        throw new BLEReaderException(BLEReaderException.ERROR_DATA_INVALID);
    }

    /**
     * Command 110 with an empty payload; on success the state drops back to READY_TO_READ, so
     * transmitAPDU needs another power-on. A reply without 0x90 0x00 gives false.
     */
    public boolean cardPoverOff() throws BLEReaderException {
        if (mConnectionState < STATE_READY_TO_READ) {
            throw new BLEReaderException(BLEReaderException.ERROR_STATUS_CMD_NOT_MATCH);
        }
        byte[] res = transmitData((byte) 110, null, (short) 0, (short) 0, SIMPLE_APDU_RESP_TIMEOUT);
        if (res != null && res.length >= 2 && res[0] == (byte) 0x90 && res[1] == 0x00) {
            mConnectionState = STATE_READY_TO_READ;
            return true;
        }

        return false;
    }

    /**
     * True from the end of connectBleReader until a disconnect or close changes the state.
     */
    public boolean isConnect(){
        if(mConnectionState < STATE_READY_TO_READ){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Only requests the disconnect; isConnect turns false once the callback reports it.
     */
    public void disconnectBle(){
        disconnect();
    }

    /**
     * Closes the GATT client and marks the state CLOSED; the singleton itself stays.
     */
    public void destroy(){
        close();
    }

    /**
     * Swallows the exception, so any failure, the state precondition included, gives false.
     */
    public boolean poverOffCard (){
        try {
            return cardPoverOff();
        } catch (BLEReaderException e) {
            Logz.e("BLEReaderException", String.valueOf(e.getReason()));
            return false;
        }
    }

    /**
     * Sends the whole array; a BLEReaderException becomes a plain Exception whose message is the
     * numeric reason.
     */
    public byte[] transmitAPDU(byte[] cmdByte, long executeTimeOut) throws Exception {
        try {
            return transmitAPDU(cmdByte, (short) 0, (short) cmdByte.length, executeTimeOut);
        } catch (BLEReaderException e) {
            Logz.e("BLEReaderException", String.valueOf(e.getReason()));
            throw new Exception(String.valueOf(e.getReason()));
        }
    }

    /**
     * Callback from the latest connectDevice call; the GATT callback also uses it to report a lost
     * link.
     */
    PlkBleConnectCallback conn;
    /**
     * Every failure, including a BLEReaderException, ends in onConnectFailed: a timeout (reason 2)
     * with "连接超时！", any other with "连接失败!".
     */
    protected void connectDevice(String deviceAddress, PlkBleConnectCallback conn, long timeOut)throws PlkException{
        // The callback is stored before connecting, since disconnect events during the attempt
        // already go to it.
        this.mDeviceAddress = deviceAddress;
        this.mDeviceName = "蓝牙读卡器";
        this.conn = conn;
        String failMsg = "连接失败!";
        try {

            if (connectBleReader(mDeviceAddress, timeOut)) {
                conn.onConnectSuccess();
                return;
            }

        } catch (BLEReaderException e) {
            e.printStackTrace();
            if (e.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                failMsg = "连接超时！";
            }
        }
        conn.onConnectFailed(failMsg);
    }

    /**
     * Powers the card on and returns the reply's payload as a hex string; every BLEReaderException
     * becomes the same PlkException.
     */
    protected String resetDevice()throws PlkException{
        try {
           byte[] res = cardPoverOn();
            return StringUtil.byteArrayToHexString(res);
        } catch (BLEReaderException e2) {
            e2.printStackTrace();
            throw new PlkException("上电失败！");
        }
    }

    protected boolean closeSession() throws PlkException {
        try {
            return cardPoverOff();
        } catch (BLEReaderException e) {
            Logz.e("BLEReaderException", String.valueOf(e.getReason()));
            return false;
        }
    }

    /**
     * Accepts 10 to 526 hex characters, an even count once spaces are removed, i.e. 5 to 263
     * bytes, and sends them as command 111.
     */
    protected String transmitDataSync(String data, long timeOut) throws PlkException {
        data = data.replaceAll(" ","");
        if (data.length() < 10 || data.length() % 2 != 0 || data.length() > 526) {
            throw new PlkException("发送的命令数据有误！");
        }
        byte[] temp = PlkUtilTool.hexStringToByteArray(data);
        try {
            byte[] res = transmitData((byte) 111, temp, (short) 0, (short) temp.length, timeOut);
            // Needs at least one byte after 0x90 0x00; a bare status pair counts as failure.
            if (res == null || res.length <= 2 || res[0] != (byte) 0x90 || res[1] != 0x00) {
                throw new PlkException("发送失败！");
            }
            return StringUtil.byteArrayToHexString(res, 2, res.length - 2);
        } catch (BLEReaderException e1) {
            // Only timeout and lost link get their own messages; any other reason falls through to
            // the generic failure below.
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
        }
        throw new PlkException("发送失败！");

    }

    protected void disConnect() throws PlkException {
        disconnectBle();
    }

    /**
     * The constant's first two bytes are skipped, so only the rest is sent under command 67;
     * returns the payload as hex, or null when the reply lacks 0x90 0x00 or any payload.
     */
    protected String getEnergyInfo()throws PlkException{
        try {
            byte[] res = transmitData((byte) 67, PlkBleConstant.PLK_BLE_PROTOCOL_ENERGY, (short) 2,
                    (short) (PlkBleConstant.PLK_BLE_PROTOCOL_ENERGY.length - 2), SIMPLE_APDU_RESP_TIMEOUT);
            if (res != null && res.length > 2 && res[0] == (byte) 0x90 && res[1] == 0x00) {
              return  StringUtil.byteArrayToHexString(res, 2, res.length - 2);
            }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
            throw new PlkException("发送失败！");
        }
        return null;
    }

    /**
     * Same pattern as getEnergyInfo with command 118 and the device-info constant: payload as hex,
     * or null for a status-only or failed reply.
     */
    protected String getDeviceInfo()throws PlkException{

        try {
            byte[] res = transmitData((byte) 118, PlkBleConstant.PLK_BLE_PROTOCOL_INFOR, (short) 2,
                    (short) (PlkBleConstant.PLK_BLE_PROTOCOL_INFOR.length - 2), SIMPLE_APDU_RESP_TIMEOUT);
            if (res != null && res.length > 2 && res[0] == (byte) 0x90 && res[1] == 0x00) {
               return StringUtil.byteArrayToHexString(res, 2, res.length - 2);
            }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
            throw new PlkException("发送失败！");

        }
        return null;
    }

    /**
     * Command 51 with the DFU-mode constant minus its first two bytes; any 0x90 0x00 reply, even
     * one without payload, counts as success.
     */
    protected boolean setStateToDFU()throws PlkException{
        try {
            byte[] res = transmitData((byte) 51, PlkBleConstant.PLK_BLE_PROTOCOL_SET_MODE_DFU, (short) 2,
                    (short) (PlkBleConstant.PLK_BLE_PROTOCOL_SET_MODE_DFU.length - 2), SIMPLE_APDU_RESP_TIMEOUT);
            if (res == null || res.length < 2 || res[0] != (byte) 0x90 || res[1] != 0x00) {
                return false;
            } else {
                return true;
            }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
           throw  new  PlkException("发送失败！");
        }
    }

    /**
     * Command 112; returns the first payload byte, or -1 when the reply lacks 0x90 0x00 or a
     * payload byte, so a payload byte of 0xFF also reads as -1.
     */
    protected byte getValtageState()throws PlkException{
        try {
            byte[] resp_buff = transmitData((byte) 112, PlkBleConstant.PLK_BLE_PROTOCOL_GET_VALTAGE_STATE, (short) 2,
                    (short) (PlkBleConstant.PLK_BLE_PROTOCOL_GET_VALTAGE_STATE.length - 2), SIMPLE_APDU_RESP_TIMEOUT);
            if (resp_buff == null || resp_buff.length <= 2 || resp_buff[0] != (byte) 0x90 || resp_buff[1] != 0x00) {
                return  -1;
            } else {
                return resp_buff[2];
            }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
               throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
            throw new PlkException("发送失败！");
        }

    }
  //以下为接口扩展

    /**设置BLE设备参数
     *
     * @param parType => 0x01 - 长度1-20; 0x02 - 长度6; 0x03 - 长度8; 0x04 - 长度29
     * @param parArr
     * @param off
     * @param len
     * @return
     * @throws PlkException
     */
    protected boolean setBleDeviceParameter( byte parType, byte[] parArr,short off,short len)throws PlkException{
        // Types other than 1 to 4 pass without any length check.
        if((parType== 0x01&&(len > 20 || len <= 0))
                || (parType == 0x02&&len != 6)
                || (parType == 0x03&&len != 8) || (parType== 0x04&&len != 29) )
        {
            throw new PlkException("Invalid parameter length！");
        }
        // Bytes 0 and 1 only mirror the packet header and are skipped by offset 2 below, so the
        // device sees the type byte plus len parameter bytes; type 2 builds 9 bytes and sends 7.
        byte[] cmd_buff = new byte[3 + len];
        cmd_buff[0] = 0;
        cmd_buff[1] = (byte)0x95;
        // Type 4 goes out as 0xF0; every other type is sent as given.
        if(parType==4)
        {
            cmd_buff[2] = (byte) 0xf0;
        }else{
            cmd_buff[2] = parType;
        }

        PlkUtilTool.arrayCopy(parArr,off,cmd_buff,3,len);
        try {
            byte[] resp_buff = transmitData((byte) 0x95, cmd_buff, (short) 2,
                    (short) (cmd_buff.length - 2), SIMPLE_APDU_RESP_TIMEOUT);
         if(resp_buff != null && resp_buff.length >= 2 && resp_buff[0] == (byte) 0x90 && resp_buff[1] == 0x00){
             return true;
         }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
            throw new PlkException("发送失败！");
        }

     // A reply without 0x90 0x00 gives false rather than an exception.
     return false;
    }
    /**设置RTC和BLE参数
     *
     * @param parType => 0x01 - 0x05，超出范围返回false；为0x01时只发送par的低字节
     * @param par
     * @throws PlkException
     */

    protected boolean setBleParameter(  byte  parType,short par )throws PlkException{
        // Types outside 1 to 5 return false without sending anything.
        if (parType >= 1 && parType <= 5) {
            byte[] cmd_buff;
            cmd_buff = new byte[5];
            cmd_buff[0] = 0;
            cmd_buff[1] = (byte) 0x98;
            cmd_buff[2] = parType;
            // Big-endian 16-bit value: par 0x0123 sends 01 23, while type 1 sends 00 23, keeping
            // only the low byte.
            if (parType != 1) {
                cmd_buff[3] = (byte) ((par & 0xff00) >> 8);
                cmd_buff[4] = (byte) (par & 0xff);
            } else {
                cmd_buff[3] = (byte) 0;
                cmd_buff[4] = (byte) par;
            }
            try {
                byte[] resp_buff = transmitData((byte) 0x98, cmd_buff, (short) 2,
                        (short) (cmd_buff.length - 2), SIMPLE_APDU_RESP_TIMEOUT);
                if (resp_buff != null && resp_buff.length >= 2 && resp_buff[0] == (byte) 0x90 && resp_buff[1] == 0x00) {
                    return true;
                }
            } catch (BLEReaderException e1) {
                if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                    throw new PlkException("发送超时！");
                } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                    throw new PlkException("连接已断开！");
                }
                throw new PlkException("发送失败！");
            }
        }
        return  false;
    }

        /**控制LED
         *
         * @param isLightOn   -  true     LED亮
         *                      false     LED灭
         *
         */

    protected boolean setLedLightOnOrOff(Boolean isLightOn)throws PlkException
    {
        byte[] cmd_buff;
        cmd_buff = new byte[3];
        cmd_buff[0] = 0;
        cmd_buff[1] = 0x41;
        // Unboxes isLightOn, so a null argument throws NullPointerException.
        if (isLightOn) {
            cmd_buff[2] = 1;      //灯的状态: 1-亮, 2-灭, 3-设置亮时间,灭时间
        }
        else {
            cmd_buff[2] = 2;
        }

        try {
            byte[] resp_buff = transmitData((byte) 0x41, cmd_buff, (short) 2,
                    (short) (cmd_buff.length - 2), SIMPLE_APDU_RESP_TIMEOUT);
            if (resp_buff != null && resp_buff.length >= 2 && resp_buff[0] == (byte) 0x90 && resp_buff[1] == 0x00) {
                return true;
            }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
            throw new PlkException("发送失败！");
        }


        return false;
    }
        /**闲置多少秒BLE连接断开
         *
         * @param timeToPoverOff
         * @return  true 设置成功
         *          false 设置失败
         */
    protected boolean setTimeToPowerOff( short timeToPoverOff)throws PlkException {
        // Sends the seconds big-endian after the code pair; 300, for example, becomes 01 2C.
        byte[] cmd_buff = new byte[4];
        cmd_buff[0] = 0;
        cmd_buff[1] = (byte) 0x99;
        cmd_buff[2] = (byte) ((timeToPoverOff & 0xff00) >> 8);
        cmd_buff[3] = (byte) (timeToPoverOff & 0xff);

        try {
            byte[] resp_buff = transmitData((byte) 0x99, cmd_buff, (short) 2,
                    (short) (cmd_buff.length - 2), SIMPLE_APDU_RESP_TIMEOUT);
            if (resp_buff != null && resp_buff.length >= 2 && resp_buff[0] == (byte) 0x90 && resp_buff[1] == 0x00) {
                return true;
            }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
            throw new PlkException("发送失败！");
        }
        return false;

    }
    /**控制LED闪烁
     *
     * @param msLightOn 亮的时间，毫秒。
     * @param msLightOff 灭的时间，毫秒。
     * @return
     * @throws PlkException
     */
    protected boolean settledLightOnAndOffTime(short msLightOn,short msLightOff)throws PlkException{

        byte[] cmd_buff;
        cmd_buff = new byte[7];
        cmd_buff[0] = 0;
        cmd_buff[1] = 0x41;
        cmd_buff[2] = 3;      //灯的状态: 1-亮, 2-灭, 3-设置亮时间,灭时间

        // Both durations go out big-endian: 500 on and 1000 off send 03 01 F4 03 E8 after the code
        // pair.
        cmd_buff[3] = (byte) ((msLightOn & 0xff00) >> 8);
        cmd_buff[4] = (byte) (msLightOn & 0xff);
        cmd_buff[5] = (byte) ((msLightOff & 0xff00) >> 8);
        cmd_buff[6] = (byte) (msLightOff & 0xff);

        try {
            byte[] resp_buff = transmitData((byte) 0x41, cmd_buff, (short) 2,
                    (short) (cmd_buff.length - 2), SIMPLE_APDU_RESP_TIMEOUT);
            if (resp_buff != null && resp_buff.length >= 2 && resp_buff[0] == (byte) 0x90 && resp_buff[1] == 0x00) {
                return true;
            }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
            throw new PlkException("发送失败！");
        }
        return false;
    }
    /**校验对码PIN
     *
     * @param pin HEX 格式，12位字符串 如：FFFFFFFFFFFF
     * @param duringTime : 秒，等待用户输入Click的时间，取值限制在0-255
     * @return
     * @throws PlkException
     */
    protected boolean setPinToPair(String pin, short duringTime)throws PlkException{
       // Only the length is checked here; non-hex characters are left to PlkUtilTool, and its
       // exception maps to the same message.
       if(pin == null || pin.length() != 12) {
            throw new PlkException("PIN输入格式有误！");
        }
        byte[] pinArr = null;
        try {
            pinArr = PlkUtilTool.hexStringToByteArray(pin);
        } catch (Exception e) {
            throw new PlkException("PIN输入格式有误！");
        }
        byte[] cmd_buff = new byte[10];

        cmd_buff[0] = 0;
        cmd_buff[1] = 0x77;
        cmd_buff[2] = 1; //校验PIN
        // The sent payload is subcommand 1, six PIN bytes and one wait byte, 8 bytes in all.
        PlkUtilTool.arrayCopy(pinArr,0,cmd_buff,3,6);
        // Clamped to 0..255 so it fits in one byte; the reply wait stays SIMPLE_APDU_RESP_TIMEOUT
        // whatever this value is.
        if(duringTime > 255){
            duringTime = 255;
        }else if(duringTime < 0){
            duringTime = 0;
        }
        cmd_buff[9] = (byte)(duringTime & 0xff);
        try {
            byte[] resp_buff = transmitData((byte) 0x77, cmd_buff, (short) 2,
                    (short) (cmd_buff.length - 2), SIMPLE_APDU_RESP_TIMEOUT);
            Logz.e("setPinToPair", StringUtil.byteArrayToHexString(resp_buff));
            // Success needs the status pair plus a third byte equal to 1; any other third byte, or
            // none, gives false.
            if (resp_buff != null && resp_buff.length >= 3 && resp_buff[0] == (byte) 0x90 && resp_buff[1] == 0x00 && resp_buff[2] == 1) {
                return true;
            }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
            throw new PlkException("发送失败！");
        }
        return false;

    }
    /**使用PIN对码
     *
     * @param pin
     * @return
     * @throws PlkException
     */
    protected Boolean pairByPin(String pin)throws PlkException{
        if(pin == null || pin.length() != 12) {
            throw new PlkException("PIN输入格式有误！");
        }
        byte[] pinArr = null;
        try {
            pinArr = PlkUtilTool.hexStringToByteArray(pin);
        } catch (Exception e) {
            throw new PlkException("PIN输入格式有误！");
        }
        byte[] cmd_buff = new byte[9];

        cmd_buff[0] = 0;
        cmd_buff[1] = 0x77;
        cmd_buff[2] = 2; //校验PIN,并对码
        // Subcommand 2 with the six PIN bytes, 7 bytes sent; success needs the same third byte of
        // 1 as setPinToPair.
        PlkUtilTool.arrayCopy(pinArr,0,cmd_buff,3,6);

        try {
            byte[] resp_buff = transmitData((byte) 0x77, cmd_buff, (short) 2,
                    (short) (cmd_buff.length - 2), SIMPLE_APDU_RESP_TIMEOUT);
            Logz.e("pairByPin", StringUtil.byteArrayToHexString(resp_buff));
            if (resp_buff != null && resp_buff.length >= 3 && resp_buff[0] == (byte) 0x90 && resp_buff[1] == 0x00 && resp_buff[2] == 1) {
                return true;
            }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
            throw new PlkException("发送失败！");
        }
        return false;
    }
    /**使用Click对码
     *
     * @param duringTime 秒，取值限制在0-255
     * @return
     * @throws PlkException
     */
    protected Boolean pairByClick(short duringTime)throws PlkException{

        byte[] cmd_buff = new byte[4];

        cmd_buff[0] = 0;
        cmd_buff[1] = 0x77;
        cmd_buff[2] = 3;  // 按Click对码
        // Clamped to 0..255, and the reply wait follows it: 30 gives 30000 ms, while 0 falls back
        // to 10 seconds.
        if(duringTime > 255){
            duringTime = 255;
        }else if(duringTime < 0){
            duringTime = 0;
        }
        cmd_buff[3] = (byte) (duringTime & 0xff);
        long sendDuringTime;
        if(duringTime <= 0){
            sendDuringTime = SIMPLE_APDU_RESP_TIMEOUT;
        }else{
            sendDuringTime = duringTime * 1000L;
        }

        try {
            byte[] resp_buff = transmitData((byte) 0x77, cmd_buff, (short) 2,
                    (short) (cmd_buff.length - 2), sendDuringTime);
            if (resp_buff != null && resp_buff.length >= 3 && resp_buff[0] == (byte) 0x90 && resp_buff[1] == 0x00 && resp_buff[2] == 1) {
                return true;
            }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
            throw new PlkException("发送失败！");
        }
        return false;
    }
    /**获取接触和非接模式
     */

    protected byte getCardContactlessState(byte type) throws PlkException {
        // type is sent unchecked as the only payload byte; returns the first payload byte, or -1
        // when the reply lacks 0x90 0x00 or a payload byte.
        byte[] cmd_buff = new byte[3];
        cmd_buff[0] = 0;
        cmd_buff[1] = 0x78; //获取接触和非接模式
        cmd_buff[2] = type;

        try {
            byte[] resp_buff = transmitData((byte) 0x78, cmd_buff, (short) 2,
                    (short) (cmd_buff.length - 2), SIMPLE_APDU_RESP_TIMEOUT);

            if (resp_buff == null || resp_buff.length < 3 || resp_buff[0] != (byte) 0x90 || resp_buff[1] != 0x00){

               return -1;
            }else{
                return resp_buff[2];
            }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
            throw new PlkException("发送失败！");
        }

    }
    /**设置接触和非接模式
     *
     * @param state=> 02 - 只支持非接:;  03 - 只支持接触;       04 - 双模式:
     * @return
     * @throws PlkException
     */
    protected boolean setCardContactlessState(byte state)throws PlkException {
        // Only states 2, 3 and 4 are sent; any other value returns false at once.
        if (state < 2 || state > 4) {
            return false;
        }
        byte[] cmd_buff = new byte[3];
        cmd_buff[0] = 0;
        cmd_buff[1] = 0x78; //设置接触和非接模式

        cmd_buff[2] = state;

        try {
            byte[] resp_buff = transmitData((byte) 0x78, cmd_buff, (short) 2,
                    (short) (cmd_buff.length - 2), SIMPLE_APDU_RESP_TIMEOUT);

            if (resp_buff == null || resp_buff.length < 2 || resp_buff[0] != (byte) 0x90 || resp_buff[1] != 0x00) {
                return false;
            } else {
                String res = StringUtil.byteArrayToHexString(resp_buff, 2, resp_buff.length - 2);
                // The reply must carry exactly one payload byte, i.e. two hex characters.
                if (res == null || res.length() != 2) {
                    return false;
                }
                // State 2 expects the payload 01; states 3 and 4 both expect 00.
                if (state == 0x02) {
                   if(res.startsWith("01")){
                       return true;
                   }else{
                       return false;
                   }
                }
                if (state == 0x03) {
                    if(res.startsWith("00")){
                       return true;
                    }else{
                        return  false;
                    }
                } else {
                    if (res.startsWith("00")) {
                        return true;
                    } else {
                        return false;
                    }
                }

            }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
            throw new PlkException("发送失败！");
        }

    }
    /**等待click事件与获取Click状态
     *
     * @param timeOut 单位：秒，不大于0时取10，最大255
     * @return 设备返回的状态字节，响应无效时返回-1
     * @throws PlkException
     */
    protected byte waitClickEvent(short timeOut)throws PlkException {

        // Example: 0 or less becomes 10, and 300 becomes 255.
        if(timeOut <= 0){
            timeOut = 10;
        }else if(timeOut > 255){
            timeOut = 255;
        }
        byte[] cmd_buff = new byte[3];
        cmd_buff[0] = 0;
        cmd_buff[1] = 0x79; //等待click事件与获取Click状态
        cmd_buff[2] = (byte)(timeOut & 0xff);

        // The reply wait is the longer of the click wait and 10 seconds: 30 gives 30000 ms, 5
        // gives 10000 ms.
        long waittingTime = timeOut * 1000L > SIMPLE_APDU_RESP_TIMEOUT ? timeOut * 1000L : SIMPLE_APDU_RESP_TIMEOUT;
        try {
            byte[] resp_buff = transmitData((byte) 0x79, cmd_buff, (short) 2,
                    (short) (cmd_buff.length - 2), waittingTime);

            if (resp_buff == null || resp_buff.length < 3 || resp_buff[0] != (byte) 0x90 || resp_buff[1] != 0x00) {
                return -1;
            } else {
                return resp_buff[2];
            }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
            throw new PlkException("发送失败！");
        }
    }

    /**透传命令
     *
     * @param cmdCode 命令码
     * @param cmd 前两个字节不发送
     * @param timeOut
     * @return
     * @throws PlkException
     */

    protected byte[]  transmitTransparent(byte cmdCode,byte[] cmd,long timeOut)throws PlkException{

        // Sends whatever command code the caller gives, unchecked, with timeOut as the reply
        // limit; returns the bytes after 0x90 0x00, or null when the reply lacks that prefix.
        try {
            byte[] resp_buff = transmitData(cmdCode, cmd, (short) 2,
                    (short) (cmd.length - 2), timeOut);

            if (resp_buff == null || resp_buff.length < 2 || resp_buff[0] != (byte) 0x90 || resp_buff[1] != 0x00) {
                return null;
            } else {
                return StringUtil.subBytes(resp_buff,(short) 2,(short)(resp_buff.length-2));
            }
        } catch (BLEReaderException e1) {
            if (e1.getReason() == BLEReaderException.ERROR_TIMEOUT) {
                throw new PlkException("发送超时！");
            } else if (e1.getReason() == BLEReaderException.ERROR_CONNECTION_LOST) {
                throw new PlkException("连接已断开！");
            }
            throw new PlkException("发送失败！");
        }
    }
}
