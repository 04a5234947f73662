/*
 * Wraps java.io.File operations so that each reports a boolean, or null for readObject, with
 * IOExceptions caught rather than thrown. Every copy and write first calls createFile, which makes
 * the target and its parents or accepts an existing file. It then opens an output stream that
 * replaces the old content. The private copy takes ownership of the input stream it is given and
 * closes it on every path, so its callers never close what they open.
 */
package com.renvozo.library.util.io;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * File look-ups, copies and deletions. Paths that are null or empty never exist. The exists
 * forms are the same check under the names their callers use.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return isFileExist(path);
    }

    public static boolean fileExists(String path) {
        return isFileExist(path);
    }

    public static boolean exists(String path) {
        return isFileExist(path);
    }

    /** Makes the directory and its parents; true when it exists afterwards. */
    public static boolean makeDirs(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // isDirectory comes first because mkdirs returns false for a directory that already
        // exists. A path already taken by a plain file fails both checks and yields false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDir(String path) {
        return makeDirs(path);
    }

    /** Makes an empty file and its parent directories; true when the file exists afterwards. */
    public static boolean createFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.isFile()) {
            return true;
        }
        File parent = file.getParentFile();
        // getParentFile is null for a bare name such as "a.txt", which is then created relative to
        // the working directory with no parents made.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        // delete removes only empty directories, so a non-empty directory gives false here;
        // deleteDirectory handles those.
        return file != null && file.exists() && file.delete();
    }

    /** A file is deleted; a directory is emptied, and removed too when deleteDirSelf is true. */
    public static boolean deleteFile(File file, boolean deleteDirSelf) {
        // Precedence reads this as (file != null && file.isDirectory()) ? ... : deleteFile(file),
        // so a null file falls to deleteFile and returns false.
        return file != null && file.isDirectory() ? deleteDirectory(file, deleteDirSelf) : deleteFile(file);
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    /**
     * Deletes what the directory holds, and the directory itself when deleteSelf is true.
     */
    public static boolean deleteDirectory(File dir, boolean deleteSelf) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        boolean deleted = true;
        File[] children = dir.listFiles();
        // listFiles gives null on an I/O error; the loop is then skipped with deleted still true.
        if (children != null) {
            for (File child : children) {
                // &= does not short-circuit, so every child is tried even after one fails, and the
                // result is false if any child failed.
                deleted &= child.isDirectory() ? deleteDirectory(child, true) : child.delete();
            }
        }
        // dir.delete() runs even when a child failed, and then fails itself because the directory
        // isn't empty. With deleteSelf false, the directory stays, emptied as far as possible.
        return deleteSelf ? dir.delete() && deleted : deleted;
    }

    public static boolean deleteDirectory(String path, boolean deleteSelf) {
        return !TextUtils.isEmpty(path) && deleteDirectory(new File(path), deleteSelf);
    }

    private static boolean copy(InputStream in, String destPath) {
        // The stream is closed even when the target can't be made, because callers hand it over
        // and don't close it.
        if (!createFile(destPath)) {
            StreamUtils.close(in);
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(destPath);
            StreamUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtils.close(in);
            StreamUtils.close(out);
        }
    }

    /** false when the source is missing or a write fails. */
    public static boolean copyFile(String srcPath, String destPath) {
        if (!isFileExist(srcPath)) {
            return false;
        }
        try {
            // The existence check lets a directory through. Opening a directory then throws
            // FileNotFoundException, an IOException, which gives false.
            return copy(new FileInputStream(srcPath), destPath);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyAssetToFile(Context context, String assetName, String destPath) {
        try {
            return copy(context.getAssets().open(assetName), destPath);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeStringToFile(String value, String path) {
        if (value == null || !createFile(path)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(value.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtils.close(out);
        }
    }

    /** Writes a Serializable object to the file. */
    public static boolean writeObject(Object object, String path) {
        if (object == null || !createFile(path)) {
            return false;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtils.close(out);
        }
    }

    /** The object that writeObject stored, or null. */
    public static Object readObject(String path) {
        if (!isFileExist(path)) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            // A corrupt or foreign file throws StreamCorruptedException, and a class absent at
            // runtime throws ClassNotFoundException; both give null. Since writeObject refuses
            // null, a null result means nothing could be read.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        } finally {
            StreamUtils.close(in);
        }
    }
}
