/*
 * Binds the simple list layout: two switches and a list, found by id once in the constructor.
 * inflate builds the layout without a parent or attaching it; bind wraps a view that already
 * exists.
 */
package com.valbevel.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.valbevel.base.R;

/** Binding of layout activity_simple_list. */
public final class ActivitySimpleListBinding implements ViewBinding {
    private final View rootView;
    /**
     * The switches carry no listeners or initial state from the binding; the screen sets both.
     */
    public final Switch swSend;
    public final Switch swReceive;
    public final RecyclerView rv;

    private ActivitySimpleListBinding(View rootView) {
        this.rootView = rootView;
        swSend = rootView.findViewById(R.id.swSend);
        swReceive = rootView.findViewById(R.id.swReceive);
        rv = rootView.findViewById(R.id.rv);
    }

    public static ActivitySimpleListBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_simple_list, null, false));
    }

    public static ActivitySimpleListBinding bind(@NonNull View rootView) {
        return new ActivitySimpleListBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
