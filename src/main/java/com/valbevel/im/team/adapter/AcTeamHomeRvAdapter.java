/*
 * Binds team info models into item_create_team rows: the name with its invite count, the invite
 * code text, and an info group shown only for the default team, whose background depends on a
 * dark-mode flag fixed when the adapter is built.
 */
package com.valbevel.im.team.adapter;

import androidx.annotation.NonNull;

import cn.valbevel.im.R;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.base.http.model.TeamInfoModel;

public class AcTeamHomeRvAdapter extends BaseQuickAdapter<TeamInfoModel, BaseViewHolder> {
    private boolean isDarkMode;

    public AcTeamHomeRvAdapter(boolean isDarkMode) {
        super(R.layout.item_create_team);
        this.isDarkMode = isDarkMode;
        // Clicks on the copy button reach the adapter's child-click listener.
        addChildClickViewIds(R.id.btCopyInviteCode);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TeamInfoModel teamInfoModel) {
        holder.setText(R.id.tvName, teamInfoModel.getTeamName() + "(" + teamInfoModel.getTotalInviteNum() + ")");
        // setGone with true hides the group, so it is visible only when getIsDefaultTeam() equals
        // 1.
        holder.setGone(R.id.llInfoGroup, teamInfoModel.getIsDefaultTeam() != 1);
        holder.setText(R.id.tvInviteCode, StringUtils.getString(R.string.invite, teamInfoModel.getInviteCode()));
        // The flag is set once in the constructor; a theme change needs a new adapter to take
        // effect.
        if (isDarkMode) {
            holder.setBackgroundResource(R.id.llInfoGroup, R.drawable.radius_16_fill_e8f1e3ff_bg);
        } else {
            holder.setBackgroundResource(R.id.llInfoGroup, R.drawable.radius_16_fill_00000000_bg);
        }
    }
}
