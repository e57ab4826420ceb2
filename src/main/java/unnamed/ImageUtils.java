/*
 * Draws a laid-out view into a new ARGB_8888 bitmap. It also inserts a bitmap into the shared
 * image collection through MediaStore, writing the compressed bytes into the new row's output
 * stream.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Pictures of views, and saving pictures to the gallery.
 */
public class ImageUtils {
    /** What the view shows now, or null while it has no size. */
    public static Bitmap getViewBitmap(View view) {
        // Before layout the size is zero and createBitmap would throw for a zero dimension, so
        // null is returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Adds the picture to the gallery (Pictures); its content Uri, or null when that failed. */
    public static Uri saveBitmapToGallery(Context context, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean recycle) {
        // Any format other than PNG or JPEG is named webp; the MIME type below maps jpg to
        // image/jpeg.
        String extension = format == Bitmap.CompressFormat.PNG ? "png" : format == Bitmap.CompressFormat.JPEG ? "jpg" : "webp";
        ContentValues values = new ContentValues();
        // Named by the current time in milliseconds, so two saves within the same millisecond
        // share a display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + "." + extension);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + (extension.equals("jpg") ? "jpeg" : extension));
        // RELATIVE_PATH exists from Android Q on; older versions use the collection's default
        // folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                if (out == null || !bitmap.compress(format, quality, out)) {
                    throw new IOException("cannot write " + uri);
                }
            } catch (IOException e) {
                // The half-written row is removed so the gallery does not list an empty picture,
                // and null is returned.
                context.getContentResolver().delete(uri, null, null);
                uri = null;
            }
        }
        // With recycle true the bitmap is recycled whether or not the save worked, so the caller
        // must not draw it afterwards.
        if (recycle) {
            bitmap.recycle();
        }
        return uri;
    }
}
