/*
 * Carries whether a link-test reply timed out. The same boolean doubles as the event source.
 */
package com.torvinex.SMGP_API;

import java.util.EventObject;

/**
 * 定义TestActive返回事件 
 * 
 */
public class TestActiveRespEvent extends EventObject{

    private static final long serialVersionUID = 1L;
    private boolean isTimeout;

    public boolean isTimeout() {
        return isTimeout;
    }

    /**
     * 构造函数
     *
     */
    public TestActiveRespEvent(boolean isTimeout) {
        super(isTimeout);
        this.isTimeout = isTimeout;
    }
}
