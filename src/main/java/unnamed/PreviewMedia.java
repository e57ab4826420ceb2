/*
 * Immutable value for one preview item: the constructor sets all three final fields, and getPath
 * and isVideo read two of them back.
 */
package unnamed;

/**
 * An image or video of the chat to preview: its thumbnail, where it is, and which of the two.
 */
public class PreviewMedia {
    private final String thumbUrl;
    private final String path;
    private final boolean isVideo;

    public PreviewMedia(String thumbUrl, String path, boolean isVideo) {
        this.thumbUrl = thumbUrl;
        this.path = path;
        this.isVideo = isVideo;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return isVideo;
    }
}
