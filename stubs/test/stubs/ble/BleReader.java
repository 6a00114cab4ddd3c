/*
 * Stand-in for the Bluetooth LE card reader (a device, not rebuilt), for Robolectric. It
 * advertises to the adapter's LE scan callbacks, accepts the GATT connection with the FFF0 service
 * (FFF1 write, FFF2 notify), reads the frames the SDK writes, and answers each whole command from
 * its own thread through FFF2 in the same framing: power on, power off, APDUs to a stand-in card,
 * and its own state for the reader commands. The values it holds come from the caller.
 */
package stubs.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.ellato.commons.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

import stubs.card.StandInCard;

import static org.robolectric.Shadows.shadowOf;

public class BleReader {

    private static final UUID SERVICE = uuid(0xFFF0);
    private static final UUID WRITE = uuid(0xFFF1);
    private static final UUID NOTIFY = uuid(0xFFF2);
    private static final UUID CCCD = uuid(0x2902);
    private static final String OK = "9000";

    public final String address;
    /** The card in the reader; null answers power-on with 6E81 (no card). */
    public volatile StandInCard card;
    public volatile String atr = "3B8C800180";
    /** Energy info (hex): first digit the charge state, the rest the ADC value. */
    public volatile String energy = "1129";
    /** Device info (hex): MAC 6, id 8, firmware 3, model 1 and energy 2 bytes. */
    public volatile String deviceInfo = "C0FFEE000001" + "0000000000000001" + "010000" + "01" + "0129";
    public volatile byte voltage = 1;
    public volatile byte click = 1;
    /** The PIN (digits) that pairing accepts. */
    public volatile String pin = "000000";

    private final int rssi;
    private final byte[] scanRecord;
    private final List<Integer> commands = new ArrayList<Integer>();
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ble-reader");
        t.setDaemon(true);
        return t;
    });
    private byte mode = 4;
    private ByteArrayOutputStream pending;
    private int pendingCode;
    private int framesLeft;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;

    public BleReader(String address, int rssi, String scanRecord) {
        this.address = address;
        this.rssi = rssi;
        this.scanRecord = ByteUtil.hexToBytes(scanRecord);
    }

    private static UUID uuid(int shortId) {
        return new UUID(((long) shortId << 32) | 0x1000L, 0x800000805F9B34FBL);
    }

    /** Starts advertising and accepting connections. */
    public void switchOn() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        radio.scheduleWithFixedDelay(() -> {
            ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
            // Every registered LE scan callback hears the advert, whatever service UUIDs it asked
            // to scan for; a real adapter reports only matching devices.
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(adapter.getLeScanCallbacks())) {
                callback.onLeScan(device, rssi, scanRecord);
            }
        }, 0, 20, TimeUnit.MILLISECONDS);
    }

    /** Stops advertising and answering. */
    public void switchOff() {
        radio.shutdownNow();
    }

    /** Drops the link with an error status: the app hears of it, and its writes fail from then on. */
    public void dropLink(int status) {
        shadowOf(gatt).setWriteCharacteristicResult(status);
        app.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** The command codes the reader has received, in order. */
    public synchronized List<Integer> commands() {
        return new ArrayList<Integer>(commands);
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback app = shadow.getGattCallback();
        this.gatt = gatt;
        this.app = app;
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                received(g, app, notify, c.getValue());
                app.onCharacteristicWrite(g, c, status);
            }
        });
        radio.schedule(() -> shadow.notifyConnection(address), 20, TimeUnit.MILLISECONDS);
    }

    /** Collects a command's frames; a whole command is answered after a short delay. */
    private synchronized void received(BluetoothGatt gatt, BluetoothGattCallback app,
            BluetoothGattCharacteristic notify, byte[] frame) {
        if (pending == null) {
            framesLeft = frame[0] & 0x0F;
            pendingCode = frame[1] & 0xFF;
            pending = new ByteArrayOutputStream();
            pending.write(frame, 2, frame.length - 2);
        } else {
            framesLeft--;
            pending.write(frame, 1, frame.length - 1);
        }
        if (framesLeft > 0) {
            return;
        }
        int code = pendingCode;
        byte[] data = pending.toByteArray();
        pending = null;
        commands.add(code);
        byte[] reply = ByteUtil.hexToBytes(answer(code, data));
        radio.schedule(() -> send(gatt, app, notify, code + 1, reply), 20, TimeUnit.MILLISECONDS);
    }

    /** The reply (hex) to command code with data. */
    private String answer(int code, byte[] data) {
        switch (code) {
        case 98:
            return card == null ? "6E81" : OK + atr;
        case 111:
            return OK + ByteUtil.bytesToHex(card.transmit(data));
        case 67:
            return OK + energy;
        case 118:
            return OK + deviceInfo;
        case 112:
            return OK + ByteUtil.bytesToHex(new byte[] { voltage });
        case 0x77:
            if (data[0] == 3) {
                return OK + "01";
            }
            byte[] given = Arrays.copyOfRange(data, 1, 7);
            return OK + (Arrays.equals(given, pin.getBytes()) ? "01" : "00");
        case 0x78:
            if (data[0] >= 2 && data[0] <= 4) {
                mode = data[0];
                return OK + (mode == 2 ? "01" : "00");
            }
            return OK + ByteUtil.bytesToHex(new byte[] { mode });
        case 0x79:
            return OK + ByteUtil.bytesToHex(new byte[] { click });
        case 110:
        case 51:
        case 0x95:
        case 0x98:
        case 0x41:
        case 0x99:
            return OK;
        default:
            return OK + ByteUtil.bytesToHex(data);
        }
    }

    /** Sends reply as frames: the head with 18 bytes, then 0xC0|index frames with 19. */
    private void send(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify,
            int code, byte[] reply) {
        int follow = reply.length <= 18 ? 0 : (reply.length - 18 + 19 - 1) / 19;
        int off = Math.min(18, reply.length);
        byte[] head = new byte[2 + off];
        head[0] = (byte) follow;
        head[1] = (byte) code;
        System.arraycopy(reply, 0, head, 2, off);
        deliver(gatt, app, notify, head);
        for (int i = 1; i <= follow; i++) {
            int len = Math.min(19, reply.length - off);
            byte[] frame = new byte[1 + len];
            frame[0] = (byte) (0xC0 | i);
            System.arraycopy(reply, off, frame, 1, len);
            off += len;
            deliver(gatt, app, notify, frame);
        }
    }

    private static void deliver(BluetoothGatt gatt, BluetoothGattCallback app,
            BluetoothGattCharacteristic notify, byte[] frame) {
        notify.setValue(frame);
        // Notifications reach the app even if it never enabled them through the CCCD; a real
        // peripheral sends them only after that descriptor is written.
        app.onCharacteristicChanged(gatt, notify);
    }
}
