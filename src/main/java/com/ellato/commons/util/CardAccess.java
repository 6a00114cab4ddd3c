/*
 * Sends a signed JSON request to a card data server over HTTP and returns the verified reply as an
 * object of the caller's class. A static block reads the URL, RSA modulus, both key exponents and
 * the merchant id from the card resource bundle once, at class load. access signs the request,
 * posts it through send, then checks respCode and the reply signature before deserialising.
 */
package com.ellato.commons.util;

import com.ellato.android.sdk.exception.CardAccessException;
import com.ellato.tsm.card.protocol.CardBaseRequest;
import com.ellato.tsm.card.protocol.CardPacket;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

public class CardAccess {
	private static String url;
	private static String rsaModulus;
	private static String privateKeyExponent;
	private static String publicKeyExponent;
	private static String mchntId;

	static {
		// Keys are read in order, and the first missing or blank one stops the rest; the exception
		// is caught and printed here, so class loading still completes.
		try {
			ResourceBundle rb = ResourceBundle.getBundle("card");
			url = rb.getString("load.base.url").trim();
			if (StringUtils.isBlank(url)) {
				throw new Exception("卡数据服务器地址配置错误");
			}

			rsaModulus = rb.getString("rsa.modulus").trim();
			if (StringUtils.isBlank(rsaModulus)) {
				throw new Exception("卡数据服务器RSA模配置错误");
			}

			privateKeyExponent = rb.getString("privateKey.exponent").trim();
			if (StringUtils.isBlank(privateKeyExponent)) {
				throw new Exception("卡数据服务器RSM私钥指数配置错误");
			}

			publicKeyExponent = rb.getString("publicKey.exponent").trim();
			if (StringUtils.isBlank(publicKeyExponent)) {
				throw new Exception("卡数据服务器RSM公钥指数配置错误");
			}

			mchntId = rb.getString("mchnt.id").trim();
			if (StringUtils.isBlank(mchntId)) {
				throw new Exception("卡数据服务器商户号配置错误");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static <T> T access(Class<T> clazz, CardBaseRequest msg) throws CardAccessException {
		// The configured merchant id replaces whatever the caller set; voucher and account numbers
		// are fixed values too.
		msg.setMchntId(mchntId);
		msg.setVoucherNo("13500000000");
		msg.setAccountNo("");

		CardPacket packet = new CardPacket();

		System.out.println("卡数据服务器请求:" + msg);

		Gson gson = new Gson();

		// The same JSON string is signed and also sent as txnInfo, so the signature covers exactly
		// the bytes the server receives.
		String signStr = gson.toJson(msg);
		byte[] signBytes = null;
		try {
			signBytes = RsaUtil.sign(signStr.getBytes("UTF-8"), rsaModulus, privateKeyExponent, 16);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		packet.setSign(ByteUtil.bytesToHex(signBytes));
		packet.setTxnInfo(signStr);

		String reqJson = gson.toJson(packet);
		String respJson = CardAccess.send(reqJson);

		packet = gson.fromJson(respJson, CardPacket.class);

		String txnInfo = packet.getTxnInfo();
		String signHex = packet.getSign();

		// Any respCode other than the string "0" makes respDesc the exception message, before the
		// signature is checked.
		String respCode = CardAccess.getFromJson(txnInfo, "respCode");
		if (!"0".equals(respCode)) {
			respCode = CardAccess.getFromJson(txnInfo, "respDesc");
			throw new CardAccessException(respCode);
		}

		boolean b = false;
		try {
			// The signature is checked over the UTF-8 bytes of txnInfo as received, using the
			// public exponent; only a true result lets txnInfo be parsed into clazz.
			b = RsaUtil.verify(txnInfo.getBytes("UTF-8"), ByteUtil.hexToBytes(signHex), rsaModulus, publicKeyExponent,
					16);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (b) {
			return gson.fromJson(txnInfo, clazz);
		} else {
			System.err.println("卡数据返回数据验签失败:" + b);
			throw new CardAccessException("卡数据服务器返回数据验签失败");
		}
	}

	public static String send(String data) throws CardAccessException {
		String respJson = null;
		try {
			respJson = HttpClientUtil.postRequest(url, data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CardAccessException("卡数据服务器访问异常:" + e.getMessage());
		}

		System.out.println("卡数据服务器返回:" + respJson);

		return respJson;
	}

	private static String getFromJson(String jsonStr, String key) {
		JsonParser jsonParser = new JsonParser();
		JsonElement element = jsonParser.parse(jsonStr);
		JsonObject jsonObj = element.getAsJsonObject();

		// Returns the named top-level member as a string; jsonStr must parse to a JSON object.
		return jsonObj.get(key).getAsString();
	}

}
