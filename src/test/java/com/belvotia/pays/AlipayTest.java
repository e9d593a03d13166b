/*
 * Checks that the order string lists its fields in a fixed order with quoted values, that the
 * shorter overload leaves partner and seller empty, and the length of the trade number and the
 * sign-type text. It then signs the order with a freshly generated RSA key and verifies the result
 * with SHA1withRSA over the UTF-8 bytes.
 */
package com.belvotia.pays;

import static org.junit.Assert.*;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

	@Test
	public void orderInfoAndSignature() throws Exception {
		// The arguments map to partner, notify_url, out_trade_no, seller_id, an unchecked value,
		// subject, body and total_fee, as the expected prefix shows.
		String info = Alipay.getOrderInfo("P1", "http://n", "O1", "S1", "i", "元宝", "b", 12.5);
		assertTrue(info.startsWith("partner=\"P1\"&seller_id=\"S1\"&out_trade_no=\"O1\"&subject=\"元宝\"&body=\"b\""
				+ "&total_fee=\"12.5\"&notify_url=\"http://n\"&service=\"mobile.securitypay.pay\""));
		assertTrue(Alipay.getOrderInfo("元宝", "b", 6, "http://n", "O2")
				.startsWith("partner=\"\"&seller_id=\"\"&out_trade_no=\"O2\"&subject=\"元宝\""));
		assertEquals(15, Alipay.getOutTradeNo().length());
		assertEquals("sign_type=\"RSA\"", Alipay.getSignType());

		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair keys = gen.generateKeyPair();
		// The private key is passed in as Base64 of its encoded form.
		String sign = SignUtils.sign(info, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT));
		Signature check = Signature.getInstance("SHA1WithRSA");
		check.initVerify(keys.getPublic());
		check.update(info.getBytes("UTF-8"));
		assertTrue(check.verify(Base64.decode(sign, Base64.DEFAULT)));

		// no key or a bad key: no signature, no crash
		assertNull(Alipay.sign(info));
		assertNull(SignUtils.sign(info, "bm90IGEga2V5"));
	}
}
