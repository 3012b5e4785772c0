/*
 * Opens one TCP link and turns it into a stream of text lines for a NettyClientListener. connect
 * builds a one-thread NIO event loop and a pipeline that cuts inbound bytes at line ends, decodes
 * and encodes UTF-8, and passes activation, each line and closing on to the listener with index.
 * isConnect is the state shared between that loop thread and the callers of getConnectStatus and
 * sendMsgToServer. setListener has to come before connect, since the handlers call the listener
 * with no null check, and disconnect and sendMsgToServer use the channel and group that only
 * connect sets.
 */
package com.norribex.net;

import java.nio.charset.StandardCharsets;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

/**
 * One TCP connection carrying text lines. Status and every line read go to the listener on the
 * client's own event loop thread: 1 when connected, 0 when connecting fails or the connection ends.
 */
public class NettyTcpClient {

    private final String host;
    private final int port;
    private final int index;
    private NettyClientListener<String> listener;
    private EventLoopGroup group;
    private Channel channel;
    /**
     * Volatile because the loop thread writes it while other threads read it.
     */
    private volatile boolean isConnect = false;

    public NettyTcpClient(String host, int port, int index) {
        this.host = host;
        this.port = port;
        this.index = index;
    }

    public void setListener(NettyClientListener<String> listener) {
        this.listener = listener;
    }

    /**
     * Returns at once; the outcome arrives through onClientStatusConnectChanged.
     */
    public void connect() {
        // Each connect makes a fresh single-thread group, so one client's callbacks run in order
        // on one thread.
        group = new MultiThreadIoEventLoopGroup(1, NioIoHandler.newFactory());
        Bootstrap bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // A line longer than 1024 bytes is not passed on; the decoder reports it
                        // as an error, which exceptionCaught answers by closing.
                        ch.pipeline().addLast(new LineBasedFrameDecoder(1024),
                                new StringDecoder(StandardCharsets.UTF_8),
                                new StringEncoder(StandardCharsets.UTF_8),
                                new SimpleChannelInboundHandler<String>() {
                                    @Override
                                    public void channelActive(ChannelHandlerContext ctx) {
                                        isConnect = true;
                                        listener.onClientStatusConnectChanged(1, index);
                                    }

                                    @Override
                                    public void channelInactive(ChannelHandlerContext ctx) {
                                        // Netty fires this only for a channel that was active, so
                                        // a failed connect reports 0 through the future listener
                                        // below instead.
                                        isConnect = false;
                                        listener.onClientStatusConnectChanged(0, index);
                                    }

                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, String msg) {
                                        listener.onMessageResponseClient(msg, index);
                                    }

                                    @Override
                                    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                                        // Closing leads to channelInactive, so errors reach the
                                        // listener as status 0.
                                        ctx.close();
                                    }
                                });
                    }
                });
        // channel() is set before the attempt completes, so disconnect can close a pending
        // attempt.
        ChannelFuture future = bootstrap.connect(host, port);
        channel = future.channel();
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture f) {
                if (!f.isSuccess()) {
                    isConnect = false;
                    listener.onClientStatusConnectChanged(0, index);
                    // The group is shut down after a failed attempt; calling connect again builds
                    // a new one.
                    group.shutdownGracefully();
                }
            }
        });
    }

    public void disconnect() {
        channel.close();
        group.shutdownGracefully();
    }

    public boolean getConnectStatus() {
        return isConnect;
    }

    /**
     * Sends msg followed by "\n"; does nothing while not connected.
     */
    public void sendMsgToServer(String msg) {
        if (isConnect) {
            // The appended line end lets a line-framing peer split messages the way this client
            // splits replies.
            channel.writeAndFlush(msg + "\n");
        }
    }
}
