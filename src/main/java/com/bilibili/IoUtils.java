/*
 * copy moves every byte from the input to the output and returns the count as a long, so counts
 * above the int range are kept. Neither stream is closed by copy. closeQuietly closes and ignores
 * any IOException.
 */
package com.bilibili;

import org.apache.commons.io.IOUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers over commons-io.
 */
public class IoUtils {
    public static long copy(InputStream in, OutputStream out) throws IOException {
        return IOUtils.copyLarge(in, out);
    }

    public static void closeQuietly(Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }
}
