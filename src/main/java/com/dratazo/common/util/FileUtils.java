/*
 * Creates files and reads or writes them as UTF-8 text or PNG images. The methods that take a File
 * catch their own exceptions and report them through LogUtils.error, while the stream overload of
 * readText throws and leaves handling to its caller. The file overload of readText wraps that
 * stream overload and turns any failure into null. Output streams are closed in finally blocks
 * through the private close helper.
 */
package com.dratazo.common.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers; failures are logged, never thrown.
 */
public class FileUtils {

    /**
     * Creates the parent directory and the file when they are missing.
     */
    public static void createFile(File file) {
        try {
            File parent = file.getParentFile();
            // getParentFile is null for a bare file name. The directories are made first, because
            // createNewFile fails when the parent directory is missing.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            LogUtils.error("FileUtils", "createFile", e);
        }
    }

    /**
     * Same as createFile; failures are only logged.
     */
    public static void ensureExists(File file) {
        createFile(file);
    }

    public static void saveBitmap(File file, Bitmap bitmap) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 is ignored. The stream is opened
            // without append, so any earlier contents are replaced.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogUtils.error("FileUtils", "saveBitmap", e);
        } finally {
            close(out);
        }
    }

    /**
     * UTF-8 text of the file, or null when it cannot be read.
     */
    public static String readText(File file) {
        try {
            // A missing or unreadable file fails here and returns null. Once the stream is open,
            // the overload below closes it.
            return readText(new FileInputStream(file));
        } catch (Exception e) {
            LogUtils.error("FileUtils", "readText", e);
            return null;
        }
    }

    /**
     * UTF-8 text of the stream, which is closed afterwards.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1 at the end of the stream. An empty stream
            // gives "".
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            // Runs even when read throws, so the stream is always closed, and the read error still
            // reaches the caller.
            in.close();
        }
    }

    public static void writeText(File file, String text) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Null text writes an empty file, which truncates any existing content.
            out.write((text != null ? text : "").getBytes("UTF-8"));
        } catch (Exception e) {
            LogUtils.error("FileUtils", "writeText", e);
        } finally {
            close(out);
        }
    }

    /**
     * Exceptions from close are dropped, so a failing close never hides the outcome of the write.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
