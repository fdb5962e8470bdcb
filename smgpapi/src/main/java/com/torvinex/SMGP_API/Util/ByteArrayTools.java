/*
 * Concatenates two or three byte arrays into a new array in argument order, returning null if any
 * argument is null.
 */
package com.torvinex.SMGP_API.Util;

/**
 * byte数组工具类
 *
 */
public class ByteArrayTools {
	
	public static byte[] MergeByteArray(byte[] b1, byte[] b2){
		if (b1 ==null || b2 ==null)
			return null;

		byte[] bs = new byte[b1.length + b2.length];
		System.arraycopy(b1, 0, bs, 0, b1.length);        
		System.arraycopy(b2, 0, bs, b1.length, b2.length);

		return bs;
	}
	
	public static byte[] MergeByteArray(byte[] b1, byte[] b2, byte[] b3){
		if (b1 ==null || b2 ==null || b3 == null)
			return null;

		byte[] bs = new byte[b1.length + b2.length + b3.length];  
		System.arraycopy(b1, 0, bs, 0, b1.length);        
		System.arraycopy(b2, 0, bs, b1.length, b2.length);
		// The third array starts after the first two; lengths 4, 2 and 3 place b3 at index 6 of a
		// 9-byte result.
		System.arraycopy(b3, 0, bs, b1.length+b2.length, b3.length);

		return bs;
	}
	
}
