/*
 * Holds references to the views of the fragment_text_msg_history layout, each looked up once by id
 * so a fragment can reach them without repeated searches. inflate builds the layout and hands the
 * root to bind, which runs the private constructor; getRoot returns that same root for the
 * fragment to use as its view.
 */
package com.valbevel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.valbevel.im.chat.R;

/** Binding of layout fragment_text_msg_history. */
public final class FragmentTextMsgHistoryBinding implements ViewBinding {
    private final View rootView;
    public final EditText chatHistorySearchEdt;
    public final View clearIv;
    public final View searchIv;
    public final View llFilter;
    public final View llSelectUser;
    public final ImageView ivArrow;
    public final TextView tvTipsMore;
    public final View tvReset;
    public final RecyclerView chatHistoryTextRv;

    private FragmentTextMsgHistoryBinding(View rootView) {
        this.rootView = rootView;
        // Each lookup runs only once, here; findViewById returns null for an id the layout lacks,
        // and nothing checks the result, so such a field stays null instead of failing.
        chatHistorySearchEdt = rootView.findViewById(R.id.chatHistorySearchEdt);
        clearIv = rootView.findViewById(R.id.clearIv);
        searchIv = rootView.findViewById(R.id.searchIv);
        llFilter = rootView.findViewById(R.id.llFilter);
        llSelectUser = rootView.findViewById(R.id.llSelectUser);
        ivArrow = rootView.findViewById(R.id.ivArrow);
        tvTipsMore = rootView.findViewById(R.id.tvTipsMore);
        tvReset = rootView.findViewById(R.id.tvReset);
        chatHistoryTextRv = rootView.findViewById(R.id.chatHistoryTextRv);
    }

    public static FragmentTextMsgHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false and adding the view afterwards makes the returned view the inflated
        // root itself, because inflating with true would return the parent instead; the parent
        // still supplies layout params when one is given.
        View root = inflater.inflate(R.layout.fragment_text_msg_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentTextMsgHistoryBinding bind(@NonNull View rootView) {
        return new FragmentTextMsgHistoryBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
