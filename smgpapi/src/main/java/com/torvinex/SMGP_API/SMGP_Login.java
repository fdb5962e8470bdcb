package com.torvinex.SMGP_API;

import com.torvinex.SMGP_API.Util.NumberTools;
import com.torvinex.SMGP_API.Util.StringTools;

public class SMGP_Login {


	private String clientID;
	private byte[] authenticatorClient;
	private byte loginMode;
	private int timeStamp;
	public byte clientVersion;

	/**
	 * 将SMGP_Login类转换为字节数组
	 * 
	 * @return 转换后的字节数组
	 */
	public byte[] ToBytes() {
		byte[] resultBytes = new byte[30];
		byte[] timeStampBytes = NumberTools.int2bytes(this.getTimeStamp());
		String tmpClientID = clientID;
		if (clientID.length() > 8)
			tmpClientID = clientID.substring(0, 8);
		else if (clientID.length() < 8)
			tmpClientID = StringTools.PadRight(clientID, 8, '\0');
		System.arraycopy(tmpClientID.getBytes(), 0, resultBytes, 0, 8);
		System.arraycopy(this.getAuthenticatorClient(), 0, resultBytes, 8, 16);
		resultBytes[24] = this.getLoginMode();
		System.arraycopy(timeStampBytes, 0, resultBytes, 25, 4);
		resultBytes[29] = clientVersion;
		return resultBytes;
	}

	/**
	 * 设置客户端标识（8字节，不足补0，超出截断）
	 * 
	 * @param clientID
	 *            客户端标识
	 */
	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	/**
	 * 获取客户端标识
	 * 
	 * @return 客户端标识
	 */
	public String getClientID() {
		return clientID;
	}

	/**
	 * 设置用于鉴别源地址。其值通过单向MD5 hash 计算得出
	 * 
	 * @param authenticatorClient
	 */
	public void setAuthenticatorClient(byte[] authenticatorClient) {
		this.authenticatorClient = authenticatorClient;
	}

	/**
	 * 获取用于鉴别源地址。其值通过单向MD5 hash 计算得出
	 * 
	 * @return 客户端认证码
	 */
	public byte[] getAuthenticatorClient() {
		return authenticatorClient;
	}

	/**
	 * 设置登陆类型,SP 与SMG 建立连接时的操作类型：
	 = 1 ：SP 向SMG 建立的连接，用于发送信息
	 = 2 ：SMG 向SP 建立的连接，用于上行和命令
	 = 3 ：SMG 和SP 之间建立的收发信息的连接，既可以发送信息也可以上行和命令
	 * 
	 * @param loginMode
	 */
	public void setLoginMode(byte loginMode) {
		this.loginMode = loginMode;
	}

	/**
	 * 获取登陆类型,SP 与SMG 建立连接时的操作类型：
	 = 1 ：SP 向SMG 建立的连接，用于发送信息
	 = 2 ：SMG 向SP 建立的连接，用于上行和命令
	 = 3 ：SMG 和SP 之间建立的收发信息的连接，既可以发送信息也可以上行和命令
	 * 
	 * @return SP 与SMG 建立连接时的操作类型
	 */
	public byte getLoginMode() {
		return loginMode;
	}

	/**
	 * 设置时间戳的明文,由客户端产生,格式为MMDDHHMMSS，即月日时分秒
	 * 
	 * @param timeStamp
	 */
	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}
	
    /**
     * 获取时间戳的明文,由客户端产生,格式为MMDDHHMMSS，即月日时分秒
     * @return 时间戳的明文
     */
	public int getTimeStamp() {
		return timeStamp;
	}

}
