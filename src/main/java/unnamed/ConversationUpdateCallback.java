/*
 * Receives the conversation as it stands after an update, or a failure code and message, on the
 * main thread.
 */
package unnamed;

import com.valbevel.imsdk.db.greendao.ConversationEntity;

/**
 * The conversation after an update. Delivered on the main thread.
 */
public interface ConversationUpdateCallback {
    void onSuccess(ConversationEntity conversation);

    void onFail(int code, String msg);
}
