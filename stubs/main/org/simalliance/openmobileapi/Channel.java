/*
 * Stand-in for the Open Mobile API channel: commands go to the applet the channel selected. An
 * empty answer from the card fails the transmission with IOException, as a lost card does.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

import stubs.card.StandInCard;

public class Channel {

    private final StandInCard card;
    private final byte[] aid;
    private final byte[] selectResponse;
    private boolean closed;

    Channel(StandInCard card, byte[] aid, byte[] selectResponse) {
        this.card = card;
        this.aid = aid;
        this.selectResponse = selectResponse;
    }

    public byte[] transmit(byte[] command) throws IOException {
        if (closed) {
            throw new IllegalStateException("channel is closed");
        }
        byte[] answer = card.transmit(aid, command);
        if (answer.length == 0) {
            throw new IOException("no answer from the card");
        }
        return answer;
    }

    public byte[] getSelectResponse() {
        return selectResponse;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // Only sets a flag here; closing a real logical channel also sends MANAGE CHANNEL to the
        // card.
        closed = true;
    }
}
