/*
 * Opens a GET connection for one download segment, retrying failed attempts, following redirects
 * by hand and checking the response before the body is read. connect and connectByHttpDns create a
 * Result, and each attempt goes through checkConnection into onTry. onTry fills the Result's code,
 * timings, type, ETag and length, and recurses once per redirect. Failures come back as exceptions
 * so the callers can sleep and retry, and checkException maps only the last one into a
 * DownloadException. Range offsets, headers, retry and redirect limits and the expected type are
 * set on the instance before a connect call, and the ITask is polled for stop between steps.
 */
package org.zenmenex.giant.core.loader;

import android.text.TextUtils;

import com.bilibili.HttpDns;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.zenmenex.giant.config.Giant;
import org.zenmenex.giant.core.bean.Segment;
import org.zenmenex.giant.core.error.DownloadException;
import org.zenmenex.giant.core.task.ITask;
import org.zenmenex.giant.support.util.GiantLog;
import org.zenmenex.httpdns.bean.DomainInfo;

public class HttpLoader {

    private static final String TAG = "HttpLoader";

    private static final int CONNECT_TIME_OUT = 10000;
    private static final int RED_TIME_OUT = 10000;
    private static final int HTTP_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
    private static final int HTTP_TEMP_REDIRECT = 307;
    /**
     * 出错时请求重试间隔
     */
    private static final int RETRY_TIMER_MILLIS = 2000;
    private static final int RTT_COUNT = 1200;

    private ITask mTask;
    private long mTotalLength;
    /**
     * Bytes already saved for this segment. They are added to a 206 Content-Length, and they
     * decide whether a 200 reply means resuming failed.
     */
    private long mCurrentLength;
    /**
     * Sent as the Range header together with mEndRange; an end of 0 sends no Range at all.
     */
    private long mStartRange;
    private long mEndRange;
    private String mPath;

    /**
     * Attempts per connect call; connectByHttpDns makes one more after these.
     */
    private int mRetryCount = 3;
    /**
     * Starting budget copied into Result.redirectCount on each attempt; with 8, seven redirects
     * are followed and the eighth fails in handlerRedirect.
     */
    private int mRedirectCount = 8;
    private Map<String, String> mHeader;
    /**
     * Selects the content-type check; only the value 2 is checked.
     */
    private int mType;

    /**
     * Filled by onTry. requestUrl is the URL asked for, realityUrl the one connected to (possibly
     * rewritten to an IP), and redirectUrl the current redirect target, if any. Times are in
     * nanoseconds.
     */
    public static class Result {
        public HttpURLConnection httpURLConnection;
        public volatile URL redirectUrl;
        public volatile URL realityUrl;
        public volatile URL requestUrl;
        public volatile String contentType;
        public volatile String eTag;
        public volatile long contentLength;
        public int redirectCount;
        public volatile int httpCode;
        public volatile long httpTime;
        public volatile long httpDNSTime;
    }

    public HttpLoader(ITask task, Segment segment) {
        mTask = task;
        mTotalLength = segment.totalLength;
        mCurrentLength = segment.currentLength;
        mStartRange = segment.startRange;
        mEndRange = segment.endRange;
        mPath = segment.path;
    }

    /**
     * Resolves the host through HttpDns and times the lookup. For non-https URLs it connects to
     * the returned IP and sends the real host in a Host header. After mRetryCount failed tries,
     * each followed by a 2 s sleep, one final try goes to the original URL without a sleep, and
     * only that try's failure is thrown. Returns early, unchecked, if the task stops.
     */
    public Result connectByHttpDns(URL url) throws InterruptedException, DownloadException {
        Result result = new Result();
        result.requestUrl = url;
        result.realityUrl = url;
        long mStart = System.nanoTime();
        String host = url.getHost();
        DomainInfo httpDNS = HttpDns.getInstance().getDomainInfo(host);
        long mHttpDNSTime = System.nanoTime() - mStart;
        result.httpDNSTime = mHttpDNSTime;
        if (httpDNS != null && !"https".equalsIgnoreCase(url.getProtocol())) {
            String ip = httpDNS.ip;
            // String replace swaps every occurrence of the host text, so a host repeated in the
            // path or query is rewritten too; the Host header stays in mHeader after this call.
            String replace = url.toString().replace(host, ip);
            addHeader("Host", host);
            URL mURL;
            try {
                mURL = new URL(replace);
            } catch (MalformedURLException e) {
                throw new DownloadException(5004);
            }
            result.realityUrl = mURL;
        }
        // Each pass resets the redirect budget and target, so a redirect chain from a failed pass
        // does not carry over.
        for (int i = 0; i < mRetryCount; i++) {
            result.redirectCount = mRedirectCount;
            result.redirectUrl = null;
            if (mTask.isStop()) {
                return result;
            }
            Exception e = checkConnection(result, true);
            if (e == null) {
                return result;
            }
        }
        // 最后一次不走 HttpDNS，直接使用原始地址
        result.redirectCount = mRedirectCount;
        // Dropping redirectUrl and restoring realityUrl makes the final attempt start from the URL
        // as given.
        result.redirectUrl = null;
        result.realityUrl = url;
        Exception e = checkConnection(result, false);
        checkException(e);
        return result;
    }

    /**
     * Same retry loop without DNS rewriting; here the last failure of the mRetryCount tries is
     * mapped and thrown. With a retry count of 0 the loop does not run, exception stays null and
     * an empty Result is returned.
     */
    public Result connect(URL url) throws InterruptedException, DownloadException {
        Result result = new Result();
        result.requestUrl = url;
        result.realityUrl = url;
        Exception exception = null;
        for (int i = 0; i < mRetryCount; i++) {
            result.redirectCount = mRedirectCount;
            result.redirectUrl = null;
            if (mTask.isStop()) {
                return result;
            }
            Exception e = checkConnection(result, true);
            if (e == null) {
                return result;
            } else {
                exception = e;
            }
        }
        checkException(exception);
        return result;
    }

    /**
     * Runs one attempt and returns its exception instead of throwing, so the loop can retry. On
     * failure the connection is disconnected and, when delay is set, the thread sleeps 2000 ms,
     * which can throw InterruptedException.
     */
    private Exception checkConnection(Result result, boolean delay) throws InterruptedException {
        Exception exception = null;
        try {
            onTry(result);
        } catch (Exception e) {
            exception = e;
            closeConnection(result.httpURLConnection);
            if (delay) {
                //加入延时，节约CPU
                Thread.sleep(RETRY_TIMER_MILLIS);
            }
        }
        return exception;
    }

    /**
     * Maps timeouts to 5005, SSL errors to 5006 and other IOExceptions to 5007; the order matters
     * because timeout and SSL exceptions are both IOExceptions. A DownloadException is rethrown as
     * is, and null or any other type returns normally.
     */
    private void checkException(Exception e) throws DownloadException {
        if (e instanceof SocketTimeoutException) {
            throw new DownloadException(5005, e.toString());
        } else if (e instanceof SSLException) {
            throw new DownloadException(5006, e.toString());
        } else if (e instanceof DownloadException) {
            throw (DownloadException) e;
        } else if (e instanceof IOException) {
            throw new DownloadException(5007, e.toString());
        }
    }

    /**
     * Connects to redirectUrl if set, else realityUrl, stores the connection in result, reads the
     * status and acts on it. When the task stops it returns early with the fields only partly
     * filled.
     */
    private void onTry(Result result) throws IOException, DownloadException {
        URL url;
        if (result.redirectUrl == null) {
            url = result.realityUrl;
        } else {
            url = result.redirectUrl;
        }
        GiantLog.i(TAG, "try, url " + url + " range offset " + mCurrentLength + " start " + mStartRange + " end " + mEndRange);

        long httpTimer = System.nanoTime();

        Map<String, String> headers = mHeader;
        // A Host header set for an IP-rewritten URL would not match a redirect target, so a copy
        // without it is used, leaving mHeader unchanged for later attempts.
        if (result.redirectUrl != null && mHeader != null && mHeader.containsKey("Host")) {
            headers = new HashMap<>(mHeader);
            headers.remove("Host");
        }
        // The https flag only changes the cast inside openConnection, so https URLs still open
        // normally with false.
        HttpURLConnection connection = openConnection(url, headers, false, mStartRange, mEndRange);
        result.httpURLConnection = connection;

        if (mTask.isStop()) {
            return;
        }
        result.httpCode = connection.getResponseCode();
        GiantLog.i(TAG, "http response code " + result.httpCode);
        // httpTime spans opening the connection through reading the status line.
        result.httpTime = System.nanoTime() - httpTimer;
        if (mTask.isStop()) {
            return;
        }
        switch (result.httpCode) {
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case HTTP_TEMP_REDIRECT:
                // 重定向
                handlerRedirect(result);
                // handlerRedirect has set redirectUrl, and the recursive call connects to it; the
                // old connection is closed first so each hop holds one connection.
                closeConnection(connection);
                onTry(result);
                break;
            case HttpURLConnection.HTTP_OK:
                // http code 200 无 range 或服务器会忽略要保存的range全部返回
                if ((mCurrentLength == 0) && mStartRange <= 0) {
                    // Starting from zero, the file is deleted only when Giant reports the ETag
                    // changed against the one saved in mHeader.
                    boolean eTagChange = false;
                    if (mHeader != null) {
                        result.eTag = connection.getHeaderField("ETag");
                        String hETag = mHeader.get("ETag");
                        eTagChange = Giant.getInstance().isETagChange(result.eTag, hETag);
                    }
                    //删除文件
                    if (eTagChange) {
                        mTask.deleteFile(mPath);
                    }
                } else {
                    // A resumed segment answered with 200 means the server ignored Range and sends
                    // the whole file, so the partial file is deleted and the result returns with
                    // no length set.
                    mTask.deleteFile(mPath);
                    return;
                }
                checkContentType(mType, result);

                //apk 文件长度
                result.contentLength = checkContentLength(result);
                // 校验文件大小
                if (!isFileSizeCorrect(mTotalLength, result.contentLength)) {
                    throw new DownloadException(5012, "200 / " + result.contentLength + " - " + mTotalLength);
                }
                break;
            case HttpURLConnection.HTTP_PARTIAL:
                // http code 206 断点续传
                boolean eTagChange = false;
                if (mHeader != null) {
                    result.eTag = connection.getHeaderField("ETag");
                    String hETag = mHeader.get("ETag");
                    eTagChange = Giant.getInstance().isETagChange(result.eTag, hETag);
                }
                //删除文件
                if (eTagChange) {
                    mTask.deleteFile(mPath);
                }
                checkContentType(mType, result);

                // Content-Length here counts only the remaining bytes, so the saved bytes are
                // added: 400 saved plus 600 sent gives 1000, which must equal a nonzero
                // mTotalLength.
                result.contentLength = mCurrentLength + checkContentLength(result);
                if (!isFileSizeCorrect(mTotalLength, result.contentLength)) {
                    throw new DownloadException(5012, "206 / " + result.contentLength + " - " + mTotalLength);
                }
                break;
            // Statuses 416 and 412 only delete the file and return normally, leaving httpCode set
            // and no length.
            case HTTP_REQUESTED_RANGE_NOT_SATISFIABLE:
                // http code 416
                mTask.deleteFile(mPath);
                break;
            case HttpURLConnection.HTTP_PRECON_FAILED:
                mTask.deleteFile(mPath);
                break;

            // Any other status, including other 3xx and 5xx codes, fails the attempt with 5011 and
            // the code, and is retried like an I/O error.
            default:
                throw new DownloadException(5011, String.valueOf(result.httpCode));
        }
    }

    /**
     * Configures the request but does not send it; the connection is made when the caller reads
     * the response. Returns null for a null URL.
     */
    public static HttpURLConnection openConnection(URL url, Map<String, String> headers, boolean https, long start, long end) throws IOException {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection;
        if (https) {
            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
            connection = httpsUrlConnection;
        } else {
            HttpURLConnection lastHttpUrlConnection = (HttpURLConnection) url.openConnection();
            connection = lastHttpUrlConnection;
        }
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(CONNECT_TIME_OUT);
        connection.setReadTimeout(RED_TIME_OUT);
        // Redirects are turned off so onTry can count them and drop the Host header itself.
        connection.setInstanceFollowRedirects(false);
        connection.setDoInput(true);
        connection.setDoOutput(false);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                connection.addRequestProperty(e.getKey(), e.getValue());
            }
        }
        // For example, start 0 and end 1023 send bytes=0-1023, while end 0 sends no Range header.
        if (end != 0) {
            connection.addRequestProperty("Range", "bytes=" + start + "-" + end);
        }
        return connection;
    }

    public static void closeConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Spends one unit of the budget before following: with redirectCount 8, the eighth redirect
     * brings it to 0 and throws 5008. A Location that is not a valid absolute URL throws 5009.
     */
    private URL handlerRedirect(Result result) throws DownloadException {
        result.redirectCount--;
        if (result.redirectCount == 0) {
            throw new DownloadException(5008);
        }
        String location = result.httpURLConnection.getHeaderField("Location");
        try {
            result.redirectUrl = new URL(location);
        } catch (MalformedURLException e) {
            throw new DownloadException(5009);
        }
        return result.redirectUrl;
    }

    /**
     * Records the Content-Type. For type 2 it accepts only the two exact strings, so a missing
     * header or a value with parameters such as a charset fails with 5010.
     */
    private void checkContentType(int type, Result result) throws DownloadException {
        String contentType = result.httpURLConnection.getContentType();
        result.contentType = contentType;
        switch (type) {
            // apk
            case 2:
                if (!(TextUtils.equals("application/vnd.android.package-archive", contentType) || TextUtils.equals("application/octet-stream", contentType))) {
                    throw new DownloadException(5010, contentType);
                }
                break;
        }
    }

    /**
     * A missing or non-numeric Content-Length yields 0, which then fails the size check whenever
     * mTotalLength is nonzero.
     */
    private long checkContentLength(Result result) {
        String contentLength = result.httpURLConnection.getHeaderField("Content-Length");
        long length = 0;
        if (contentLength != null) {
            try {
                length = Long.parseLong(contentLength);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return length;
    }

    /**
     * A totalLength of 0 means the size is unknown, so any length passes.
     */
    private boolean isFileSizeCorrect(long totalLength, long httpLength) {
        if (totalLength != 0) {
            return (httpLength == totalLength);
        } else {
            return true;
        }
    }

    public void setRetryCount(int count) {
        mRetryCount = count;
    }

    public void setRedirectCount(int count) {
        mRedirectCount = count;
    }

    /**
     * Creates the map on first use.
     */
    public void addHeader(String key, String value) {
        if (mHeader == null) {
            mHeader = new HashMap<>();
        }
        mHeader.put(key, value);
    }

    /**
     * Stores the caller's map itself, so later addHeader calls write into it.
     */
    public void setHeader(Map<String, String> header) {
        mHeader = header;
    }

    public void setType(int type) {
        mType = type;
    }
}
