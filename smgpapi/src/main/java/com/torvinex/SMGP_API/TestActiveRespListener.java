/*
 * Callback for receivers of link-test results carried in TestActiveRespEvent.
 */
package com.torvinex.SMGP_API;

import java.util.EventListener;

/**
 * 事件监听器类
 * 
 */
public interface TestActiveRespListener extends EventListener{
	public void TestActiveRespReceived(TestActiveRespEvent testActiveResp);
}
