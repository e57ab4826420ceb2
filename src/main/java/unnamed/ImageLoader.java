/*
 * A shared entry point that wraps each image URL in a new RequestBuilder.
 */
package unnamed;

/** Loads images into views; Glide does the work. */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Same as load(url, false), which does not force a still picture.
     */
    public RequestBuilder load(String url) {
        return new RequestBuilder(url, false);
    }

    /** asBitmap: load a still picture even from an animated source. */
    public RequestBuilder load(String url, boolean asBitmap) {
        return new RequestBuilder(url, asBitmap);
    }
}
