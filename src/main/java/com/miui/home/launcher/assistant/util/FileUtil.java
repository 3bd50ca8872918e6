/*
 * Static helpers that move text and bitmaps between memory and files, each catching and logging
 * its own exceptions instead of throwing. saveFile writes text in one piece and readFile reads it
 * back in one piece. saveDrawableToFile writes a bitmap as a PNG and then leaves an empty .nomedia
 * marker in the folder so the Android media scanner skips it.
 */
package com.miui.home.launcher.assistant.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.config.PALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    /**
     * Writes fileData as the whole content of fileName, replacing any earlier content. Returns
     * false when external storage is not mounted or the write fails.
     */
    public static boolean saveFile(String fileName, String fileData) {
        // The external storage state is checked whatever the path is, so a write is refused
        // whenever that storage is unmounted.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                // For a bare name with no parent, getParent returns null and building the File
                // throws; the catch turns that into false. Parent folders are only created when
                // the file itself is missing.
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            // getBytes uses the platform default charset, and readFile decodes with the same
            // default; a null fileData throws here and yields false.
            fos.write(fileData.getBytes());
        } catch (Exception e) {
            PALog.e(TAG, "Exception", e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    // A failure while closing is only logged, and the method still returns true.
                    fos.close();
                } catch (IOException e) {
                    PALog.e(TAG, "IOException", e);
                }
            }
        }
        return true;
    }

    /**
     * Returns the whole file as one string, or an empty string when the file cannot be opened; a
     * read error partway through returns whatever was read before it.
     */
    public static String readFile(String filename) {
        FileReader in = null;
        BufferedReader reader = null;
        StringBuilder content = new StringBuilder();

        try {
            in = new FileReader(filename);
            reader = new BufferedReader(in);
            char[] buf = new char[1024];
            int numRead;
            // Reads up to 1024 chars per pass until read returns -1; a 2500-char file arrives as
            // 1024, 1024 and 452.
            while (-1 != (numRead = reader.read(buf))) {
                String readData = String.valueOf(buf, 0, numRead);
                content.append(readData);
            }
        } catch (FileNotFoundException e) {
            PALog.e(TAG, "FileNotFoundException", e);
        } catch (IOException e) {
            PALog.e(TAG, "IOException", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    PALog.e(TAG, "IOException", e);
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    PALog.e(TAG, "IOException", e);
                }
            }
        }
        return content.toString();
    }

    /**
     * Writes the drawable's bitmap to filePath, creating parent folders as needed. The drawable
     * must be a BitmapDrawable or the cast throws. An empty path, or one with no parent, does
     * nothing, and write errors are only logged.
     */
    public static void saveDrawableToFile(Drawable drawable, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                } catch (IOException ex) {
                    PALog.e(TAG, "IOException", ex);
                }
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (FileNotFoundException ex) {
                    PALog.e(TAG, "FileNotFoundException", ex);
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException ex) {
                            PALog.e(TAG, "IOException", ex);
                        }

                    }
                }
                createNoMedia(parentFile);
            }
        }
    }

    private static void createNoMedia(File parentFile) {
        File file = new File(parentFile, ".nomedia");
        if (file != null && !file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                PALog.e(TAG, "IOException", e);
            }
        }
    }
}
