/*
 * Static helpers for message files: readable sizes, extension, name and MIME type from a path
 * string, HEIC-to-JPG conversion into the external cache directory, and listing files under a
 * directory with a filter, optional recursion and sorting. getMimeType and isHeic build on
 * getExtension, convertHeicToJpgPath wraps convertHeicToJpg, and both listing variants build on
 * collectFiles. The two HEIC methods are static synchronized, so conversions run one at a time
 * across the class.
 */
package com.valbevel.imsdk.cache.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.valbevel.imsdk.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.MessageStore;

public class FileUtil {
    public enum SizeUnit {
        Byte, KB, MB, GB, TB, Auto,
    }

    public static String formatSize(long fileSize) {
        return formatSizeWithUnit(fileSize, SizeUnit.Auto);
    }

    public static String formatSizeWithUnit(long fileSize, SizeUnit unit) {
        if (fileSize < 0) {
            return MessageStore.getInstance().getString(R.string.error_unknown_size);
        }
        // Auto picks the largest unit the size reaches: 1536 is not below 1024 but is below
        // 1,048,576, so KB and "1.50KB". The TB threshold needs 1024L because 1024^4 overflows
        // int, while 1024^3 still fits.
        SizeUnit autoUnit = unit == SizeUnit.Auto ? fileSize < 1024 ? SizeUnit.Byte :
                (fileSize < 1024 * 1024) ? SizeUnit.KB :
                        (fileSize < 1024 * 1024 * 1024) ? SizeUnit.MB :
                                (fileSize < 1024L * 1024 * 1024 * 1024) ? SizeUnit.GB : SizeUnit.TB : unit;

        switch (autoUnit) {
            case Byte:
                // Bytes are printed as a whole number; the other units use two decimals with a US
                // locale so the separator is always a dot.
                return fileSize + "B";
            case KB:
                return String.format(Locale.US, "%.2fKB", fileSize / 1024.0);
            case MB:
                return String.format(Locale.US, "%.2fMB", fileSize / (1024.0 * 1024));
            case GB:
                return String.format(Locale.US, "%.2fGB", fileSize / (1024.0 * 1024 * 1024));
            case TB:
                return String.format(Locale.US, "%.2fTB", fileSize / (1024.0 * 1024 * 1024 * 1024));
        }

        return fileSize + "B";
    }

    public static String getExtension(String path) {
        String ext = "";
        if (path != null && path.length() > 0) {
            // Only the last dot counts, so "a.tar.gz" gives "gz"; a trailing dot or no dot gives
            // an empty string.
            int i = path.lastIndexOf('.');
            if (i > -1 && i < path.length() - 1) {
                ext = path.substring(i + 1);
            }
        }
        return ext;
    }

    public static File toFile(String filePath) {
        // Null or empty gives null, which collectFiles treats as no directory and answers with an
        // empty list.
        return TextUtils.isEmpty(filePath) ? null : new File(filePath);
    }

    public static long getLastModified(File file) {
        if (file != null) {
            return file.lastModified();
        }
        // -1 marks a null file; File.lastModified itself returns 0 for a file that does not exist.
        return -1L;
    }

    public static String getFileName(String path) {
        String fileName = path;
        if (path != null && path.length() > 0) {
            // Only '/' is treated as a separator; a path with no slash, or ending in one, is
            // returned unchanged, and null stays null.
            int i = path.lastIndexOf('/');
            if (i > -1 && i < path.length() - 1) {
                fileName = path.substring(i + 1);
            }
        }
        return fileName;
    }

    /**
     * 获取文件MimeType
     */
    public static String getMimeType(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        String type = null;
        // Lowercased so uppercase extensions still match the platform table.
        final String extension = getExtension(filename.toLowerCase());
        if (!TextUtils.isEmpty(extension)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if ((TextUtils.isEmpty(type))) {
            // This fallback checks the original name case-sensitively; an empty name returns "",
            // but an unknown type otherwise returns null.
            if (filename.endsWith("aac")) {
                type = "audio/aac";
            }
        }
        return type;
    }

    /**
     * 将 HEIC 图片通过 BitmapFactory 解码为 Bitmap，再重新编码输出为 JPG 文件；
     * 不是 HEIC 或无法解码时返回原文件。
     */
    public static synchronized File convertHeicToJpg(File file) {
        // isHeic matches the extension "heic" in any case.
        if (file == null || !isHeic(file.getName())) {
            return file;
        }
        // Decodes the whole image at full size into memory before re-encoding.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return file;
        }
        String dirPath = MessageStore.getInstance().getContext().getExternalCacheDir().getAbsolutePath();
        // The millisecond timestamp gives each call its own output file.
        File saveFile = new File(dirPath + "/" + System.currentTimeMillis() + " temp.jpg");
        try {
            OutputStream out = new FileOutputStream(saveFile);
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // The bitmap is not used after compressing, so its memory is released before closing
            // the stream.
            bitmap.recycle();
            out.close();
            if (!compressed) {
                // Removes a partly written file so the exists check below falls back to the
                // original.
                saveFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            saveFile.delete();
        }
        // Returns the original file when no whole JPG was written.
        return saveFile.exists() ? saveFile : file;
    }

    /**
     * 按路径将 HEIC 图片转换为 JPG，返回转换后的文件路径；文件不存在时返回 null。
     */
    public static synchronized String convertHeicToJpgPath(String path) {
        // Null or empty, a missing file, or an exception all give null; otherwise the JPG path, or
        // the original path when no conversion happened.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                return convertHeicToJpg(file).getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isDirectory(File dir) {
        return dir != null && dir.exists() && dir.isDirectory();
    }

    public static boolean isHeic(String fileName) {
        String extension = getExtension(fileName);
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        if (extension.equalsIgnoreCase("heic")) {
            return true;
        }
        return false;
    }

    public static List<File> listFilesSorted(File dir, FileFilter filter, boolean recursive, Comparator<File> comparator) {
        List<File> resList = collectFiles(dir, filter, recursive);
        // A null comparator keeps the order from listFiles, which File does not define.
        if (comparator != null) {
            Collections.sort(resList, comparator);
        }
        return resList;
    }

    public static List<File> listFilesSortedByPath(String dirPath, FileFilter filter, boolean recursive, Comparator<File> comparator) {
        return listFilesSorted(toFile(dirPath), filter, recursive, comparator);
    }

    /*
     * Collects the files and directories accepted by the filter under a directory,
     * optionally descending into subdirectories
     */
    public static List<File> collectFiles(File dir, FileFilter filter, boolean recursive) {
        List<File> resList = new ArrayList<File>();
        // A null or non-directory argument gives an empty list, never null.
        if (!isDirectory(dir)) {
            return resList;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                // The filter is called for every entry without a null check, so a null filter
                // fails as soon as the directory has entries.
                if (filter.accept(file)) {
                    resList.add(file);
                }
                // Subdirectories are descended whether or not the filter accepted them, and their
                // contents are added right after the directory's own entry.
                if (recursive && file.isDirectory()) {
                    resList.addAll(collectFiles(file, filter, true));
                }
            }
        }
        return resList;
    }
}
