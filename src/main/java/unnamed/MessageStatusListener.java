/*
 * Callback through which a queued message reports its send status changes.
 */
package unnamed;

import com.valbevel.imsdk.netty.model.MsgBean;

/**
 * A queued message's send status changed (1 sending, 2 sent, -1 failed).
 */
public interface MessageStatusListener {
    void onSendStatusChanged(MsgBean bean, int status);
}
