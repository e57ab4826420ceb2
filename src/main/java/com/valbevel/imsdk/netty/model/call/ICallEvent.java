package com.valbevel.imsdk.netty.model.call;

/**
 * A call's state in a chat, in the old flow ({@link BizCallEvent}) or the new one
 * ({@link GroupCallNotifyEvent}).
 */
public interface ICallEvent {
}
