/*
 * Whole-file helpers that report failure with a null or false result and a printed stack trace
 * instead of throwing. Writes and copies call ensureParentDir first, so the folder chain exists
 * before a stream opens.
 */
package com.cyrilix.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

final public class FileUtil {

    /**
     * Returns null when the file cannot be read.
     */
    public static String readString(File file, String charset) {
        byte[] bytes = readBytes(file);
        if (bytes == null) {
            return null;
        }
        try {
            // An unknown charset name throws here and becomes null, the same result as an
            // unreadable file.
            return new String(bytes, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the file's content, making its parent folder first. Returns false on any failure.
     */
    public static boolean writeString(File file, String content, String charset) {
        if (!ensureParentDir(file)) {
            return false;
        }
        // FileOutputStream truncates an existing file before writing. A null content throws inside
        // the try and yields false.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(charset));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when the parent folder exists afterwards (a file with no parent counts as true).
     */
    public static boolean ensureParentDir(File file) {
        File parent = file.getParentFile();
        // This short-circuits: mkdirs runs only when the parent is not already a directory, and
        // mkdirs returns false when a plain file holds that path.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    /**
     * True when the file was deleted; false when it was missing or could not be deleted.
     */
    public static boolean deleteFile(File file) {
        // isFile keeps directories from being deleted; for a directory the result is false.
        return file != null && file.isFile() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * Overwrites dest, making its parent folder first. Returns false on any failure.
     */
    public static boolean copyFile(File src, File dest) {
        if (!ensureParentDir(dest)) {
            return false;
        }
        // Resources open left to right, so a missing src fails before dest is opened and dest
        // keeps its content. Its parent folder may already have been made by that point.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int num;
            while ((num = in.read(buf)) != -1) {
                out.write(buf, 0, num);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
