/*
 * An attached action list that hides the shared layout's title and shows the given ActionItem list
 * through a MsgLongActionPopRvAdapter built in onCreate. A tap dismisses the popup first, then
 * passes the position and the item to the listener, if one is set. setOnActionClickListener
 * returns this for chaining.
 */
package com.valbevel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.AttachPopupView;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.adapter.MsgLongActionPopRvAdapter;

import java.util.List;

/** A menu under the view long-pressed; a tap closes it and reports the entry. */
public class MsgLongActionPop extends AttachPopupView {
    public interface OnActionClickListener {
        void onActionClick(int position, MsgLongActionPopRvAdapter.ActionItem item);
    }

    private final List<MsgLongActionPopRvAdapter.ActionItem> items;
    private OnActionClickListener listener;

    public MsgLongActionPop(@NonNull Context context, List<MsgLongActionPopRvAdapter.ActionItem> items) {
        super(context);
        this.items = items;
    }

    public MsgLongActionPop setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_base_actions;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tv_title).setVisibility(GONE);
        MsgLongActionPopRvAdapter adapter = new MsgLongActionPopRvAdapter(items);
        adapter.setOnItemClickListener((a, view, position) -> {
            dismiss();
            if (listener != null) {
                // items.get reads the constructor's list, so positions line up only while the
                // adapter shows that same list unchanged.
                listener.onActionClick(position, items.get(position));
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }
}
