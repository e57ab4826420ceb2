/*
 * Plain data for one emoji-panel tab with public, mutable fields; emojis starts as an empty list,
 * so it can be filled without a null check.
 */
package com.valbevel.im.chat.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the emoji panel: its id, the name its tab shows, whether it is the selected one, and
 * its emojis.
 */
public class EmojiPackage {
    public String id;
    public String name;
    public boolean isSelect;
    public List<EmojiBean> emojis = new ArrayList<>();

    public EmojiPackage(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
