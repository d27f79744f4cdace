/*
 * Loads the private keys and certificate public keys that the settings point to by file path. Both
 * methods read the whole file on each call and keep nothing cached. Each turns a parse failure
 * into a checked exception that names the file.
 */
package com.ng.integrations.commons.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Reads the keys that the settings name by file path.
 */
public class KeyUtility {

	/**
	 * The RSA private key of a PKCS#8 PEM file.
	 */
	public static PrivateKey getPrivateKeyPem(String fileName) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
		// PEM is plain ASCII text, so US-ASCII decoding cannot change the base64 characters.
		String pem = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.US_ASCII);
		// Removes every dashed BEGIN or END line and all whitespace, including line breaks, which
		// leaves only the base64 body.
		String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		try {
			// Only a PKCS#8 body, under "BEGIN PRIVATE KEY", parses here, and a PKCS#1 "BEGIN RSA
			// PRIVATE KEY" body fails. Bad base64 throws an unchecked IllegalArgumentException
			// that the catch below does not cover.
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException("not a PKCS#8 RSA key: " + fileName, e);
		}
	}

	/**
	 * The public key of an X.509 certificate file.
	 */
	public static PublicKey getPublicKeyFromCert(String fileName) throws IOException {
		try (InputStream in = Files.newInputStream(Paths.get(fileName))) {
			// Only the first certificate in the file is read.
			return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
		} catch (CertificateException e) {
			throw new IOException("not an X.509 certificate: " + fileName, e);
		}
	}
}
