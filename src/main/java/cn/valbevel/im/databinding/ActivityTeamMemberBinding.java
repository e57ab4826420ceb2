/*
 * Binds the team member layout, a SmartRefreshLayout and a list, found once by id in the
 * constructor. inflate builds it with no parent and does not attach it; bind wraps a view that
 * already exists, and getRoot returns the view it was given.
 */
package cn.valbevel.im.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import cn.valbevel.im.R;

/** Binding of layout activity_team_member. */
public final class ActivityTeamMemberBinding implements ViewBinding {
    private final View rootView;
    public final SmartRefreshLayout srl;
    public final RecyclerView rv;

    private ActivityTeamMemberBinding(View rootView) {
        this.rootView = rootView;
        srl = rootView.findViewById(R.id.srl);
        rv = rootView.findViewById(R.id.rv);
    }

    public static ActivityTeamMemberBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_team_member, null, false));
    }

    public static ActivityTeamMemberBinding bind(@NonNull View rootView) {
        return new ActivityTeamMemberBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
