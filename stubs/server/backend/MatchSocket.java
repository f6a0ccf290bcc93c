// Stand-in for the backend's live match socket (api.md section 4): a socket.io 0.9 server
// (netty-socketio 1.6.7, which speaks the protocol of AndroidAsync 1.2.4's SocketIOClient) on its
// own 127.0.0.1 port. Clients "join"/"leave" channels (event token or room token); the server
// emits NEW_QUESTION, CORRECT_ANSWER, MESSAGE, … to a channel.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.messages.AuthorizeMessage;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.PendingWriteQueue;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class MatchSocket {

    private final SocketIOServer server;
    private final int port;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    MatchSocket() throws IOException {
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void initChannel(Channel ch) throws Exception {
                super.initChannel(ch);
                ch.pipeline().addAfter(HTTP_ENCODER, "closeAfterResponse", new CloseAfterResponse());
                ch.pipeline().addAfter("closeAfterResponse", "framesAfterClient", new FramesAfterClient());
                ch.pipeline().addLast("authorizeAfterRecord", new AuthorizeAfterRecord());
            }
        });
        server.addEventListener("join", Object.class, (client, data, ack) -> {
            String channel = channel(data);
            if (channel != null) client.joinRoom(channel);
        });
        server.addEventListener("leave", Object.class, (client, data, ack) -> {
            String channel = channel(data);
            if (channel != null) client.leaveRoom(channel);
        });
        server.start();
    }

    /**
     * AndroidAsync sends the WebSocket upgrade on the kept-alive connection of the handshake POST,
     * and netty-socketio drops an upgrade that arrives on such a reused connection. So every plain
     * HTTP answer says "Connection: close" and closes, and the client opens a fresh connection for
     * the upgrade (the 101 answer itself is left alone).
     */
    private static class CloseAfterResponse extends ChannelOutboundHandlerAdapter {
        private boolean closing;

        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            if (msg instanceof HttpResponse && ((HttpResponse) msg).getStatus().code() != 101) {
                HttpHeaders.setKeepAlive((HttpResponse) msg, false);
                closing = true;
            }
            if (closing && msg instanceof LastHttpContent) {
                closing = false;
                promise.addListener(ChannelFutureListener.CLOSE);
            }
            super.write(ctx, msg, promise);
        }
    }

    /**
     * netty-socketio writes the handshake answer before it records the session, and AndroidAsync opens
     * its WebSocket upgrade as soon as it reads that answer: an upgrade read in between finds no session
     * and is closed. So the answer goes out on the channel's next turn, after the session is recorded.
     */
    private static class AuthorizeAfterRecord extends ChannelOutboundHandlerAdapter {
        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            if (msg instanceof AuthorizeMessage) ctx.executor().execute(() -> ctx.writeAndFlush(msg, promise));
            else super.write(ctx, msg, promise);
        }
    }

    /**
     * AndroidAsync sends its first heartbeat before it sets the WebSocket's text callback, so a frame
     * read before then (the "1::" connect sent right after the 101) is dropped and the app never joins.
     * So the server's frames wait until the client's first frame has come in, and go out, in order, a
     * short moment after it.
     */
    private static class FramesAfterClient extends ChannelDuplexHandler {
        private PendingWriteQueue held;
        private boolean heard, released;

        @Override
        public void handlerAdded(ChannelHandlerContext ctx) {
            held = new PendingWriteQueue(ctx);
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (msg instanceof WebSocketFrame && !heard) {
                heard = true;
                ctx.executor().schedule(() -> {
                    released = true;
                    held.removeAndWriteAll();
                    ctx.flush();
                }, 100, TimeUnit.MILLISECONDS);
            }
            super.channelRead(ctx, msg);
        }

        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            if (msg instanceof WebSocketFrame && !released) held.add(msg, promise);
            else super.write(ctx, msg, promise);
        }
    }

    String url() {
        return "http://127.0.0.1:" + port;
    }

    void stop() {
        server.stop();
    }

    /** Sends {"name":name,"args":[payload]} to every socket that joined the channel. */
    void emit(String channel, String name, Map<String, Object> payload) {
        log.add(channel + " " + name + " " + Routes.GSON.toJson(payload));
        server.getRoomOperations(channel).sendEvent(name, payload);
    }

    int listeners(String channel) {
        return server.getRoomOperations(channel).getClients().size();
    }

    List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The channel named by a join/leave argument: a string, or the first of channel/room/event/token/name of an object. */
    static String channel(Object data) {
        if (data instanceof String) return (String) data;
        if (data instanceof List) return ((List<?>) data).isEmpty() ? null : channel(((List<?>) data).get(0));
        if (data instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) data;
            for (String key : new String[]{"channel", "room", "event", "token", "name"})
                if (map.get(key) instanceof String) return (String) map.get(key);
            for (Object v : map.values()) {
                String found = channel(v);
                if (found != null) return found;
            }
        }
        return null;
    }
}
