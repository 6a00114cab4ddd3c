/*
 * Exercises TsmService's card reads and loads, SEConnection's channel handling and TsmUtil's
 * static checks against the scripted card that CardTestSupport builds. A test that needs extra
 * applet replies adds them with on(command, reply) before calling connect, so they are in place
 * before any command reaches the card. Asynchronous results arrive as messages on a Result
 * handler. Result.get() idles the main looper until the first message lands. Synchronous calls
 * return their value directly. Installed packages for the agent checks are faked through
 * Robolectric shadows.
 */
package com.ellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ellato.android.card.CardInterface;
import com.ellato.android.card.ConnectionCallback;
import com.ellato.android.card.SEConnection;
import com.ellato.android.sdk.TsmService;
import com.ellato.android.sdk.TsmUtil;
import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.commons.util.ByteUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Shadows;
import org.simalliance.openmobileapi.SEService;

import stubs.card.StandInCard;

/**
 * Applet checks, balances, card numbers, loads and closing over the secure element, and
 * TsmUtil's agent and domain checks.
 */
public class CardTest extends CardTestSupport {

    /**
     * Package name that the version checks look for; installAgent registers it under different
     * version names.
     */
    private static final String AGENT = "com.ellato.android.tsm.service";
    /**
     * AID of the security domain that securityDomainExistsOnlyWithItsKeySets adds to the card
     * after sign-in.
     */
    private static final String SSD = "A0000001515350";

    @Test
    public void isInstallAnswersForHeldAndMissingApplets() throws Exception {
        // setUpCard gives the card the WALLET applet, so isInstall answers true for it; the second
        // AID was never added and answers false.
        TsmService service = connect(TsmService.SeTypeEnum.SIM).service;
        assertTrue(service.isInstall(WALLET));
        assertFalse(service.isInstall("A0000000990001"));
    }

    @Test
    public void balancesOfEachWalletKind() throws Exception {
        // These replies override the wallet's defaults for this test only, and each reply ends
        // with the 9000 status after its data. The tag 9F79 data 000000012345 is expected back as
        // 123.45. The balance data 000004D2 (1234) is expected as 12.34, so amounts are read as
        // two-decimal values.
        wallet.on("00CB000000", "000004D29000").on("80CA9F7906", "9F7906000000012345" + "9000");
        // getBalanceHz is expected to give 25.0, which matches 000009C4 (2500) from this second
        // applet rather than the wallet's 000004D2.
        card.applet("A00000000386980701", "9000").on("805C000204", "000009C49000");
        TsmService service = connect(TsmService.SeTypeEnum.SIM).service;

        // Each call gets its own Result because a Result keeps only the first message it receives.
        Result plain = new Result();
        service.getBalance(plain, WALLET);
        assertEquals("12.34", plain.get().obj);
        Result hz = new Result();
        service.getBalanceHz(hz, WALLET);
        assertEquals("25.0", hz.get().obj);
        Result ship = new Result();
        service.getBalanceMsShip(ship, WALLET);
        assertEquals("12.34", ship.get().obj);
        Result pboc = new Result();
        service.getBalancePboc(pboc, WALLET);
        assertEquals("123.45", pboc.get().obj);
        // This variant returns its value directly instead of posting a message.
        assertEquals("12.34", service.getBalanceMsShipWQY(WALLET));
    }

    @Test
    public void balanceErrorStatusIsReportedAsItsText() throws Exception {
        // A bare 6985 status with no data replaces the wallet's balance reply.
        wallet.on("805C000204", "6985");
        TsmService service = connect(TsmService.SeTypeEnum.SIM).service;
        Result result = new Result();
        service.getBalance(result, WALLET);
        // A what of 2 marks the failure path. obj then carries the UnknownError description, not
        // the raw status word.
        assertEquals(2, result.get().what);
        assertEquals(ExceptionStatusEnum.UnknownError.getDesc(), result.message.obj);
    }

    @Test
    public void cardNumbersFromTheirOffsets() throws Exception {
        // Each number sits in a different place. The first follows 30 zero bytes in the selected
        // file. The second is the whole data of the 00CD reply. The third sits inside a record
        // after its 5A tag and 0A length; the trailing F pad nibble is dropped, leaving 19 digits.
        wallet.on("00A40000023F01", "00".repeat(30) + "1234567890ABCDEF" + "9000")
                .on("00CD000000", "11223344556677889000")
                .on("00B2010C00", "70125A0A" + "6222021234567890123F" + "9000");
        TsmService service = connect(TsmService.SeTypeEnum.SIM).service;
        assertEquals("1234567890ABCDEF", service.getCardNoHz(WALLET));
        assertEquals("1122334455667788", service.getCardNoMsShip(WALLET));
        assertEquals("6222021234567890123", service.getCardNoPboc(WALLET));
    }

    @Test
    public void membershipLoadReportsTheCardStatus() throws Exception {
        // The two scripted commands differ only in their last two bytes, 03E8 (1000) and 07D0
        // (2000). These match the amounts passed to doLoadMsShip, so the amount goes into the
        // command as two bytes.
        wallet.on("002000002E03E8", "9000").on("002000002E07D0", "6985");
        TsmService service = connect(TsmService.SeTypeEnum.SIM).service;
        Result ok = new Result();
        service.doLoadMsShip(ok, WALLET, 1000);
        // A 9000 reply gives a fixed success text. A refusal gives a failure text that ends with
        // the card's status word.
        assertEquals("圈存成功!", ok.get().obj);
        Result refused = new Result();
        service.doLoadMsShip(refused, WALLET, 2000);
        assertEquals("充值失败,状态字异常：6985", refused.get().obj);
    }

    @Test
    public void closeKeepsTheServiceAndDestroyReleasesIt() throws Exception {
        TsmService service = connect(TsmService.SeTypeEnum.SIM).service;
        // close leaves the service usable, so isInstall still reaches the card afterwards.
        service.close();
        assertTrue(service.isInstall(WALLET));
        service.destroy();
        // After destroy, isInstall throws an exception wrapping an IllegalStateException.
        try {
            service.isInstall(WALLET);
            fail("a destroyed service must not reach the card");
        } catch (Exception expected) {
            assertTrue(expected.getCause() instanceof IllegalStateException);
        }
    }

    @Test
    public void aNewConnectionSelectsThroughExecuteOnOneChannelAndNeedsAReader() throws Exception {
        // The latch opens when SEConnection reports connected, so execute runs only after the
        // channel is bound.
        CountDownLatch bound = new CountDownLatch(1);
        SEConnection se = new SEConnection(app, 0, new ConnectionCallback() {
            public void connected(CardInterface cardInterface) {
                bound.countDown();
            }

            public void connectionFailed() {
            }
        });
        await(bound);
        // Repeated selects of the same AID all return the wallet's select reply each time.
        for (int i = 0; i < 4; i++) {
            assertEquals("6F0A8408A0000000038698079000",
                    ByteUtil.bytesToHex(se.execute(ByteUtil.hexToBytes("00A404000A" + WALLET))));
        }
        // With SIM1 emptied and the connection closed there is no reader left, so the next command
        // must throw IOException.
        SEService.insertCard("SIM1", null);
        se.close();
        try {
            se.execute(ByteUtil.hexToBytes("805C000204"));
            fail("no reader must fail the command");
        } catch (IOException expected) {
        }
    }

    /**
     * Registers a package with the given version through the package-manager shadow. The loops
     * below rely on each call setting the version that the next check sees.
     */
    private void installAgent(String pkg, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void agentChecks() {
        // Nothing is installed yet, so both agent checks start out false.
        assertEquals("1.1.0", TsmUtil.retrieveSDKVersionCode());
        assertFalse(TsmUtil.isTSMServiceAPKExist(app));
        assertFalse(new TsmUtil().isAPKInstalled());
        // Versions up to 2.2.2 fail and 2.2.3 and above pass. 2.10.1 passing shows the parts are
        // compared as numbers, since as text "2.10.1" sorts below "2.2.3".
        for (String low : new String[] { "2.2.2", "2.1.9", "1.9.9" }) {
            installAgent(AGENT, low);
            assertFalse(low, TsmUtil.isTSMServiceAPKExist(app));
        }
        for (String high : new String[] { "2.2.3", "2.3.0", "2.10.1", "3.0.0", "10.0.0" }) {
            installAgent(AGENT, high);
            assertTrue(high, TsmUtil.isTSMServiceAPKExist(app));
        }
        assertTrue(new TsmUtil().isAPKInstalled());
        // This check looks for a separate package name that the loops above never registered.
        assertFalse(TsmUtil.isSamSungServiceAPKExist(app));
        installAgent("com.skms.android.agent", "1.0.0");
        assertTrue(TsmUtil.isSamSungServiceAPKExist(app));
    }

    @Test
    public void agentInstallCopiesTheAssetAndStartsTheInstaller() throws Exception {
        // Called only for its side effect; the install call that follows takes no context.
        TsmUtil.isTSMServiceAPKExist(app);
        // A null name copies the default asset TsmService23.apk into the app's files directory. It
        // then starts a view intent on that file with the package-archive type.
        TsmUtil.installTsmServiceAPK(null);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue(intent.getData().toString().endsWith("/files/TsmService23.apk"));
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "TsmService23.apk").toPath()))
                .startsWith("Stand-in agent package"));
        // A name with no matching asset throws FileNotFoundException.
        try {
            TsmUtil.installTsmServiceAPK("Missing.apk");
            fail("a missing asset must throw");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void securityDomainExistsOnlyWithItsKeySets() throws Exception {
        TsmService service = connect(TsmService.SeTypeEnum.SIM).service;
        // Reuses the signed-in service's connection, so isSSDExisted talks to the same card.
        SEConnection se = (SEConnection) service.getCardInterface();
        // At first the domain answers only its select, so isSSDExisted is false.
        StandInCard.Applet ssd = card.applet(SSD, "9000");
        assertFalse(new TsmUtil().isSSDExisted(se, SSD));
        // Once a GET DATA for tag E0 returns a template holding three C0 entries, the domain
        // counts as existing.
        ssd.on("80CA00E000", "E0A6F4CAD978848F8D0F49A07969E245FA067E1A4B61");
        assertTrue(new TsmUtil().isSSDExisted(se, SSD));
        // An AID with no applet on the card is reported as absent.
        assertFalse(new TsmUtil().isSSDExisted(se, "A0000000990001"));
    }

    @Test
    public void selectResultStatuses() {
        // 9000 and 6985 both count as a successful select, while 6A82 and null do not, so the
        // check accepts more than 9000 alone.
        assertTrue(TsmUtil.processSelectResult(ByteUtil.hexToBytes("9000")));
        assertFalse(TsmUtil.processSelectResult(ByteUtil.hexToBytes("6A82")));
        assertTrue(TsmUtil.processSelectResult(ByteUtil.hexToBytes("6985")));
        assertFalse(TsmUtil.processSelectResult(null));
    }
}
