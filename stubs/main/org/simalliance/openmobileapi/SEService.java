/*
 * Stand-in for the phone's Open Mobile API secure-element service (provided by the phone, not
 * packaged with the SDK). It binds asynchronously, as the real one does: serviceConnected arrives
 * from the main looper. Its readers are those a caller has put a card into.
 */
package org.simalliance.openmobileapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.card.StandInCard;

public class SEService {

    public interface CallBack {
        void serviceConnected(SEService service);
    }

    private static final Map<String, Reader> READERS = new LinkedHashMap<String, Reader>();

    private boolean connected;

    /** Puts card into the reader named readerName ("SIM1", "eSE1"); null takes it out. */
    public static synchronized void insertCard(String readerName, StandInCard card) {
        if (card == null) {
            READERS.remove(readerName);
        } else {
            READERS.put(readerName, new Reader(readerName, card));
        }
    }

    /**
     * The context is ignored here; the real service binds through it.
     */
    public SEService(Context context, final CallBack listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.serviceConnected(SEService.this);
            }
        });
    }

    public Reader[] getReaders() {
        if (!connected) {
            throw new IllegalStateException("service not connected to system");
        }
        synchronized (SEService.class) {
            return READERS.values().toArray(new Reader[0]);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Only clears the flag here; the real shutdown also closes every session and channel.
     */
    public void shutdown() {
        connected = false;
    }
}
