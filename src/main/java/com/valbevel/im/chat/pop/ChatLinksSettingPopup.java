/*
 * An attached popup that lists only the named links from a shared list of link-bar items, each row
 * with edit and delete buttons routed to one OnOperateListener. The constructor wires the adapter
 * and fills it at once, so the rows are ready before onCreate attaches the adapter to the
 * RecyclerView. The popup keeps the caller's list object rather than a copy, so refreshLinks
 * filters whatever that list holds at the time of the call.
 */
package com.valbevel.im.chat.pop;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.AttachPopupView;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.adapter.ChatLinkRvAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's links under the link bar, each with edit and delete, which go to the listener.
 * refreshLinks shows the links of the list it was given again.
 */
public class ChatLinksSettingPopup extends AttachPopupView {
    public interface OnOperateListener {
        void onEdit(ChatLinkRvAdapter.LinkItem link);

        void onDelete(ChatLinkRvAdapter.LinkItem link);
    }

    /**
     * The same list object the caller passed; it may hold entries without a link, which
     * refreshLinks leaves out.
     */
    private final List<ChatLinkRvAdapter.LinkItem> links;
    private OnOperateListener onOperateListener;
    private final BaseQuickAdapter<ChatLinkRvAdapter.LinkItem, BaseViewHolder> adapter =
            new BaseQuickAdapter<ChatLinkRvAdapter.LinkItem, BaseViewHolder>(R.layout.item_chat_link_setting) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, ChatLinkRvAdapter.LinkItem item) {
                    // getLink() is non-null here because refreshLinks drops every item without
                    // one.
                    holder.setText(R.id.tv_text, item.getLink().getTagName());
                }
            };

    public ChatLinksSettingPopup(@NonNull Context context, List<ChatLinkRvAdapter.LinkItem> links) {
        super(context);
        this.links = links;
        adapter.addChildClickViewIds(R.id.tv_link_edit, R.id.tv_link_delete);
        // Only the edit and delete ids are registered for child clicks, so any click that is not
        // on edit is a delete.
        adapter.setOnItemChildClickListener((a, view, position) -> {
            if (onOperateListener == null) {
                return;
            }
            if (view.getId() == R.id.tv_link_edit) {
                // getItem reads the filtered list, so positions count shown rows, not indexes in
                // links: with links [add entry, A, B], position 1 yields B.
                onOperateListener.onEdit(adapter.getItem(position));
            } else {
                onOperateListener.onDelete(adapter.getItem(position));
            }
        });
        refreshLinks();
    }

    public void setOnOperateListener(OnOperateListener onOperateListener) {
        this.onOperateListener = onOperateListener;
    }

    /** Only the links: the add and notice entries have none. */
    public void refreshLinks() {
        // A new list is built on every call, so setList replaces the adapter's data without
        // touching links.
        List<ChatLinkRvAdapter.LinkItem> shown = new ArrayList<>();
        for (ChatLinkRvAdapter.LinkItem item : links) {
            if (item.getLink() != null) {
                shown.add(item);
            }
        }
        adapter.setList(shown);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_base_actions;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.chat_link_setting_title);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }
}
