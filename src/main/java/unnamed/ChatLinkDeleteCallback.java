/*
 * On success the deleted ChatLinkDTO comes back; every failure, 41008 included, arrives through
 * onFail with its code.
 */
package unnamed;

import com.valbevel.imsdk.http.api.ChatLinkGetListApi;

/**
 * A link deleted from a chat's link bar; 41008 = the links changed meanwhile. Delivered on the main thread.
 */
public interface ChatLinkDeleteCallback {
    void onSuccess(ChatLinkGetListApi.ChatLinkDTO link);

    void onFail(int code, String msg);
}
