/*
 * Collects an input stream into one byte array, reading 1024 bytes at a time until the end; an
 * empty stream gives an empty array.
 */
package org.cocos2dx.javascript.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream to its end; the caller closes it.
 */
public class StreamTool {
    public static byte[] read(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inStream.read(buffer)) != -1) {
            // Only len bytes are written, because a read may fill the buffer just partly.
            outStream.write(buffer, 0, len);
        }
        return outStream.toByteArray();
    }
}
