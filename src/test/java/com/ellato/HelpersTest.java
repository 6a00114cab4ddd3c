/*
 * Checks the standalone helpers a client app calls, none of which need a card or a server: the
 * notification activity, stored parameters, both MessageHandlerUtil classes, Base64, TLV length
 * coding, APDU builders, record parsers and status-text lookups. Each test calls a helper directly
 * and compares the result with fixed hex or text. The expected values therefore double as worked
 * examples of the byte layouts. Robolectric supplies the application context and the main looper.
 */
package com.ellato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.commons.card.ApduCommand;
import com.ellato.commons.card.vo.CreditForLoad;
import com.ellato.commons.card.vo.InitForLoad;
import com.ellato.commons.card.vo.PublicInfo;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.StoreParamUtils;
import com.ellato.sdkblecard.NotificationActivity;
import com.ellato.tsm.trans.protocol.ExecStatusEnum;
import com.ellato.util.Base64;
import com.ellato.util.TLVTools;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The notification activity and the helpers an app calls. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private static byte[] hex(String s) {
        return ByteUtil.hexToBytes(s);
    }

    @Test
    public void notificationActivityClosesAtOnce() {
        // setup takes the activity through create, start and resume, so isFinishing shows that
        // finish was called during that sequence.
        Activity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedParameterReadsBackAndUnknownIsNull() {
        Context context = RuntimeEnvironment.getApplication();
        StoreParamUtils.saveParam(context, "cardNo", "1234");
        assertEquals("1234", StoreParamUtils.getParam(context, "cardNo"));
        // A key that was never saved reads back as null, not as an empty string.
        assertNull(StoreParamUtils.getParam(context, "never"));
    }

    @Test
    public void bothMessageHandlerUtilsDeliverWhatAndObject() {
        final List<Message> got = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
        // The two utilities take what and obj in opposite orders: the commons one takes (handler,
        // what, obj), the util one takes (handler, obj, what).
        com.ellato.commons.util.MessageHandlerUtil.sendMessage(handler, 2, "a");
        com.ellato.util.MessageHandlerUtil.sendMessage(handler, "b", 0);
        // Nothing is delivered until the main looper is idled. The messages then arrive in the
        // order they were sent.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.get(0).what);
        assertEquals("a", got.get(0).obj);
        assertEquals(0, got.get(1).what);
        assertEquals("b", got.get(1).obj);
    }

    @Test
    public void base64RoundTripsWithEachPadding() {
        // One, two and three input bytes give two, one and no padding characters respectively.
        assertEquals("TQ==", Base64.encode("M".getBytes()));
        assertEquals("TWE=", Base64.encode("Ma".getBytes()));
        assertEquals("TWFu", Base64.encode("Man".getBytes()));
        // Bytes such as FF, 7F and 80 sit on the sign-bit boundary, so a decode that mishandled
        // signed bytes would break the round trip.
        byte[] data = hex("00FF7F80013E3F");
        assertArrayEquals(data, Base64.decode(Base64.encode(data).getBytes()));
        assertArrayEquals("Ma".getBytes(), Base64.decode("TWE=".getBytes()));
        assertArrayEquals("M".getBytes(), Base64.decode("TQ==".getBytes()));
        try {
            // Three characters do not make a full group of four, so decode throws
            // IllegalArgumentException.
            Base64.decode("TWE".getBytes());
            fail("a partial group must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tlvLengthFormsWriteAndReadBack() {
        byte[] buff = new byte[8];
        // setLength returns the offset just past the length it wrote. 0x7F fits one byte, so a
        // write at offset 1 ends at 2; 0x80 needs the two bytes 81 80 and ends at 3.
        assertEquals(2, TLVTools.setLength(buff, (short) 1, (short) 0x7F));
        assertEquals(3, TLVTools.setLength(buff, (short) 1, (short) 0x80));
        assertArrayEquals(hex("0081800000000000"), buff);
        // The offset given is the tag's, so the length is read from the next byte. Here that is 81
        // 80 (0x80), and the width is 1 tag byte plus 2 length bytes = 3.
        assertEquals(0x80, TLVTools.getValueLength(buff, (short) 0));
        assertEquals(3, TLVTools.getTLWidth(buff, (short) 0));
        // 300 is 0x012C and needs the three bytes 82 01 2C, written at offset 2 and ending at 5.
        // The 81 left at offset 1 then acts as a tag.
        assertEquals(5, TLVTools.setLength(buff, (short) 2, (short) 300));
        assertArrayEquals(hex("008182012C000000"), buff);
        // Reading from tag offset 1 finds 82 01 2C, giving length 300 and a width of 1 + 3 = 4.
        assertEquals(300, TLVTools.getValueLength(buff, (short) 1));
        assertEquals(4, TLVTools.getTLWidth(buff, (short) 1));

        byte[] tlv = new byte[6];
        // Writes the tag, a one-byte length 03 and three value bytes from offset 0, and returns
        // the end offset 5. The sixth byte is left untouched at 0.
        assertEquals(5, TLVTools.appendTLV((byte) 0x4F, hex("AABBCC"), (short) 0, (short) 3, tlv, (short) 0));
        assertArrayEquals(hex("4F03AABBCC00"), tlv);
        assertEquals(3, TLVTools.getValueLength(tlv, (short) 0));
        assertEquals(2, TLVTools.getTLWidth(tlv, (short) 0));
    }

    @Test
    public void apduLayouts() throws Exception {
        // SELECT by name: header 00A40400, Lc 03, then the AID.
        assertArrayEquals(hex("00A4040003A00001"), ApduCommand.selectByAid(hex("A00001")));
        // The AID is wrapped in a 4F element and P2 takes the byte passed in. Extra bytes follow
        // as a 9E element, which raises Lc from 05 to 09.
        assertArrayEquals(hex("80E4000005" + "4F03A00001"), ApduCommand.deleteByAid((byte) 0, hex("A00001")));
        assertArrayEquals(hex("80E4008009" + "4F03A00001" + "9E021122"),
                ApduCommand.deleteByAid((byte) 0x80, hex("A00001"), hex("1122")));
        // SFI 0x15 is placed in P1 with the high bit set (95), followed by offset 0 and Le 10
        // (16).
        assertArrayEquals(hex("00B0950010"), ApduCommand.readBinary((byte) 0x15, 0, 16));
        // With true, the class byte becomes 04 and the extra bytes are appended as data with Lc
        // 02, before Le 1E (30).
        assertArrayEquals(hex("04B095000211221E"), ApduCommand.readBinary(true, (byte) 0x15, 0, 30, hex("1122")));
        // Each null parameter becomes a zero length byte, so after 03 A00001 come four 00 bytes
        // and Lc is 08.
        assertArrayEquals(hex("80E6020008" + "03A00001" + "00000000"),
                ApduCommand.installForLoad(hex("A00001"), null, null, null, null));
        // Lc 0B is 11 = 1 key byte + 4 amount bytes (1000 as 000003E8) + 6 terminal bytes; P2 is
        // 02 and Le is 10.
        assertArrayEquals(hex("805000020B01000003E8316001002046" + "10"),
                ApduCommand.initForLoad((byte) 2, (byte) 1, ByteUtil.toBytes(1000, 4), hex("316001002046")));
        // A 7-byte value and a 4-byte value make Lc 0B, and Le is 04.
        assertArrayEquals(hex("805200000B" + "20261215101010" + "AABBCCDD" + "04"),
                ApduCommand.creditForLoad(hex("20261215101010"), hex("AABBCCDD")));
    }

    @Test
    public void apduArgumentChecks() {
        // Each call passes one argument of the wrong length, or null in the last case. Every
        // builder must refuse it with IllegalArgumentException, not build a command.
        Runnable[] bad = {
                () -> ApduCommand.initializeUpdate((byte) 0, (byte) 0, new byte[7]),
                () -> ApduCommand.externalAuthenticate((byte) 0, new byte[15]),
                () -> ApduCommand.initForLoad((byte) 2, (byte) 1, new byte[3], new byte[6]),
                () -> ApduCommand.initForLoad((byte) 2, (byte) 1, new byte[4], new byte[5]),
                () -> ApduCommand.creditForLoad(new byte[6], new byte[4]),
                () -> ApduCommand.creditForLoad(new byte[7], null) };
        for (Runnable call : bad) {
            try {
                call.run();
                fail("argument should have been refused");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void cardRecordsParseByOffset() {
        // Fields are cut from the 30-byte record by position: the serial is bytes 12 to 19, and
        // the custom data is the final byte.
        PublicInfo info = PublicInfo.parseFrom("869821407590FFFF00002140FF8F9637AAEAEA202013010120260101801B");
        assertEquals("2140", info.cityCode);
        assertEquals("FF8F9637AAEAEA20", info.appSerial);
        assertEquals("20260101", info.effectiveDate);
        assertEquals("1B", info.customData);

        // The 16 bytes split in order into a 4-byte balance, 2-byte transaction number, 1-byte key
        // version, 1-byte algorithm flag, 4-byte random and 4-byte mac1.
        InitForLoad init = InitForLoad.parseFrom("000004D2000101021122334455667788");
        assertEquals("000004D2", init.balance);
        assertEquals("0001", init.transNo);
        assertEquals("01", init.keyVersion);
        assertEquals("02", init.algFlag);
        assertEquals("11223344", init.random);
        assertEquals("55667788", init.mac1);

        assertEquals("A1B2C3D4", CreditForLoad.parseFrom("A1B2C3D4").tac);
    }

    @Test
    public void statusTextsByCode() {
        // An unknown code gives an empty string, not null, in both enums.
        assertEquals("卡片状态字异常", ExceptionStatusEnum.getDescByCode(300003));
        assertEquals("", ExceptionStatusEnum.getDescByCode(1));
        assertEquals("应用不存在，用户未下载过该应用", ExecStatusEnum.getDescByCode(1300));
        assertEquals("", ExecStatusEnum.getDescByCode(1));
    }
}
