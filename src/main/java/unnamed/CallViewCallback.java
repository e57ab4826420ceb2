/*
 * Turns a type-20 message into a call row: it reads the BizCallEvent and passes the text, the
 * video flag and the direction to MessageCallHolder.
 */
package unnamed;

import com.blankj.utilcode.util.StringUtils;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.viewholder.BaseMessageHolder;
import com.valbevel.im.chat.viewholder.MessageCallHolder;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.call.BizCallEvent;

/** Binds a call record row (type 20): audio or video, outgoing or incoming, started or ended. */
public class CallViewCallback implements ViewHolderRegistry.BindCallback {
    public final int viewType;

    public CallViewCallback(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void onBind(BaseMessageHolder holder, MsgBean msg) {
        BizCallEvent event = msg.getBizCallEvent();
        // Only status 11 shows the ended text. Any other status, or no event at all, shows the
        // started text, and a missing event also counts as audio.
        boolean ended = event != null && event.getStatus() == 11;
        ((MessageCallHolder) holder).setCallInfo(StringUtils.getString(ended ? R.string.chat_call_ended : R.string.chat_call_started),
                event != null && event.isVideo(), msg.isMeSend());
    }
}
