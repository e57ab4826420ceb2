/*
 * Binds team member records into item_chat_member rows with nickname, join time and a relative
 * last-online text, and registers the kick button so its taps reach the adapter's child-click
 * listener.
 */
package com.valbevel.im.team.adapter;

import androidx.annotation.NonNull;

import cn.valbevel.im.R;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.base.http.api.TeamMemberListApi;

public class AcTeamMemberRvAdapter extends BaseQuickAdapter<TeamMemberListApi.TeamMemberListResult.RecordsBean, BaseViewHolder> {
    public AcTeamMemberRvAdapter() {
        super(R.layout.item_chat_member);

        addChildClickViewIds(R.id.btnKick);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TeamMemberListApi.TeamMemberListResult.RecordsBean model) {
        holder.setText(R.id.tvName, model.getNickname());

        holder.setText(R.id.tvJoinTime, getContext().getString(R.string.accede_time, model.getJoinTime()));
        String timeStr = formatOfflineTime(model.getLatestOfflineTime());
        holder.setText(R.id.tvLastOnlineTime, getContext().getString(R.string.last_online_time, timeStr));
    }

    /**
     * Null or negative gives "-", zero means the member is online, and any other value is an
     * epoch-millisecond time bucketed by how long ago it was.
     */
    private String formatOfflineTime(Long latestOfflineTime) {
        if (latestOfflineTime == null || latestOfflineTime < 0) {
            return "-";
        }
        if (latestOfflineTime == 0) {
            return StringUtils.getString(R.string.online);
        }
        long elapsed = System.currentTimeMillis() - latestOfflineTime;
        int minute = 1000 * 60;
        int hour = minute * 60;
        int day = hour * 24;
        // The 30L keeps this in long arithmetic: 30 days is 2,592,000,000 ms, above the int
        // maximum of 2,147,483,647.
        long month = day * 30L;

        // Less than a minute is shown as 1 minute rather than 0.
        if (elapsed < minute) {
            return StringUtils.getString(R.string.in_minute, "1");
        }
        // Boundaries are inclusive, so exactly 60 minutes shows "60" minutes rather than 1 hour.
        if (elapsed <= hour) {
            long time = elapsed / minute;
            return StringUtils.getString(R.string.in_minute, String.valueOf(time));
        }
        if (elapsed <= day) {
            // Integer division truncates: 90 minutes is 5,400,000 ms, above one hour, and
            // 5,400,000 / 3,600,000 gives 1 hour.
            long time = elapsed / hour;
            return StringUtils.getString(R.string.in_hour, String.valueOf(time));
        }
        if (elapsed <= month) {
            long time = elapsed / day;
            return StringUtils.getString(R.string.in_day, String.valueOf(time));
        }
        return StringUtils.getString(R.string.long_time_ago);
    }
}
