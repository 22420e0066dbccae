package jp.co.soltevel.backendcomponent.service;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import org.springframework.util.StringUtils;

public class ServiceUtility {
	// Some informational fields
	public static final String COPYRIGHT = "Copyright 2021 Sample Works Ltd.";
	public static final String CONFIDENTIAL = "Sample Works CONFIDENTIAL";

	private static final String SHA256_ALGORITHM = "SHA-256";
	/**
	 * 64 hex digits for the 32-byte SHA-256 digest; SHA-512's 64 bytes need 128.
	 */
	private static final String SHA256_FORMAT = "%064x";
	private static final String SHA512_ALGORITHM = "SHA-512";
	private static final String SHA512_FORMAT = "%0128x";

	private static final String RANDOM_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static final Random random = new SecureRandom();

	/**
	 * Private Constructor
	 */
	private ServiceUtility() {
		// Do Nothing
	}

	/**
	 * Encodes the text by using SHA-256 algorithm.
	 * 
	 * @param text the text to encode
	 * @return the sha-256 encoded text as hex, or null if the text is empty.
	 * @throws NoSuchAlgorithmException
	 */
	public static String encodeSha256(final String text) throws NoSuchAlgorithmException {
		if (StringUtils.isEmpty(text)) {
			return null;
		}
		// Hash the text and return it as a zero-padded hex string.
		final MessageDigest md256 = MessageDigest.getInstance(SHA256_ALGORITHM);
		md256.reset();
		md256.update(text.getBytes(StandardCharsets.UTF_8));
		// Signum 1 keeps the digest non-negative, and the zero-padded format keeps leading zero
		// bytes, so a digest starting 0x00 still gives 64 hex characters rather than 62.
		return String.format(SHA256_FORMAT, new BigInteger(1, md256.digest()));
	}

	/**
	 * Encodes the text by using SHA-512 algorithm.
	 * 
	 * @param text the text to encode
	 * @return the sha-512 encoded text as hex, or null if the text is empty.
	 * @throws NoSuchAlgorithmException
	 */
	public static String encodeSha512(final String text) throws NoSuchAlgorithmException {
		if (StringUtils.isEmpty(text)) {
			return null;
		}
		// Hash the text and return it as a zero-padded hex string.
		final MessageDigest md512 = MessageDigest.getInstance(SHA512_ALGORITHM);
		md512.reset();
		md512.update(text.getBytes(StandardCharsets.UTF_8));
		return String.format(SHA512_FORMAT, new BigInteger(1, md512.digest()));
	}

	public static String encodeSha512(final String text, final String salt) throws NoSuchAlgorithmException {
		// A null or empty text or salt returns null rather than a hash.
		if (StringUtils.isEmpty(text) || StringUtils.isEmpty(salt)) {
			return null;
		}
		// The salt is fed to the digest before the text.
		MessageDigest md512 = MessageDigest.getInstance(SHA512_ALGORITHM);
		md512.reset();
		md512.update(salt.getBytes(StandardCharsets.UTF_8));
		// digest(bytes) hashes the text after the salt, so swapping salt and text gives a
		// different hash.
		final byte[] bytes = md512.digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format(SHA512_FORMAT, new BigInteger(1, bytes));
	}

	public static String getRandomString(final int size) {
		final StringBuilder randomText = new StringBuilder();
		final int charLength = RANDOM_CHARACTERS.length();
		// A size of zero or below returns an empty string.
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				// nextInt(62) picks each index 0 to 61 with equal chance.
				randomText.append(RANDOM_CHARACTERS.charAt(random.nextInt(charLength)));
			}
		}
		return randomText.toString();
	}
}
