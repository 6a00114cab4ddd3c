/*
 * Stand-in for the Open Mobile API reader: a slot holding a stand-in card.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

import stubs.card.StandInCard;

public class Reader {

    private final String name;
    private final StandInCard card;

    Reader(String name, StandInCard card) {
        this.name = name;
        this.card = card;
    }

    public String getName() {
        return name;
    }

    public Session openSession() throws IOException {
        return new Session(card);
    }
}
