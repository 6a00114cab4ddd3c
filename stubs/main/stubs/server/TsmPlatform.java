/*
 * Stand-in for the TSM platform (a server that commands the card, not rebuilt). It speaks the
 * protocol of the SDK's own request and response classes at Constants' base address: sign-in,
 * the application list and details from a catalogue the caller gives, and GlobalPlatform APDU
 * scripts built with ApduCommand.
 */
package stubs.server;

import com.ellato.android.sdk.Constants;
import com.ellato.commons.card.ApduCommand;
import com.ellato.commons.util.ByteUtil;
import com.ellato.tsm.trans.protocol.ApplicationListResponse;
import com.ellato.tsm.trans.protocol.BaseRequest;
import com.ellato.tsm.trans.protocol.CommandType;
import com.ellato.tsm.trans.protocol.ExecApdusRequest;
import com.ellato.tsm.trans.protocol.ExecApdusResponse;
import com.ellato.tsm.trans.protocol.ExecStatusEnum;
import com.ellato.tsm.trans.protocol.GetInformationRequest;
import com.ellato.tsm.trans.protocol.GetInformationResponse;
import com.ellato.tsm.trans.protocol.LoginOrRegisterResponse;
import com.ellato.tsm.trans.protocol.vo.ApduResp;
import com.ellato.tsm.trans.protocol.vo.ApduStruct;
import com.ellato.tsm.trans.protocol.vo.AppInfo;
import com.ellato.tsm.trans.protocol.vo.AppInfoList;
import com.ellato.tsm.trans.protocol.vo.ClientInfo;
import com.ellato.tsm.trans.protocol.vo.ClientInfoList;
import com.ellato.tsm.trans.protocol.vo.ExecStatus;
import com.ellato.util.TLVTools;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TsmPlatform extends JsonServer {

    private static final TsmPlatform INSTANCE = new TsmPlatform();
    private static final byte[] PRIVILEGES_APPLET = { 0x00 };
    private static final byte[] PRIVILEGES_SECURITY_DOMAIN = { (byte) 0x80 };
    private static final byte[] INSTALL_PARAMS = { (byte) 0xC9, 0x00 };
    private static final String SELECT_CARD_MANAGER = ByteUtil.bytesToHex(ApduCommand.selectByAid(Constants.ISDAID));

    private final Gson gson = new Gson();
    private final Map<String, AppInfo> catalogue = Collections.synchronizedMap(new LinkedHashMap<String, AppInfo>());
    private volatile ClientInfo client;

    /** Starts the platform at Constants.baseUrl; starting it twice is harmless. */
    public static void start() throws Exception {
        INSTANCE.start(Constants.baseUrl);
    }

    /** Adds app to the catalogue, by its AID. */
    public static void putApp(AppInfo app) {
        INSTANCE.catalogue.put(app.getAppAid().toUpperCase(), app);
    }

    /** The client that sign-in hands out and 100203 lists. */
    public static void setClient(ClientInfo client) {
        INSTANCE.client = client;
    }

    @Override
    String answer(String path, String body) throws Exception {
        if (path.equals("requestLoginOrRegister")) {
            return signIn(gson.fromJson(body, BaseRequest.class));
        } else if (path.equals("requestApplicationList")) {
            ApplicationListResponse resp = new ApplicationListResponse();
            resp.setExecStatus(status(ExecStatusEnum.Success));
            resp.setAppInfoList(new AppInfoList(new ArrayList<AppInfo>(catalogue.values())));
            return gson.toJson(resp);
        } else if (path.equals("requestGetInformation")) {
            return information(gson.fromJson(body, GetInformationRequest.class));
        } else if (path.equals("requestExecApdus")) {
            return execApdus(gson.fromJson(body, ExecApdusRequest.class));
        }
        throw new IllegalArgumentException("unknown request " + path);
    }

    private String signIn(BaseRequest req) {
        LoginOrRegisterResponse resp = new LoginOrRegisterResponse();
        if (req.getSeid() == null || req.getSeid().isEmpty()) {
            resp.setExecStatus(status(ExecStatusEnum.AuthFailureTsm));
            return gson.toJson(resp);
        }
        resp.setExecStatus(status(ExecStatusEnum.Success));
        resp.setClientInfo(client);
        if (req.getSessionId() == null) {
            resp.setSessionId(UUID.randomUUID().toString());
            List<ApduStruct> apdus = new ArrayList<ApduStruct>();
            apdus.add(new ApduStruct(SELECT_CARD_MANAGER));
            apdus.add(new ApduStruct(ByteUtil.bytesToHex(ApduCommand.getData((byte) 0x9F, (byte) 0x7F))));
            resp.setApduList(apdus);
        } else {
            resp.setSessionId(req.getSessionId());
        }
        return gson.toJson(resp);
    }

    private String information(GetInformationRequest req) {
        GetInformationResponse resp = new GetInformationResponse();
        resp.setExecStatus(status(ExecStatusEnum.Success));
        if (req.getCommandId() == CommandType.ApplicationDetailRequest) {
            AppInfo app = req.getAppAid() == null ? null : catalogue.get(req.getAppAid().toUpperCase());
            if (app == null) {
                resp.setExecStatus(status(ExecStatusEnum.NoDownload));
            }
            resp.setAppInfo(app);
        } else if (req.getCommandId() == CommandType.ClientDetail) {
            List<ClientInfo> clients = new ArrayList<ClientInfo>();
            if (client != null) {
                clients.add(client);
            }
            resp.setClientInfoList(new ClientInfoList(clients));
        } else {
            resp.setExecStatus(status(ExecStatusEnum.InterfaceDataWrong));
        }
        return gson.toJson(resp);
    }

    private String execApdus(ExecApdusRequest req) throws Exception {
        ExecApdusResponse resp = new ExecApdusResponse();
        resp.setSessionId(req.getSessionId() == null ? UUID.randomUUID().toString() : req.getSessionId());
        List<ApduResp> results = req.getRespList();
        if (results != null && !results.isEmpty()) {
            String last = results.get(results.size() - 1).getResp();
            resp.setExecStatus(status(last != null && last.endsWith("9000")
                    ? ExecStatusEnum.Success : ExecStatusEnum.ApduSw12Error));
            return gson.toJson(resp);
        }
        byte[] command = command(req.getCommandId(), ByteUtil.hexToBytes(req.getCurAid()));
        if (command == null) {
            resp.setExecStatus(status(ExecStatusEnum.InterfaceDataWrong));
            return gson.toJson(resp);
        }
        ArrayList<ApduStruct> apdus = new ArrayList<ApduStruct>();
        apdus.add(new ApduStruct(SELECT_CARD_MANAGER));
        apdus.add(new ApduStruct(ByteUtil.bytesToHex(command)));
        resp.setExecStatus(status(ExecStatusEnum.Success));
        resp.setType(0);
        resp.setApduList(apdus);
        return gson.toJson(resp);
    }

    /** The card manager's command for commandId on aid; null for a commandId it does not serve. */
    private static byte[] command(int commandId, byte[] aid) throws Exception {
        switch (commandId) {
        case CommandType.BusinessOrder:
            return ApduCommand.installForInstall(aid, aid, aid, PRIVILEGES_APPLET, INSTALL_PARAMS, null);
        case CommandType.BusinessCancel:
            return ApduCommand.deleteByAid((byte) 0x00, aid);
        case CommandType.SecurityDomainCreate:
            return ApduCommand.installForInstall(aid, aid, aid, PRIVILEGES_SECURITY_DOMAIN, INSTALL_PARAMS, null);
        case CommandType.SecurityDomainDelete:
            return ApduCommand.deleteByAid((byte) 0x80, aid);
        case CommandType.SecurityDomainUpdateKey:
            byte[] keys = new byte[1 + 3 * 19];
            keys[0] = 0x01;
            for (int i = 0; i < 3; i++) {
                byte[] key = new byte[16];
                // The keys are random and stored nowhere, so unlike on a real platform, nothing
                // could authenticate to the card with them afterwards.
                new SecureRandom().nextBytes(key);
                keys[1 + i * 19] = (byte) 0x80;
                keys[2 + i * 19] = 0x10;
                System.arraycopy(key, 0, keys, 3 + i * 19, 16);
            }
            return ApduCommand.putKey((byte) 0x00, (byte) 0x81, keys);
        case CommandType.AppLock:
            return ApduCommand.setStatus((byte) 0x40, (byte) 0x83, aid);
        case CommandType.AppUnlock:
            return ApduCommand.setStatus((byte) 0x40, (byte) 0x07, aid);
        case CommandType.PersonalDataManage:
            byte[] data = new byte[2 + aid.length];
            TLVTools.appendTLV((byte) 0x4F, aid, (short) 0, (short) aid.length, data, (short) 0);
            return ApduCommand.storeData((byte) 0x80, (byte) 0x00, data);
        default:
            return null;
        }
    }

    private static ExecStatus status(ExecStatusEnum status) {
        return new ExecStatus(status.getCode(), status.getDesc());
    }
}
