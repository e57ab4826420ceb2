/*
 * Shows the one number passed in by start, the member's activity score, formatted into the
 * chat_active_score string under a fixed title.
 */
package com.valbevel.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.databinding.ActivitySimpleDetailBinding;
import com.valbevel.im.chat.R;

/**
 * A group member's activity score, opened from the activity-level label of a message. The
 * group's level table comes with the group chat.
 */
public class GroupActiveConfigActivity extends BaseActivity<ActivitySimpleDetailBinding> {
    public static void start(Context context, long activityScore) {
        context.startActivity(new Intent(context, GroupActiveConfigActivity.class).putExtra("activityScore", activityScore));
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.chat_active_title));
        // A missing extra shows a score of 0.
        mBinding.tvName.setText(getString(R.string.chat_active_score, getIntent().getLongExtra("activityScore", 0L)));
    }

    @Override
    public void onEvent() {
    }
}
