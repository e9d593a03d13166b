/*
 * Signs text with an RSA private key. It decodes the Base64 PKCS8 key, signs the UTF-8 bytes of
 * the content with SHA1WithRSA and returns the signature as Base64.
 */
package com.belvotia.pays;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单的 RSA 签名
 */
public class SignUtils {

	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String DEFAULT_CHARSET = "UTF-8";

	/** 用 PKCS8 格式的私钥（Base64）签名，返回 Base64 的签名；私钥无效时返回 null */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey, Base64.DEFAULT));
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature
					.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));

			// NO_WRAP keeps the Base64 signature on a single line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure here is only printed, and the caller gets null. Failures include a key
			// that is not Base64 or not a valid PKCS8 RSA key, and a missing algorithm.
			e.printStackTrace();
		}
		return null;
	}
}
