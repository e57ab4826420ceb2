/*
 * Holds one sticker's data, either as parsed or as filled in through setters: key, images,
 * dimensions and size, plus a set flag. For the game stickers, type and result describe the
 * outcome. rollGame replaces result with a fresh random value from DiceRandom and leaves every
 * other field untouched.
 */
package com.valbevel.im.chat.bean;

import unnamed.DiceRandom;

/**
 * A sticker: its key, file name, images and size, and whether it belongs to a sticker set. The
 * ids "-10001" and "-10002" are the game stickers (type 1 dice, 2 finger-guessing, with their
 * result).
 */
public class StickersBean {
    private String id;
    private String stickersKey;
    private String fileName;
    private String thumbUrl;
    private String contentUrl;
    private int width;
    private int height;
    private int size;
    private boolean isStickersSet;
    /**
     * Read through getType; rollGame acts only on 1 and 2.
     */
    private int type;
    private String result;

    public String getId() {
        return id;
    }

    public String getStickersKey() {
        return stickersKey;
    }

    public void setStickersKey(String stickersKey) {
        this.stickersKey = stickersKey;
    }

    public String getFileName() {
        return fileName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isStickersSet() {
        return isStickersSet;
    }

    public void setIsStickersSet(boolean isStickersSet) {
        this.isStickersSet = isStickersSet;
    }

    public int getType() {
        return type;
    }

    public String getResult() {
        return result;
    }

    /** A game sticker (type 1 dice, 2 finger-guessing) gets a new random result; returns this. */
    public StickersBean rollGame() {
        // Any other type, including 0, keeps result as it was.
        if (type == 1 || type == 2) {
            // The random number is stored as its decimal string, so a value of 4 becomes "4".
            result = String.valueOf(type == 1 ? DiceRandom.randomDice() : DiceRandom.randomFinger());
        }
        // Returning this lets a roll be chained into the expression that uses the bean.
        return this;
    }
}
