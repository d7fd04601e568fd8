/*
 * A minimal HTTP/1.0 server: start opens the port and runs an accept loop on a cached pool,
 * handing each connection to serve on another pool thread. serve parses the request with
 * readRequest, picks the first registered handler whose pattern matches the whole path, lets it
 * fill a Response, then writes the status line, headers and UTF-8 body and closes the socket.
 * Handlers are tried in registration order, so specific patterns go before broad ones.
 */
package com.bilibili.tv.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import tv.danmaku.android.util.DebugLog;

/**
 * A small HTTP/1.0 server on a port: each request goes to the handler whose path pattern matches
 * first; other paths get 404.
 */
public class HttpServer {
    private static final String TAG = "HttpServer";

    public interface Handler {
        void handle(Request request, Response response) throws IOException;
    }

    public static class Request {
        public String mMethod;
        public String mPath;
        /**
         * Query and form body parameters share this map; a body value replaces a query value of
         * the same name.
         */
        public final Map<String, String> mParams = new HashMap<String, String>();
        public final Map<String, String> mHeaders = new HashMap<String, String>();

        public String getParam(String name) {
            return mParams.get(name);
        }
    }

    public static class Response {
        public int mStatus = 200;
        public String mContentType = "application/json; charset=utf-8";
        public String mBody = "";
    }

    private final int mPort;
    /**
     * Insertion order is the order in which serve tries the patterns.
     */
    private final Map<Pattern, Handler> mHandlers = new LinkedHashMap<Pattern, Handler>();
    private ServerSocket mServerSocket;
    private ExecutorService mExecutor;

    public HttpServer(int port) {
        mPort = port;
    }

    public int getPort() {
        return mPort;
    }

    public void registerHandler(String pattern, Handler handler) {
        mHandlers.put(Pattern.compile(pattern), handler);
    }

    /**
     * Starts accepting on the port; a server already running is left as it is.
     */
    public synchronized void start() throws IOException {
        // A second start while the server is running returns early instead of trying to bind the
        // port again.
        if (mServerSocket != null && !mServerSocket.isClosed())
            return;
        mServerSocket = new ServerSocket(mPort);
        mExecutor = Executors.newCachedThreadPool();
        final ServerSocket serverSocket = mServerSocket;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Closing the socket makes accept throw, and the loop then sees isClosed and ends;
                // other accept errors are logged and the loop goes on.
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        DebugLog.i(TAG, "stopped accepting: " + e.getMessage());
                    }
                }
            }
        });
    }

    public synchronized void close() throws IOException {
        if (mServerSocket != null) {
            mServerSocket.close();
            mServerSocket = null;
        }
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            Request request = readRequest(in);
            Response response = new Response();
            Handler handler = null;
            if (request != null) {
                for (Map.Entry<Pattern, Handler> entry : mHandlers.entrySet()) {
                    // matches needs the whole path to fit the pattern, so "/login" does not match
                    // "/login/x".
                    if (entry.getKey().matcher(request.mPath).matches()) {
                        handler = entry.getValue();
                        break;
                    }
                }
            }
            if (handler == null) {
                // A missing request line gives 400 and an unmatched path 404; the body carries the
                // negated status, as {"code":-404}.
                response.mStatus = request == null ? 400 : 404;
                response.mBody = "{\"code\":" + (-response.mStatus) + "}";
            } else {
                handler.handle(request, response);
            }
            byte[] body = response.mBody.getBytes("UTF-8");
            OutputStream out = socket.getOutputStream();
            // Content-Length counts UTF-8 bytes, not characters: a body of "é" is one character
            // but two bytes. Only 200 is called OK; any other status reads Error.
            out.write(String.format(Locale.US, "HTTP/1.0 %d %s\r\nContent-Type: %s\r\nContent-Length: %d\r\n\r\n",
                    response.mStatus, response.mStatus == 200 ? "OK" : "Error", response.mContentType, body.length)
                    .getBytes("UTF-8"));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
        } finally {
            try {
                // Closed in finally, so each connection ends after one answer even when a handler
                // throws.
                socket.close();
            } catch (IOException e) {
                DebugLog.printStackTrace(e);
            }
        }
    }

    /**
     * The request line, headers, query and (form) body parameters; null for a bad request.
     */
    private static Request readRequest(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line = reader.readLine();
        if (line == null)
            return null;
        // The request line is "METHOD target VERSION"; fewer than two parts gives null.
        String[] parts = line.split(" ");
        if (parts.length < 2)
            return null;
        Request request = new Request();
        request.mMethod = parts[0];
        String target = parts[1];
        int query = target.indexOf('?');
        request.mPath = query < 0 ? target : target.substring(0, query);
        if (query >= 0)
            parseParams(target.substring(query + 1), request.mParams);
        // Headers end at the first empty line; names are lowercased so the content-length lookup
        // ignores case, and lines with no name before a colon are skipped.
        while ((line = reader.readLine()) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0)
                request.mHeaders.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
        }
        String length = request.mHeaders.get("content-length");
        if (length != null) {
            int remaining = Integer.parseInt(length);
            StringBuilder body = new StringBuilder();
            // The body is read through the same buffered reader because it may already hold data
            // past the headers. Content-Length counts bytes, so each char subtracts its UTF-8
            // size: 1 below 0x80, 2 below 0x800, 3 above, and 2 for each surrogate half, so 4 for
            // the pair. Example: "a=é" has length 4 and ends after three chars.
            while (remaining > 0) {
                int c = reader.read();
                if (c < 0)
                    break;
                body.append((char) c);
                remaining -= c < 0x80 ? 1 : (c < 0x800 || (c >= 0xD800 && c <= 0xDFFF)) ? 2 : 3;
            }
            parseParams(body.toString(), request.mParams);
        }
        return request;
    }

    private static void parseParams(String form, Map<String, String> params) throws UnsupportedEncodingException {
        for (String pair : form.split("&")) {
            if (pair.length() == 0)
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // URLDecoder turns + into a space and %XX into bytes read as UTF-8; a later duplicate
            // name overwrites an earlier one.
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
