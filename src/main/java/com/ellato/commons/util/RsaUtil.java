/*
 * Builds an RSA key from a modulus and exponent given as text in the caller's radix, then signs or
 * verifies the data with SHA1withRSA. Nothing is cached, so each call creates the key and the
 * Signature afresh.
 */
package com.ellato.commons.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * SHA1withRSA signatures from a modulus and an exponent written in the given radix.
 */
public class RsaUtil {

	private static final String ALGORITHM = "SHA1withRSA";

	public static byte[] sign(byte[] data, String modulus, String privateExponent, int radix)
			throws Exception {
		// A digit that is invalid in radix throws NumberFormatException; radix 16 reads hex text.
		RSAPrivateKeySpec spec = new RSAPrivateKeySpec(new BigInteger(modulus, radix),
				new BigInteger(privateExponent, radix));
		Signature signature = Signature.getInstance(ALGORITHM);
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(spec));
		signature.update(data);
		return signature.sign();
	}

	public static boolean verify(byte[] data, byte[] sign, String modulus, String publicExponent,
			int radix) throws Exception {
		RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus, radix),
				new BigInteger(publicExponent, radix));
		Signature signature = Signature.getInstance(ALGORITHM);
		signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(spec));
		signature.update(data);
		// A well-formed signature that does not match gives false rather than throwing.
		return signature.verify(sign);
	}
}
