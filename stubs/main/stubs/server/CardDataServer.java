/*
 * Stand-in for the card data server (a server that sends the card APDUs, not rebuilt). It takes a
 * CardPacket at the "card" settings' load.base.url, verifies its signature over txnInfo with the
 * key pair of those settings, and answers a CardPacket signed the same way.
 */
package stubs.server;

import com.ellato.commons.card.ApduCommand;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.RsaUtil;
import com.ellato.tsm.card.protocol.CardPacket;
import com.ellato.tsm.card.protocol.CommandIdEnum;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

public class CardDataServer extends JsonServer {

    private static final CardDataServer INSTANCE = new CardDataServer();
    private static final byte[] TERMINAL_NO = ByteUtil.hexToBytes("100000000001");

    /** When set, replies carry a signature that does not match their txnInfo. */
    public static volatile boolean tamperReplies;

    private final ResourceBundle settings = ResourceBundle.getBundle("card");
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> customers = Collections.synchronizedMap(new HashMap<String, JsonObject>());

    /** Starts the server at load.base.url; starting it twice is harmless. */
    public static void start() throws Exception {
        INSTANCE.start(INSTANCE.setting("load.base.url"));
    }

    private String setting(String key) {
        return settings.getString(key).trim();
    }

    @Override
    String answer(String path, String body) throws Exception {
        CardPacket packet = gson.fromJson(body, CardPacket.class);
        JsonObject reply = new JsonObject();
        if (packet.getSign() == null || !RsaUtil.verify(packet.getTxnInfo().getBytes("UTF-8"),
                ByteUtil.hexToBytes(packet.getSign()), setting("rsa.modulus"), setting("publicKey.exponent"), 16)) {
            refuse(reply, "验签失败");
        } else {
            handle(JsonParser.parseString(packet.getTxnInfo()).getAsJsonObject(), reply);
        }
        String txnInfo = reply.toString();
        byte[] sign = RsaUtil.sign(txnInfo.getBytes("UTF-8"), setting("rsa.modulus"),
                setting("privateKey.exponent"), 16);
        if (tamperReplies) {
            sign[0] ^= 0x01;
        }
        CardPacket answer = new CardPacket();
        answer.setTxnInfo(txnInfo);
        answer.setSign(ByteUtil.bytesToHex(sign));
        return gson.toJson(answer);
    }

    private void handle(JsonObject req, JsonObject reply) {
        int commandId = req.get("commandId").getAsInt();
        reply.addProperty("commandId", commandId);
        reply.addProperty("respCode", 0);
        reply.addProperty("respDesc", "成功");
        if (commandId == CommandIdEnum.OrderSubmit.getCode()) {
            reply.addProperty("ordId", "S" + UUID.randomUUID().toString().replace("-", "").substring(0, 18));
        } else if (commandId == CommandIdEnum.Load.getCode()) {
            load(req, reply);
        } else if (commandId == CommandIdEnum.CreditForLoad.getCode()) {
            Date now = new Date();
            byte[] mac2 = new byte[4];
            // MAC2 is random here rather than computed with a load key, so a real card would
            // reject the credit for load that carries it.
            new SecureRandom().nextBytes(mac2);
            reply.addProperty("transDate", new SimpleDateFormat("yyyyMMdd").format(now));
            reply.addProperty("transTime", new SimpleDateFormat("HHmmss").format(now));
            reply.addProperty("mac2", ByteUtil.bytesToHex(mac2));
        } else if (commandId == CommandIdEnum.OrderRefund.getCode()) {
            reply.add("cardNo", req.get("cardNo"));
            reply.add("ordId", req.get("ordId"));
            reply.add("prePayid", req.get("payId"));
            reply.addProperty("txmAmt", req.get("txmAmt").getAsString());
            reply.addProperty("refundAmt", req.get("refundAmt").getAsString());
        } else if (commandId == CommandIdEnum.CustomerInfo.getCode()) {
            if (!req.has("name") || req.get("name").getAsString().isEmpty()) {
                refuse(reply, "姓名为空");
            } else {
                customers.put(req.get("aid").getAsString(), req);
            }
        } else if (commandId == CommandIdEnum.CustomerInfoQuery.getCode()) {
            JsonObject customer = req.has("aid") ? customers.get(req.get("aid").getAsString()) : null;
            if (customer == null) {
                refuse(reply, "无持卡人信息");
            } else {
                for (String field : new String[] { "name", "idCard", "phone", "address" }) {
                    reply.add(field, customer.get(field));
                }
            }
        } else if (commandId != CommandIdEnum.LoadResult.getCode()
                && commandId != CommandIdEnum.OrderQuery.getCode()
                && commandId != CommandIdEnum.CardDataApply.getCode()) {
            refuse(reply, "未知指令");
        }
    }

    /** First round: a sysSeq and the card's initialise-for-load; then the card's results decide. */
    private void load(JsonObject req, JsonObject reply) {
        if (!req.has("results")) {
            byte[] amount = ByteUtil.toBytes(req.get("transAmt").getAsInt(), 4);
            reply.addProperty("sysSeq", UUID.randomUUID().toString());
            reply.add("apdus", gson.toJsonTree(Collections.singletonList(ByteUtil.bytesToHex(
                    ApduCommand.initForLoad((byte) 0x02, (byte) 0x01, amount, TERMINAL_NO)))));
            return;
        }
        reply.add("sysSeq", req.get("sysSeq"));
        String[] results = gson.fromJson(req.get("results"), String[].class);
        if (results.length == 0 || !results[results.length - 1].endsWith("9000")) {
            refuse(reply, "卡片执行失败");
        }
    }

    private static void refuse(JsonObject reply, String desc) {
        reply.addProperty("respCode", 1);
        reply.addProperty("respDesc", desc);
    }
}
