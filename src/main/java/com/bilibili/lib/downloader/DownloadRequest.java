/*
 * Holds everything one download needs and is changed while the download runs. It stores the origin
 * and current URI, the target and temp files, headers, priority, resume offset, listeners and
 * flags, and most setters return this for chaining. Data is kept at the target path plus ".tmp"
 * until commitTempFile renames it into place. Redirects replace currentUri and increment
 * redirectCount, and errors and completion are passed to the registered handlers. Requests sort by
 * priority first and then by order.
 */
package com.bilibili.lib.downloader;

import android.net.Uri;
import android.text.TextUtils;

import com.bilibili.CompleteListener;
import com.bilibili.DefaultDownloader;
import com.bilibili.DownloadListener;
import com.bilibili.Downloader;
import com.bilibili.ErrorHandler;
import com.bilibili.lib.downloader.core.DownloadError;

import java.io.File;
import java.util.HashMap;

public class DownloadRequest implements Comparable {

  private static final String TEMP_SUFFIX = ".tmp";
  private int order;
  private Priority priority = Priority.NORMAL;
  private File tempFile;
  private File targetFile;
  private DownloadListener listener;
  private CompleteListener completeListener;
  private HashMap<String, String> headers;
  private Downloader downloader;
  private ErrorHandler errorHandler;
  private Object tag;
  private int timeout;

  private Uri originUri;
  private Uri currentUri;

  /**
   * The argument must be a DownloadRequest, or the cast throws ClassCastException.
   */
  @Override public int compareTo(Object another) {
    return compareByPriority((DownloadRequest) another);
  }

  private boolean cancelled = false;
  private boolean resumable = true;
  private boolean allowCache = true;
  private boolean verified = false;

  private int redirectCount = 0;
  private long offset = 0;
  private long timeLimit = -1;
  /**
   * The interval starts at 1000, and setProgressInterval ignores non-positive values, so it stays
   * positive.
   */
  private long progressInterval = 1000;

  /**
   * A null Uri is rejected before init runs, so originUri and currentUri are never null after
   * construction.
   */
  public DownloadRequest(Uri uri) {
    if (uri == null) {
      throw new NullPointerException("uri is invalid!");
    }
    init(uri);
  }

  public DownloadRequest(String url) {
    // Null or empty strings throw the same NullPointerException as a null Uri.
    if (TextUtils.isEmpty(url)) {
      throw new NullPointerException("uri is invalid!");
    }
    init(Uri.parse(url));
  }

  /**
   * Both constructors end here. init sets the 2000 timeout, creates an empty header map and starts
   * currentUri equal to originUri.
   */
  protected void init(Uri uri) {
    headers = new HashMap<>();
    timeout = 2000;
    originUri = uri;
    currentUri = originUri;
  }

  public Uri getCurrentUri() {
    return currentUri;
  }

  public Uri getOriginUri() {
    return originUri;
  }

  public DownloadRequest setCurrentUri(String url) {
    return setCurrentUri(Uri.parse(url));
  }

  /**
   * Every call counts as a redirect. For example, two calls make getRedirectCount return 2, while
   * getOriginUri still returns the constructor's URI.
   */
  public DownloadRequest setCurrentUri(Uri currentUrl) {
    currentUri = currentUrl;
    redirectCount++;
    return this;
  }

  public int getRedirectCount() {
    return redirectCount;
  }

  public DownloadRequest setAllowCache(boolean allowCache) {
    this.allowCache = allowCache;
    return this;
  }

  public boolean getAllowCache() {
    return allowCache;
  }

  public long getOffset() {
    return offset;
  }

  public DownloadRequest setOffset(long offset) {
    this.offset = offset;
    return this;
  }

  public long getTimeLimit() {
    return timeLimit;
  }

  public DownloadRequest setTimeLimit(long timeLimit) {
    this.timeLimit = timeLimit;
    return this;
  }

  public DownloadRequest setTargetFile(String fileName) {
    return setTargetFile(new File(fileName));
  }

  public DownloadRequest setTargetFile(File file) {
    targetFile = file;
    // The temp path is derived from the absolute target path, so "/x/a.mp4" gives "/x/a.mp4.tmp".
    // Until this setter runs, getTempFile and getTargetFile return null and commitTempFile throws
    // NullPointerException.
    tempFile = new File(file.getAbsolutePath() + TEMP_SUFFIX);
    return this;
  }

  public File getTempFile() {
    return tempFile;
  }

  public File getTargetFile() {
    return targetFile;
  }

  public boolean commitTempFile() {
    // File.renameTo reports failure through its boolean result instead of an exception, so callers
    // must check the value returned.
    return getTempFile().renameTo(getTargetFile());
  }

  Priority getPriority() {
    return priority;
  }

  public DownloadRequest setPriority(Priority priority) {
    this.priority = priority;
    return this;
  }

  public long getProgressInterval() {
    return progressInterval;
  }

  public DownloadRequest setProgressInterval(long interval) {
    // Zero or negative intervals are ignored and the previous value is kept.
    if (interval > 0) {
      progressInterval = interval;
    }
    return this;
  }

  public DownloadRequest putHeader(String key, String value) {
    headers.put(key, value);
    return this;
  }

  public HashMap<String, String> getHeaders() {
    return headers;
  }

  public Downloader getDownloader() {
    // On the first call a DefaultDownloader is created and stored through setDownloader, so later
    // calls return the same instance. The local variable hides the field, but the return reads the
    // field after setDownloader has assigned it.
    if (downloader == null) {
      Downloader downloader = new DefaultDownloader();
      setDownloader(downloader);
    }
    return downloader;
  }

  public DownloadRequest setDownloader(Downloader downloader) {
    this.downloader = downloader;
    return this;
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public DownloadListener getListener() {
    return listener;
  }

  public DownloadRequest setListener(DownloadListener listener) {
    this.listener = listener;
    return this;
  }

  public DownloadRequest setErrorHandler(ErrorHandler handler) {
    this.errorHandler = handler;
    return this;
  }

  /**
   * Does nothing without a handler. A DownloadError thrown by the handler propagates to the
   * caller.
   */
  public void dispatchError() throws DownloadError {
    if (errorHandler != null) {
      errorHandler.handle(this);
    }
  }

  public Object getTag() {
    return tag;
  }

  public DownloadRequest setTag(Object tag) {
    this.tag = tag;
    return this;
  }

  public DownloadRequest setResumable(boolean resumable) {
    this.resumable = resumable;
    return this;
  }

  public boolean getResumable() {
    return resumable;
  }

  /**
   * Only sets the flag that getCancelled reads; nothing here interrupts work already in progress.
   */
  public void cancel() {
    cancelled = true;
  }

  public boolean getCancelled() {
    return cancelled;
  }

  public void setCompleteListener(CompleteListener listener) {
    this.completeListener = listener;
  }

  public DownloadRequest setVerified(boolean verified) {
    this.verified = verified;
    return this;
  }

  public boolean getVerified() {
    return verified;
  }

  /**
   * Does nothing when no complete listener is set.
   */
  public void dispatchComplete() {
    if (completeListener != null) {
      completeListener.onComplete(this);
    }
  }

  public int compareByPriority(DownloadRequest other) {
    Priority left = this.getPriority();
    Priority right = other.getPriority();
    // With equal priorities, the lower order comes first: order 3 against 7 gives -4. With
    // different priorities, higher ordinals come first: HIGH (2) against LOW (0) gives 0 - 2 = -2,
    // so HIGH sorts ahead.
    return left == right ?
        this.order - other.order :
        right.ordinal() - left.ordinal();
  }

  /**
   * compareByPriority compares ordinals, so the declaration order here is the sort order, and
   * reordering these constants changes queue order.
   */
  public enum Priority {
    LOW, NORMAL, HIGH, IMMEDIATE
  }


  /**
   * State codes fall in the 2000–2060 range, so they never overlap the 1xxx error codes.
   */
  public static class StateCodes {
    public static final int STATE_PENDING = 2000;
    public static final int STATE_CONNECTING = 2010;
    public static final int STATE_DOWNLOADING = 2011;
    public static final int STATE_PAUSED = 2012;
    public static final int STATE_STARTED = 2020;
    public static final int STATE_PROGRESS = 2030;
    public static final int STATE_RETRY = 2040;
    public static final int STATE_SUCCESS = 2050;
    public static final int STATE_FAILED = 2060;
  }

  /**
   * Error codes are grouped by hundreds: 11xx for network and HTTP, 12xx for files and 13xx for
   * storage, with 1001 as the unspecified case.
   */
  public static class ErrorCodes {
    public static final int ERROR_UNSPECIFIED = 1001;
    public static final int ERROR_NETWORK = 1101;
    public static final int ERROR_CONNECT = 1102;
    public static final int ERROR_TIMEOUT = 1103;
    public static final int ERROR_HTTP = 1104;
    public static final int ERROR_IO = 1105;
    public static final int ERROR_RESPONSE = 1106;
    public static final int ERROR_FILE = 1201;
    public static final int ERROR_FILE_WRITE = 1202;
    public static final int ERROR_STORAGE = 1301;
    public static final int ERROR_STORAGE_FULL = 1302;
  }
}
