/*
 * Retries SmsClient.Login on its own thread until it returns 0, sleeping five seconds after each
 * failure and printing every return code.
 */
package com.torvinex.SMGP_API.Demo;

import com.torvinex.SMGP_API.SmsClient;

public class Login extends Thread {
	
	private boolean isLogin = false;
	
	private SmsClient smsClient = new SmsClient();
	
	public void run() {
		int retVal;
		while(!isLogin) {
			// The host can be overridden with the smgp.host system property.
			retVal = smsClient.Login(System.getProperty("smgp.host", "127.88.123.137"), 3058, "demouser", "PASSWORD", 30);
			if(retVal == 0) {
				isLogin = true;
			} else {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			System.out.println(retVal);
		}
	}
}
