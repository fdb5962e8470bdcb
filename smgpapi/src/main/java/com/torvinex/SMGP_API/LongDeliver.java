/*
 * Rebuilds one multi-part incoming message from its parts. Each part's content, re-encoded as
 * UTF-16BE, begins with a 6-byte header: byte 4 holds the part count and byte 5 the 1-based part
 * number, which picks the storage slot. SmsClient keeps one instance per sender. It feeds later
 * parts to addDeliver, merges once that reports completion, and calls popDeliver on a rejected
 * part.
 */
package com.torvinex.SMGP_API;

import com.torvinex.SMGP_API.Util.ByteArrayTools;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class LongDeliver {
	private int total = 0;
	private int count = 0;
	private long lastactivetime;
	private SMGP_Deliver[] gDeliver;
	/**
	 * Payload bytes without headers; for example, parts of 122 and 40 bytes add up to 116 + 34 =
	 * 150.
	 */
	private int totalMsgLength = 0;

	/**
	 * 构造长短信接收类
	 * 
	 */
	public LongDeliver(SMGP_Deliver delivermsg) {
		lastactivetime = System.currentTimeMillis();

		byte[] deliverBytes = null;
		try {
			deliverBytes = delivermsg.getMsgContent().getBytes("UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		total = deliverBytes[4];
		gDeliver = new SMGP_Deliver[total];
		int curnum = deliverBytes[5];
		if (curnum >= 1 && curnum <= total) {
			gDeliver[curnum - 1] = delivermsg;
			totalMsgLength = deliverBytes.length - 6;
		}

		count = 1;
	}

	/**
	 * 增加长短信的包
	 * 
	 * @param delivermsg
	 * @return 1为全部到齐，0为还未结束，-1为添加失败
	 */
	public int addDeliver(SMGP_Deliver delivermsg) {
		lastactivetime = System.currentTimeMillis();
		byte[] deliverBytes = null;
		try {
			deliverBytes = delivermsg.getMsgContent().getBytes("UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A part is accepted only when its count matches the first part's, its number lies in
		// 1..total and its slot is still empty, so a repeated part number returns -1.
		if (deliverBytes[4] == total && deliverBytes[5] >= 1
				&& deliverBytes[5] <= gDeliver.length
				&& gDeliver[deliverBytes[5] - 1] == null) {
			gDeliver[deliverBytes[5] - 1] = delivermsg;
			totalMsgLength += deliverBytes.length - 6;
			count++;
			if (count == total)
				return 1;
			else
				return 0;
		} else
			return -1;
	}

	/**
	 * 合并为一个SMGP_Deliver
	 * 
	 * @return 合并后的SMGP_Deliver
	 */
	public SMGP_Deliver MergeDeliver() {
		byte[] mergeMsgContent = new byte[totalMsgLength];
		int nav = 0;

		try {
			for (int i = 0; i < total; i++) {
				byte[] tempBytes = gDeliver[i].getMsgContent().getBytes(
						"UTF-16BE");
				// Each part's bytes after its header are appended in part order, so every slot
				// must be filled, as it is once addDeliver has returned 1.
				System.arraycopy(tempBytes, 6, mergeMsgContent, nav, tempBytes.length - 6);
				nav += tempBytes.length - 6;
			}
			gDeliver[0].setMsgContent(new String(mergeMsgContent, "UTF-16BE"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return gDeliver[0];
	}

	/**
	 * 返回各自已经接收到的Deliver
	 * 
	 * @return 已接收到的Deliver
	 */

	public SMGP_Deliver[] popDeliver() {
		SMGP_Deliver[] returnDeliver = new SMGP_Deliver[count];
		int j = 0;
		try {
			for (int i = 0; i < total; i++) {
				if (gDeliver[i] != null) {
					returnDeliver[j] = gDeliver[i];

					byte[] content = returnDeliver[j].getMsgContent().getBytes("UTF-16BE");
					// The 6-byte header is replaced by the text "(number/total)", so part 2 of 3
					// gets the prefix "(2/3)". msgLength is reset to the new UTF-16BE byte length,
					// and the stored objects themselves are changed.
					byte[] tmpB = ByteArrayTools.MergeByteArray(ChangeLongHeader(content), Arrays.copyOfRange(content, 6, content.length));
					returnDeliver[j].setMsgContent(new String(tmpB, "UTF-16BE"));
					returnDeliver[j].setMsgLength(returnDeliver[j].getMsgContent().getBytes("UTF-16BE").length);
					j++;
				}
			}
			return returnDeliver;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnDeliver;
	}

	/**
	 * 把业务头转成普通字最短信标识
	 * 
	 * @param header
	 *            业务头
	 * @return 返回字节数组
	 */
	private static byte[] ChangeLongHeader(byte[] header) {
		StringBuilder sb = new StringBuilder();
		sb.append("(").append(header[5]).append("/").append(header[4]).append(")");
		return sb.toString().getBytes(StandardCharsets.UTF_16BE);
	}

}
