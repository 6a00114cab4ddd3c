/*
 * Drives TsmService's server-backed operations end to end: sign-in, the application list and
 * details, card management, holder details and loads. It also covers CardAccess's exchange with
 * the card data server. Sign-in tests vary the reader, the source of the identifier or the card's
 * replies, and read the outcome from Connected. The other tests sign in over SIM first, start an
 * operation, and wait on the latch held by Info, Exec or Result. Card management and load tests
 * also read card.received(), the commands the card got in order, to confirm that the platform's
 * commands reached it.
 */
package com.ellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.content.Context;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ellato.android.sdk.Constants;
import com.ellato.android.sdk.TsmService;
import com.ellato.android.sdk.exception.CardAccessException;
import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.android.sdk.thread.GetInfoThread;
import com.ellato.android.sdk.thread.LoadThread;
import com.ellato.android.sdk.thread.UserAuthThread;
import com.ellato.commons.util.CardAccess;
import com.ellato.tsm.card.protocol.qh.CustomerInfoQueryResp;
import com.ellato.tsm.card.protocol.qh.OrderRefundReq;
import com.ellato.tsm.card.protocol.qh.OrderRefundResp;
import com.ellato.tsm.trans.protocol.vo.AppInfo;
import com.ellato.tsm.trans.protocol.vo.ClientInfoList;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Shadows;
import org.simalliance.openmobileapi.SEService;

import stubs.server.CardDataServer;
import stubs.server.TsmPlatform;

/**
 * Sign-in, the application list and details, card management, holder details, loads and the
 * signed card data exchange, against the TSM platform and card data server stand-ins.
 */
public class PlatformTest extends CardTestSupport {

    /** Records one InfoListener outcome. */
    static class Info implements TsmService.InfoListener {
        final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Only one of result and failure is set, depending on which callback ran.
         */
        Object result;
        Throwable failure;

        public void onSuccess(Object r) {
            result = r;
            latch.countDown();
        }

        public void onFailure(Throwable thr) {
            failure = thr;
            latch.countDown();
        }
    }

    /** Records one IExecApdusListener outcome. */
    static class Exec implements TsmService.IExecApdusListener {
        final CountDownLatch latch = new CountDownLatch(1);
        boolean success;
        /**
         * Stays 0 when onSuccess is the callback that ran.
         */
        int errorCode;

        public void onSuccess() {
            success = true;
            latch.countDown();
        }

        public void onFailure(int code, String msg, Throwable t) {
            errorCode = code;
            latch.countDown();
        }
    }

    @Test
    public void signInOverSimReadsSeidAndRunsPlatformApdus() throws Exception {
        Connected c = connect(TsmService.SeTypeEnum.SIM);
        // A null errorCode means exceptionCaught never ran.
        assertNull(c.errorCode);
        assertEquals("Wallet client", c.client.getClientName());
        assertEquals(SEID, Constants.seid);
        // Finding this command on the card shows that sign-in forwarded platform commands, not
        // just the identifier read.
        assertTrue(card.received().contains("80CA9F7F00"));
    }

    @Test
    public void signInOverEseUsesDeviceId() throws Exception {
        // The readers are swapped so that only the embedded element holds the card.
        SEService.insertCard("SIM1", null);
        SEService.insertCard("eSE1", card);
        // With the permission granted and a device id set, ESE sign-in takes the device id as the
        // identifier instead of the card manager's reply.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("864000000000001");
        Connected c = connect(TsmService.SeTypeEnum.ESE);
        assertNull(c.errorCode);
        assertEquals("864000000000001", Constants.seid);
        assertEquals("Wallet client", c.client.getClientName());
    }

    @Test
    public void signInWithoutSeidIsRefusedByThePlatform() throws Exception {
        // The permission is granted but no device id is set, and eSE1 is empty, so the platform
        // refuses sign-in with AuthFailureTsm.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Connected c = connect(TsmService.SeTypeEnum.ESE);
        assertEquals(Integer.valueOf(ExceptionStatusEnum.AuthFailureTsm.getCode()), c.errorCode);
        // Waits for any sign-in thread still running, so a late onServiceConnected would show up
        // as a non-null service.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof UserAuthThread) {
                t.join(5000);
            }
        }
        assertNull(c.service);
    }

    @Test
    public void signInWithoutCardManagerReportsNoSuchElement() throws Exception {
        // A fresh card with no applets, so the card manager cannot be selected.
        card = new stubs.card.StandInCard();
        SEService.insertCard("SIM1", card);
        Connected c = connect(TsmService.SeTypeEnum.SIM);
        assertEquals(Integer.valueOf(ExceptionStatusEnum.NoSuchElement.getCode()), c.errorCode);
    }

    @Test
    public void signInStopsWhenTheCardFailsAPlatformApdu() throws Exception {
        // The card manager is re-scripted so the 80CA9F7F command gets an empty reply with no
        // status word. Sign-in reports this as UnknownError.
        card.applet(ISD, "6F009000").on("80500000", "0000" + SEID + "9000").on("80CA9F7F", "");
        Connected c = connect(TsmService.SeTypeEnum.SIM);
        assertEquals(Integer.valueOf(ExceptionStatusEnum.UnknownError.getCode()), c.errorCode);
    }

    @Test
    public void applicationListAndDetails() throws Exception {
        // The wallet is registered on the platform before sign-in, so the list and getInfo can
        // find it. This local app hides the field, which is why this.app is used further down.
        AppInfo app = new AppInfo();
        app.setAppAid(WALLET);
        app.setAppName("Wallet");
        TsmPlatform.putApp(app);
        TsmService service = connect(TsmService.SeTypeEnum.SIM).service;

        Info list = new Info();
        service.applicationList(list);
        await(list.latch);
        boolean found = false;
        for (AppInfo a : (List<AppInfo>) list.result) {
            found |= WALLET.equals(a.getAppAid());
        }
        assertTrue(found);

        Info held = new Info();
        service.getInfo(WALLET, held);
        await(held.latch);
        assertEquals("Wallet", ((AppInfo) held.result).getAppName());

        Info missing = new Info();
        // An AID the platform was never given ends in onFailure.
        service.getInfo("A0000000990001", missing);
        await(missing.latch);
        assertNotNull(missing.failure);

        Info clients = new Info();
        // The result is expected to be a ClientInfoList whose first entry is the client registered
        // in setUpCard.
        new GetInfoThread(this.app, clients).execute(null, 100203);
        await(clients.latch);
        assertEquals("Wallet client",
                ((ClientInfoList) clients.result).getClientInfoList().get(0).getClientName());
    }

    private Exec exec(String op, TsmService service) throws Exception {
        Exec exec = new Exec();
        // The method is looked up by name with a (String, IExecApdusListener) signature, so one
        // loop can call each operation. A misspelled name throws NoSuchMethodException.
        TsmService.class.getMethod(op, String.class, TsmService.IExecApdusListener.class)
                .invoke(service, WALLET, exec);
        await(exec.latch);
        return exec;
    }

    @Test
    public void cardManagementRunsThePlatformCommandOnTheCard() throws Exception {
        TsmService service = connect(TsmService.SeTypeEnum.SIM).service;
        // Each pair gives an operation and the prefix that the last command it sends to the card
        // must start with.
        String[][] ops = { { "appInstall", "80E60C00" }, { "appPersonal", "80E28000" },
                { "appLock", "80F04083" }, { "appUnlock", "80F04007" }, { "appDelete", "80E40000" },
                { "sdInstall", "80E60C00" }, { "sdUpdateKey", "80D80081" }, { "sdDelete", "80E40080" } };
        for (String[] op : ops) {
            // The size before the call marks where this operation's commands begin in the received
            // list.
            int before = card.received().size();
            assertTrue(op[0], exec(op[0], service).success);
            List<String> sent = card.received().subList(before, card.received().size());
            assertTrue(op[0] + " " + sent, sent.get(sent.size() - 1).startsWith(op[1]));
        }
    }

    @Test
    public void cardManagementFailsWhenTheCardRefuses() throws Exception {
        // Re-scripts the card manager with the same select and 80500000 replies, but with 80F0
        // answered by 6985. The lock command is then refused, and the failure surfaces as
        // UnknownError.
        card.applet(ISD, "6F108408" + ISD + "A5049F6501FF9000")
                .on("80500000", "0000" + SEID + "01020304050607089000").on("80F0", "6985");
        TsmService service = connect(TsmService.SeTypeEnum.SIM).service;
        Exec exec = exec("appLock", service);
        assertTrue(!exec.success);
        assertEquals(ExceptionStatusEnum.UnknownError.getCode(), exec.errorCode);
    }

    @Test
    public void holderDetailsUploadThenReadBack() throws Exception {
        TsmService service = connect(TsmService.SeTypeEnum.SIM).service;
        Result upload = new Result();
        service.uploadInfo(upload, "张三", "110101199001011234", "13800000000", "北京", WALLET);
        // The values uploaded here are expected back unchanged from getUserInfo, with what 0.
        assertEquals("上传成功!", upload.get().obj);

        Result read = new Result();
        service.getUserInfo(read, WALLET);
        Message msg = read.get();
        assertEquals(0, msg.what);
        CustomerInfoQueryResp info = (CustomerInfoQueryResp) msg.obj;
        assertEquals("张三", info.getName());
        assertEquals("110101199001011234", info.getIdCard());
        assertEquals("13800000000", info.getPhone());
        assertEquals("北京", info.getAddress());

        Result empty = new Result();
        // An empty name fails with what 2 and the AccessServerError description.
        service.uploadInfo(empty, "", "1", "2", "3", WALLET);
        msg = empty.get();
        assertEquals(2, msg.what);
        assertEquals(ExceptionStatusEnum.AccessServerError.getDesc(), msg.obj);
    }

    @Test
    public void loadsRunTheServerApdusOnTheCard() throws Exception {
        // Scripts the 3F01 file so that load paths which read the card number get one.
        wallet.on("00A40000023F01", "00".repeat(30) + "1234567890ABCDEF" + "9000");
        TsmService service = connect(TsmService.SeTypeEnum.SIM).service;

        Result load = new Result();
        service.doLoad(load, WALLET, 1000);
        assertEquals("圈存成功!", load.get().obj);
        // The initialize-for-load command carries the amount 1000 as 000003E8, followed by the
        // bytes the server supplied.
        assertTrue(card.received().contains("805000020B01000003E8100000000001" + "10"));

        Result hz = new Result();
        service.doLoadHz(hz, WALLET, 500);
        assertEquals("圈存成功!", hz.get().obj);

        Result local = new Result();
        // LoadThread is run directly on the service's card interface. The command before last must
        // be the 805200000B credit.
        new LoadThread(app, local).execute(service.getCardInterface(), WALLET, 1000);
        assertEquals("圈存成功!", local.get().obj);
        assertTrue(card.received().get(card.received().size() - 2).startsWith("805200000B"));
    }

    @Test
    public void loadFailsWhenTheCardRefusesTheServerApdu() throws Exception {
        // Only that exact command is refused. doLoad then reports AccessServerError rather than
        // the card's status word.
        wallet.on("805000020B01000003E8100000000001", "6985");
        TsmService service = connect(TsmService.SeTypeEnum.SIM).service;
        Result load = new Result();
        service.doLoad(load, WALLET, 1000);
        assertEquals(ExceptionStatusEnum.AccessServerError.getDesc(), load.get().obj);
    }

    @Test
    public void orderRefundIsSignedAndABadReplySignatureRefused() throws Exception {
        OrderRefundReq req = new OrderRefundReq();
        req.setCardNo("FF8F9637AAEAEA20");
        req.setOrdId("S1");
        req.setPayId("P1");
        req.setTxmAmt(1000);
        req.setRefundAmt(400);
        // The reply comes back as a typed OrderRefundResp whose fields echo the request, with the
        // refund amount returned as text.
        OrderRefundResp resp = CardAccess.access(OrderRefundResp.class, req);
        assertEquals("S1", resp.getOrdId());
        assertEquals("P1", resp.getPrePayid());
        assertEquals("400", resp.getRefundAmt());

        // This static flag makes the server corrupt its replies, so access throws
        // CardAccessException with the signature-check text. setUpCard clears the flag before the
        // next test.
        CardDataServer.tamperReplies = true;
        try {
            CardAccess.access(OrderRefundResp.class, req);
            fail("a reply with a bad signature must be refused");
        } catch (CardAccessException expected) {
            assertEquals("卡数据服务器返回数据验签失败", expected.getMessage());
        }
    }
}
