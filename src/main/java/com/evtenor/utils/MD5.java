/*
 * Hashes strings or bytes with MessageDigest and hex-encodes the 16-byte digest.
 */
package com.evtenor.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位小写十六进制字符串
 */
public class MD5 {

	/**
	 * 字符串（UTF-8）的MD5
	 */
	public static String getMD5(String str) {
		try {
			return getMD5String(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 and MD5 must exist on every Java platform, so these checked exceptions are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 字节数组的MD5
	 */
	public static String getMD5String(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte gives two lowercase digits, high nibble first, and leading zeros are
				// kept, so 0x0A becomes "0a". The mask drops the sign bits that a negative byte
				// brings into b >> 4.
				sb.append(Character.forDigit(b >> 4 & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
