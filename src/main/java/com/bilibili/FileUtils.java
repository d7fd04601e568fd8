/*
 * Reads a whole file into memory through commons-io; a read failure comes out as IOException.
 */
package com.bilibili;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static byte[] readBytes(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToByteArray(file);
    }
}
