/*
 * Appends a downloaded stream to a segment file under an exclusive file lock and reports the
 * written bytes to the connect callback. A failed copy becomes DownloadException 6002 carrying the
 * error text. A stopped task skips the copy, or ends it early without an error.
 */
package org.zenmenex.giant.core.loader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.zenmenex.giant.core.error.DownloadException;
import org.zenmenex.giant.core.task.Stoppable;
import org.zenmenex.giant.core.task.download.DownloadTask;
import org.zenmenex.giant.support.util.GiantLog;
import org.zenmenex.giant.support.util.GiantUtils;

/**
 * 从网络加载输入流，然后写入文件
 */
public class InputStreamLoader {

    private static final String TAG = "InputStreamLoader";

    private static final int BYTE_BUFFER_SIZE = 16 * 1024;
    private static final int RETRY_TIMER_MILLIS = 2000;

    /**
     * Does nothing if already stopped; write2File returns null on success or stop, and an error
     * string otherwise.
     */
    public static void tryWrite(String path, BufferedInputStream inputStream, Stoppable stoppable, DownloadTask.ICommonConnect connect)
            throws InterruptedException, DownloadException {
        if (!stoppable.isStop()) {
            String fileRead = write2File(path, inputStream, stoppable, connect);
            if (fileRead != null) {
                throw new DownloadException(6002, fileRead);
            }
        }
    }

    /**
     * Mode rwd writes each block's content to storage synchronously; the lock is held for the
     * whole copy and released with the file.
     */
    private static String write2File(String path, BufferedInputStream inputStream, Stoppable stoppable, DownloadTask.ICommonConnect connect) throws InterruptedException {
        byte[] buffer = new byte[BYTE_BUFFER_SIZE];
        int len;
        //将数据写入到文件中
        try (RandomAccessFile out = new RandomAccessFile(path, "rwd");
             FileLock lock = out.getChannel().lock()) {
            // Appending at the current length continues a partial file.
            out.seek(out.length());//移动文件指针写入数据
            long writeSize = 0;
            long timer = System.nanoTime();
            long timer1 = timer;
            // progressing receives the bytes written since the last report, every 900 ms and once
            // more when the copy ends, and the counter is reset after each call.
            while ((len = inputStream.read(buffer)) != -1) {
                if (!stoppable.isStop()) {
                    out.write(buffer, 0, len);
                    writeSize = writeSize + len;
                    timer = System.nanoTime();
                    if ((timer - timer1) / 1000000L > 900L) {
                        connect.progressing(writeSize, false);
                        writeSize = 0;
                        timer1 = timer;
                    }
                } else {
                    break;
                }
            }
            connect.progressing(writeSize, false);
        } catch (InterruptedIOException e) {
            GiantLog.i(TAG, "skip write file!");
            return e.toString();
        } catch (IOException e) {
            GiantLog.e(TAG, e);
            //加入延时，节约CPU
            Thread.sleep(RETRY_TIMER_MILLIS);
            return e.toString();
        } finally {
            GiantUtils.closeQuietly(inputStream);
            connect.progressing(0, true);
        }
        return null;
    }
}
