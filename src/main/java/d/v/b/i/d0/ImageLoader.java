/*
 * Each call starts a new thread that reads the URL's bytes and decodes them with BitmapFactory.
 * The bitmap is then posted to the main looper and set on the view there.
 */
package d.v.b.i.d0;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Loads an image from a file: or http: URL off the main thread and shows it in the view. */
public class ImageLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void load(String url, ImageView view, ImageView.ScaleType scaleType) {
        // The scale type is applied at once, before the image arrives.
        view.setScaleType(scaleType);
        load(url, view);
    }

    public static void load(String url, ImageView view) {
        // A null or empty URL returns without touching the view, so the view keeps what it shows.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(() -> {
            // new URL throws MalformedURLException, an IOException, for an unparsable string, so
            // that case also ends in the catch.
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                MAIN.post(() -> view.setImageBitmap(bitmap));
            } catch (IOException e) {
                // The view keeps what it showed.
            }
        }).start();
    }
}
