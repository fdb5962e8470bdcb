/*
 * Callback for code that consumes MsgReceivedEvent and reads its received bytes.
 */
package com.torvinex.SMGP_API;

import java.util.EventListener;

public interface MsgReceivedListener extends EventListener {
	/**
	 * 收到信息
	 * 
	 * @param e
	 *            接收数据事件
	 */
	public void MsgReceived(MsgReceivedEvent e);

}
