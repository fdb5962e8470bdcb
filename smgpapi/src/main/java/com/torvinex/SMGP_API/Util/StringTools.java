/*
 * Holds independent static string helpers with no shared state, covering literal substring
 * replacement, searching outside double quotes, fixed-width padding and MD5 hashing.
 */
package com.torvinex.SMGP_API.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具类
 *
 */
public class StringTools {

	/**
	 * 对原始字符串原始大小写进行替换
	 * @param original 原始字符串
	 * @param find 要被替换的字符串
	 * @param replace 要替换成的字符串
	 * @return 替换后的字符串
	 */
	public static String replace(String original, String find, String replace){
		
		// A null or empty original or find, or a null replace, returns the original unchanged.
		if (original == null || find == null || replace == null) {
			return original;
		}
		
		int findLen = find.length();
		int originalLen = original.length();
		if (originalLen == 0 || findLen == 0) {
			return original;
		}

		StringBuffer sb = new StringBuffer();
		
		int begin = 0;
		
		int i = original.indexOf(find);
		while (i != -1) {
			
			sb.append(original.substring(begin, i));

			sb.append(replace);

			// Resuming after the whole match keeps matches from overlapping: replacing "aa" with
			// "b" in "aaa" yields "ba".
			begin = i + findLen;

			i = original.indexOf(find, begin);
		}

		if (begin < originalLen)
			sb.append(original.substring(begin));

		return sb.toString();
	}
	
	public static int indexOfBesideQuote(String src, int offset, char c){
		
		if (src == null) {
			return -1;
		}
		
		int srcLength = src.length();
		
		if (offset >= srcLength || offset < 0) {
			return -1;
		}
		
		boolean beside = true;

		for (int i = offset; i < srcLength; i++) {
			
			char cur = src.charAt(i);
			
			// An unescaped double quote toggles between outside and inside; a quote at the offset
			// always toggles. For a,"b,c",d with offset 0 and c ',', the comma at 3 is inside
			// quotes and 6 is returned. The quote character itself is never returned.
			if (cur == '"' && (i == offset || src.charAt(i - 1) != '\\')) {
				beside = !beside;
			} else {
				if (cur == c && beside) {
					
					return i;
				}
			}
		}

		return -1;
	}
	
	public static String PadRight(String srcStr, int length, char paddingChar){
		
		// A longer string is returned as is, not truncated; an equal length adds no padding.
		if(srcStr.length() > length){
			return srcStr;
		}
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(srcStr);
		
		int padLength = length - srcStr.length(); 
		
		for (int i = 0; i < padLength; i++) {
			sb.append(paddingChar);
		}
		
		return sb.toString();
	}
	
	public static String PadLeft(String srcStr, int length, char paddingChar){
		
		if(srcStr.length() > length){
			return srcStr;
		}
		
		StringBuilder sb = new StringBuilder();
		
		// The padding precedes the text, so PadLeft("7", 3, '0') gives "007".
		int padLength = length - srcStr.length(); 
		
		for (int i = 0; i < padLength; i++) {
			sb.append(paddingChar);
		}
		
		sb.append(srcStr);
		
		return sb.toString();
	}
	
	/**
	 * 获取md5 16字节byte数组
	 */
	public static byte[] GetMd5Bytes(String source) {

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on that setting.
			md.update(source.getBytes());

			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Null is reached only when the MD5 algorithm is unavailable.
		return null;
	}
}
