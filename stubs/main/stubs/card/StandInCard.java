/*
 * Stand-in for a secure-element card (a device, not rebuilt): applets by AID, each with its
 * SELECT answer and a table from command (hex prefix) to response (hex) that the caller fills.
 */
package stubs.card;

import com.ellato.commons.util.ByteUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInCard {

    public static final String SW_NOT_FOUND = "6A82";
    public static final String SW_INS_NOT_SUPPORTED = "6D00";

    /** An applet: its SELECT answer and its command table. */
    public static class Applet {
        final String selectResponse;
        final Map<String, String> table = new LinkedHashMap<String, String>();

        Applet(String selectResponse) {
            this.selectResponse = selectResponse;
        }

        /** Answers every command starting with commandPrefix (hex) with response (hex). */
        public Applet on(String commandPrefix, String response) {
            table.put(commandPrefix.toUpperCase(), response.toUpperCase());
            return this;
        }
    }

    /** The answer to reset (hex) that a session reports. */
    public volatile String atr = "3B8C800180";
    private final Map<String, Applet> applets = new LinkedHashMap<String, Applet>();
    private final List<String> received = new ArrayList<String>();
    private Applet current;

    public synchronized Applet applet(String aid, String selectResponse) {
        Applet applet = new Applet(selectResponse.toUpperCase());
        applets.put(aid.toUpperCase(), applet);
        return applet;
    }

    /** Every APDU the card received, in hex, in order. */
    public synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    /** Sends apdu to the current applet; a SELECT by AID changes it. */
    public byte[] transmit(byte[] apdu) {
        return transmit(null, apdu);
    }

    /**
     * Sends apdu to the applet of aid (the one a logical channel selected), or to the current one
     * when aid is null. A SELECT by AID (00 A4 04) picks the applet or answers 6A82.
     */
    public synchronized byte[] transmit(byte[] aid, byte[] apdu) {
        String hex = ByteUtil.bytesToHex(apdu);
        received.add(hex);
        // Only a SELECT with class byte 00 is taken as one, and it sets a single current applet
        // for the whole card; a real card keeps one selection for each logical channel.
        if (hex.startsWith("00A404")) {
            int len = apdu[4] & 0xFF;
            Applet selected = applets.get(ByteUtil.bytesToHex(apdu, 5, len));
            if (selected == null) {
                return ByteUtil.hexToBytes(SW_NOT_FOUND);
            }
            current = selected;
            return ByteUtil.hexToBytes(selected.selectResponse);
        }
        Applet applet = aid == null ? current : applets.get(ByteUtil.bytesToHex(aid));
        String answer = null;
        int matched = -1;
        if (applet != null) {
            for (Map.Entry<String, String> entry : applet.table.entrySet()) {
                if (hex.startsWith(entry.getKey()) && entry.getKey().length() > matched) {
                    matched = entry.getKey().length();
                    answer = entry.getValue();
                }
            }
        }
        return ByteUtil.hexToBytes(answer == null ? SW_INS_NOT_SUPPORTED : answer);
    }
}
