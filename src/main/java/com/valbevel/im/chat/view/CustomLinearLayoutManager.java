/*
 * Lays out the chat list like a plain vertical LinearLayoutManager, except that a layout pass
 * failing with IndexOutOfBoundsException is logged and dropped instead of crashing the app.
 */
package com.valbevel.im.chat.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The chat list's layout. A layout pass that meets the list mid-change is skipped rather than
 * crashing; the update that follows lays the rows out again.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only this exception is caught; any other exception thrown by the layout pass still
        // propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
