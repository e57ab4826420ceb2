/*
 * Forwards the media picker's result list to the chat it was built for; a cancelled pick leaves
 * the chat unchanged.
 */
package com.valbevel.im.chat.activity;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

/**
 * Hands the images and videos picked in a chat to that chat, which sends them.
 */
public class ChatMediaPickListener implements OnResultCallbackListener<LocalMedia> {
    private final ChatActivity<?> activity;

    public ChatMediaPickListener(ChatActivity<?> activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ArrayList<LocalMedia> result) {
        activity.showMediaList(result);
    }

    @Override
    public void onCancel() {
    }
}
