package nl.obrorex.codex.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads images and writes them compressed.
 */
public class ImageUtils {

    private static final int sMaxSide = 1024;

    /**
     * Reads the image at the URI, scaled down by powers of two to at most 1024 pixels a side.
     */
    public static Bitmap getBitmapFromImage(Context context, Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > sMaxSide) {
            options.inSampleSize *= 2;
        }
        in = context.getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * Writes the bitmap to the file "name.jpg" in the cache directory.
     */
    public static File compressToJpegFile(Context context, Bitmap bitmap, String name, Bitmap.CompressFormat format, int quality) throws IOException {
        File file = new File(context.getCacheDir(), name + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("could not compress " + name);
            }
        } finally {
            out.close();
        }
        return file;
    }
}
