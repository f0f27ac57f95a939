package com.garnovik.utils;

/**
 * Little-endian: 0x01020304 becomes {04,03,02,01}.
 */
public class NumberBytes {

	/**
	 * int 转 4 字节，低字节在下标 0
	 */
	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}
}
