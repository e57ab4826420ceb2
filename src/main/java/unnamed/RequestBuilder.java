/*
 * Collects Glide options for one URL through chained calls and starts the load only in into. Each
 * option call replaces options with the instance Glide returns, so the options apply in the order
 * the calls were made.
 */
package unnamed;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

/** One image request of {@link ImageLoader}, on Glide. */
public class RequestBuilder {
    private final String url;
    private final boolean asBitmap;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(String url, boolean asBitmap) {
        this.url = url;
        this.asBitmap = asBitmap;
    }

    public RequestBuilder placeholder(@DrawableRes int resId) {
        options = options.placeholder(resId);
        return this;
    }

    public RequestBuilder error(@DrawableRes int resId) {
        options = options.error(resId);
        return this;
    }

    public RequestBuilder circleCrop(boolean circle) {
        if (circle) {
            // false leaves the options unchanged and does not remove a crop added earlier.
            options = options.transform(new CircleCrop());
        }
        return this;
    }

    public void into(ImageView view) {
        if (asBitmap) {
            // Loads with the application context, so the request is not tied to the lifecycle of
            // the view's screen. asBitmap decodes a still bitmap, for example only the first frame
            // of an animated GIF.
            Glide.with(view.getContext().getApplicationContext()).asBitmap().load(url).apply(options).into(view);
        } else {
            Glide.with(view.getContext().getApplicationContext()).load(url).apply(options).into(view);
        }
    }
}
