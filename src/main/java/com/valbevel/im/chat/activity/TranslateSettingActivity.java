/*
 * Edits the current user's two per-chat translation settings, one for sending and one for
 * receiving. initView reads both from TranslateManager, sets the switches and fills the language
 * list, marking one language as selected. save rebuilds both entries from the switches and that
 * single selected language and stores them locally, then uploads both in one request. Once the
 * server answers, it stores the returned translate id, posts the chat id and closes.
 */
package com.valbevel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.databinding.ActivitySimpleListBinding;
import com.valbevel.base.http.HttpData;
import com.valbevel.base.http.api.UploadTranslateConfigApi;
import com.valbevel.base.translate.TranslateEntity;
import com.valbevel.base.translate.TranslateManager;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.adapter.TranslateModifyRvAdapter;

import unnamed.CurrentUser;
import unnamed.EmptyHttpListener;
import unnamed.HttpCallback;
import unnamed.HttpHelper;

/**
 * The chat's translation of what the user sends and receives: each on or off, into the language
 * chosen. "Save" keeps and uploads both and tells the chat ("updateChatSendTranslateConfig").
 */
public class TranslateSettingActivity extends BaseActivity<ActivitySimpleListBinding> {
    private final TranslateModifyRvAdapter adapter = new TranslateModifyRvAdapter();
    private final TranslateManager manager = TranslateManager.getInstance();
    private String chatId;
    /**
     * Read once when the screen is built, so both settings stay tied to the user who was logged in
     * at that time.
     */
    private final String userUid = CurrentUser.getUid();

    public static void start(Context context, String chatId) {
        context.startActivity(new Intent(context, TranslateSettingActivity.class).putExtra("chatId", chatId));
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.translate_setting_title));
        showRightTv(true);
        setRightTvText(getString(R.string.translate_setting_save));
        chatId = getIntent().getStringExtra("chatId");
        TranslateEntity send = manager.getChatTranslateSetting(userUid, chatId);
        TranslateEntity receive = manager.getAutoTranslateSetting(userUid, chatId);
        mBinding.swSend.setVisibility(View.VISIBLE);
        mBinding.swReceive.setVisibility(View.VISIBLE);
        mBinding.swSend.setChecked(send != null && send.isOpenTranslate());
        mBinding.swReceive.setChecked(receive != null && receive.isOpenTranslate());
        // The language shown as chosen comes from the send setting, or from the receive one when
        // there is no send setting; both settings share one list.
        String current = send != null ? send.getTranslateLanguageCode() : receive != null ? receive.getTranslateLanguageCode() : null;
        String[] codes = getResources().getStringArray(R.array.translate_lang_codes);
        String[] names = getResources().getStringArray(R.array.translate_lang_names);
        // codes and names are paired by index, so names needs at least as many entries as codes.
        for (int i = 0; i < codes.length; i++) {
            TranslateModifyRvAdapter.ItemBean item = new TranslateModifyRvAdapter.ItemBean();
            item.setCode(codes[i]);
            item.setName(names[i]);
            adapter.addData(item);
            // Item 0 is selected first so that a choice always exists; a later code equal to
            // current is then selected after it. For example, with current at index 3, item 3 is
            // the last one selected.
            if (i == 0 || codes[i].equals(current)) {
                adapter.setSelected(item);
            }
        }
        mBinding.rv.setAdapter(adapter);
    }

    @Override
    public void onEvent() {
        adapter.setOnItemClickListener((a, view, position) -> adapter.setSelected(adapter.getItem(position)));
        click(mTvRightSubTitle, v -> save());
    }

    /**
     * Updates the stored entry in place, or a new one when none exists, with the switch state, the
     * default channel and the selected language. The send and receive entries always get the same
     * channel and language.
     */
    private TranslateEntity setting(TranslateEntity entity, boolean open) {
        TranslateEntity result = entity == null ? new TranslateEntity() : entity;
        result.setOpenTranslate(open);
        result.setTranslateChannelCode("default");
        result.setTranslateChannelName(getString(R.string.translate_channel_default));
        result.setTranslateLanguageCode(adapter.getSelected().getCode());
        result.setTranslateLanguageName(adapter.getSelected().getName());
        return result;
    }

    private void save() {
        // Both settings are written locally before the upload, so they stay changed even if the
        // request fails.
        TranslateEntity send = setting(manager.getChatTranslateSetting(userUid, chatId), mBinding.swSend.isChecked());
        TranslateEntity receive = setting(manager.getAutoTranslateSetting(userUid, chatId), mBinding.swReceive.isChecked());
        manager.updateChatTranslateSetting(userUid, chatId, send);
        manager.updateAutoTranslateSetting(userUid, chatId, receive);
        // One request carries both settings. The id sent is the send entry's translate id, and
        // level is always 1.
        HttpHelper.post(this, new UploadTranslateConfigApi().setId(send.getTranslateId()).setUserUid(userUid)
                .setDialogId(chatId).setLevel(1)
                .setChannel(send.getTranslateChannelCode()).setChannelName(send.getTranslateChannelName())
                .setTargetLang(send.getTranslateLanguageCode()).setTargetLangName(send.getTranslateLanguageName())
                .setTranslateSwitch(send.isOpenTranslate() ? 1 : 0)
                .setReceiveChannel(receive.getTranslateChannelCode()).setReceiveChannelName(receive.getTranslateChannelName())
                .setReceiveTargetLang(receive.getTranslateLanguageCode()).setReceiveTargetLangName(receive.getTranslateLanguageName())
                .setReceiveTranslateSwitch(receive.isOpenTranslate() ? 1 : 0), new HttpCallback<HttpData<String>>(new EmptyHttpListener<>()) {
            @Override
            public void onSucceed(HttpData<String> result) {
                // The returned id is kept on the send entry and stored again, so the next save
                // sends it as the id.
                send.setTranslateId(result.getData());
                manager.updateChatTranslateSetting(userUid, chatId, send);
                // Only a successful upload posts the chat id on updateChatSendTranslateConfig and
                // closes the screen; otherwise the screen stays open.
                LiveEventBus.get("updateChatSendTranslateConfig", String.class).post(chatId);
                finish();
            }
        });
    }
}
