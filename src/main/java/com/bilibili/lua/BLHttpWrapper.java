/*
 * Drives one HttpURLConnection at a time through a fixed sequence: open creates it, setOption,
 * writeRequestHeader and writeRequestBody configure it, request connects, and the getters read
 * status, headers and body. The steps that use the connection assert it is non-null, and most I/O
 * failures call close, which drops the connection, so later steps then fail that assertion. The
 * decoded body is cached in mResponseBody until close or the next request.
 */
package com.bilibili.lua;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import junit.framework.Assert;

import tv.danmaku.bili.http.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BLHttpWrapper {
    private static final String KEY_FOLLOW_REDIRECTS = "follow_redirects";
    private static final String KEY_USE_CACHES = "use_caches";
    private static final String KEY_CONNECT_TIMEOUT_MILLIS = "connect_timeout_millis";
    private static final String KEY_READ_TIMEOUT_MILLIS = "read_timeout_millis";

    private HttpURLConnection mConnection;
    private URL mURL;
    private String mMthod;
    /**
     * Decoded body cached by getResponseBody; cleared by close and by request so that a new
     * response is read fresh.
     */
    private byte[] mResponseBody;

    /**
     * Any previous connection is closed first, so one wrapper can be reused; on failure it is
     * closed again and false is returned. Redirect following starts out enabled.
     */
    public boolean open(String url, String method) {
        try {
            if (mConnection != null) {
                close();
            }
            mURL = new URL(HttpManager.resolveUrl(url));
            mMthod = method;
            mConnection = (HttpURLConnection) mURL.openConnection();
            mConnection.setDoInput(true);
            mConnection.setRequestMethod(mMthod);
            mConnection.setInstanceFollowRedirects(true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
        return false;
    }

    public void close() {
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
        if (mResponseBody != null) {
            mResponseBody = null;
        }
    }

    /**
     * Option names match case-insensitively and unknown names are ignored. Boolean values are true
     * only for "true" in any case; timeout values must be integers or Integer.parseInt throws.
     */
    public void setOption(String option, String value) {
        Assert.assertNotNull(mConnection);
        if (KEY_FOLLOW_REDIRECTS.equalsIgnoreCase(option)) {
            mConnection.setInstanceFollowRedirects(Boolean.parseBoolean(value));
        } else if (KEY_USE_CACHES.equalsIgnoreCase(option)) {
            mConnection.setUseCaches(Boolean.parseBoolean(value));
        } else if (KEY_CONNECT_TIMEOUT_MILLIS.equalsIgnoreCase(option)) {
            mConnection.setConnectTimeout(Integer.parseInt(value));
        } else if (KEY_READ_TIMEOUT_MILLIS.equalsIgnoreCase(option)) {
            mConnection.setReadTimeout(Integer.parseInt(value));
        }
    }

    public void writeRequestHeader(String key, String value) {
        Assert.assertNotNull(mConnection);
        mConnection.setRequestProperty(key, value);
    }

    public void writeRequestBody(String body) {
        Assert.assertNotNull(mConnection);
        // Output has to be enabled before getOutputStream is requested. The body is encoded with
        // the platform default charset, and on a write error the connection is closed.
        mConnection.setDoOutput(true);
        OutputStream out = null;
        try {
            out = mConnection.getOutputStream();
            out.write(body.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            close();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public boolean request() {
        Assert.assertNotNull(mConnection);
        try {
            mConnection.connect();
            // A replacement connection may be made here, so the cached body is reset afterwards
            // and the next getResponseBody reads from whichever connection is current.
            handleWrongRedirect();
            mResponseBody = null;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            close();
        }
        return false;
    }

    /**
     * When redirects are followed but the response is not 200, opens and connects
     * a new connection to the "Location" header, if one is given.
     */
    private void handleWrongRedirect() throws IOException {
        if (mConnection.getInstanceFollowRedirects()) {
            int responseCode = mConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                String location = mConnection.getHeaderField("Location");
                if (!TextUtils.isEmpty(location)) {
                    // close also clears the cached body; the replacement is a fresh connection
                    // with the default GET method and none of the earlier request headers or
                    // options.
                    close();
                    mConnection = (HttpURLConnection) new URL(location).openConnection();
                    mConnection.connect();
                }
            }
        }
    }

    public int getStatusCode() {
        Assert.assertNotNull(mConnection);
        // Stays 0 when reading the response code throws, so callers see 0 rather than an
        // exception.
        int code = 0;
        try {
            code = mConnection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return code;
    }

    public String getUrl() {
        // mURL is set only by open, so this needs a prior open call.
        return mURL.toString();
    }

    public String getMethod() {
        return mMthod;
    }

    public String getRequestHeaderAsString(String field) {
        Assert.assertNotNull(mConnection);
        return mConnection.getRequestProperty(field);
    }

    public long getRequestHeaderAsLong(String field, long def) {
        String value = getRequestHeaderAsString(field);
        try {
            // A missing header gives null, which Long.parseLong rejects like any non-numeric text,
            // so both return def: "42" gives 42, "abc" gives def.
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            // ignored
        }
        return def;
    }

    public String getResponseHeaderAsString(String field) {
        Assert.assertNotNull(mConnection);
        return mConnection.getHeaderField(field);
    }

    public long getResponseHeaderAsLong(String field, long def) {
        Assert.assertNotNull(mConnection);
        String value = getResponseHeaderAsString(field);
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            // ignored
        }
        return def;
    }

    public String getResponseHeaderAsJson() {
        Assert.assertNotNull(mConnection);
        JSONObject jsonObject = new JSONObject();
        Map<String, List<String>> headerFields = mConnection.getHeaderFields();
        Set<String> keySet = headerFields.keySet();
        for (String key : keySet) {
            // HttpURLConnection stores the status line under a null key, so it is skipped here.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            List<String> values = headerFields.get(key);
            for (String value : values) {
                try {
                    // put replaces an existing key, so for a repeated header only its last value
                    // ends up in the JSON.
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }

    public byte[] getResponseBody() {
        if (mResponseBody != null) {
            return mResponseBody;
        }
        Assert.assertNotNull(mConnection);
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = mConnection.getInputStream();
            // The stream is wrapped by Content-Encoding: deflate uses a raw Inflater without the
            // zlib header (nowrap true), gzip uses GZIPInputStream, and any other value is read as
            // is.
            final String contentEncoding = mConnection.getContentEncoding();
            if (!TextUtils.isEmpty(contentEncoding)) {
                if (contentEncoding.equalsIgnoreCase("deflate")) {
                    Inflater nowrapInflater = new Inflater(true);
                    in = new InflaterInputStream(in, nowrapInflater);
                } else if (contentEncoding.equalsIgnoreCase("gzip")) {
                    in = new GZIPInputStream(in);
                }
            }
            out = new ByteArrayOutputStream();
            // Reads in 20 KiB chunks (20 * 1024 = 20480 bytes) until -1 marks the end; an empty
            // body yields an empty array, not null.
            byte buffer[] = new byte[20 * 1024];
            int readSize;
            while ((readSize = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, readSize);
            }
            out.flush();
            mResponseBody = out.toByteArray();
            return mResponseBody;
        } catch (IOException e) {
            // On a read or decode error the connection is dropped and null is returned.
            close();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
