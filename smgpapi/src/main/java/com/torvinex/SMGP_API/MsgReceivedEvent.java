/*
 * Carries a received byte array as an event, exposed as the event source and through getRecBytes.
 */
package com.torvinex.SMGP_API;

import java.util.EventObject;

public class MsgReceivedEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private byte[] recBytes;

	public byte[] getRecBytes() {
		return recBytes;
	}

	/**
	 * 接收数据事件
	 * 
	 * @param source
	 *            接收的数据
	 */
	public MsgReceivedEvent(byte[] source) {
		// EventObject rejects a null source, so a null array throws here.
		super(source);
		this.recBytes = source;
	}


}
