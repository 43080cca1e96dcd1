/*
 * One static call decodes the whole array; BitmapFactory returns null when the bytes are not an
 * image it can read.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes the camera's JPEG bytes into an ARGB_8888 bitmap for rotating and saving.
 */
public class ImageDecoder {

    public static Bitmap decode(Context context, byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
