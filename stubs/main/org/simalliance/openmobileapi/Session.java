/*
 * Stand-in for the Open Mobile API session: opening a channel sends the SELECT to the card and
 * throws NoSuchElementException when it answers 6A82, as the real API does. A null AID sends no
 * SELECT and keeps the applet the card has selected. Like a card, it has three logical channels
 * beside the basic one; opening a fourth throws MissingResourceException.
 */
package org.simalliance.openmobileapi;

import com.ellato.commons.card.ApduCommand;
import com.ellato.commons.util.ByteUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;

import stubs.card.StandInCard;

public class Session {

    private final StandInCard card;
    private final List<Channel> channels = new ArrayList<Channel>();
    private boolean closed;

    Session(StandInCard card) {
        this.card = card;
    }

    public Channel openLogicalChannel(byte[] aid) throws IOException {
        int open = 0;
        for (Channel channel : channels) {
            open += channel.isClosed() ? 0 : 1;
        }
        if (open >= 3) {
            throw new MissingResourceException("no logical channel left", "Channel", "");
        }
        return openChannel(aid);
    }

    public byte[] getATR() {
        return ByteUtil.hexToBytes(card.atr);
    }

    /**
     * Basic channels open without limit here; the real API returns null while the basic channel is
     * in use.
     */
    public Channel openBasicChannel(byte[] aid) throws IOException {
        return openChannel(aid);
    }

    private Channel openChannel(byte[] aid) throws IOException {
        if (closed) {
            throw new IllegalStateException("session is closed");
        }
        byte[] response = aid == null ? ByteUtil.hexToBytes("9000") : card.transmit(ApduCommand.selectByAid(aid));
        if (ByteUtil.bytesToHex(response).endsWith(StandInCard.SW_NOT_FOUND)) {
            throw new NoSuchElementException("applet not found: " + ByteUtil.bytesToHex(aid));
        }
        Channel channel = new Channel(card, aid, response);
        channels.add(channel);
        return channel;
    }

    public boolean isClosed() {
        return closed;
    }

    public void closeChannels() {
        for (Channel channel : channels) {
            channel.close();
        }
        channels.clear();
    }

    public void close() {
        closeChannels();
        closed = true;
    }
}
