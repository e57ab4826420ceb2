/*
 * Sticker content is built only through obtain, which copies its arguments into the fields, and
 * the getters hand them back. fileName is kept but has no getter here.
 */
package com.valbevel.imsdk.netty.model;

/**
 * The content of a sticker message (type 12): the sticker's key, its images and size, and
 * whether it belongs to a sticker set.
 */
public class StickersMsgContent {
    private String id;
    private String fileName;
    private String thumbImg;
    private String img;
    private int width;
    private int height;
    private int size;
    private boolean stickersSet;

    /**
     * Copies each argument as is, with no checks, so nulls and zero or negative sizes pass
     * through. stickersKey becomes id, thumbUrl becomes thumbImg and contentUrl becomes img.
     */
    public static StickersMsgContent obtain(String stickersKey, String fileName, String thumbUrl, String contentUrl,
                                            int width, int height, int size, boolean isStickersSet) {
        StickersMsgContent content = new StickersMsgContent();
        content.id = stickersKey;
        content.fileName = fileName;
        content.thumbImg = thumbUrl;
        content.img = contentUrl;
        content.width = width;
        content.height = height;
        content.size = size;
        content.stickersSet = isStickersSet;
        return content;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSize() {
        return size;
    }

    public boolean isStickersSet() {
        return stickersSet;
    }
}
