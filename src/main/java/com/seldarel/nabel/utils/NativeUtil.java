/*
 * Shrinks images and hands them to a native encoder that writes them to a path. Two entry points
 * choose a JPEG quality by encoding in memory at falling quality until the output fits a size
 * limit. They then pass that quality, the bitmap and its size to the native compressBitmap through
 * saveBitmap, and the in-memory bytes are discarded. The bitmap variant first scales the image
 * down by an integer factor from getRatioSize. The file variant loads the image through
 * getBitmapFromFile, which turns it upright using the EXIF orientation that readPictureDegree
 * reads.
 */
package com.seldarel.nabel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NativeUtil {

    /**
     * Quality used by the three-argument overload; the other overloads work out their own.
     */
    private static int DEFAULT_QUALITY = 95;

    /**
     * Skips both scaling and the size search: the bitmap goes to the native encoder as is at
     * quality 95, and isFile is passed through as the encoder's last flag.
     */
    public static void compressBitmap(Bitmap bitmap, String saveFilePath, boolean isFile) {
        saveBitmap(bitmap, DEFAULT_QUALITY, saveFilePath, isFile);
    }

    public static void compressBitmap(Bitmap bitmap, String saveFilePath) {
        if (bitmap == null){
            return;
        }
        // An integer factor, so a 4000x3000 image gets 4 and becomes 1000x750, just over the 960
        // target.
        int ratioSize = getRatioSize(bitmap.getWidth(), bitmap.getHeight());
        Bitmap convertBitmap = Bitmap.createBitmap(bitmap.getWidth() /ratioSize,bitmap.getHeight() / ratioSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertBitmap);
        // With a null source rect the whole bitmap is scaled into the smaller destination rect.
        canvas.drawBitmap(bitmap, null, new Rect(0,0,bitmap.getWidth()/ratioSize,bitmap.getHeight()/ratioSize), null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        // First try at full quality; the loop below lowers it only if the output is too big.
        convertBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        int options = quality;
        // Steps quality down by 10 from 100 until the encoded JPEG is at most 200 KB (integer
        // kilobytes, so up to 200*1024+1023 bytes passes) or the quality reaches 0.
        while (baos.toByteArray().length / 1024 > 200 && options > 0) {
            baos.reset();
            options -= 10;
            convertBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        // Only the chosen quality carries over; the native call encodes convertBitmap again
        // instead of writing the bytes held in baos.
        saveBitmap(convertBitmap, options, saveFilePath, true);
        // Only the scaled copy is recycled; the caller's bitmap is left to the caller.
        if (!convertBitmap.isRecycled())
            convertBitmap.recycle();
    }

    public static void compressBitmap(String sourceFile, String savePath) {
        // Null when the file can't be opened, which makes this method return without doing
        // anything.
        Bitmap bitmap = getBitmapFromFile(sourceFile);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bitmap == null){
            return;
        }

        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        int options = quality;
        // Same search as the other overload, but with a 150 KB limit and run on the full-size,
        // upright bitmap.
        while (baos.toByteArray().length / 1024 > 150 && options > 0) {
            baos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        saveBitmap(bitmap, options, savePath, true);
        if (!bitmap.isRecycled())
            bitmap.recycle();
    }

    private static void saveBitmap(Bitmap bitmap, int quality, String savePath, boolean isFilePath) {
        // The path reaches native code as bytes in the platform default charset, with width and
        // height read from the bitmap; the native method's String result is ignored.
        compressBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), quality, savePath.getBytes(), isFilePath);
    }

    /**
     * Implemented in a native library; the Java side only supplies the pixels, size, quality, path
     * bytes and flag.
     */
    private static native String compressBitmap(Bitmap bit, int w, int h, int quality, byte[] fileNameByte, boolean optimize);



    /**
     * Picks a downscale factor that aims at 960 on the long side for landscape and 1280 for
     * portrait, so 3000x4000 gives 4000/1280 = 3; square images and images within the limits get
     * 1.
     */
    public static int getRatioSize(int bitWidth, int bitHeight) {
        int ratio = 1;
        if (bitWidth > bitHeight && bitWidth > 960) { // Scale on the basis of
            // width
            ratio = bitWidth / 960;
        } else if (bitWidth < bitHeight && bitHeight > 1280) {
            ratio = bitHeight / 1280;
        }
        if (ratio <= 0) {
            ratio = 1;
        }
        return ratio;
    }

    public static Bitmap getBitmapFromFile(String sourceFile) {

        /**
         * 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
         */
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // pixels.
        BitmapFactory.decodeFile(sourceFile, options);
        int picWidth = options.outWidth;
        int picHeight = options.outHeight;

        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32 * 1024];
        File file = new File(sourceFile);
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = null;

        try {
            if (fs != null) {
                // Decodes the full-size image; any scaling is left to the callers.
                bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD());
                // 读取图片的方向
                int degree = readPictureDegree(sourceFile);
                // 检查非0值
                if (degree != 0) {
                    // Matrix的图片转向操作,以中心为原点.
                    Matrix matrix = new Matrix();
                    // createBitmap with this matrix returns a turned bitmap whose width and height
                    // swap for 90 and 270 degrees.
                    matrix.postRotate(degree);
                    // 创建新的图片,重新安排图片显示.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream whether decoding worked or threw.
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to the degrees the image must be turned. Only the three pure
     * rotation values map; normal, flipped and transposed orientations, a missing tag and a read
     * error all give 0.
     */
    public static int readPictureDegree(String path) {
        // The readPictureDegree function method : you can know the mobile phone
        // clip photo, the angle then returns back.

        int degree = 0;
        try {
            // Use ExifInterface to read the picture in order to read the angle
            // tag
            ExifInterface exifInterface = new ExifInterface(path);

            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,

                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:

                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

}
