/*
 * Hosts TextMsgHistoryFragment full-screen. start builds the extras from the fragment's own
 * newInstance arguments, and onCreate hands the intent extras back as the fragment's arguments, so
 * both sides use the same keys.
 */
package com.valbevel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.valbevel.im.chat.fragment.TextMsgHistoryFragment;

/** The text-message history search of one chat as a screen: its extras are the fragment's arguments. */
public class TextMsgHistoryActivity extends AppCompatActivity {
    public static void start(Context context, String chatId, String avatar, boolean isGroup, boolean isContactDisabled,
                             boolean isFileHelper, boolean isShowUser) {
        // A fragment is created here only to get its argument bundle.
        context.startActivity(new Intent(context, TextMsgHistoryActivity.class).putExtras(TextMsgHistoryFragment
                .newInstance(chatId, avatar, isGroup, isContactDisabled, isFileHelper, isShowUser).getArguments()));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            TextMsgHistoryFragment fragment = new TextMsgHistoryFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
