package com.norribex.net;

/**
 * Receives what a NettyTcpClient reads and its connection changes; index tells the clients apart.
 */
public interface NettyClientListener<T> {

    void onMessageResponseClient(T msg, int index);

    void onClientStatusConnectChanged(int statusCode, int index);
}
