/*
 * A four-column sticker grid with a search box, filled from StickersPackageApi. onCreate wires the
 * taps and the keyboard action, then runs an initial empty search. Each search fetches the full
 * package list again and filters it on the device, while searchKey records the newest query so
 * that only its answer updates the grid.
 */
package com.valbevel.im.chat.pop;

import android.content.Context;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.BasePopupView;
import com.valbevel.base.http.HttpData;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.api.StickersPackageApi;
import com.valbevel.im.chat.bean.BigEmojiPackage;
import com.valbevel.im.chat.bean.StickersBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.EmptyHttpListener;
import unnamed.HttpCallback;
import unnamed.HttpHelper;
import unnamed.ImageLoader;

/**
 * Sticker search: the stickers of the server's sticker packages whose key or file name holds the
 * words searched for (all of them at first). A tap sends one and closes the search, a long
 * press collects it; the mall entry opens the sticker mall.
 */
public class MessageStickersSearchPopup extends BasePopupView {
    public interface OnStickersActionListener {
        void onSend(StickersBean bean);

        void onCollect(StickersBean bean);

        void onOpenMall();
    }

    private final OnStickersActionListener listener;
    /**
     * The normalised form of the latest query; callbacks for older queries compare their own key
     * against it and drop their results.
     */
    private String searchKey;
    private final BaseQuickAdapter<StickersBean, BaseViewHolder> adapter = new BaseQuickAdapter<StickersBean, BaseViewHolder>(R.layout.item_stickers_search) {
        @Override
        protected void convert(@NonNull BaseViewHolder holder, StickersBean bean) {
            ImageLoader.getInstance().load(bean.getThumbUrl()).into(holder.getView(R.id.iv_sticker));
        }
    };

    public MessageStickersSearchPopup(@NonNull Context context, String userUid, String chatId, OnStickersActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_stickers_search;
    }

    @Override
    protected void onCreate() {
        // A tap dismisses before onSend, while a long press keeps the popup open and returns true
        // so the press does not also count as a tap.
        adapter.setOnItemClickListener((a, view, position) -> {
            dismiss();
            listener.onSend(adapter.getItem(position));
        });
        adapter.setOnItemLongClickListener((a, view, position) -> {
            listener.onCollect(adapter.getItem(position));
            return true;
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.tv_mall).setOnClickListener(v -> {
            dismiss();
            listener.onOpenMall();
        });
        ((EditText) findViewById(R.id.et_search)).setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        // The adapter and listeners are wired first, so the first result can land whenever the
        // request returns.
        search("");
    }

    private void search(String words) {
        // Lower-casing both the query and the sticker text with Locale.ROOT makes the match
        // case-insensitive whatever the device language; for example, " Cat " becomes "cat" and
        // matches a key of "CAT_1".
        String key = words.trim().toLowerCase(Locale.ROOT);
        searchKey = key;
        // The context must be a LifecycleOwner, or the cast throws. Every search sends the same
        // request with no parameters, and nothing is cached between searches.
        HttpHelper.post((LifecycleOwner) getContext(), new StickersPackageApi(),
                new HttpCallback<HttpData<List<BigEmojiPackage>>>(new EmptyHttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<List<BigEmojiPackage>> data) {
                        // key is captured per call, so an answer for an older query sees a newer
                        // searchKey and is dropped: after searching "a" and then "ab", a late
                        // answer for "a" is ignored.
                        if (!key.equals(searchKey)) {
                            return; // a later search is under way
                        }
                        List<StickersBean> found = new ArrayList<>();
                        for (BigEmojiPackage stickersPackage : data.getData()) {
                            for (StickersBean bean : stickersPackage.stickers) {
                                // Every bean in the response is flagged before filtering, so any
                                // bean handed to onSend or onCollect carries the flag.
                                bean.setIsStickersSet(true);
                                // Key and file name are joined with a space, so a query may span
                                // both: a key of "cat" and a file name of "smile" match the query
                                // "t s".
                                if ((bean.getStickersKey() + " " + bean.getFileName()).toLowerCase(Locale.ROOT).contains(key)) {
                                    found.add(bean);
                                }
                            }
                        }
                        adapter.setList(found);
                    }
                });
    }
}
