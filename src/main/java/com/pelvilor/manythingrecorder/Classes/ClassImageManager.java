/*
 * Keeps a shared bitmap slot and an aspect-ratio mode as static fields, and crops a bitmap to 4:3
 * around its centre.
 */
package com.pelvilor.manythingrecorder.Classes;

import android.graphics.Bitmap;

public class ClassImageManager {
    public static volatile Bitmap cachedBitmap = null;
    public static int aspectRatioMode = 1;

    /**
     * Returns the bitmap itself when it is already 4:3, else its centred 4:3 part.
     */
    public static Bitmap cropTo4By3(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double widthValue = width;
        Double.isNaN(widthValue);
        double heightValue = height;
        Double.isNaN(heightValue);
        Double.isNaN(widthValue);
        Double.isNaN(heightValue);
        // Width over height as a double, compared for exact equality, so only sizes that divide
        // exactly, such as 640x480, are returned unchanged.
        double ratio = widthValue / heightValue;
        double targetRatio = 1.3333333333333333d;
        if (ratio == 1.3333333333333333d) {
            return bitmap;
        }
        if (ratio > 1.3333333333333333d) {
            double sourceHeight = bitmap.getHeight();
            Double.isNaN(sourceHeight);
            Double.isNaN(sourceHeight);
            // Wider than 4:3: keeps the full height and uses a truncated width of height*4/3. For
            // example, 1920x1080 gives cropWidth 1440 and offsetX 240, so the result is 1440x1080.
            int cropWidth = (int) (targetRatio * sourceHeight);
            int offsetX = (bitmap.getWidth() - cropWidth) / 2;
            // These clamps keep the crop rectangle inside the source, which Bitmap.createBitmap
            // requires.
            if (offsetX < 0) {
                offsetX = 0;
            }
            if (cropWidth + offsetX > bitmap.getWidth()) {
                cropWidth = bitmap.getWidth() - offsetX;
            }
            return Bitmap.createBitmap(bitmap, offsetX, 0, cropWidth, bitmap.getHeight());
        }
        double sourceWidth = bitmap.getWidth();
        Double.isNaN(sourceWidth);
        Double.isNaN(sourceWidth);
        // Taller than 4:3: keeps the full width and uses a truncated height of width*3/4. For
        // example, 1000x1000 gives cropHeight 750 and offsetY 125.
        int cropHeight = (int) (sourceWidth / targetRatio);
        int offsetY = (bitmap.getHeight() - cropHeight) / 2;
        if (offsetY < 0) {
            offsetY = 0;
        }
        if (cropHeight + offsetY > bitmap.getHeight()) {
            cropHeight = bitmap.getHeight() - offsetY;
        }
        return Bitmap.createBitmap(bitmap, 0, offsetY, bitmap.getWidth(), cropHeight);
    }
}
