package com.vallenix.android.common.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts secrets (passwords, verification requests) for the server with the server's RSA public
 * key, which the app's config hands over through setPublicKey. Until it has, encrypt throws.
 */
public class RsaUtils {

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	private static PublicKey publicKey;

	private RsaUtils() {
	}

	/**
	 * @param base64Key the public key as X.509 SubjectPublicKeyInfo DER, Base64-encoded
	 */
	public static void setPublicKey(String base64Key) throws GeneralSecurityException {
		byte[] der = Base64.decode(base64Key, Base64.DEFAULT);
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}

	/**
	 * RSA/ECB/PKCS1Padding over the UTF-8 bytes of text, one block, returned as Base64 without
	 * line breaks.
	 */
	public static String encrypt(String text) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] encrypted = cipher.doFinal(text.getBytes(Charset.forName("UTF-8")));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
