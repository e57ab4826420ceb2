/*
 * Holds the views of fragment_group_aid_all: a refresh layout, a list, and a bottom bar with a
 * checkbox area and refuse and agree buttons. Unlike the activity bindings, inflate takes a parent
 * and can attach the root to it.
 */
package com.valbevel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valbevel.im.chat.R;

/** Binding of layout fragment_group_aid_all. */
public final class FragmentGroupAidAllBinding implements ViewBinding {
    private final View rootView;
    public final SmartRefreshLayout refreshLayout;
    public final RecyclerView rv;
    public final View divider;
    public final View bottomLl;
    public final View checkboxLl;
    /**
     * Typed as a plain View, so reading a checked state needs a cast.
     */
    public final View checkBox;
    public final View refuseBtn;
    public final View agreeBtn;

    private FragmentGroupAidAllBinding(View rootView) {
        this.rootView = rootView;
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        rv = rootView.findViewById(R.id.rv);
        divider = rootView.findViewById(R.id.divider);
        bottomLl = rootView.findViewById(R.id.bottom_ll);
        checkboxLl = rootView.findViewById(R.id.checkbox_ll);
        checkBox = rootView.findViewById(R.id.checkBox);
        refuseBtn = rootView.findViewById(R.id.refuse_btn);
        agreeBtn = rootView.findViewById(R.id.agree_btn);
    }

    public static FragmentGroupAidAllBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here, so parent serves only to resolve the root's layout params;
        // attaching is done separately below.
        View root = inflater.inflate(R.layout.fragment_group_aid_all, parent, false);
        // When attachToParent is true, parent must be non-null despite @Nullable, because addView
        // is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        // Bound after any attaching, so the binding is the same either way.
        return bind(root);
    }

    public static FragmentGroupAidAllBinding bind(@NonNull View rootView) {
        return new FragmentGroupAidAllBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
