package com.garnovik.utils;

import java.nio.charset.StandardCharsets;

/**
 * Gives one byte per character through ISO-8859-1, and reverses arrays in place unless bigEndian
 * is set, so {1,2,3} becomes {3,2,1}.
 */
public class ByteUtil {

	/**
	 * 字符串每个字符取一个字节（ISO-8859-1），15位设备号得到15个字节
	 */
	public static byte[] toByteArray(String str) {
		return str.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * bigEndian 为 false 时原地反转数组
	 */
	public static void ReversEndian(byte[] b, boolean bigEndian) {
		if (bigEndian) {
			return;
		}
		for (int i = 0, j = b.length - 1; i < j; i++, j--) {
			byte t = b[i];
			b[i] = b[j];
			b[j] = t;
		}
	}
}
