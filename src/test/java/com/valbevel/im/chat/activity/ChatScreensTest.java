/*
 * Opens two screens the chat launches, each built directly with the extras the chat would pass,
 * and checks them against the seeded backend. The contact detail screen is reached by class name
 * through IntentRouter and must return u2's profile as its result. The contact picker gets a
 * message fingerprint and must forward that message to the friend who is tapped.
 */
package com.valbevel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbevel.im.chat.R;
import com.valbevel.imsdk.contact.activity.ContactDetailActivity;
import com.valbevel.imsdk.contact.db.ContactDaoManager;
import com.valbevel.imsdk.db.greendao.ConversationEntity;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.TextMsgContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.valbevel.im.TestApp;
import unnamed.ConversationCache;
import unnamed.IntentRouter;
import unnamed.MessageStore;

/** The screens the chat starts, against the backend stand-in (seed: u1 Alice, friends u2 Bob and u3 Carol). */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    @Test
    public void contactDetailReturnsTheUserAsTheServerHasThem() {
        Intent intent = IntentRouter.createIntent("com.valbevel.imsdk.contact.activity.ContactDetailActivity").putExtra("userId", "u2");
        Activity detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        // The result code is awaited before the extras are read; they must then hold u2's id, the
        // nickname Bob, an empty avatar and isDisabled false.
        TestApp.await(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals("u2", result.getStringExtra("userId"));
        assertEquals("Bob", result.getStringExtra("nickOrRemark"));
        assertEquals("", result.getStringExtra("avatar"));
        assertFalse(result.getBooleanExtra("isDisabled", true));
    }

    @Test
    public void pickedContactReceivesTheForwardedMessage() {
        // Waits until u3 is in the local contact store before the picker is built, so Carol's row
        // can be found in it.
        TestApp.await(() -> ContactDaoManager.getInstance().getFriend("u1", "u3") != null);
        // Sent to u2 first, so the fingerprint passed as msgFp names a stored message in chat u2.
        MsgBean msg = MsgBean.obtainTextMsg("u2", 0, TextMsgContent.obtain("forward me", null));
        MessageStore.getInstance().sendMsg(msg);
        Intent intent = new Intent().putExtra("action", 274).putExtra("chatId", "u2").putExtra("msgFp", msg.getFp())
                .putExtra("isGroupMsg", false);
        Activity select = Robolectric.buildActivity(ContactsSelectActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = select.findViewById(R.id.rv);
        // Only rows currently laid out are searched; the one whose name reads Carol is tapped, and
        // the picker must then finish with RESULT_OK.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if ("Carol".contentEquals(((TextView) row.findViewById(R.id.tvName)).getText())) {
                row.performClick();
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The server's id on the copy in Carol's chat shows that the backend took it.
        TestApp.await(() -> {
            ConversationEntity chat = ConversationCache.getInstance().getConversation("u3");
            return chat != null && chat.getLastMsgId().startsWith("m");
        });
        assertEquals("forward me", ConversationCache.getInstance().getConversation("u3").getLastMessage());
    }
}
