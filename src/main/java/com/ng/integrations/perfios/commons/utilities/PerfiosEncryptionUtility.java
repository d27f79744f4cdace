/*
 * Encrypts a short text with a public key and returns it as Base64, ready to travel in a JSON
 * field.
 */
package com.ng.integrations.perfios.commons.utilities;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

public class PerfiosEncryptionUtility {

	/**
	 * Base64 of the UTF-8 text encrypted with the public key.
	 */
	public static String encryptWithPublic(String plainText, String transformation, PublicKey publicKey) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// The whole text goes through one doFinal, so with an RSA transformation it must fit
			// in one block, the key size less the padding.
			return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			// Any cipher or key failure becomes one IOException that keeps the cause.
			throw new IOException("encryption failed: " + e.getMessage(), e);
		}
	}
}
