/*
 * Checks BleServiceProvider against a BleReader that advertises under MAC: scanning, connecting
 * and disconnecting, card APDUs, reader status, settings and pairing, and a sign-in and balance
 * read over BLE. The @Before method switches the reader on and registers a listener that appends
 * every device status to statuses, so tests read the last entry. The @After method destroys the
 * provider and switches the reader off, so each test starts with a new reader.
 */
package com.ellato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.ellato.android.sdk.Constants;
import com.ellato.android.sdk.TsmService;
import com.ellato.commons.util.ByteUtil;
import com.ellato.sdkblecard.BleServiceProvider;
import com.ellato.sdkblecard.DeviceInfo;
import com.ellato.sdkblecard.PlkBleDeviceInfo;
import com.ellato.sdkblecard.PlkBleScanCallback;
import com.ellato.sdkblecard.PlkException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

import stubs.ble.BleReader;

/** The BLE reader's scan, connection, card access, status and settings, and sign-in over BLE. */
public class BleReaderTest extends CardTestSupport {

    private static final String MAC = "C0:FF:EE:00:00:01";
    /**
     * Concatenated into the reader's scan record; the scan test expects getProductId to return it
     * from that record.
     */
    private static final String PRODUCT_ID = "5A4B3C2D1E0F0102";

    private BleReader reader;
    private BleServiceProvider provider;
    private final List<Integer> statuses = new ArrayList<Integer>();

    @Before
    public void switchOnReader() {
        // Permissions, the LE feature and an enabled adapter are set before anything runs, so
        // every test starts where BLE is available; the Bluetooth-off test undoes only the
        // adapter.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        reader = new BleReader(MAC, -50, "020106" + "0DFF" + PRODUCT_ID + "03040506");
        // Sharing the CardTestSupport card lets APDUs sent through the reader reach the applets
        // the tests configure; the pin is the one pairByPin is expected to accept.
        reader.card = card;
        reader.pin = "123456";
        reader.switchOn();
        provider = BleServiceProvider.getInstance(app);
        // The listener keeps every status in order, so assertions on the last entry see the newest
        // event.
        provider.registBleDeviceStatusListener((status, info) -> statuses.add(status));
    }

    @After
    public void switchOffReader() {
        provider.destroy();
        reader.switchOff();
    }

    private void connectReader() {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceMac(MAC);
        provider.connectDevice(device, 5000);
        // A successful connect ends with status 0; the tests expect 2 after a disconnect or a
        // dropped link, and 3 when nothing answers.
        assertEquals(Integer.valueOf(0), statuses.get(statuses.size() - 1));
    }

    /** Records one scan. */
    static class Scan implements PlkBleScanCallback {
        /**
         * Counted down by the first device or by a failure, so await returns on either; the finish
         * callback does not touch it.
         */
        final CountDownLatch found = new CountDownLatch(1);
        PlkBleDeviceInfo device;
        List<PlkBleDeviceInfo> finished;
        String failure;

        public void onScannedWithDevice(PlkBleDeviceInfo d) {
            device = d;
            found.countDown();
        }

        public void onScannedFailed(String msg) {
            failure = msg;
            found.countDown();
        }

        /**
         * The scan test reads this right after stopScanning, so it expects the finish callback to
         * have run by then.
         */
        public void onScannedFinish(List<PlkBleDeviceInfo> devices) {
            finished = devices;
        }
    }

    @Test
    public void scanFindsTheReaderThenConnectAndDisconnect() throws Exception {
        // Flag 2 with the adapter on; the Bluetooth-off test expects 1.
        assertEquals(2, provider.getBleNfcSupportFlag(app));
        Scan scan = new Scan();
        provider.scanBleDevice(scan, 0);
        await(scan.found);
        provider.stopScanning();
        assertEquals(MAC, scan.device.getDevice().getAddress());
        assertEquals(PRODUCT_ID, provider.getProductId(scan.device.getScanRecord()));
        // Only one reader advertises, so the finished list holds one entry.
        assertEquals(1, scan.finished.size());

        // The connection state must follow connect and disconnect, and disconnecting must report
        // status 2.
        assertFalse(provider.queryDeviceState());
        connectReader();
        assertTrue(provider.queryDeviceState());
        provider.disconnectDevice();
        assertFalse(provider.queryDeviceState());
        assertEquals(Integer.valueOf(2), statuses.get(statuses.size() - 1));
    }

    @Test
    public void connectingWhereNoReaderAnswersTimesOut() {
        DeviceInfo device = new DeviceInfo();
        // Differs from MAC only in the last byte, so no reader answers; the 500 ms timeout keeps
        // the wait short.
        device.setDeviceMac("C0:FF:EE:00:00:02");
        provider.connectDevice(device, 500);
        assertEquals(Integer.valueOf(3), statuses.get(statuses.size() - 1));
    }

    @Test
    public void scanWithBluetoothOffAsksToSwitchItOn() {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(1, provider.getBleNfcSupportFlag(app));
        Scan scan = new Scan();
        provider.scanBleDevice(scan, 0);
        // Read without waiting, so the failure callback must run before scanBleDevice returns.
        assertEquals("请先打开蓝牙！", scan.failure);
        assertNull(scan.device);
    }

    @Test
    public void cardAccessThroughTheReader() throws Exception {
        connectReader();
        // resetDevice must return exactly the bytes of reader.atr.
        assertArrayEquals(ByteUtil.hexToBytes(reader.atr), provider.resetDevice());
        assertEquals("6F0A8408A0000000038698079000",
                ByteUtil.bytesToHex(provider.transiveAPDU(ByteUtil.hexToBytes("00A404000A" + WALLET))));
        assertEquals("000004D29000", ByteUtil.bytesToHex(provider.transiveAPDU(ByteUtil.hexToBytes("805C000204"), 5000)));
        // openSEChannel returns the status word for an unknown AID rather than throwing.
        assertEquals("6A82", ByteUtil.bytesToHex(provider.openSEChannel(ByteUtil.hexToBytes("A0000000990001"))));
        assertEquals("6F0A8408A0000000038698079000", ByteUtil.bytesToHex(provider.openSEChannel(ByteUtil.hexToBytes(WALLET))));
        // transmitAPDU checks the status word against the expected one and returns only the data
        // before it; a different status throws PlkException.
        assertEquals("000004D2", ByteUtil.bytesToHex(provider.transmitAPDU(ByteUtil.hexToBytes("805C000204"), "9000")));
        try {
            provider.transmitAPDU(ByteUtil.hexToBytes("805C000204"), "6A82");
            fail("an unexpected status must throw");
        } catch (PlkException expected) {
        }
        assertEquals("010203", ByteUtil.bytesToHex(provider.transmitTransparent((byte) 0x55,
                ByteUtil.hexToBytes("0055010203"), 5000)));
        assertTrue(provider.cardPoverOff());
    }

    @Test
    public void readerStatus() throws Exception {
        card.applet("", "9000").on("00CAFF2100", "FF21068104000100009000");
        // The 02 between the ATR prefix and its trailing 9000 is what getDeviceCosVersion is
        // expected to return.
        reader.atr = "3B8C80019000" + "02" + "9000";
        reader.energy = "1101";
        reader.voltage = 3;
        connectReader();
        provider.transiveAPDU(ByteUtil.hexToBytes("00A404000A" + WALLET));
        DeviceInfo info = provider.getBleDeviceInfo();
        assertEquals("C0FFEE000001", info.getDeviceMac());
        assertEquals("0000000000000001", info.getDeviceId());
        assertEquals("010000", info.getDeviceFirmwareVersion());
        assertEquals("01", info.getDeviceModel());
        assertEquals("02", info.getDeviceCosVersion());
        assertEquals(65536, info.getFreeSpace());
        assertEquals(100, info.getDumpEnergy());
        assertEquals(23, provider.getDeviceEnegyPercentage());
        assertEquals(1, provider.getChargeState());
        assertEquals(3, provider.getValtageState());

        // The next APDU must start with reader command 98, which the assertion message ties to the
        // device-info read.
        int sent = reader.commands().size();
        provider.transiveAPDU(ByteUtil.hexToBytes("00A404000A" + WALLET));
        assertEquals("the device info read powered the card off", Integer.valueOf(98), reader.commands().get(sent));
        // The reader now reports another MAC, yet the old one must come back, so the provider is
        // expected to keep the first device info it read.
        reader.deviceInfo = "C0FFEE000002" + "0000000000000002" + "010000" + "01";
        assertEquals("C0FFEE000001", provider.getBleDeviceInfo().getDeviceMac());
    }

    @Test
    public void aCommandAfterTheLinkDropsTimesOut() throws Exception {
        connectReader();
        provider.resetDevice();
        // The dropped link must report status 2 before any command is tried.
        reader.dropLink(8);
        assertEquals(Integer.valueOf(2), statuses.get(statuses.size() - 1));
        CountDownLatch failed = new CountDownLatch(1);
        Thread command = new Thread(() -> {
            try {
                provider.transiveAPDU(ByteUtil.hexToBytes("805C000204"), 500);
            } catch (Exception expected) {
                failed.countDown();
            }
        });
        // A daemon thread cannot keep the JVM alive if the command hangs; the five-second await is
        // far above the command's 500 ms timeout, and any exception counts.
        command.setDaemon(true);
        command.start();
        assertTrue("the command over a dropped link still waits", failed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void readerSettingsAndPairing() {
        connectReader();
        // Valid settings and the right pin all succeed; the wrong pin gives false without an
        // exception.
        assertTrue(provider.setStateToDFU());
        assertTrue(provider.setBleDeviceParameter((byte) 0, ByteUtil.hexToBytes("41424344"), (short) 0, (short) 4));
        assertTrue(provider.setBleParameter((byte) 2, (short) 100));
        assertTrue(provider.setLedLightOnOrOff(true));
        assertTrue(provider.setTimeToPowerOff((short) 300));
        assertTrue(provider.settledLightOnAndOffTime((short) 500, (short) 500));
        assertTrue(provider.setPinToPair("123456", (short) 30));
        assertTrue(provider.pairByPin("123456"));
        assertFalse(provider.pairByPin("654321"));
        assertTrue(provider.pairByClick((short) 5));
        assertTrue(provider.setCardContactlessState((byte) 1));
        assertEquals(3, provider.getCardContactlessState());
        assertTrue(provider.setCardContactlessConfirmState((byte) 1));
        assertEquals(2, provider.getCardContactlessConfirmState());
        reader.click = 2;
        // waitClickEvent must report the click value set on the reader.
        assertEquals(2, provider.waitClickEvent((short) 5));

        // Each call below passes a value the provider must refuse by itself, so no command may
        // reach the reader and the recorded count stays the same.
        int sent = reader.commands().size();
        assertFalse(provider.setPinToPair("12345", (short) 30));
        assertFalse(provider.pairByPin("12a456"));
        assertFalse(provider.setBleParameter((byte) 2, (short) 10));
        assertFalse(provider.setBleParameter((byte) 1, (short) 5));
        assertFalse(provider.setTimeToPowerOff((short) 20));
        assertFalse(provider.setBleDeviceParameter((byte) 4, new byte[4], (short) 0, (short) 4));
        assertEquals(sent, reader.commands().size());
    }

    @Test
    public void signInAndBalanceOverBle() throws Exception {
        connectReader();
        // connect comes from CardTestSupport; signing in over BLE must set Constants.seid and fill
        // the client details before the balance for WALLET is read.
        Connected c = connect(TsmService.SeTypeEnum.BLE);
        assertNull(c.errorCode);
        assertEquals(SEID, Constants.seid);
        assertEquals("Wallet client", c.client.getClientName());
        Result balance = new Result();
        c.service.getBalance(balance, WALLET);
        assertEquals("12.34", balance.get().obj);
    }
}
