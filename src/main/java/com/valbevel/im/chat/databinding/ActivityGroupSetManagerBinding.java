/*
 * Holds the group manager settings screen's views: two TextView rows for changing the owner and
 * the admins, the admin list block, and its RecyclerView. Each is found by id when bound.
 */
package com.valbevel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.valbevel.im.chat.R;

/** Binding of layout activity_group_set_manager. */
public final class ActivityGroupSetManagerBinding implements ViewBinding {
    private final View rootView;
    /**
     * TextViews, so their text can be set directly; the snake_case ids become camelCase fields.
     */
    public final TextView groupChangeMasterLayout;
    public final TextView groupChangeAdminLayout;
    /**
     * A plain View, usable for visibility or clicks without knowing its concrete type.
     */
    public final View groupAdminList;
    public final RecyclerView adminRv;

    private ActivityGroupSetManagerBinding(View rootView) {
        this.rootView = rootView;
        groupChangeMasterLayout = rootView.findViewById(R.id.group_change_master_layout);
        groupChangeAdminLayout = rootView.findViewById(R.id.group_change_admin_layout);
        groupAdminList = rootView.findViewById(R.id.group_admin_list);
        adminRv = rootView.findViewById(R.id.admin_rv);
    }

    public static ActivityGroupSetManagerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and delegates to bind.
        return bind(inflater.inflate(R.layout.activity_group_set_manager, null, false));
    }

    public static ActivityGroupSetManagerBinding bind(@NonNull View rootView) {
        return new ActivityGroupSetManagerBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
