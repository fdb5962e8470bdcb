package com.torvinex.SMGP_API;

import com.torvinex.SMGP_API.Util.ByteArrayTools;
import com.torvinex.SMGP_API.Util.NumberTools;

public class SMGP_Deliver_Resp {
	private byte[] msgID;
	private int status;

	public SMGP_Deliver_Resp() {
		msgID = new byte[10];
	}

	/**
	 * 把SMGP_Deliver_Resp转换成字节数据
	 * 
	 * @return SMGP_Deliver_Resp字节数组
	 */
	public byte[] ToBytes() {
		return ByteArrayTools.MergeByteArray(msgID, NumberTools
				.int2bytes(this.getStatus()));
	}

	/**
	 * 设定信息标识
	 * 
	 * @param msgID
	 *            信息标识
	 */
	public void setMsgID(byte[] msgID) {
		this.msgID = msgID;
	}

	/**
	 * 获取信息标识
	 * 
	 * @return MsgID 信息标识
	 */
	public byte[] getMsgID() {
		return msgID;
	}

	/**
	 * 设置本消息接收状态
	 * 
	 * @param status
	 *            消息状态
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 返回本消息接收状态
	 * 
	 * @return 消息状态
	 */
	public int getStatus() {
		return status;
	}
}
