/*
 * One method, so a lambda can implement it; toId comes separately from the MsgBean.
 */
package unnamed;

import com.valbevel.imsdk.netty.model.MsgBean;

/**
 * A message that arrived for one chat; toId is the id it was sent to (the user, or the group).
 */
public interface ChatMessageListener {
    void onChatMessageReceive(MsgBean bean, String toId);
}
