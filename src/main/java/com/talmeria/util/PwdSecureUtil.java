/*
 * Turns a string into the hex text of its SHA-256 digest.
 */
package com.talmeria.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @ClassName: PwdSecureUtil
 * @Description: 密码加密 (a one-way hash of the password, for what is kept in the preferences)
 */
public class PwdSecureUtil {

	/** Lower-case hex SHA-256 of plain (UTF-8). */
	public static String Encryption(String plain) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a byte of -1 into 255, printed "ff"; 32 bytes give 64
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Unchecked, so callers need no try; a null plain throws NullPointerException before
			// this.
			throw new IllegalStateException(e);
		}
	}
}
