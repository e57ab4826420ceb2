/*
 * Holds the root of the group contact layout and its one list, looked up by id once at bind time.
 * inflate builds the layout with no parent and does not attach it, so the caller places getRoot();
 * bind wraps a view that already exists.
 */
package cn.valbevel.im.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.valbevel.im.R;

/** Binding of layout activity_group_contact. */
public final class ActivityGroupContactBinding implements ViewBinding {
    private final View rootView;
    public final RecyclerView rv;

    private ActivityGroupContactBinding(View rootView) {
        this.rootView = rootView;
        // If the layout lacks this id, findViewById returns null; nothing here checks for that.
        rv = rootView.findViewById(R.id.rv);
    }

    public static ActivityGroupContactBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_group_contact, null, false));
    }

    public static ActivityGroupContactBinding bind(@NonNull View rootView) {
        return new ActivityGroupContactBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
