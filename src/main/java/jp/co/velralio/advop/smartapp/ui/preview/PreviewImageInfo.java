/*
 * Plain holder that carries a preview bitmap together with its rotation, scale and content type as
 * public mutable fields.
 */
package jp.co.velralio.advop.smartapp.ui.preview;

import android.graphics.Bitmap;

public class PreviewImageInfo {
    /**
     * Bitmap
     */
    public Bitmap bitmapPreview;

    /**
     * Rotation
     */
    public int rotate;

    /**
     * Scale
     */
    public int scale;

    /**
     * Content type
     */
    public String contentType;
}
