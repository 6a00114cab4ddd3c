package com.ellato.example;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellato.android.sdk.TsmService;
import com.ellato.tsm.trans.protocol.vo.AppInfo;
import com.ellato.tsm.trans.protocol.vo.ClientInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.simalliance.openmobileapi.SEService;

import stubs.card.StandInCard;
import stubs.server.CardDataServer;
import stubs.server.TsmPlatform;

/**
 * The SDK as an app uses it, with Robolectric as the Android host and the stand-ins of stubs/ as
 * the phone's secure element, the card and the servers: sign in over the SIM, then print the
 * client, the platform's applications and a wallet's balance.
 * Run: mvn -B -q test -Dtest=TsmServiceExample
 */
@RunWith(RobolectricTestRunner.class)
public class TsmServiceExample {

    /**
     * Card manager AID: the card selects it by this value, and it also appears inside that
     * applet's own SELECT answer below.
     */
    private static final String ISD = "A000000151000000";
    private static final String WALLET = "A0000000038698070101";

    /**
     * One-slot holder so the anonymous callback can pass the TsmService back to run(), since an
     * inner class cannot assign a local variable.
     */
    private final Object[] result = new Object[1];

    @Test
    public void run() throws Exception {
        // The host's part: the servers, and a SIM holding the card manager and a wallet.
        TsmPlatform.start();
        CardDataServer.start();
        ClientInfo client = new ClientInfo();
        client.setClientName("Example wallet client");
        TsmPlatform.setClient(client);
        AppInfo app = new AppInfo();
        app.setAppAid(WALLET);
        app.setAppName("City wallet");
        TsmPlatform.putApp(app);
        StandInCard card = new StandInCard();
        // on() entries match by hex prefix, so this one answers any command that begins 80500000,
        // whatever bytes follow.
        card.applet(ISD, "6F108408" + ISD + "A5049F6501FF9000")
                .on("80500000", "00001122334455667788" + "9000");
        card.applet(WALLET, "9000").on("805C000204", "000030399000");
        // The card must be in the static reader map before the SDK asks the secure-element service
        // for its readers.
        SEService.insertCard("SIM1", card);

        // The app's part.
        final CountDownLatch connected = new CountDownLatch(1);
        // The constructor only starts sign-in; its outcome arrives later through the callback,
        // which is why the latch is awaited right after.
        new TsmService(RuntimeEnvironment.getApplication(), TsmService.SeTypeEnum.SIM,
                new TsmService.IServiceConnected() {
                    public void onServiceConnected(TsmService tsmService, ClientInfo device) {
                        result[0] = tsmService;
                        System.out.println("Client: " + device.getClientName());
                        connected.countDown();
                    }

                    public void exceptionCaught(int code, String message, Throwable throwable) {
                        System.out.println("Sign-in failed: " + code + " " + message);
                    }
                });
        await(connected);
        TsmService service = (TsmService) result[0];

        final CountDownLatch listed = new CountDownLatch(1);
        service.applicationList(new TsmService.InfoListener() {
            public void onSuccess(Object apps) {
                // The result comes as a plain Object; this cast relies on the SDK passing a List
                // of AppInfo.
                for (AppInfo a : (List<AppInfo>) apps) {
                    System.out.println("Application: " + a.getAppName() + " " + a.getAppAid());
                }
                listed.countDown();
            }

            public void onFailure(Throwable thr) {
                System.out.println("Application list failed: " + thr);
                // Failure opens the latch too, so the balance step still runs instead of waiting
                // out the full 20 s.
                listed.countDown();
            }
        });
        await(listed);

        final CountDownLatch balance = new CountDownLatch(1);
        service.getBalance(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A what of 0 prints as a balance and any other value as a failure; obj is printed
                // either way.
                System.out.println((msg.what == 0 ? "Balance: " : "Balance failed: ") + msg.obj);
                balance.countDown();
            }
        }, WALLET);
        await(balance);
        service.destroy();
    }

    /** Runs the main looper, where the SDK's results arrive, until latch opens (20 s at most). */
    private static void await(CountDownLatch latch) throws InterruptedException {
        // The test itself runs on the main thread, so posted work such as SEService's connect
        // callback only runs when idle() is called; 1000 rounds of 20 ms give the 20 s limit.
        for (int i = 0; i < 1000 && !latch.await(20, TimeUnit.MILLISECONDS); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
