/*
 * Both flows share the ICallEvent parameter; its class, BizCallEvent or GroupCallNotifyEvent,
 * shows which flow arrived.
 */
package unnamed;

import com.valbevel.imsdk.netty.model.call.ICallEvent;

/**
 * The call going on in a chat, in the old flow (a BizCallEvent) or the new one (a
 * GroupCallNotifyEvent). Delivered on the main thread.
 */
public interface CallStateCallback {
    void onCallState(boolean isOldVideo, ICallEvent event);

    void onFail(int code, String msg);
}
