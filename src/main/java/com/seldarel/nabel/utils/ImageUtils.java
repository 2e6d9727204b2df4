package com.seldarel.nabel.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.seldarel.nabel.AppApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Snapshots of views and saving them as pictures the gallery shows.
 */
public class ImageUtils {

    /**
     * Draws the view as it is laid out now; null when it has no size yet.
     */
    public static Bitmap viewConversionBitmap(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        // createBitmap throws for a zero width or height, so an unmeasured view returns null
        // first.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap (PNG for a ".png" name, JPEG otherwise) in dirPath under the last part of name (a server path such as
     * "a/b.jpg" is saved as "b.jpg") and asks the media scanner to add it. Returns the file, or
     * null when there is no bitmap or writing fails.
     */
    public static File saveViewOfFile(String dirPath, String name, Bitmap bitmap) {
        if (bitmap == null || name == null) {
            return null;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Only the last path part is kept, so the file always lands directly in dirPath. An
        // existing file with that name is overwritten.
        File file = new File(dir, new File(name).getName());
        try (OutputStream out = new FileOutputStream(file)) {
            // The extension check ignores case, so ".PNG" is saved as PNG too.
            Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // PNG ignores the quality value. JPEG is written at full quality.
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Sent after the stream is closed, so the scanner reads the complete file.
        AppApplication.getInstance().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }
}
