/*
 * Converts between Java ints and big-endian byte runs. Each reader masks every byte with 0xFF so
 * that it counts as unsigned before being shifted into place. The writers put the high byte first.
 * None of the methods checks bounds, so an offset too close to the array's end throws
 * ArrayIndexOutOfBoundsException.
 */
package com.torvinex.SMGP_API.Util;

/**
 * 数字与字节数组的转换工具类，SMGP的整数均为网络字节序（高位在前）
 *
 */
public class NumberTools {

	/**
	 * 从offset起取4字节，转为int
	 */
	public static int bytes2int(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
				| ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
	}

	/**
	 * 从offset起取3字节，转为int（MsgID的首尾两段）
	 */
	public static int bytes2int2(byte[] bytes, int offset) {
		// The result runs from 0 to 0xFFFFFF and is never negative, because the int's top byte
		// stays zero; for example, bytes 01 02 03 give 66051.
		return ((bytes[offset] & 0xFF) << 16) | ((bytes[offset + 1] & 0xFF) << 8)
				| (bytes[offset + 2] & 0xFF);
	}

	/**
	 * 从offset起取2字节无符号数（TLV的Tag和Length）
	 */
	public static int byte2short(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
	}

	/**
	 * 取offset处1字节无符号数
	 */
	public static int byte2tinyint(byte[] bytes, int offset) {
		return bytes[offset] & 0xFF;
	}

	/**
	 * 取start+offset起length字节的文本（TLV的字符串值）
	 */
	public static String getString(byte[] bytes, int start, int offset, int length) {
		// No charset is passed, so the platform's default charset decodes the bytes, and non-ASCII
		// values can come out differently on differently configured machines.
		return new String(bytes, start + offset, length);
	}

	/**
	 * int转为4字节
	 */
	public static byte[] int2bytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
				(byte) (value >>> 8), (byte) value };
	}

	/**
	 * 把value的低2字节写入bytes的offset处
	 */
	public static void short2byte(int value, byte[] bytes, int offset) {
		// Only the low 16 bits are written: 0x12345 becomes the bytes 0x23 and 0x45.
		bytes[offset] = (byte) (value >>> 8);
		bytes[offset + 1] = (byte) value;
	}
}
