/*
 * Future for a pending socket connection whose result is an AsyncNetworkSocket. Cancelling it also
 * closes the SocketChannel if one is set, and any IOException from the close is ignored. It also
 * carries its AsyncServer and a ConnectCallback.
 */
package com.koushikdutta.async;

import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.future.SimpleFuture;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class ConnectFuture extends SimpleFuture<AsyncNetworkSocket> {
    public SocketChannel channel;
    
    @Override
    protected void cancelCleanup() {
        super.cancelCleanup();
        try {
            if (channel != null)
                channel.close();
        }
        catch (IOException e) {
        }
    }

    public ConnectCallback connectCallback;
    final AsyncServer server;
    
    public ConnectFuture (AsyncServer server) {
        this.server = server;
    }
}
