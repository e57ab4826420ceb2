/*
 * Gathers the team detail layout's views in one object: a total-people card, three period counts,
 * the team name with its rename and pin actions, and the invite code, QR image and download URL
 * with their copy actions. Each view is found by id once, in the constructor. inflate builds the
 * layout with no parent and does not attach it; bind wraps an existing view.
 */
package cn.valbevel.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cn.valbevel.im.R;

/** Binding of layout activity_team_detail. */
public final class ActivityTeamDetailBinding implements ViewBinding {
    private final View rootView;
    /**
     * Typed as View, so the whole card is reachable as one unit but none of its children are.
     */
    public final View areaCardTotalPeople;
    public final TextView tvTotalPeople;
    /**
     * The today, yesterday and month counts are only found here; filling in their text is left to
     * the screen.
     */
    public final TextView tvToday;
    public final TextView tvYesterday;
    public final TextView tvMonth;
    public final TextView tvName;
    /**
     * Actions are kept as plain Views, so callers attach click listeners without relying on the
     * concrete widget type.
     */
    public final View btModifyName;
    public final View btSetTop;
    public final TextView tvInviteCode;
    public final View btCopyInviteCode;
    /**
     * The binding sets no image; the screen supplies the QR picture.
     */
    public final ImageView ivQr;
    public final TextView tvDownloadUrl;
    public final View btCopyDownloadUrl;

    private ActivityTeamDetailBinding(View rootView) {
        this.rootView = rootView;
        areaCardTotalPeople = rootView.findViewById(R.id.areaCardTotalPeople);
        tvTotalPeople = rootView.findViewById(R.id.tvTotalPeople);
        tvToday = rootView.findViewById(R.id.tvToday);
        tvYesterday = rootView.findViewById(R.id.tvYesterday);
        tvMonth = rootView.findViewById(R.id.tvMonth);
        tvName = rootView.findViewById(R.id.tvName);
        btModifyName = rootView.findViewById(R.id.btModifyName);
        btSetTop = rootView.findViewById(R.id.btSetTop);
        tvInviteCode = rootView.findViewById(R.id.tvInviteCode);
        btCopyInviteCode = rootView.findViewById(R.id.btCopyInviteCode);
        ivQr = rootView.findViewById(R.id.ivQr);
        tvDownloadUrl = rootView.findViewById(R.id.tvDownloadUrl);
        btCopyDownloadUrl = rootView.findViewById(R.id.btCopyDownloadUrl);
    }

    public static ActivityTeamDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout root's own layout params are dropped, so the container it is
        // added to decides its size.
        return bind(inflater.inflate(R.layout.activity_team_detail, null, false));
    }

    public static ActivityTeamDetailBinding bind(@NonNull View rootView) {
        return new ActivityTeamDetailBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
