package com.evroren.lib.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for uploading pictures.
 */
public class ImageUtils {

    private static final int JPEG_QUALITY = 90;

    /**
     * Scales the bitmap down, keeping its aspect ratio, so its longer side is at most maxSize.
     * A smaller bitmap is returned as it is. Example: 1000x750 with 500 gives 500x375.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        float ratio = (float) width / (float) height;
        if (ratio > 1) {
            width = maxSize;
            height = Math.max(1, Math.round(maxSize / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, Math.round(maxSize * ratio));
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Encodes the bitmap as JPEG and returns the bytes as one line of Base64, or null without a
     * bitmap.
     */
    public static String bitmapToBase64String(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return Base64.encodeToString(bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG), Base64.NO_WRAP);
    }

    /**
     * The bitmap's bytes in the given format (the chat's uploads), or null without a bitmap.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(format, JPEG_QUALITY, outputStream);
        return outputStream.toByteArray();
    }
}
