/*
 * A popup form with a name field and an address field that creates or updates a chat link through
 * ChatLinkSaveApi. The constructor fixes the chat, the link being edited (null to add) and a
 * prefilled address. onCreate fills the fields and wires the buttons: confirm checks the input and
 * calls save, and the request callback closes the popup and reports to the listener. The listener
 * is read only inside the callbacks, so it may be set any time before the request answers.
 */
package com.valbevel.im.chat.pop;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.lxj.xpopup.core.BasePopupView;
import com.valbevel.base.http.HttpData;
import com.valbevel.base.http.HttpException;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.http.api.ChatLinkGetListApi;
import com.valbevel.imsdk.http.api.ChatLinkSaveApi;

import unnamed.EmptyHttpListener;
import unnamed.HttpCallback;
import unnamed.HttpHelper;
import unnamed.ToastHelper;

/**
 * Adds a link to the chat's link bar (the address may come filled in from a message), or edits
 * the given one. Save stores it on the server and hands the saved link to the listener; if the
 * link was deleted meanwhile (41008) the listener hears onLinkInvalid instead.
 */
public class ChatLinkModifyPopup extends BasePopupView {
    public interface OnSaveListener {
        void onLinkInvalid();

        void onSaved(ChatLinkGetListApi.ChatLinkDTO link);
    }

    private final String chatId;
    private final boolean isGroup;
    /**
     * Null means add mode; the title, the prefill and the tag id sent all switch on this.
     */
    private final ChatLinkGetListApi.ChatLinkDTO link;
    /**
     * Used only to prefill the address in add mode; ignored when a link is given.
     */
    private final String url;
    private OnSaveListener onSaveListener;

    public ChatLinkModifyPopup(@NonNull Context context, String chatId, boolean isGroup, ChatLinkGetListApi.ChatLinkDTO link, String url) {
        super(context);
        this.chatId = chatId;
        this.isGroup = isGroup;
        this.link = link;
        this.url = url;
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_chat_link_modify;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.tvTitle)).setText(link == null ? R.string.chat_link_add_title : R.string.chat_link_edit);
        EditText nameEt = findViewById(R.id.et_link_name);
        EditText urlEt = findViewById(R.id.et_link_url);
        nameEt.setText(link == null ? null : link.getTagName());
        urlEt.setText(link == null ? url : link.getTagUrl());
        findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tvConfirm).setOnClickListener(v -> {
            // Both fields are trimmed first, so input of only spaces counts as empty and the popup
            // stays open with a toast.
            String name = nameEt.getText().toString().trim();
            String address = urlEt.getText().toString().trim();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
                ToastHelper.showRes(R.string.chat_link_empty);
                return;
            }
            save(name, address);
        });
    }

    private void save(String name, String address) {
        // In add mode no tag id is sent; otherwise the edited link's own id goes with the new name
        // and address.
        ChatLinkSaveApi api = new ChatLinkSaveApi().setChatId(chatId).setIsGroup(isGroup)
                .setTagId(link == null ? null : link.getTagId()).setTagName(name).setTagUrl(address);
        // The context must be a LifecycleOwner, or the cast throws ClassCastException. The popup
        // is dismissed only on success or on the one code checked below, so any other failure
        // leaves the form open for another try.
        HttpHelper.request((LifecycleOwner) getContext(), api, new HttpCallback<HttpData<ChatLinkGetListApi.ChatLinkDTO>>(new EmptyHttpListener<>()) {
            @Override
            public void onSucceed(HttpData<ChatLinkGetListApi.ChatLinkDTO> result) {
                dismiss();
                if (onSaveListener != null) {
                    onSaveListener.onSaved(result.getData());
                }
            }

            @Override
            public void onFail(Exception e) {
                // Only an HttpException carrying exactly this code takes the invalid-link path;
                // every other exception goes to the default failure handling.
                if (e instanceof HttpException && ((HttpException) e).getCode() == 41008) {
                    dismiss();
                    if (onSaveListener != null) {
                        onSaveListener.onLinkInvalid();
                    }
                    return;
                }
                super.onFail(e);
            }
        });
    }
}
