/*
 * Binds the team home layout: a summary card with the today, yesterday and month counts, and a
 * refreshable list. All views are found once by id in the constructor. inflate builds the layout
 * without a parent or attaching it, so the caller places getRoot().
 */
package cn.valbevel.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import cn.valbevel.im.R;

/** Binding of layout activity_team_home. */
public final class ActivityTeamHomeBinding implements ViewBinding {
    private final View rootView;
    public final View areaCard;
    public final TextView tvToday;
    public final TextView tvYesterday;
    public final TextView tvMonth;
    /**
     * The SmartRefreshLayout; its refresh and load-more listeners are left to the screen.
     */
    public final SmartRefreshLayout srl;
    public final RecyclerView rv;

    private ActivityTeamHomeBinding(View rootView) {
        this.rootView = rootView;
        areaCard = rootView.findViewById(R.id.areaCard);
        tvToday = rootView.findViewById(R.id.tvToday);
        tvYesterday = rootView.findViewById(R.id.tvYesterday);
        tvMonth = rootView.findViewById(R.id.tvMonth);
        srl = rootView.findViewById(R.id.srl);
        // The list has no adapter or layout manager until the screen sets them.
        rv = rootView.findViewById(R.id.rv);
    }

    public static ActivityTeamHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_team_home, null, false));
    }

    public static ActivityTeamHomeBinding bind(@NonNull View rootView) {
        return new ActivityTeamHomeBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
