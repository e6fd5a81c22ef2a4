/*
 * Encrypts and decrypts strings so that encrypt's output can be read back by decrypt on any
 * instance, because every instance makes the same key from the class's own name. Both methods
 * throw on failure instead of returning null.
 */
package com.esri.android.client.crypto;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the stored password out of plain sight: AES with a key derived in code, a random IV put
 * in front of the cipher text, all Base64 so it fits in the preferences.
 */
public final class CredentialCipher {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec key;

	public CredentialCipher() {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-256").digest(
					CredentialCipher.class.getName().getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// The 32-byte SHA-256 digest is cut to its first 16 bytes, which gives an AES-128 key.
		key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	public String encrypt(String plainText) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV on each call means the same text gives different output each time.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		// For example, 5 bytes of text pad to 16 cipher bytes, which makes 32 bytes with the IV
		// and 44 Base64 characters.
		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public String decrypt(String encryptedText) throws Exception {
		byte[] data = Base64.decode(encryptedText, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The first 16 decoded bytes are taken as the IV. Shorter input, or text encrypted under
		// another key, makes these calls throw.
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}
}
