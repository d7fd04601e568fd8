/*
 * Runs a diagnostic for a video id passed in the launching intent and writes a running text log to
 * the screen. initViews reads the "avid" extra and hands it to startTest, which either applies a
 * debug setting or starts a SpeedTestTask on a background thread. The task checks connectivity,
 * the local IP and clock skew, then fetches the page list through VideoDetailService and
 * VideoDetailConverter. It resolves play data for up to three pages and probes the first segment's
 * host, download speed and ranged reads. Each log line travels through publishProgress to
 * onProgressUpdate on the UI thread, and the task's hasFailed flag records any failed or slow
 * step.
 */
package com.bilibili.tv.ui.test;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import bl.ApiCall;
import bl.ApiServices;
import bl.AuthStore;
import bl.AuthToken;
import bl.LogConfig;
import bl.LogManager;
import bl.LuaResolver;
import bl.NetworkUtils;
import bl.PlayJsonSorter;
import bl.SegmentLuaPlayParams;
import bl.TextFilter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.AccountManager;
import com.bilibili.BuildInfo;
import com.bilibili.NetworkMonitor;
import com.bilibili.ServerTimeLoader;
import com.bilibili.ToastHelper;
import com.bilibili.lib.media.resolver.exception.ResolveMediaSourceException;
import com.bilibili.lua.LuaException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.BaseUrl;
import com.bilibili.tv.R;
import com.bilibili.tv.api.video.BiliVideoDetail;
import com.bilibili.tv.api.video.BiliVideoDetail.Page;
import com.bilibili.tv.ui.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.danmaku.bili.api2.entity.BLAToken;
import tv.danmaku.bili.http.HttpManager;
import tv.danmaku.bili.preferences.BiliPrefHelper;
import tv.danmaku.media.MediaResource;
import tv.danmaku.media.resource.PlayIndex;
import tv.danmaku.media.resource.ResolveException;
import tv.danmaku.media.resource.Segment;
import tv.danmaku.videoplayer.basic.context.ResolveResourceParams;

/**
 * Holds the log, scroll and progress views and keeps a reference to the most recently started
 * SpeedTestTask, so that onStop can cancel it.
 */
public class CDNTestActivity extends BaseActivity {

    ScrollView scrollView;
    TextView logView;
    ProgressBar progressBar;

    /**
     * Set by the 0023456789 input and read by resolvePlayIndex, where it replaces the player
     * preference with quality 800; nothing resets it while the activity lives.
     */
    private boolean forceHighQuality = false;
    private SpeedTestTask speedTestTask;
    @Override
    public int getLayoutId() {
        return R.layout.activity_test_cdn;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // A missing extra yields 0, which skips the test below, so the screen then shows only an
        // empty log.
        int avid = getIntent().getIntExtra("avid", 0);

        logView = (TextView) findViewById(R.id.log);
        logView.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        if (avid != 0) {
            startTest(avid);
        }
    }

    /**
     * Clears the previous log, then compares the decimal text of avid with three fixed strings. A
     * match only changes a setting and shows a toast; any other value runs the network test.
     */
    protected void startTest(int avid) {
        String input = String.valueOf(avid);
        logView.setText("");
        if (TextUtils.isEmpty(input)) {
            ToastHelper.showShort(getApplicationContext(), "avid呢！");
        } else if ("0987654321".equals(input)) {
            // Caps LogConfig.level at 3 and sets LogManager to 3; the next branch raises both to
            // at least 6 instead.
            if (LogConfig.level > 3) {
                LogConfig.level = 3;
            }
            LogManager.setLevel(3);
            ToastHelper.showShort(getApplicationContext(), "你已开启了异世界！");
        } else if ("0123456789".equals(input)) {
            if (LogConfig.level < 6) {
                LogConfig.level = 6;
            }
            LogManager.setLevel(6);
            ToastHelper.showShort(getApplicationContext(), "bye!");
        } else if ("0023456789".equals(input)) {
            // Only flags later resolutions; no test starts here, so a later call with a real id is
            // needed to use it.
            forceHighQuality = true;
            ToastHelper.showShort(getApplicationContext(), "将以1080清晰度解析");
        } else {
            try {
                // A fresh task is created for each run because an AsyncTask instance can execute
                // only once.
                speedTestTask = new SpeedTestTask();
                speedTestTask.execute(avid);
            } catch (NumberFormatException e) {
                ToastHelper.showShort(getApplicationContext(), "你在逗我玩呢吧(￣ε(#￣) Σ");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel(true) also interrupts the worker thread; the background steps poll isCancelled
        // and stop early, and appendLog and finishTest ignore output once cancelled.
        if (speedTestTask != null) {
            speedTestTask.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs the checks on a background thread, takes the avid as its single parameter, publishes
     * log text as progress strings and returns no result.
     */
    class SpeedTestTask extends AsyncTask<Integer, String, Void> {

        /**
         * Reset in onPreExecute. Set by a failed fetch, resolution, DNS lookup or seek, by a seek
         * slower than 300 ms and by a speed under 200 kB/s; doInBackground reads it to decide
         * whether another page is worth testing.
         */
        boolean hasFailed;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            hasFailed = false;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Without a connection the run ends at once; onPostExecute still appends the end
            // marker.
            if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                publishProgress("请先检查你连网了没有...\n");
                return null;
            }
            // The IP lookup only logs; its outcome never stops the run or sets hasFailed.
            checkLocalIp();
            if (isCancelled()) {
                return null;
            }
            publishProgress("\n");

            // Style 2 in FastDateFormat is the MEDIUM style for both the date and the time.
            publishProgress("本机时间: " + FastDateFormat.getDateTimeInstance(2, 2).format(System.currentTimeMillis()) + "\n");
            // check timedelta
            long serverTime = ServerTimeLoader.getInstance().getServerTime();
            // A non-positive server time means none is known, so the skew check is skipped. The
            // warning appears only when the clocks differ by at least 86,400,000 ms, one full day.
            if (serverTime > 0) {
                long delta = Math.abs(System.currentTimeMillis() - serverTime);
                if (delta >= 24 * 60 * 60 * 1000L) {
                    publishProgress("服务器时间：" + FastDateFormat.getDateTimeInstance(2, 2).format(serverTime)
                            + "\n**请校准您的系统时间，否则将导致与服务器连接出错！**\n");
                }
            }

            int avid = params[0];
            publishProgress("avid: " + avid + "\n");
            List<Page> pageList = fetchPageList(avid);
            if (pageList == null || isCancelled()) {
                return null;
            }

            // At most three pages are tried; a video with five pages gives pageCount 3.
            int pageCount = Math.min(pageList.size(), 3);
            for (int i = 0; i < pageCount; i++) { // 只测前3个page
                if (isCancelled()) {
                    break;
                }
                publishProgress("==视频解析测试==\n");
                PlayIndex index = resolvePlayIndex(avid, pageList.get(i));
                publishProgress("\n");
                // A page whose resolution failed, or which has no first segment, marks the run
                // failed and moves on. testSegmentPlayback returns true on failure, so a failing
                // probe also moves on. A passing probe ends the loop only if nothing failed
                // earlier; a run that fails on page 1 and passes on page 2 still tests page 3.
                if (index != null && index.getFirstSegment() != null) {
                    if (isCancelled()) {
                        break;
                    }
                    publishProgress("==分段视频连接测试==\n");
                    if (testSegmentPlayback(index)) {
                        hasFailed = true;
                        continue;
                    }
                    publishProgress("\n");
                    if (hasFailed) {
                        continue;
                    } else {
                        break;
                    }
                } else {
                    hasFailed = true;
                    continue;
                }
            }
            return null;
        }

        /**
         * Returns true when the probe failed and false when it passed or was cancelled. It logs
         * the segment host, requires Wi-Fi, opens the first segment's primary URL, checks status,
         * length and type, measures download speed and then makes three ranged requests to mimic
         * seeking.
         */
        private boolean testSegmentPlayback(PlayIndex index) {
            Segment segment = index.getFirstSegment();
            checkHost(segment);
            // 速度测试仅在WIFI下进行
            if (!NetworkMonitor.getInstance().isWifi()) {
                publishProgress("请切换到WIFI下进行速度测试...\n");
                return true;
            }
            HttpURLConnection urlConnection = null;
            boolean isVideo = false;
            try {
                // Only the source vupload (any case) or bangumi (exact case) gets the UA and
                // address printout, the HTML type check and the extra speed windows for large
                // files.
                if ("vupload".equalsIgnoreCase(index.mFrom) || "bangumi".equals(index.mFrom)) {
                    isVideo = true;
                }

                urlConnection = openConnection2(segment.mUrl, index.mUserAgent);
                // check status code
                int code = urlConnection.getResponseCode();

                if (isVideo) {
                    // check ua
                    String ua = urlConnection.getRequestProperty("User-Agent");
                    publishProgress("UA: " + ua + "\n");
                    // print file address
                    String outFilePath = StringUtils.substringBefore(urlConnection.getURL().toString(), "?");
                    publishProgress("文件地址: " + outFilePath + "\n");
                }

                if (code != HttpURLConnection.HTTP_OK) {
                    publishProgress("视频连接失败: http状态码" + code + "\n");
                    return true;
                }
                // check filesize
                int fileSize = urlConnection.getContentLength();
                publishProgress("文件大小: ");
                // getContentLength gives -1 when the length is unknown or does not fit in an int,
                // so such files fail here as well as empty ones.
                if (fileSize <= 0) {
                    publishProgress("不合法\n");
                    return true;
                }
                publishProgress(Formatter.formatFileSize(getApplicationContext(), fileSize) + "\n");

                String contentType = urlConnection.getContentType();
                if (contentType != null) {
                    publishProgress("文件类型: " + contentType + "\n");
                    if (isVideo) {
                        if (StringUtils.contains(contentType, "html")) {
                            publishProgress("错误: 该文件不是视频类型！\n");
                            return true;
                        }
                    }
                }

                // check cdn speed
                try {
                    // Reads for up to 3000 ms; video files over 50,000,000 bytes get a second 3000
                    // ms window on the same connection.
                    measureDownloadSpeed(urlConnection, 3000);
                    // 50MB以后再测一次
                    if (isVideo && fileSize > 50000000) {
                        measureDownloadSpeed(urlConnection, 3000);
                    }
                } finally {
                    // The first connection is closed whether or not measuring threw, because each
                    // seek pass below opens its own connection.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                if (isCancelled()) {
                    return false;
                }

                // check seek
                publishProgress("===模拟 Seek===\n");
                for (int i = 0; i < 3; i++) {
                    publishProgress((i + 1) + ". ");
                    urlConnection = openConnection2(segment.mUrl, index.mUserAgent);
                    // Each pass requests the next doubling of the file: with fileSize 80,000,000,
                    // pass 0 asks for bytes 10,000,000-20,000,000, pass 1 for
                    // 20,000,000-40,000,000 and pass 2 for 40,000,000-80,000,000.
                    int start = fileSize / (1 << (3 - i));
                    int end = fileSize / (1 << (2 - i));
                    // Range must be added before getResponseCode, which sends the request.
                    urlConnection.addRequestProperty("Range", "bytes=" + start + "-" + end);
                    long t = SystemClock.elapsedRealtime();
                    code = urlConnection.getResponseCode();
                    if (isCancelled()) {
                        return false;
                    }

                    // Only 206 Partial Content counts as a working seek; a server that ignores
                    // Range and answers 200 is logged as a failure, and the loop goes on with the
                    // next range.
                    if (code != HttpURLConnection.HTTP_PARTIAL) {
                        publishProgress("Seek 失败: http状态码 " + code + "\n");
                        hasFailed = true;
                        urlConnection.disconnect();
                        continue;
                    }

                    // The time covers only sending the request and getting the status line; a
                    // response slower than 300 ms marks the run failed but is still measured.
                    t = SystemClock.elapsedRealtime() - t;
                    if (!hasFailed && t > 300) {
                        hasFailed = true;
                    }
                    publishProgress("响应时间: " + t + "ms\n");

                    try {
                        measureDownloadSpeed(urlConnection, 2000);
                        // A second 2000 ms window is read for video files over 100,000,000 bytes.
                        if (isVideo && fileSize > 100000000) {
                            measureDownloadSpeed(urlConnection, 2000);
                        }
                    } finally {
                        urlConnection.disconnect();
                    }
                }
                return false;
            } catch (SocketTimeoutException e) {
                publishProgress("视频连接超时: " + e.getClass().getSimpleName() + "\n");
                String msg = e.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    publishProgress(msg);
                    publishProgress("\n");
                }
                return true;
            } catch (MalformedURLException ignore) {
            } catch (IOException e) {
                publishProgress("视频连接出错: " + e.getClass().getSimpleName() + "\n");
                String msg = e.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    publishProgress(msg);
                    publishProgress("\n");
                }
                return true;
            } finally {
                // Closes whichever connection was opened last, including one left open when an
                // exception cut a seek pass short.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Reached only after a MalformedURLException, which is swallowed without a log line
            // but still reported as a failure.
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            appendLog(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishTest(result);
        }

        /**
         * Runs on the UI thread. Only the first string is appended, which matches every
         * publishProgress call here passing one string; scrolling to the view's bottom keeps the
         * newest line visible.
         */
        protected void appendLog(String... messages) {
            if (isCancelled() || logView == null) {
                return;
            }
            logView.append(messages[0]);
            scrollView.scrollTo(0, logView.getBottom());
        }

        /**
         * Skipped after cancellation or when the view is gone; otherwise adds the end marker and
         * hides the progress bar.
         */
        protected void finishTest(Void none) {
            if (isCancelled() || logView == null) {
                return;
            }
            logView.append("====测试结束====\n");
            progressBar.setVisibility(View.GONE);
            if (hasFailed) {
            }
        }

        /**
         * Requests a fixed endpoint with 5-second timeouts and logs the ip and geo fields of its
         * reply. The body is cut from the first '{' to the last '}', so a wrapper such as
         * cb({...}) reduces to the bare JSON object.
         */
        private void checkLocalIp() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(HttpManager.resolveUrl("http://interface.videoapp.example/dns_test?callback=cb"));
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 BiliTV/1.4.6 (developer@mail.example)");

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream stream = conn.getInputStream();
                    String content = IOUtils.toString(stream, "UTF-8");
                    stream.close();
                    int posb = content.indexOf("{");
                    int pose = content.lastIndexOf("}") + 1;
                    // No opening brace, or a closing brace before it, means there is no object to
                    // parse, and the step ends without a log line.
                    if (posb < 0 || pose < posb) {
                        return;
                    }
                    org.json.JSONObject json = new org.json.JSONObject(content.substring(posb, pose));

                    publishProgress("本机 IP: " + json.optString("ip") + "  " + json.optString("geo"));
                } else {
                    publishProgress("获取本机 IP 失败了");
                }
            } catch (Exception e) {
                publishProgress("获取本机 IP 失败了");
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Builds resolve parameters from the page, resolves them through LuaResolver and validates
         * every segment. Returns the play index, or null after logging the cause when resolution,
         * parsing or the playable check fails; segment validation failures only set hasFailed, and
         * the index is still returned.
         */
        private PlayIndex resolvePlayIndex(int avid, Page page) {
            ResolveResourceParams params = new ResolveResourceParams(page.mFrom, page.mCid, page.mVid, page.mRawVid,
                    page.mWebLink, page.mHasAlias, avid, page.mPage, page.mTitle, page.mTid);
            params.mPageTitle = page.mTitle;
            publishProgress("分P: " + page.mPage + ", " + page.mTitle + "\n");
            publishProgress("cid: " + params.mCid + "\n");

            // get access token
            AuthToken token = null;
            String accessToken = AuthStore.get(getApplicationContext()).getAccessToken();
            long expires = AuthStore.get(getApplicationContext()).getExpires();
            long ts = AuthStore.get(getApplicationContext()).getTimestamp();
            // A token is passed only when a stored access token exists with a positive expiry;
            // otherwise token stays null.
            if (accessToken != null && expires > 0) {
                token = AuthToken.create(accessToken, expires, ts);
            }

            int expectedQuality = forceHighQuality ? 800 : BiliPrefHelper.getDefaultHelper(getApplicationContext()).getPref_Player_MediaSource();
            params.mExpectedQuality = expectedQuality;
            publishProgress("from: " + params.mFrom + ", " + expectedQuality + "\n");

            // Starts empty so the failure messages below can print it even when the resolver threw
            // before returning.
            String result = "";
            try {
                result = LuaResolver.resolveMediaResource(getApplicationContext(),
                        params.obtainMediaResourceParams(), token,
                        params.obtainMediaResourceParams());

                if (TextUtils.isEmpty(result)) {
                    throw new ResolveException("Lua返回值为空");
                }
                MediaResource mediaResource = new MediaResource();
                org.json.JSONObject json = new org.json.JSONObject(result);
                PlayJsonSorter.sortResultJson(json);
                mediaResource.readFromJSONObject(json);
                if (!mediaResource.isPlayable()) {
                    throw new ResolveException("MediaResource不可播");
                }
                PlayIndex playIndex = mediaResource.mPlayIndex;
                int segmentCount = playIndex.mSegmentList.size();
                publishProgress("==验证PlayIndex==\n");
                // Segments are checked in order; a bad one is logged by validateSegment and does
                // not stop the rest.
                for (int i = 0; i < segmentCount; i++) {
                    validateSegment(playIndex, i);
                }
                publishProgress(playIndex.mDescription + "，共" + segmentCount + "段，验证通过\n");
                return playIndex;
            } catch (LuaException e) {
                publishProgress("视频解析失败：LuaException\n");
                String msg = e.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    publishProgress(msg);
                }
            } catch (ResolveMediaSourceException e) {
                publishProgress("视频解析失败: Lua解析失败 \n" + result + "\n");
            } catch (ResolveException e) {
                publishProgress("视频解析失败: ResolveException \n");
                String msg = e.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    publishProgress(msg);
                }
            } catch (org.json.JSONException e) {
                publishProgress("视频解析失败: Json数据异常 \n" + result + "\n");
                String msg = e.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    publishProgress(msg);
                }
            } catch (Exception e) {
                publishProgress("视频解析失败: \n" + e + " \n" + result + "\n");
            }
            return null;
        }

        /**
         * Checks one segment, labelled for example "  segment2" for index 2. A segment with
         * neither a primary nor a backup URL is resolved through LuaResolver and refilled from the
         * returned JSON, and must then have one of the two. Every exception, declared ones
         * included, is caught here, logged by message and recorded in hasFailed, so callers never
         * see it.
         */
        private void validateSegment(PlayIndex playIndex, int index) throws ResolveException, LuaException {
            String label = "  segment" + index;
            try {
                final Segment segment = playIndex.mSegmentList.get(index);
                if (segment == null) {
                    throw new ResolveException(label + "为空");
                }
                // 可以有LUA脚本，也可以直接有URL
                if (TextUtils.isEmpty(segment.mUrl) && TextUtils.isEmpty(segment.mBackupUrl)) {
                    SegmentLuaPlayParams segmentLuaPlayParams = new SegmentLuaPlayParams(playIndex, segment);
                    String result = LuaResolver.resolveSegment(getApplicationContext(), segmentLuaPlayParams,
                            segmentLuaPlayParams.getLuaParams(), false);
                    if (TextUtils.isEmpty(result)) {
                        throw new ResolveException(label + "解析返回值为空");
                    }
                    try {
                        segment.readFromJSONObject(new org.json.JSONObject(result));
                    } catch (org.json.JSONException unused) {
                        throw new ResolveException(label + "json解析失败");
                    }
                }
                if (TextUtils.isEmpty(segment.mUrl) && TextUtils.isEmpty(segment.mBackupUrl)) {
                    throw new ResolveException(label + "的url 为空");
                }
                publishProgress(label + " 的url 合法\n");
            } catch (Exception ex) {
                publishProgress(ex.getMessage() + "\n");
                hasFailed = true;
            }
        }

        /**
         * Calls the detail endpoint synchronously on the worker thread with the signed-in user's
         * access key, or null, and parses the body with VideoDetailConverter. Returns the page
         * list, or null when the call throws, the HTTP status is unsuccessful, the body code is
         * nonzero or the list is empty.
         */
        private List<Page> fetchPageList(int avId) {
            List<Page> pageList = null;
            Context context = getApplicationContext();
            VideoDetailService service = ApiServices.create(VideoDetailService.class);
            BLAToken account = AccountManager.getInstance(context).getUser();
            ApiCall<GeneralResponse<BiliVideoDetail>> call
                    = service.getVideoDetails(avId, account != null ? account.mAccessKey : null);
            call.setParser(new VideoDetailConverter());
            Response<GeneralResponse<BiliVideoDetail>> response;
            try {
                response = call.execute();
            } catch (Exception e) {
                hasFailed = true;
                publishProgress("访问视频信息接口:");
                // The root cause picks the message. InterruptedIOException, which includes socket
                // timeouts, must be tested before IOException, and CertificateException is not an
                // IOException, so it has its own branch; without a root cause the outer
                // exception's class name is logged.
                Throwable cause = ExceptionUtils.getRootCause(e);
                if (cause instanceof InterruptedIOException) {
                    publishProgress(" 超时！");
                } else if (cause instanceof CertificateException) {
                    publishProgress(" HTTPS 认证出错！");
                } else if (cause instanceof IOException) {
                    publishProgress(" 与服务器连接出错!");
                } else if (cause != null) {
                    publishProgress(cause.getClass().getSimpleName());
                } else {
                    publishProgress(e.getClass().getSimpleName());
                }
                publishProgress("\n");
                return pageList;
            }

            publishProgress("获取视频分P列表:");
            if (response.isSuccessful() && response.body() != null) {
                if (response.body().code != 0) {
                    publishProgress(" 出错！\n");
                    publishProgress(response.body().code + ", " + response.body().message + "\n");
                    hasFailed = true;
                    return pageList;
                }
                BiliVideoDetail detail = response.body().data;
                // An empty list leaves pageList null, which makes doInBackground stop without
                // marking failure.
                if (detail.mPageList.isEmpty()) {
                    publishProgress(" 无\n");
                } else {
                    publishProgress(" " + detail.mPageList.size() + "个分P\n");
                    pageList = detail.mPageList;
                }
            } else {
                publishProgress(" 失败了！\nHttp status " + response.code() + "\n");
                hasFailed = true;
            }
            return pageList;
        }

        /**
         * Logs the host of the segment's primary URL, falling back to the backup URL, and every
         * address DNS returns for it; a failed lookup marks the run failed.
         */
        private void checkHost(Segment segment) {
            String url = segment.mUrl;
            if (TextUtils.isEmpty(url)) {
                url = segment.mBackupUrl;
                if (TextUtils.isEmpty(url)) {
                    url = "";
                }
            }
            Uri uri = Uri.parse(HttpManager.resolveUrl(url));
            String host = uri.getHost();

            publishProgress("节点: " + host + "\n");
            try {
                InetAddress[] allByName = InetAddress.getAllByName(host);
                for (InetAddress i : allByName) {
                    publishProgress("IP: " + i.getHostAddress() + "\n");
                }
            } catch (UnknownHostException e) {
                publishProgress("域名解析失败!\n");
                hasFailed = true;
            }
        }

        /**
         * Creates a connection that is not yet connected, with 10-second timeouts and redirects
         * followed. The given user agent is used, or the app default when none is given.
         */
        private HttpURLConnection openConnection2(String url, String ua) throws IOException {
            URL url2 = new URL(HttpManager.resolveUrl(url));
            HttpURLConnection urlConnection = (HttpURLConnection) url2.openConnection();
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestProperty("User-Agent", TextUtils.isEmpty(ua) ? BuildInfo.userAgent() : ua);
            return urlConnection;
        }

        /**
         * Reads the body in 8 KB chunks until EOF or until testTime ms have passed, then logs the
         * average rate. For example, 3,145,728 bytes in 3000 ms gives 3145728 × 1000 / 1024 / 3000
         * = 1024 kB/s, exactly 1 MB/s, which is not above 1 and so prints as 1024.00 kB/s.
         */
        private void measureDownloadSpeed(HttpURLConnection conn, long testTime) {
            final int TEMP_BUFF_SIZE = 8192;
            int read = 0;
            long totalRead = 0;
            long ts = 0;
            int elapsed = 0;
            byte[] buf = new byte[TEMP_BUFF_SIZE];

            publishProgress("连接速度: ");
            try {

                InputStream stream = conn.getInputStream();
                // The clock starts after getInputStream, so connection and header time are not
                // counted.
                ts = SystemClock.elapsedRealtime();

                while ((read = stream.read(buf)) != -1) {
                    if (isCancelled()) {
                        // Cancellation is turned into an InterruptedIOException so it leaves
                        // through the same catch as a timeout.
                        throw new InterruptedIOException("cancel");
                    }
                    totalRead += read;
                    elapsed = (int) (SystemClock.elapsedRealtime() - ts);
                    if (elapsed >= testTime) {
                        break;
                    }
                }
                // Zero bytes, or a read that finished within the same millisecond, gives no rate
                // and avoids dividing by zero; this case does not mark the run failed.
                if (totalRead == 0 || elapsed == 0) {
                    publishProgress("EOF\n");
                    return;
                }
                float kbps = ((float) totalRead) * 1000f / 1024f / (float) elapsed;
                float mbps = kbps / 1024f;
                if (mbps > 1) {
                    publishProgress(String.format(Locale.US, "%.2f MB/s", mbps));
                } else {
                    publishProgress(String.format(Locale.US, "%.2f kB/s", kbps));
                }
                // Rates under 200 kB/s mark the run failed.
                if (!hasFailed && kbps < 200) {
                    hasFailed = true;
                }
                publishProgress("\n");
            } catch (InterruptedIOException e) {
                publishProgress("读取失败: 超时！" + e.getMessage() + "\n");
                hasFailed = true;
            } catch (IOException e) {
                publishProgress("读取失败: " + e.toString() + "\n");
                hasFailed = true;
            }
        }
    }

    /**
     * Gives an untitled page the title P plus its number, for example P3. Otherwise deletes each
     * run of three or more whitespace characters, so "A   B" becomes "AB", and filters the rest.
     * Null pages are skipped, and each page gets the video's tid.
     */
    static void normalizePage(Page page, int tid) {
        if (page != null) {
            if (TextUtils.isEmpty(page.mTitle)) {
                page.mTitle = "P" + page.mPage;
            } else {
                page.mTitle = sanitizeText(page.mTitle.replaceAll("\\s{3,}", ""));
            }
            page.mTid = tid;
        }
    }

    /**
     * Null becomes an empty string before TextFilter.filter sees it.
     */
    private static String sanitizeText(String text) {
        if (text == null) {
            text = "";
        }
        return TextFilter.filter(text);
    }

    /**
     * Set as the parser of the detail call in fetchPageList; turns the body into a GeneralResponse
     * with a cleaned BiliVideoDetail.
     */
    public static class VideoDetailConverter implements Converter<ResponseBody, GeneralResponse<BiliVideoDetail>> {

        @Override
        public GeneralResponse<BiliVideoDetail> convert(ResponseBody body) throws IOException {
            return parseResponse(body);
        }

        public GeneralResponse<BiliVideoDetail> parseResponse(ResponseBody body) throws IOException {
            // A body that is not a JSON object, such as an array, is rejected with a fastjson
            // JSONException.
            Object json = JSON.parse(body.string());
            if (!(json instanceof JSONObject)) {
                throw new JSONException("Response is not a jsonobject!");
            }
            GeneralResponse<BiliVideoDetail> response = new GeneralResponse<>();
            JSONObject root = (JSONObject) json;

            response.code = root.getIntValue("code");
            // Code -307 keeps its message in data, and any other nonzero code uses message. Only
            // code 0 builds a detail, so data stays null on errors.
            if (response.code == -307) {
                response.message = root.getString("data");
            } else if (response.code != 0) {
                response.message = root.getString("message");
            } else {
                JSONObject data = root.getJSONObject("data");

                // A boolean mine inside bp is removed before binding, so only non-boolean values
                // of that key reach BiliVideoDetail.
                if (data.containsKey("bp")) {
                    JSONObject bp = data.getJSONObject("bp");
                    if (bp.containsKey("mine")) {
                        if (bp.get("mine") instanceof Boolean) {
                            bp.remove("mine");
                        }
                    }
                }

                BiliVideoDetail detail = data.toJavaObject(BiliVideoDetail.class);
                detail.mTitle = sanitizeText(detail.mTitle);
                detail.mDescription = sanitizeText(detail.mDescription);
                // The first notice is set when downloading is not allowed. When isMangoVideo is
                // true, the second notice replaces it, and mCanDownload is cleared if rights are
                // present.
                if (!detail.canDownload()) {
                    detail.mDownloadableInfo = "应版权方要求，仅供在线播放";
                }
                if (detail.isMangoVideo()) {
                    if (detail.mRights != null) {
                        detail.mRights.mCanDownload = false;
                    }
                    detail.mDownloadableInfo = "该视频暂不支持缓存";
                }
                List<Page> pageList = detail.mPageList;
                if (!detail.isPageListEmpty()) {
                    for (Page one : pageList) {
                        normalizePage(one, detail.mTid);
                    }
                }
                response.data = detail;
            }
            root.clear();
            return response;
        }
    }

    /**
     * Retrofit endpoint for the detail request; aid and access_key become query parameters, and a
     * null access key is left out of the URL.
     */
    @BaseUrl("https://app.videoapp.example")
    public interface VideoDetailService {

        @GET("/x/v2/view")
        ApiCall<GeneralResponse<BiliVideoDetail>> getVideoDetails(
                @Query("aid") int avid,
                @Query("access_key") String accessKey);

    }
}
