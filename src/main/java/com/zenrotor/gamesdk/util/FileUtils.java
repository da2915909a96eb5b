/*
 * File helpers: an MD5 fingerprint in hex, recursive deletion, and a copy that asks before
 * replacing.
 */
package com.zenrotor.gamesdk.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    public interface OnReplaceListener {
        boolean onReplace();
    }

    /** The file's MD5 as upper-case hex, or null when it can't be read. */
    public static String getFileMD5ToString(File file) {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                md5.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                // Two upper-case digits per byte, so 16 digest bytes give 32 characters; a
                // negative byte such as -1 prints as FF.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because a folder must be empty before delete succeeds.
                // listFiles is null for a plain file, which is then deleted directly.
                deleteDir(child);
            }
        }
        // Also true when nothing was there to delete.
        return dir.delete() || !dir.exists();
    }

    /** Copies src over dest; an existing dest is replaced only when the listener agrees. */
    public static boolean copyFile(File src, File dest, OnReplaceListener listener) {
        // The listener is asked only when dest already exists.
        if (dest.exists() && !listener.onReplace()) {
            return false;
        }
        try {
            // dest must have a parent path, since getParentFile is dereferenced. The mkdirs result
            // is ignored, and a missing folder surfaces as an IOException from the copy.
            dest.getParentFile().mkdirs();
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            Logger.e("copyFile: " + e);
            return false;
        }
    }
}
