/*
 * Plain holder for one received message, filled by SMGP_Deliver.ToSms.
 */
package com.torvinex.SMGP_API;

/**
 * 接收到的短信（MO）
 *
 */
public class Sms {
	public String msgID = "";
	public String srcTermID = "";
	public String destTermID = "";
	public String msgContent = "";
	public String recvTime = "";
}
