/*
 * Stream helpers that always close the stream handed in, through try-with-resources or through
 * closeQuietly on the early return. writeFileFromIS logs I/O errors and returns false, while
 * readFile2String passes them on to its caller.
 */
package com.zenrotor.gamesdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileIOUtils {

    /** Writes the stream to the file, making its folders; false when it can't be written. */
    public static boolean writeFileFromIS(File file, InputStream is) {
        File parent = file.getParentFile();
        // A null parent means a bare file name, so no folder is made.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            closeQuietly(is);
            return false;
        }
        try (InputStream in = is; OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.e("writeFileFromIS: " + e);
            return false;
        }
    }

    public static String readFile2String(InputStream is, String charsetName) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The whole stream is held in memory; an unknown charset name throws
            // UnsupportedEncodingException.
            return out.toString(charsetName);
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, and each pass writes only the n bytes just
        // read.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    private static void closeQuietly(InputStream is) {
        try {
            is.close();
        } catch (IOException ignored) {
        }
    }
}
