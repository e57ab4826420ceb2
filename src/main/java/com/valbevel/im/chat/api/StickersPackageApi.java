/*
 * Describes the call to stickers/packages, optionally narrowed by a single id. The answer reuses
 * the one Item type for packages and for the stickers nested inside them.
 */
package com.valbevel.im.chat.api;

import com.google.gson.annotations.SerializedName;
import com.valbevel.base.http.IRequestApi;

import java.util.List;

/**
 * The sticker packages: all, or (with stickersId) the one with that id or holding the sticker of
 * that key; answers a list of {@link Item}.
 */
public final class StickersPackageApi implements IRequestApi {
    private String stickersId;

    @Override
    public String getApi() {
        return "stickers/packages";
    }

    public StickersPackageApi setStickersId(String stickersId) {
        this.stickersId = stickersId;
        return this;
    }

    /** A package (with its stickers) or a sticker (named by its file). */
    public static final class Item {
        private String id;
        /**
         * Gson fills this from either the "name" or the "fileName" key, so a sticker's file name
         * lands in the same field as a package's name.
         */
        @SerializedName(value = "name", alternate = "fileName")
        private String name;
        /**
         * Nested items of the same type.
         */
        private List<Item> stickers;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<Item> getStickers() {
            return stickers;
        }
    }
}
