package com.seldarel.nabel.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File checks and copies for the local image cache and the share folder.
 */
public class FileUtils {

    public static boolean isFileExists(String filePath) {
        // A null path gives false instead of reaching the File constructor.
        return filePath != null && isFileExists(new File(filePath));
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Copies srcFile over destFile, creating destFile's folders. Returns false when the source is
     * missing or the copy fails.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        // Directories are refused, so only regular files are copied.
        if (!isFileExists(srcFile) || srcFile.isDirectory()) {
            return false;
        }
        File dir = destFile.getParentFile();
        // If the folders can't be created, the copy stops before destFile is opened.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(srcFile);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Reached only after every byte read has been written.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
