/*
 * Callback interface that MsgTranslator calls on every registered listener, with one method for
 * each outcome.
 */
package unnamed;

import com.valbevel.imsdk.netty.model.MsgBean;

/**
 * Hears how the translations of {@link MsgTranslator} go (codes: 40056 translation not bound,
 * 40422 balance exhausted).
 */
public interface TranslateListener {
    /** A received message could not be translated. */
    void onTranslateFailed(MsgBean bean, int code);

    /**
     * Reports the IM send result of a translated outgoing message: sendStatus is 2 on success and
     * -1 on error, and translateStatus is whatever the message holds.
     */
    void onTranslateStatusChanged(MsgBean bean, int sendStatus, int translateStatus);

    /** An outgoing message could not be translated, so it was not sent. */
    void onSendTranslateFailed(MsgBean bean, int sendStatus, int code);

    /** The message now carries its translation. */
    void onTranslated(MsgBean bean);
}
