/*
 * Loads sticker packages from the server and lists them with their sticker counts. initView posts
 * StickersPackageApi with the stickersId extra, which this screen's start never sets, and hands
 * the returned list to onLoaded. StickersPackageActivity reuses the same request, adapter and
 * layout, and overrides onLoaded and the tap handling.
 */
package com.valbevel.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.databinding.ActivitySimpleListBinding;
import com.valbevel.base.http.HttpData;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.api.StickersPackageApi;

import java.util.List;

import unnamed.EmptyHttpListener;
import unnamed.HttpCallback;
import unnamed.HttpHelper;

/** The server's sticker packages; tapping one opens it for the chat "chatId". */
public class StickersMallActivity extends BaseActivity<ActivitySimpleListBinding> {
    /**
     * Protected so that StickersPackageActivity fills the same adapter with stickers.
     */
    protected final BaseQuickAdapter<StickersPackageApi.Item, BaseViewHolder> adapter =
            new BaseQuickAdapter<StickersPackageApi.Item, BaseViewHolder>(R.layout.item_simple_row) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, StickersPackageApi.Item item) {
                    // A package without a sticker list shows an empty info line instead of a
                    // count.
                    holder.setText(R.id.tvName, item.getName()).setText(R.id.tvInfo, item.getStickers() == null ? ""
                            : getContext().getString(R.string.stickers_count, item.getStickers().size()));
                }
            };

    public static void start(Context context, String chatId) {
        context.startActivity(new Intent(context, StickersMallActivity.class).putExtra("chatId", chatId));
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.stickers_mall_title));
        mBinding.rv.setAdapter(adapter);
        HttpHelper.post(this, new StickersPackageApi().setStickersId(getIntent().getStringExtra("stickersId")),
                new HttpCallback<HttpData<List<StickersPackageApi.Item>>>(new EmptyHttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<List<StickersPackageApi.Item>> result) {
                        onLoaded(result.getData());
                    }
                });
    }

    /**
     * Receives the request result; here the packages become the rows, and a subclass decides what
     * to show instead.
     */
    protected void onLoaded(List<StickersPackageApi.Item> packages) {
        adapter.setList(packages);
    }

    @Override
    public void onEvent() {
        // The tapped package's id becomes the package screen's stickersId, and chatId is passed
        // along.
        adapter.setOnItemClickListener((a, view, position) ->
                StickersPackageActivity.start(this, getIntent().getStringExtra("chatId"), adapter.getItem(position).getId()));
    }
}
