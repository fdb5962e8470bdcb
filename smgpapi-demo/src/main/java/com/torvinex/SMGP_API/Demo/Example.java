/*
 * Logs in to the server named on the command line, then sends the same text twice: once as a plain
 * message with a status report requested, and once as a long message without one. It then polls
 * once a second for 30 seconds, printing incoming messages and reports, and disconnects. Arguments
 * are server address, port, user, password, sender number, receiver number and text.
 */
package com.torvinex.SMGP_API.Demo;

import java.util.ArrayList;
import java.util.Arrays;

import com.torvinex.SMGP_API.Report;
import com.torvinex.SMGP_API.Sms;
import com.torvinex.SMGP_API.SmsClient;

/**
 * 示例：登录，发送短信（要求状态报告）和长短信，30秒内每秒收取上行短信和状态报告，然后断开
 * 参数：服务器IP地址 端口 用户名 密码 发送号码 接收号码 消息内容
 */
public class Example {

	public static void main(String[] args) throws InterruptedException {
		SmsClient smsClient = new SmsClient();
		// The last argument is the response timeout in seconds; any result other than 0 ends the
		// program before sending.
		int ret = smsClient.Login(args[0], Integer.parseInt(args[1]), args[2], args[3], 30);
		System.out.println("Login: " + ret);
		if (ret != 0) {
			return;
		}

		StringBuilder msgID = new StringBuilder();
		int[] status = smsClient.SendSms(args[4], args[5], args[6], true, msgID);
		System.out.println("SendSms: " + Arrays.toString(status) + " msgID " + msgID);
		// A fresh builder keeps the long message's comma-joined IDs apart from those of the first
		// send.
		msgID = new StringBuilder();
		status = smsClient.SendLongSms(args[4], args[5], args[6], false, msgID);
		System.out.println("SendLongSms: " + Arrays.toString(status) + " msgID " + msgID);

		for (int i = 0; i < 30; i++) {
			Thread.sleep(1000);
			ArrayList<Sms> smsList = new ArrayList<Sms>();
			if (smsClient.RecvSms(smsList) == 0) {
				for (Sms sms : smsList) {
					System.out.println("MO " + sms.srcTermID.trim() + " -> " + sms.destTermID.trim() + ": "
							+ sms.msgContent);
				}
			}
			ArrayList<Report> reportList = new ArrayList<Report>();
			if (smsClient.RecvSmsReport(reportList) == 0) {
				for (Report report : reportList) {
					System.out.println("Report " + report.msgID + " " + report.stat + " submit " + report.submit_date
							+ " done " + report.done_date + ": " + report.txt.trim());
				}
			}
		}
		smsClient.Disconnect();
	}
}
