/*
 * Implemented by whatever shows a chat's messages, which receives each loaded page as a list.
 */
package unnamed;

import com.valbevel.imsdk.netty.model.MsgBean;

import java.util.List;

/**
 * A chat's message loading: the start, the first load (the newest page, replacing what is shown,
 * with the count loaded) and each older page (prepended; isFirstLoad when nothing was shown).
 * Lists are mutable. Delivered on the main thread.
 */
public interface MessageLoadCallback {
    void onLoadStart();

    void onFirstLoad(List<MsgBean> list, int count);

    void onHistoryLoad(List<MsgBean> list, boolean isFirstLoad);
}
