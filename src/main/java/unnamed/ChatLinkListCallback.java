/*
 * Success returns the whole link list plus canAdd in one call; a failure gives a code and a
 * message instead.
 */
package unnamed;

import com.valbevel.imsdk.http.api.ChatLinkGetListApi;

import java.util.List;

/**
 * A chat's links, and whether the link-bar entry shows. Delivered on the main thread.
 */
public interface ChatLinkListCallback {
    void onSuccess(List<ChatLinkGetListApi.ChatLinkDTO> links, boolean canAdd);

    void onFail(int code, String msg);
}
