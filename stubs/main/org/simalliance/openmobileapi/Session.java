/*
 * Stand-in for the Open Mobile API session: opening a channel sends the SELECT to the card and
 * throws NoSuchElementException when it answers 6A82, as the real API does.
 */
package org.simalliance.openmobileapi;

import com.ellato.commons.card.ApduCommand;
import com.ellato.commons.util.ByteUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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
        return openChannel(aid);
    }

    public Channel openBasicChannel(byte[] aid) throws IOException {
        return openChannel(aid);
    }

    private Channel openChannel(byte[] aid) throws IOException {
        if (closed) {
            throw new IllegalStateException("session is closed");
        }
        byte[] response = card.transmit(ApduCommand.selectByAid(aid));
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
