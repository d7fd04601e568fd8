/*
 * Keeps a non-blocking TCP connection to the chat server on its own handler thread and passes each
 * received danmaku string to a listener. Every socket step runs as a message on SocketHandler.
 * OPEN connects, HELLO sends an 8-byte cid/mid greeting, CONTINUE_READ polls and re-posts itself
 * every 100 ms, and ECHO sends a 4-byte keepalive every 30 s. pauseSocket, resumeSocket and close
 * set the shared flags at once from the caller's thread and post a message; each handler checks
 * isActive() before it touches the socket. Failures go to reconnectIfNotInterrupted, which closes
 * the channel and posts OPEN again after a delay that doubles each time.
 */
package tv.danmaku.bili.view.danmaku.socket;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;

import tv.danmaku.android.BuildHelper;
import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.http.HttpManager;
import org.apache.commons.io.IOUtils;

public class DanmakuSocketClient extends HandlerThread implements Closeable {
    private static final String TAG = "DanmakuSocketClient";
    private static final boolean ENABLE_VERBOSE = false;

    /**
     * Used both as the keepalive interval and as the longest time one read poll blocks in select.
     */
    private static final long ECHO_PERIOD_MS = 30 * 1000L;
    /**
     * Bounds for the reconnect backoff. The delay doubles before each wait, so the first retry
     * waits 4 s, then 8, 16 and so on up to a 300 s ceiling.
     */
    private static final long MIN_RECONNECT_DELAY = 2 * 1000L;
    private static final long MAX_RECONNECT_DELAY = 5 * 60 * 1000L;

    /**
     * Message codes that SocketHandler.handleMessage dispatches. Each code maps to one onMsg*
     * method.
     */
    private static final int MSG_OPEN = 1;
    private static final int MSG_HELLO = 2;
    private static final int MSG_ECHO = 3;
    private static final int MSG_CONTINUE_READ = 4;
    private static final int MSG_PAUSE_SOCKET = 5;
    private static final int MSG_RESUME_SOCKET = 6;
    private static final int MSG_CLOSE = 7;

    /**
     * Set once the greeting has been written and cleared on reconnect. onMsgResumeSocket reads it
     * to choose between resending HELLO and going straight back to reading.
     */
    private boolean mHelloed;
    private boolean mPaused;
    private boolean mClosed;

    private final int mCid;
    private final int mMid;
    private SocketAddress mSocketAddress;
    private SocketChannel mSocketChannel;
    private Selector mSocketSelector;

    /**
     * Greeting buffer holding two big-endian ints, cid then mid. The keepalive buffer holds 4
     * ASCII bytes.
     */
    private ByteBuffer mInitBuffer;
    private ByteBuffer mQstBuffer;

    private DanmakuSocketParser mSocketParser;
    private SocketHandler mHandler;

    /**
     * Current backoff. It is doubled before each reconnect and reset to the minimum after a
     * successful greeting.
     */
    private long mReconnectDelay = MIN_RECONNECT_DELAY;

    public interface OnDanmakuArriveListener {
        void onDanmakuData(String danmaku);
    }

    private OnDanmakuArriveListener mOnDanmakuArriveListener;

    public void setOnDanmakuArriveListener(OnDanmakuArriveListener listener) {
        mOnDanmakuArriveListener = listener;
    }

    /**
     * Opens the selector here, so construction can throw IOException. The handler does not exist
     * until start(), so pause, resume and close must come after start().
     */
    public DanmakuSocketClient(int cid, int mid) throws IOException {
        super("DanmakuSocketClient");
        mCid = cid;
        mMid = mid;

        mSocketParser = new DanmakuSocketParser();
        mInitBuffer = ByteBuffer.allocate(8);
        mQstBuffer = ByteBuffer.allocate(4);
        mSocketSelector = Selector.open();
    }

    @Override
    public void start() {
        super.start();
        // HandlerThread.getLooper() blocks until the new thread has prepared its looper, so the
        // handler is bound to this thread. The first OPEN is posted right away.
        mHandler = new SocketHandler(getLooper());
        mHandler.sendEmptyMessage(MSG_OPEN);
    }

    @Override
    public void close() {
        // The flags are set at once so that queued handlers find isActive() false and skip the
        // socket. CLOSE itself is posted, because only the handler thread closes the channel and
        // selector.
        mClosed = true;
        mPaused = true;
        removeMessagesForPause();
        mHandler.sendEmptyMessage(MSG_CLOSE);
    }

    public boolean isActive() {
        return !mClosed && !mPaused;
    }

    public void pauseSocket() {
        mPaused = true;
        // Drops pending work except CLOSE. The posted PAUSE also clears, on the handler thread,
        // anything a running handler re-posts after this point.
        removeMessagesForPause();
        mHandler.sendEmptyMessage(MSG_PAUSE_SOCKET);
    }

    public void resumeSocket() {
        mPaused = false;
        // Removing a pending PAUSE lets a quick pause-then-resume end in the resumed state.
        mHandler.removeMessages(MSG_PAUSE_SOCKET);
        mHandler.sendEmptyMessage(MSG_RESUME_SOCKET);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void supportQuitSafely() {
        // Both branches quit the looper, so no message after CLOSE is handled and the thread ends.
        if (BuildHelper.isApi18_JellyBeanMr2OrLater()) {
            Looper looper = getLooper();
            looper.quit();
        } else {
            Looper looper = getLooper();
            looper.quit();
        }
    }

    /**
     * Turns an interrupt of this thread into an exception that handleMessage catches.
     */
    private void checkInterruption() throws InterruptedException {
        if (isInterrupted()) {
            throw new InterruptedException("interrupted");
        }
    }

    private static final void LogPacketFormat(String messageFormat, Object... args) {
        if (ENABLE_VERBOSE) {
            DebugLog.vfmt(TAG, messageFormat, args);
        }
    }

    /**
     * rewind() sets the position to 0 and leaves the limit alone, so exactly limit bytes (8 or 4)
     * are sent. The loop repeats because a non-blocking write may send only part of them.
     */
    private void writeFully(SocketChannel socketChannel, ByteBuffer buffer) throws IOException {
        buffer.rewind();
        while (buffer.hasRemaining()) {
            socketChannel.write(buffer);
        }
    }

    private void reconnectIfNotInterrupted() {
        if (!isInterrupted()) {
            // Example: the first failure gives min(4000, 300000) = 4000 ms. After 2000 ms has been
            // doubled seven times it reaches 256000, and the next step is capped at 300000.
            mReconnectDelay = Math.min(mReconnectDelay * 2, MAX_RECONNECT_DELAY);
            DebugLog.wfmt(TAG, "reconnect after %d seconds", mReconnectDelay / 1000);
            IOUtils.closeQuietly(mSocketChannel);
            mHelloed = false;
            // Clears pending steps so that the delayed OPEN is the only socket work left queued.
            removeMessagesForPause();
            mHandler.sendEmptyMessageDelayed(MSG_OPEN, mReconnectDelay);
        }
    }

    private void removeMessagesForPause() {
        mHandler.removeMessages(MSG_OPEN);
        mHandler.removeMessages(MSG_HELLO);
        mHandler.removeMessages(MSG_CONTINUE_READ);
        mHandler.removeMessages(MSG_ECHO);
        mHandler.removeMessages(MSG_RESUME_SOCKET);
    }

    /**
     * Runs on the handler thread. It releases the channel and selector, and handleMessage then
     * quits the looper.
     */
    protected void onMsgClose() {
        mClosed = true;
        mPaused = true;
        removeMessagesForPause();
        mHandler.removeMessages(MSG_PAUSE_SOCKET);
        if (mSocketChannel != null) {
            IOUtils.closeQuietly(mSocketChannel);
        }
        if (mSocketSelector != null) {
            IOUtils.closeQuietly(mSocketSelector);
        }
    }

    protected void onMsgPauseSocket() {
        mPaused = true;
        removeMessagesForPause();
        mHandler.removeMessages(MSG_PAUSE_SOCKET);
    }

    protected void onMsgResumeSocket() {
        mPaused = false;
        mHandler.removeMessages(MSG_PAUSE_SOCKET);
        mHandler.removeMessages(MSG_RESUME_SOCKET);

        // Chooses where to restart. Without a connected channel it posts OPEN after 5 s. Connected
        // but without a greeting, it posts HELLO after 5 s. Otherwise it reads after 100 ms and
        // echoes after 5 s.
        if (mSocketChannel == null
                || !mSocketChannel.isConnected() || mSocketChannel.isConnectionPending()) {
            LogPacketFormat("onMsgResumeSocket: open");
            mHandler.sendEmptyMessageDelayed(MSG_OPEN, 5 * 1000L);
        } else if (!mHelloed) {
            LogPacketFormat("onMsgResumeSocket: hello");
            mHandler.sendEmptyMessageDelayed(MSG_HELLO, 5 * 1000L);
        } else {
            LogPacketFormat("onMsgResumeSocket: continue read");
            mHandler.sendEmptyMessageDelayed(MSG_CONTINUE_READ, 100L);
            mHandler.sendEmptyMessageDelayed(MSG_ECHO, 5 * 1000L);
        }
    }

    protected void onMsgOpen() throws IOException, InterruptedException {
        // The parser clears this flag after certain server error codes. The socket then stays
        // paused, and each later resume reaches this check again.
        if (!mSocketParser.canReconnect()) {
            DebugLog.wfmt(TAG, "unable to recover from previous parse error");
            pauseSocket();
            return;
        }

        if (isActive()) {
            LogPacketFormat("onMsgOpen: connect to chat server...");
            // The address is resolved on every attempt. An UnresolvedAddressException from connect
            // is caught in handleMessage and leads to a reconnect.
            mSocketAddress = HttpManager.resolveSocketAddress("chat.bilibili.com", 88);
            // The previous channel is closed first. Closing it also cancels its key on the shared
            // selector.
            IOUtils.closeQuietly(mSocketChannel);
            mSocketChannel = SocketChannel.open();
            mSocketChannel.configureBlocking(false);
            mSocketChannel.connect(mSocketAddress);
            SelectionKey key = mSocketChannel.register(mSocketSelector, SelectionKey.OP_CONNECT);
            // Blocks the handler thread until the connect is ready, so no other message runs
            // meanwhile.
            mSocketSelector.select();
            checkInterruption();
            // finishConnect returns false while the connect is still pending, which leads to a
            // backoff retry. A refused connection throws IOException, which handleMessage turns
            // into a reconnect.
            if (mSocketChannel.finishConnect()) {
                LogPacketFormat("onMsgOpen: connected");
                mHandler.sendEmptyMessage(MSG_HELLO);
            } else {
                LogPacketFormat("onMsgOpen: not writable(%d), reconnect...", key.readyOps());
                reconnectIfNotInterrupted();
            }
        }
    }

    protected void onMsgHello() throws IOException, InterruptedException {
        mHandler.removeMessages(MSG_HELLO);
        if (isActive()) {
            // On a channel that is already registered, register returns the existing key with only
            // its interest set changed. This lets open, hello, read and echo share one key.
            SelectionKey key = mSocketChannel.register(mSocketSelector, SelectionKey.OP_WRITE);
            mSocketSelector.select();
            checkInterruption();
            if (key.isWritable()) {
                mInitBuffer.clear();
                mInitBuffer.limit(8);
                // Example: cid 1 and mid 0 are sent as 00 00 00 01 00 00 00 00.
                mInitBuffer.putInt(mCid);
                mInitBuffer.putInt(mMid);
                writeFully(mSocketChannel, mInitBuffer);
                LogPacketFormat("onMsgHello: hello!");
                mHelloed = true;
                // A completed greeting resets the backoff, so a later failure starts again at 4 s.
                mReconnectDelay = MIN_RECONNECT_DELAY;
                mHandler.sendEmptyMessage(MSG_CONTINUE_READ);
                mHandler.sendEmptyMessageDelayed(MSG_ECHO, ECHO_PERIOD_MS);
            } else {
                LogPacketFormat("onMsgHello: not writable, retry hello");
                mHandler.sendEmptyMessageDelayed(MSG_HELLO, 5 * 1000L);
            }
        }
    }

    protected void onMsgContinueRead() throws InterruptedException {
        // Removing duplicates keeps a single polling chain even when several paths have posted a
        // read.
        mHandler.removeMessages(MSG_CONTINUE_READ);
        if (isActive()) {
            try {
                SelectionKey key = mSocketChannel.register(mSocketSelector, SelectionKey.OP_READ);
                // Waits up to 30 s for data. Only the key's ready set is tested afterwards.
                mSocketSelector.select(ECHO_PERIOD_MS);
                checkInterruption();

                if (key.isReadable()) {
                    LogPacketFormat("onMsgContinueRead: parse...");
                    // Each parse call reads once and decodes at most one packet. The loop below
                    // then drains everything queued so far.
                    mSocketParser.parse(mSocketSelector, mSocketChannel);
                    OnDanmakuArriveListener listener = mOnDanmakuArriveListener;
                    for (; ;) {
                        String danmaku = mSocketParser.popFirstDanmaku();
                        // popFirstDanmaku returns null once the queue is empty, which ends the
                        // loop.
                        if (TextUtils.isEmpty(danmaku)) {
                            break;
                        }
                        LogPacketFormat("onMsgContinueRead: receiving: %s", danmaku);
                        if (listener != null) {
                            listener.onDanmakuData(danmaku);
                        }
                    }
                } else {
                    LogPacketFormat("onMsgContinueRead: not readable");
                }

                checkInterruption();
                // Re-posting after 100 ms forms the read loop and lets other queued messages, such
                // as ECHO or PAUSE, run in between.
                mHandler.sendEmptyMessageDelayed(MSG_CONTINUE_READ, 100L);
            } catch (IllegalStateException e) {
                DebugLog.printStackTrace(e);
                reconnectIfNotInterrupted();
            } catch (IOException e) {
                DebugLog.printStackTrace(e);
                reconnectIfNotInterrupted();
            }
        }
    }

    protected void onMsgEcho() throws IOException, InterruptedException {
        mHandler.removeMessages(MSG_ECHO);
        if (isActive()) {
            SelectionKey key = mSocketChannel.register(mSocketSelector, SelectionKey.OP_WRITE);
            // Waits only 1 s. If the channel is not writable, this keepalive is skipped and the
            // next one is still scheduled.
            mSocketSelector.select(1000L);
            checkInterruption();
            if (key.isWritable()) {
                mQstBuffer.clear();
                mQstBuffer.limit(4);
                mQstBuffer.put((byte) 'Q');
                mQstBuffer.put((byte) '-');
                mQstBuffer.put((byte) 'S');
                mQstBuffer.put((byte) 'T');
                writeFully(mSocketChannel, mQstBuffer);
                LogPacketFormat("onMsgEcho: echo...");
            } else {
                LogPacketFormat("onMsgEcho: not writable");
            }
            checkInterruption();
            mHandler.sendEmptyMessageDelayed(MSG_ECHO, ECHO_PERIOD_MS);
        }
    }

    private class SocketHandler extends Handler {
        public SocketHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every failure below is handled the same way: log it, then reconnect unless the
            // thread was interrupted. Other runtime exceptions are not caught here.
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case MSG_OPEN:
                        onMsgOpen();
                        break;
                    case MSG_HELLO:
                        onMsgHello();
                        break;
                    case MSG_CONTINUE_READ:
                        onMsgContinueRead();
                        break;
                    case MSG_ECHO:
                        onMsgEcho();
                        break;
                    case MSG_PAUSE_SOCKET:
                        onMsgPauseSocket();
                        break;
                    case MSG_RESUME_SOCKET:
                        onMsgResumeSocket();
                        break;
                    case MSG_CLOSE:
                        onMsgClose();
                        // The looper quits right after the channel is released, so no queued
                        // message runs on the closed socket.
                        supportQuitSafely();
                        break;
                }
            } catch (UnresolvedAddressException e) {
                DebugLog.printStackTrace(e);
                reconnectIfNotInterrupted();
            } catch (IllegalStateException e) {
                DebugLog.printStackTrace(e);
                reconnectIfNotInterrupted();
            } catch (IOException e) {
                DebugLog.printStackTrace(e);
                reconnectIfNotInterrupted();
            } catch (InterruptedException e) {
                DebugLog.printStackTrace(e);
                reconnectIfNotInterrupted();
            }
        }
    }
}
