package com.seldarel.nabel.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download of one URL to a local file; run it off the main thread.
 */
public class HttpDownloader {

    public static final int DOWN_OK = 0;
    public static final int DOWN_FAIL = -1;

    /**
     * Fetches url into filePath, replacing an older copy. The body goes to a temporary file first
     * and is renamed only when complete, so a broken download never looks like a cached file.
     * Returns DOWN_OK, or DOWN_FAIL (negative) on any error or non-200 answer.
     */
    public static int downfile(String url, String filePath) {
        File file = new File(filePath);
        File dir = file.getParentFile();
        // Stops before any network work if the target folder can't be made.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return DOWN_FAIL;
        }
        // One temporary name per thread, as list screens and the sync service may fetch the same file.
        File tmp = new File(filePath + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s between reads. A timeout throws IOException and ends as
            // DOWN_FAIL.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Only 200 counts as success. Any other answer, including 206 or 304, fails.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e("HttpDownloader", conn.getResponseCode() + " " + url);
                return DOWN_FAIL;
            }
            // The streams close before the rename, so the renamed file is complete.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            // If the old copy can't be deleted, it stays and the new download is discarded.
            if (file.exists() && !file.delete()) {
                return DOWN_FAIL;
            }
            return tmp.renameTo(file) ? DOWN_OK : DOWN_FAIL;
        } catch (IOException | RuntimeException e) {
            LogUtils.e("HttpDownloader", url + " " + e);
            return DOWN_FAIL;
        } finally {
            // Removes the temporary file on every path. After a successful rename it no longer
            // exists, and delete just returns false.
            tmp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
