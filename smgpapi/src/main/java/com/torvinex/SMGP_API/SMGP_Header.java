/*
 * Builds the fixed 12-byte message header. Total length, request ID and sequence ID are each
 * turned into 4 bytes by NumberTools.int2bytes and packed in that order.
 */
package com.torvinex.SMGP_API;

import com.torvinex.SMGP_API.Util.NumberTools;

public class SMGP_Header {
	private int requestID;
	private int seqID;
	/**
	 * Starts at 12, the header's own size, so a message with no body needs no setLength call.
	 */
	private int length=12;

	public byte[] ToBytes() {
		byte[] lengthBytes = NumberTools.int2bytes(this.getLength());
		byte[] requestIDBytes = NumberTools.int2bytes(this.getRequestID());
		byte[] seqIDBytes = NumberTools.int2bytes(this.getSeqID());
		// Length, request ID and sequence ID go at offsets 0, 4 and 8. Each copy takes exactly 4
		// bytes, so arraycopy throws if int2bytes returns fewer than 4.
		byte[] resultBytes = new byte[12];
		System.arraycopy(lengthBytes, 0, resultBytes, 0, 4);
		System.arraycopy(requestIDBytes, 0, resultBytes, 4, 4);
		System.arraycopy(seqIDBytes, 0, resultBytes, 8, 4);
		return resultBytes;
	}

	/**
	 *         请求和应答消息总长度（含消息头及消息体,字节数） 由Length指定的该数据包的字节数（包括Length本身占用的4个字节）
	 * @param length
	 */
	public void setLength(int length) {
		// Not checked against any body; the value is written out exactly as set.
		this.length = length;
	}

	/**
	 *        返回消息总长度
	 * @return 消息的总长度
	 */
	public int getLength() {
		return length;
	}

	/**
	 *        设定命令或响应类型,Requst_Id值为0x00000000-0x7FFFFFFF时，表示这是一条命令消息； Requst_Id值为0x800000000xFFFFFFFF时，
	 *        表示这是一条响应消息； 范围为0x800000000xFFFFFFFF的Requst_Id是专门为响应消息保留的：对于一条响应消息，
	 *        其Requst_Id等于请求消息的Requst_Id与0x800000000的或，例如，“1” 的响应是“0x80000001”，
	 * @param requestID
	 */
	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}

	/**
	 *        返回命令或响应类型
	 * @return 请求或响应类型
	 */
	public int getRequestID() {
		return requestID;
	}

	/**
	 *         设定消息流水号,顺序累加,步长为1,循环使用（一对请求和应答消息的流水号必须相同） 由Sequence指定唯一的标识该请求位的序列号（用于客户端和服务器端匹配请求和响应）
	 * @param seqID
	 */
	public void setSeqID(int seqID) {
		this.seqID = seqID;
	}

	/**
	 *         返回消息流水号
	 * @return 消息流水号
	 */
	public int getSeqID() {
		return seqID;
	}
}
