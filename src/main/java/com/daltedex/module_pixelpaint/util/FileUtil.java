/*
 * Copies assets and files, extracts zip archives, reads and writes UTF-8 text and deletes folder
 * trees for the material files. Every copy, including each zip entry, goes through the private
 * copyStream. copyStream makes the target's parent folders and writes until the stream ends
 * without closing it, so each caller closes its own source in a finally block through
 * closeQuietly.
 */
package com.daltedex.module_pixelpaint.util;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers for the materials. None throws: failures come back as false or null.
 */
public class FileUtil {

    /**
     * True when the folder already exists or was created together with its parents.
     */
    public static boolean makeMaterialDir(String dir) {
        File folder = new File(dir);
        return folder.isDirectory() || folder.mkdirs();
    }

    /** Copies the asset at assetPath to destRoot/assetPath. */
    public static boolean copyAssetsData(AssetManager assets, String assetPath, String destRoot) {
        // Stays null when open fails, so the finally block closes only what was opened.
        InputStream in = null;
        try {
            in = assets.open(assetPath);
            // The asset's relative path is kept under destRoot, e.g. "img/a.png" with root /x is
            // written to /x/img/a.png.
            return copyStream(in, new File(destRoot, assetPath));
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /** Extracts every entry of the zip under outDir; false when it holds no entry (also when it is not a zip). */
    public static boolean unZipFolder(String zipPath, String outDir) {
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            boolean any = false;
            // Every entry is copied from the same ZipInputStream. copyStream reads only to the end
            // of the current entry and leaves the stream open for the next getNextEntry.
            while ((entry = zip.getNextEntry()) != null) {
                any = true;
                // Entry names may contain folders; copyStream creates any that are missing before
                // writing.
                File target = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else if (!copyStream(zip, target)) {
                    // A failed entry stops the extraction; the entries written before it stay on
                    // disk.
                    return false;
                }
            }
            return any;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(zip);
        }
    }

    /** The file's text, its lines joined with "\n" when withLineBreaks; null when unreadable. */
    public static String readFromFile(String path, boolean withLineBreaks) {
        // A missing path or a folder gives null before any stream is opened.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                // A separator goes only between lines, so the lines "a" and "b" give "ab" without
                // breaks and a, newline, b with them. No trailing break is added.
                if (withLineBreaks && !first) {
                    builder.append('\n');
                }
                builder.append(line);
                first = false;
            }
            return builder.toString();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /** Deletes a file or a folder with everything in it. */
    public static boolean deleteDir(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, which ends the recursion. Children go first
        // because File.delete fails on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // The result covers only this file or folder; a child that could not be deleted makes the
        // folder's delete return false.
        return file.delete();
    }

    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return copyStream(in, dst);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean writeStringToFile(String path, String content) {
        if (path == null || content == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // Parent folders are made first. The file is then overwritten, not appended to.
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Writes the rest of the stream to the file, making its folders; the stream stays open. */
    private static boolean copyStream(InputStream in, File target) {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Accepts any AutoCloseable so streams and readers share it, and swallows whatever close
     * throws.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
