/*
 * Reuses the mall screen's request with a stickersId, then shows the stickers of the first package
 * returned, titled with that package's name.
 */
package com.valbevel.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.valbevel.im.chat.api.StickersPackageApi;

import java.util.List;

/** The stickers of the package "stickersId" names (a package, or a sticker of it). */
public class StickersPackageActivity extends StickersMallActivity {
    public static void start(Context context, String chatId, String stickersId) {
        context.startActivity(new Intent(context, StickersPackageActivity.class).putExtra("chatId", chatId)
                .putExtra("stickersId", stickersId));
    }

    @Override
    protected void onLoaded(List<StickersPackageApi.Item> packages) {
        // An empty result leaves the title and the list as they were.
        if (!packages.isEmpty()) {
            setTitle(packages.get(0).getName());
            adapter.setList(packages.get(0).getStickers());
        }
    }

    /**
     * Left empty so taps on stickers do nothing, which replaces the mall's open-package handler.
     */
    @Override
    public void onEvent() {
    }
}
