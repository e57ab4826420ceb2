/*
 * Shows the collected messages in a simple list. The title and adapter are set up first, then a
 * request is posted, and its data fills the list when it succeeds. Rows are built by the adapter
 * that ForwardDetailActivity.newMsgAdapter creates.
 */
package com.valbevel.im.mine.activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.databinding.ActivitySimpleListBinding;
import com.valbevel.base.http.HttpData;
import com.valbevel.base.http.api.CollectListApi;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.activity.ForwardDetailActivity;
import com.valbevel.imsdk.netty.model.MsgBean;

import java.util.List;

import unnamed.EmptyHttpListener;
import unnamed.HttpCallback;
import unnamed.HttpHelper;

/** The user's collected messages, from the server (opened from the chat "chatId", "isGroup"). */
public class CollectListActivity extends BaseActivity<ActivitySimpleListBinding> {
    private final BaseQuickAdapter<MsgBean, BaseViewHolder> adapter = ForwardDetailActivity.newMsgAdapter();

    @Override
    public void initView() {
        setTitle(getString(R.string.collect_list_title));
        mBinding.rv.setAdapter(adapter);
        // The list stays empty until a reply arrives. Only the success path is handled here;
        // failures go to the EmptyHttpListener passed in.
        HttpHelper.post(this, new CollectListApi(), new HttpCallback<HttpData<List<MsgBean>>>(new EmptyHttpListener<>()) {
            @Override
            public void onSucceed(HttpData<List<MsgBean>> result) {
                // setList replaces the list rather than adding to it, so loading again shows one
                // copy of each message.
                adapter.setList(result.getData());
            }
        });
    }

    @Override
    public void onEvent() {
    }
}
