/*
 * Makes one SmsClient login attempt and prints its raw return code, then a success or failure
 * message.
 */
package com.torvinex.SMGP_API.Demo;

import com.torvinex.SMGP_API.SmsClient;

public class Test {
	
	public static void main(String[] args) {
		SmsClient smsClient = new SmsClient();
		// Setting -Dsmgp.host overrides the default host.
		int val = smsClient.Login(System.getProperty("smgp.host", "203.0.113.137"), 3058, "demouser", "PASSWORD", 30);
		System.out.println(val);
		// Single attempt: any non-negative return is reported as success.
		if(val >= 0){
			System.out.println("login succeed!");
		}else{
			System.out.println("login fail!");
		}
	}
}
