/*
 * A ResultHandler whose answer is a Bitmap; adds no behaviour.
 */
package at.calnoren.ekey.hwservice.handler;

import android.graphics.Bitmap;

public class ResultBitmapHandler extends ResultHandler<Bitmap> {
}
