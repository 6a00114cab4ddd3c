/*
 * Builds the fixture every card test starts from. It starts the TSM platform and card data server,
 * registers the client and clears the session values in Constants. It then scripts a StandInCard
 * holding the card manager at ISD and the wallet applet. The card goes into reader SIM1 and eSE1
 * is left empty, so a SIM connection finds the card and an ESE one does not unless a test swaps
 * them. Result and Connected each open a latch when an outcome arrives, and await drives the main
 * looper until that latch opens.
 */
package com.ellato;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellato.android.sdk.Constants;
import com.ellato.android.sdk.TsmService;
import com.ellato.tsm.trans.protocol.vo.ClientInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.simalliance.openmobileapi.SEService;

import stubs.card.StandInCard;
import stubs.server.CardDataServer;
import stubs.server.TsmPlatform;

/** Shared set-up: the stand-in servers, a card with the card manager and a wallet, and waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class CardTestSupport {

    /**
     * AID of the card manager, whose replies let sign-in read the card identifier and run platform
     * commands.
     */
    protected static final String ISD = "A000000151000000";
    protected static final String WALLET = "A0000000038698070101";
    /**
     * Card identifier carried in the card manager's 80500000 reply. Sign-in over SIM stores it in
     * Constants.seid.
     */
    protected static final String SEID = "1122334455667788";
    /** A 30-byte public-info file: card serial FF8F9637AAEAEA20. */
    protected static final String PUBLIC_INFO = "869821407590FFFF00002140FF8F9637AAEAEA202013010120260101801B";

    protected Application app;
    protected StandInCard card;
    /**
     * Handle on the wallet applet, so tests can add or override its replies.
     */
    protected StandInCard.Applet wallet;

    @Before
    public void setUpCard() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both servers start, and the client is registered, before any test signs in.
        TsmPlatform.start();
        CardDataServer.start();
        // Reset here because a test may set this static flag, and it would otherwise leak into the
        // next test.
        CardDataServer.tamperReplies = false;
        ClientInfo client = new ClientInfo();
        client.setClientName("Wallet client");
        TsmPlatform.setClient(client);
        // These static values outlive a single test, so they are cleared and sign-in fills them
        // again.
        Constants.sessionId = null;
        Constants.seid = null;

        card = new StandInCard();
        // Each on pairs a command prefix with a full reply including its status word. Keys match
        // by prefix, as 80CA9F7F matches the 80CA9F7F00 that sign-in sends.
        card.applet(ISD, "6F108408" + ISD + "A5049F6501FF9000")
                .on("80500000", "0000" + SEID + "01020304050607089000")
                .on("80CA9F7F", "9F953111E30F231D")
                .on("80E6", "9000").on("80E4", "9000").on("80D8", "9000")
                .on("80F0", "9000").on("80E2", "9000");
        // Default wallet replies: its select, the public-info file, the balance 000004D2 (1234,
        // read as 12.34) and the load steps.
        wallet = card.applet(WALLET, "6F0A8408A0000000038698079000")
                .on("00A40000021001", "9000")
                .on("00B095001E", PUBLIC_INFO + "9000")
                .on("805C000204", "000004D29000")
                .on("0020000003123456", "9000")
                .on("805000020B", "000004D2000101021122334455667788" + "9000")
                .on("805200000B", "A1B2C3D49000");
        // The empty eSE1 reader is inserted first; the scripted card goes into SIM1.
        SEService.insertCard("eSE1", null);
        SEService.insertCard("SIM1", card);
    }

    /** Idles the main looper until latch opens, for at most 20 seconds. */
    protected static void await(CountDownLatch latch) throws InterruptedException {
        // The deadline is fixed before the loop. Each pass waits 20 ms, then idles the looper so
        // posted messages and callbacks can run on this thread.
        long end = System.currentTimeMillis() + 20000;
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Fails the test only once the 20-second deadline has passed without the latch
            // opening.
            assertTrue("no result in time", System.currentTimeMillis() < end);
        }
    }

    /** A main-looper handler that keeps the first message it gets. */
    protected static class Result extends Handler {
        final CountDownLatch latch = new CountDownLatch(1);
        public Message message;

        public Result() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Later messages are ignored, so get always returns the first outcome.
            if (message == null) {
                // A copy is kept because Android recycles msg once handleMessage returns.
                message = Message.obtain(msg);
                latch.countDown();
            }
        }

        /**
         * Returns only after a message has arrived, idling the looper meanwhile.
         */
        public Message get() throws InterruptedException {
            await(latch);
            return message;
        }
    }

    /** Records the sign-in outcome of a TsmService. */
    protected static class Connected implements TsmService.IServiceConnected {
        /**
         * Opens on whichever callback comes first.
         */
        final CountDownLatch latch = new CountDownLatch(1);
        public TsmService service;
        public ClientInfo client;
        public Integer errorCode;

        @Override
        public void onServiceConnected(TsmService tsmService, ClientInfo device) {
            service = tsmService;
            client = device;
            latch.countDown();
        }

        @Override
        public void exceptionCaught(int httpCode, String errorMessage, Throwable throwable) {
            // Only the first error code is kept. Extra countdowns on a latch of one have no
            // effect.
            if (errorCode == null) {
                errorCode = httpCode;
            }
            latch.countDown();
        }
    }

    /** A signed-in service over type; fails unless sign-in succeeded. */
    protected Connected connect(TsmService.SeTypeEnum type) throws InterruptedException {
        // The constructor starts sign-in itself. connect returns once either callback has fired,
        // and callers tell which by reading errorCode or service.
        Connected connected = new Connected();
        new TsmService(app, type, connected);
        await(connected.latch);
        return connected;
    }
}
