/*
 * Extends an emoji tab with its own sticker list, which starts empty and sits beside the inherited
 * emojis list.
 */
package com.valbevel.im.chat.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of stickers (pictures sent as their own message) instead of emojis.
 */
public class BigEmojiPackage extends EmojiPackage {
    public List<StickersBean> stickers = new ArrayList<>();

    public BigEmojiPackage(String id, String name) {
        super(id, name);
    }
}
