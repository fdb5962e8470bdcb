/*
 * Keeps an SMGP link alive on a background thread. It writes an Active_Test packet and waits on
 * the testActive lock, which the socket listener notifies when a packet whose ID at offset 4 is
 * Active_Test_Resp arrives. After a reply it repeats every ten seconds. Two timeouts in a row or
 * an IOException end the loop, and unless Stop was called, a null event is then fired to the
 * registered TestActiveRespListener instances so the client can reconnect.
 */
package com.torvinex.SMGP_API;

import com.torvinex.SMGP_API.Util.NumberTools;
import com.torvinex.SMGP_API.Util.SMGP_RequestID;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import javax.swing.event.EventListenerList;

/**
 * 发送Test Active的线程
 *
 */
public class TestActiveThread extends Thread{
	
	private SocketClient socketClient;
	private Object testActive = new Object();
	
	public TestActiveThread(SocketClient connectDriver) {
		socketClient = connectDriver;
		
		connectDriver.addMyEventListener(new MsgReceivedListener(){
			@Override
			public void MsgReceived(MsgReceivedEvent recMsgEvent) {
				int requestID = NumberTools.bytes2int(recMsgEvent.getRecBytes(), 4);
				if(requestID == SMGP_RequestID.Active_Test_Resp){
					synchronized (testActive) {
						testActive.notify();
					}
				}
			}
		});		
	}

	private int _timeout = 5000;
	public void set_timeout(int timeout) {
		this._timeout = timeout;
	}

	private int _retryCount = 0;
	public int getRetryCount() {
		return _retryCount;
	}
	
	/**
	 * Set only by Stop and read only after the loop has ended, so it suppresses the reconnect
	 * event but does not end the loop itself.
	 */
	boolean isExit = false;
	
	@Override
	public void run() {
		
		boolean startReConnect = false;
		
		while(!startReConnect){
			try {
				
				// 持锁发送Test Active并等待事件，应答的通知不会早于wait
				synchronized (testActive) {
					
					socketClient.WriteBytesToNetStream(SendData.GetInstance().GetActiveBytes());
					
					long startTime = System.currentTimeMillis();
					
					testActive.wait(_timeout);
					
					long endTime = System.currentTimeMillis();
					
					// A timed wait does not report whether it was notified, so elapsed time
					// decides: with a 5000 ms timeout, a reply notified after 1200 ms gives 1200 <
					// 5000 and counts as answered.
					if((endTime-startTime) >= _timeout)
						throw new TimeoutException();
				}
				
				// 到了这里说明已经接收到回复
				
				// 重置错误次数
				_retryCount = 0;
				
				Thread.sleep(10000);

			} catch(TimeoutException ex){
				
				_retryCount++;
				
				// The first timeout sleeps five seconds and resends; a second timeout in a row
				// triggers reconnect, since any reply resets the count to 0.
				if(_retryCount >= 2){
					
					startReConnect = true;
				}else{
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			
			} catch (IOException e) {
				
				startReConnect = true;
			}
		}

		// 如果没有命令退出就发送重新连接事件，以便客户端重新连接
		if(!isExit){
			if(startReConnect){
				fireTestActiveRespEvent(null);
			}
		}
	}
	
	public void Stop(){
		
		isExit = true;
	}

	//--------------------test active response事件声明开始----------------------
	
	protected EventListenerList testActiveRespEventListenerList = new EventListenerList();
    /** 添加事件监听器
     */
    public void addMyEventListener(TestActiveRespListener  listener){
    	testActiveRespEventListenerList.add(TestActiveRespListener.class, listener);
    }
    
    /** 删除事件监听器
     */
    public void removeMyEventListener(TestActiveRespListener listener) {
        testActiveRespEventListenerList.remove(TestActiveRespListener.class, listener);
    }
    
	/**
	 * 激发test Active Resp事件
	 */
	void fireTestActiveRespEvent(TestActiveRespEvent evt) {

		Object[] listeners = testActiveRespEventListenerList.getListenerList();

		// EventListenerList stores class/listener pairs in one flat array, hence the step of two
		// and the class check at the even index.
		for (int i = 0; i < listeners.length; i = i + 2) {

			if (listeners[i] == TestActiveRespListener.class) {

				((TestActiveRespListener) listeners[i + 1]).TestActiveRespReceived(evt);
			}
		}
	}

	//--------------------test active response事件声明结束----------------------

}
