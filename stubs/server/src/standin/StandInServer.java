/*
 * Stand-in for the web APIs that the app calls: a small HTTP server on loopback, started
 * in-process by the tests and by the start command on a free port. Endpoints are registered by
 * path; an unknown path answers 404. start() points the app at it through the one setting that
 * the app's HTTP code reads (the system property API_BASE_PROPERTY). A channel, when one is set,
 * answers the app's raw socket on the port after the HTTP port.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import tv.danmaku.bili.http.HttpManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    /** The setting: the base URL that replaces the scheme, host and port of every request. */
    public static final String API_BASE_PROPERTY = HttpManager.API_BASE_PROPERTY;

    /** Answers one request: returns the body, or throws Status for another status code. */
    public interface Endpoint {
        byte[] handle(Request request) throws Exception;
    }

    /** Answers one connection of the raw socket. */
    public interface Channel {
        void serve(Socket socket) throws Exception;
    }

    /**
     * The request as an endpoint sees it: method, path, query and form parameters, host, Range, the
     * caller's address;
     * the endpoint may set the answer's status and headers, and a pause between 8 KiB chunks.
     */
    public static class Request {
        public final String method;
        public final String path;
        public final String host;
        public final String range;
        /** The caller's IP address. */
        public final String remoteAddress;
        public int status = 200;
        public final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
        public long chunkDelayMillis;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            host = exchange.getRequestHeaders().getFirst("Host");
            range = exchange.getRequestHeaders().getFirst("Range");
            remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
            body = readAll(exchange.getRequestBody());
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parseForm(new String(body, "UTF-8"));
        }

        public String param(String name, String defValue) {
            String value = params.get(name);
            return value == null ? defValue : value;
        }

        public int intParam(String name, int defValue) {
            try {
                return Integer.parseInt(param(name, ""));
            } catch (NumberFormatException e) {
                return defValue;
            }
        }

        private void parseForm(String form) throws UnsupportedEncodingException {
            if (form == null || form.isEmpty())
                return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    /** Thrown by an endpoint to answer with another status code. */
    public static class Status extends Exception {
        public final int code;

        public Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, Endpoint> mEndpoints = new LinkedHashMap<String, Endpoint>();
    private HttpServer mServer;
    private Channel mChannel;
    private ServerSocket mChannelSocket;

    /** Registers an endpoint for a path; a path ending in '/' serves everything under it. */
    public StandInServer route(String path, Endpoint endpoint) {
        mEndpoints.put(path, endpoint);
        return this;
    }

    public StandInServer channel(Channel channel) {
        mChannel = channel;
        return this;
    }

    public String start() throws IOException {
        for (;;) {
            mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            try {
                if (mChannel != null)
                    mChannelSocket = new ServerSocket(mServer.getAddress().getPort() + 1, 50,
                            InetAddress.getLoopbackAddress());
                break;
            } catch (BindException e) {
                mServer.stop(0);
            }
        }
        if (mChannelSocket != null)
            acceptChannel();
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
        System.setProperty(API_BASE_PROPERTY, getBaseUrl());
        return getBaseUrl();
    }

    public void stop() {
        System.clearProperty(API_BASE_PROPERTY);
        try {
            if (mChannelSocket != null)
                mChannelSocket.close();
        } catch (IOException e) {
            // already closed
        }
        if (mServer != null)
            mServer.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    private void acceptChannel() {
        final ServerSocket listener = mChannelSocket;
        daemon(new Thread("stand-in channel") {
            @Override
            public void run() {
                while (!listener.isClosed()) {
                    try {
                        final Socket socket = listener.accept();
                        daemon(new Thread("stand-in channel connection") {
                            @Override
                            public void run() {
                                try {
                                    mChannel.serve(socket);
                                } catch (Exception e) {
                                    // the app closed the connection
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException e) {
                                        // already closed
                                    }
                                }
                            }
                        });
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
    }

    private static void daemon(Thread thread) {
        thread.setDaemon(true);
        thread.start();
    }

    private Endpoint find(String path) {
        Endpoint endpoint = mEndpoints.get(path);
        if (endpoint != null)
            return endpoint;
        for (Map.Entry<String, Endpoint> entry : mEndpoints.entrySet()) {
            if (entry.getKey().endsWith("/") && path.startsWith(entry.getKey()))
                return entry.getValue();
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] body;
        Request request = null;
        try {
            Endpoint endpoint = find(exchange.getRequestURI().getPath());
            if (endpoint == null)
                throw new Status(404, "no endpoint " + exchange.getRequestURI().getPath());
            request = new Request(exchange);
            body = endpoint.handle(request);
            code = request.status;
            exchange.getResponseHeaders().putAll(headers(request.responseHeaders));
        } catch (Status e) {
            code = e.code;
            body = String.valueOf(e.getMessage()).getBytes("UTF-8");
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            for (int i = 0; i < body.length; i += 8192) {
                out.write(body, i, Math.min(8192, body.length - i));
                out.flush();
                if (request != null && request.chunkDelayMillis > 0)
                    Thread.sleep(request.chunkDelayMillis);
            }
        } catch (InterruptedException | IOException e) {
            // the client went away
        }
        out.close();
    }

    private static Map<String, java.util.List<String>> headers(Map<String, String> headers) {
        Map<String, java.util.List<String>> result = new LinkedHashMap<String, java.util.List<String>>();
        for (Map.Entry<String, String> header : headers.entrySet())
            result.put(header.getKey(), java.util.Collections.singletonList(header.getValue()));
        return result;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
