package com.evtenor.socket;

/**
 * Description :socket连接状态监听
 */
public interface ConnectionListener {
    /**
     * 连接成功
     */
    void connectionSuccessful();

    /**
     * 连接断开
     */
    void connectionClosed();

    /**
     * 连接断开发生异常
     *
     * @param e 异常
     */
    void connectionClosedOnError(Exception e);

    /**
     * 重连成功
     */
    void reconnectingIn();

    /**
     * 重连失败
     */
    void reconnectionFailed(Exception e);
}
