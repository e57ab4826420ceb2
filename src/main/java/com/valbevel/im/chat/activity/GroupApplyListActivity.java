/*
 * Hosts GroupApplyListFragment full-screen and passes it groupId and type from the intent; the
 * screen itself keeps no state.
 */
package com.valbevel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.valbevel.im.chat.fragment.GroupApplyListFragment;

/** The join requests (of groupId, or of every group the user manages when it is null) as a screen. */
public class GroupApplyListActivity extends AppCompatActivity {
    public static void start(Context context, String groupId, int type) {
        context.startActivity(new Intent(context, GroupApplyListActivity.class).putExtra("groupId", groupId).putExtra("type", type));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // type falls back to 1 when the start intent left it out.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    GroupApplyListFragment.newInstance(getIntent().getStringExtra("groupId"), getIntent().getIntExtra("type", 1))).commit();
        }
    }
}
