package com.seldarel.nabel.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Bitmap helpers for uploads and video covers. Compression stays in Java (Bitmap.compress); the
 * native encoder in NativeUtil is not used here.
 */
public class BitmapUtil {

    /**
     * Decodes the image file (upright, per its EXIF orientation), scales it down by NativeUtil's
     * whole-number ratio and lowers the JPEG quality in steps of 10 until the result is at most
     * maxKb kilobytes or the quality reaches 10. Returns null when the file cannot be decoded.
     */
    public static byte[] compress2Byte(String path, int maxKb) {
        // Null when the file can't be decoded; nothing else is allocated before this check.
        Bitmap bitmap = NativeUtil.getBitmapFromFile(path);
        if (bitmap == null) {
            return null;
        }
        int ratio = NativeUtil.getRatioSize(bitmap.getWidth(), bitmap.getHeight());
        // Integer division rounds down: a 3000x2000 bitmap at ratio 3 becomes 1000x666.
        Bitmap scaled = ratio > 1
                ? Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / ratio, bitmap.getHeight() / ratio, true)
                : bitmap;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Size counts whole kilobytes rounded down, so 205,823 bytes counts as 200 and passes
        // maxKb 200. There are at most nine re-encodes (90 down to 10), and the result may still
        // exceed maxKb.
        while (baos.size() / 1024 > maxKb && quality > 10) {
            // Drops the previous attempt, so only the last encoding is returned.
            baos.reset();
            quality -= 10;
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // scaled is the same object when no scaling was done, so it is recycled only when it is a
        // separate bitmap.
        if (scaled != bitmap) {
            scaled.recycle();
        }
        bitmap.recycle();
        return baos.toByteArray();
    }

    /**
     * First frame of a remote video, or null when it cannot be read. Blocks on the network, so
     * callers run it off the main thread.
     */
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The header-map form of setDataSource is the one that takes a remote URL.
            retriever.setDataSource(videoUrl, new HashMap<String, String>());
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path to free the retriever. A failure here is only logged, so the
            // frame or null is still returned.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
