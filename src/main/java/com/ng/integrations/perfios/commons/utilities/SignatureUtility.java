package com.ng.integrations.perfios.commons.utilities;

import static com.ng.integrations.perfios.bsa.constants.PerfiosBSAConstants.ENCRYPTION_ALGO;
import static com.ng.integrations.perfios.bsa.constants.PerfiosBSAConstants.PERFIOS_ALGORITHM;

import com.ng.integrations.commons.utilities.KeyUtility;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.stereotype.Component;

/**
 * Signs the provider's requests: the v1 canonical request, and the v2.1 payload.
 */
@Component
public class SignatureUtility {

	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

	/**
	 * Signs the algorithm, the date and the canonical request's hex sha256, one a line, with
	 * ENCRYPTION_ALGO and the private key the setting names; as hex.
	 */
	public String getSignature(String perfiosDate, String canonicalRequest, String signKeyName)
			throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, IOException {
		String stringToSign = PERFIOS_ALGORITHM + "\n" + perfiosDate + "\n" + PerfiosUtility.sha256Hex(canonicalRequest);
		Signature signature = Signature.getInstance(ENCRYPTION_ALGO, PROVIDER);
		signature.initSign(KeyUtility.getPrivateKeyPem(signKeyName));
		signature.update(stringToSign.getBytes(StandardCharsets.UTF_8));
		return PerfiosUtility.hex(signature.sign());
	}

	/**
	 * The payload's hex digest encrypted with the private key under the cipher; as hex.
	 */
	public String getSignatureFSA(String cipherName, String digestName, PrivateKey privateKey, String payload)
			throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		String digest = PerfiosUtility.hex(MessageDigest.getInstance(digestName).digest(payload.getBytes(StandardCharsets.UTF_8)));
		try {
			Cipher cipher = Cipher.getInstance(cipherName);
			cipher.init(Cipher.ENCRYPT_MODE, privateKey);
			return PerfiosUtility.hex(cipher.doFinal(digest.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException e) {
			throw new SignatureException(e.getMessage(), e);
		}
	}
}
