// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.runtime.image;

import android.graphics.Bitmap;

/**
 * Bitmaps only, unlike MapKit, which also takes resources.
 */
public class ImageProvider {
    private final Bitmap image;

    private ImageProvider(Bitmap image) { this.image = image; }

    public static ImageProvider fromBitmap(Bitmap bitmap) { return new ImageProvider(bitmap); }

    public Bitmap getImage() { return image; }
}
