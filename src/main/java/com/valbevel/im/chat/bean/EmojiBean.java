/*
 * Plain holder for one emoji-panel key with public, mutable fields; getItemType returns the same
 * value as the public itemType field.
 */
package com.valbevel.im.chat.bean;

/**
 * One key of the emoji panel: an emoji (type 1; index into EmojiRegistry's tables) or the delete
 * key (type 2).
 */
public class EmojiBean {
    public int resId;
    public int itemType;
    public int index;

    public EmojiBean(int resId, int itemType, int index) {
        this.resId = resId;
        this.itemType = itemType;
        this.index = index;
    }

    public int getItemType() {
        return itemType;
    }
}
