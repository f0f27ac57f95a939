/*
 * Builds and parses frames that start and end with 0x7E. It computes an XOR checksum over the
 * bytes between the leading flag and the trailing checksum byte, and escapes 0x7E as 7D 02 and
 * 0x7D as 7D 01, with a matching unescape. It can also rejoin two fragments whose escape pair was
 * split at the boundary, and it packs and unpacks BCD nibbles. Every checksum method assumes the
 * layout flag, content, checksum, flag.
 */
package com.garnovik.client.config;

import com.garnovik.utils.ByteUtil;
import com.garnovik.utils.NumberBytes;

import java.util.ArrayList;

public class GarnoVikData {

	/**
	 * 取字节的某1位，如需要取_Resource的第4位时， _Mask = 3
	 * 
	 * @param _Resource
	 * @param _Mask
	 * @return
	 */
	public static int getBit(byte _Resource, int _Mask) {
		// Shifts the wanted bit down to position 0 and masks it, so sign extension of a negative
		// byte has no effect; e.g. 0x08 with _Mask 3 gives 1.
		return (_Resource >> _Mask) & 0x1;
	}

	/**
	 * 校验和
	 * 
	 * @param byt
	 * @return
	 */
	public static boolean CheckSum(byte[] byt) {
		boolean bol = false;
		// 0x7E，消息转义，消息封装中用到
		byte bChecker = byt[1];
		// The loop stops before index length-2, so the checksum byte and the closing flag are left
		// out; e.g. a 6-byte frame XORs indices 1 to 3 and compares the result with index 4.
		int i_Count = byt.length - 2;
		for (int i = 2; i < i_Count; i++) {
			bChecker = DoByteXOR(bChecker, byt[i]);
		}
		if (bChecker == byt[byt.length - 2]) {
			bol = true;
		}
		return bol;
	}

	/**
	 * 从消息头第一个字节开始，对所有字节异或 返回异或后的字节
	 * 
	 * @param byt
	 * @return
	 */
	public static byte GetCheckSum(byte[] byt) {
		// 0x7E，消息转义，消息封装中用到
		byte bChecker = byt[1];
		int i_Count = byt.length - 2;
		for (int i = 2; i < i_Count; i++) {
			bChecker = DoByteXOR(bChecker, byt[i]);
		}
		return bChecker;
	}

	/**
	 * 超长包的内容对粘
	 * 
	 * @param byt1
	 * @param byt2
	 * @return
	 */
	public static byte[] SuperPorcPasterPkg(byte[] byt1, byte[] byt2) {
		int iMsgSize = byt1.length + byt2.length;
		boolean bEsc = false;
		// A 0x7D ending byt1 followed by 02 or 01 opening byt2 is an escape pair split across
		// packets. The last byte of byt1 is overwritten in place with the decoded value, and the
		// first byte of byt2 is skipped, so the result is one byte shorter; e.g. ..7D | 02 AA..
		// becomes ..7E AA.. An empty array throws.
		if (byt1[byt1.length - 1] == 0x7D && byt2[0] == 0x02) {
			byt1[byt1.length - 1] = 0x7E;
			iMsgSize = byt1.length + byt2.length - 1;
			bEsc = true;
		} else if (byt1[byt1.length - 1] == 0x7D && byt2[0] == 0x01) {
			byt1[byt1.length - 1] = 0x7D;
			iMsgSize = byt1.length + byt2.length - 1;
			bEsc = true;

		}

		int iIndex = 0;// 开始下标

		byte[] Msgbuffer = new byte[iMsgSize];// 创建消息

		// 一、复制包一
		if (bEsc) {
			System.arraycopy(byt1, 0, Msgbuffer, iIndex, byt1.length);

			iIndex = iIndex + byt1.length;

			// 二、复制包二
			System.arraycopy(byt2, 1, Msgbuffer, iIndex, byt2.length - 1);
		} else {
			System.arraycopy(byt1, 0, Msgbuffer, iIndex, byt1.length);

			iIndex = iIndex + byt1.length;

			// 二、复制包二
			System.arraycopy(byt2, 0, Msgbuffer, iIndex, byt2.length);

		}
		return Msgbuffer;
	}

	/**
	 * Unescapes the whole array, flags included. 7D 02 becomes 7E and 7D 01 becomes 7D; a 7D
	 * followed by anything else, or sitting at the end, is kept as it is. e.g. 7E 30 7D 01 7E
	 * becomes 7E 30 7D 7E.
	 */
	public static byte[] FromESC(byte[] byt) {
		ArrayList<Byte> bytelis = new ArrayList<Byte>();
		for (int i = 0; i < byt.length; i++) {
			byte s = byt[i];
			if (s == 0x7d) {
				if (i + 1 < byt.length) {
					byte s1 = byt[i + 1];
					if (s1 == 0x02) {
						bytelis.add((byte) 0x7e);
						i++;
					} else if (s1 == 0x01) {
						bytelis.add((byte) 0x7d);
						i++;
					} else {
						bytelis.add(s);
					}
				} else {

					bytelis.add(s);
				}
			} else {

				bytelis.add(s);
			}

		}
		byte[] result = new byte[bytelis.size()];
		for (int i = 0; i < bytelis.size(); i++) {
			result[i] = bytelis.get(i);
		}
		bytelis.clear();
		return result;
	}

	public static byte[] ToESC(byte[] byt) {

		ArrayList<Byte> bytelis = new ArrayList<Byte>();
		// The input's first and last bytes are never read; they are replaced by fresh flags, so
		// the input must already hold both flag positions. e.g. 7E 7D 05 7E becomes 7E 7D 01 05
		// 7E.
		bytelis.add((byte) 0x7e);
		for (int i = 1; i < byt.length - 1; i++) {
			byte s = byt[i];
			if (s == 0x7e) {
				bytelis.add((byte) 0x7d);
				bytelis.add((byte) 0x02);
			} else if (s == 0x7d) {
				bytelis.add((byte) 0x7d);
				bytelis.add((byte) 0x01);
			} else {
				bytelis.add(s);
			}

		}
		bytelis.add((byte) 0x7e);

		byte[] result = new byte[bytelis.size()];
		for (int i = 0; i < bytelis.size(); i++) {
			result[i] = bytelis.get(i);
		}
		bytelis.clear();
		return result;
	}

	/**
	 * 字节与
	 * 
	 * @param b1
	 * @param b2
	 * @return
	 */
	public static byte DoByteAND(byte b1, byte b2) {
		int tmp = b1 & b2;
		return NumberBytes.intToBytes(tmp)[0];
	}

	/**
	 * 字节异或
	 * 
	 * @return
	 */
	public static byte DoByteXOR(byte b1, byte b2) {
		int tmp = b1 ^ b2;
		return NumberBytes.intToBytes(tmp)[0];
	}

	// ///////////////////////////////////// BCD码数组 转 字节数组

	/**
	 * BCD码数组 转 字节数组 。每个字节拆为高4位和低4位
	 * 
	 * @param BCDArr
	 *            BCD类型数组
	 * @return byte类型数组
	 */
	public static byte[] BCDToInt(byte[] BCDArr) {
		int BCDLen = BCDArr.length;
		byte[] ByteArr = new byte[BCDLen * 2];

		for (int i = 0; i < BCDLen; i++) {
			// Each packed byte gives its high nibble, then its low nibble; e.g. 0x47 becomes 04,
			// 07. The 0x0F mask clears sign-extended bits from negative bytes.
			ByteArr[i * 2] = (byte) ((BCDArr[i] >> 4) & 0x0F);
			ByteArr[i * 2 + 1] = DoByteAND((byte) 0x0F, BCDArr[i]);
		}
		return ByteArr;
	}

	// ///////////////////////////////////// 字节数组转BCD码数组

	/**
	 * 字节数组转BCD码数组。 前一字节进行4位左移，然后或上后一字节
	 * 
	 * @param IntArr
	 *            byte类型 数组
	 * @return BCD 类型数组
	 */
	public static byte[] IntToBCD(byte[] IntArr) {
		int IntLen = IntArr.length;
		// Two digits are packed per output byte, and the length rounds up; e.g. {1,2,3} gives
		// {0x12,0x30}, with the odd last digit padded with a zero low nibble.
		byte[] BCDArr = new byte[IntLen / 2 + IntLen % 2];
		int i_Count = BCDArr.length;
		for (int i = 0; i < i_Count; i++) {
			// 奇数长度时最后一个字节的低4位补0
			BCDArr[i] = (byte) ((IntArr[i * 2] << 4) | (i * 2 + 1 < IntLen ? IntArr[i * 2 + 1] : 0));
		}
		return BCDArr;
	}

	// ///////////////////////////////////// 反转数组

	public static byte[] InvertArray(byte[] Arr) {
		ByteUtil.ReversEndian(Arr, false);
		return Arr;
	}
}
