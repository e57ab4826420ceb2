/*
 * Receives each page of history, with flags saying whether it came from a refresh and whether
 * older pages remain.
 */
package unnamed;

import com.valbevel.imsdk.netty.model.MsgBean;

import java.util.List;

/**
 * One page of a chat's history, oldest first; noMoreData when nothing older is left.
 */
public interface HistoryCallback {
    void onHistoryLoaded(List<MsgBean> list, boolean isRefresh, boolean noMoreData);
}
