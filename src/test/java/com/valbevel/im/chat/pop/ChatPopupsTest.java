/*
 * Shows the chat's @-member picker and its delete confirmation through PopupBuilder in a bare
 * ComponentActivity. Each test then clicks inside the popup and checks what reaches the listener:
 * the picked member, or whether deletion covers both sides. shown idles the main looper first, so
 * the posted show work runs before the view is looked up in the activity window's decor view.
 */
package com.valbevel.im.chat.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valbevel.im.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PopupBuilder;

/** What the user picks in the chat's popups reaches their listeners. */
@RunWith(RobolectricTestRunner.class)
public class ChatPopupsTest {
    private static View shown(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void atPickerHandsThePickedMemberOn() {
        Activity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        List<MessageAtPickerPopup.AtMember> picked = new ArrayList<>();
        // Position 0 is the Everyone entry with uid -1 and position 1 is Bob; the picked member is
        // appended to the list through picked::add.
        MessageAtPickerPopup popup = new MessageAtPickerPopup(activity, Arrays.asList(
                new MessageAtPickerPopup.AtMember("-1", null, "Everyone"),
                new MessageAtPickerPopup.AtMember("u2", "", "Bob", "Bob", "Bobby", "", "", "")), "g1", picked::add);
        new PopupBuilder.Builder(activity).asCustom(popup).show();
        RecyclerView list = (RecyclerView) shown(activity, R.id.recyclerView);
        // The list is measured and laid out by hand at 1000 by 1000 so its rows get view holders;
        // without this, the position lookup returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("u2", picked.get(0).getUid());
        assertEquals("Bob", picked.get(0).getNickname());
        // A pick also dismisses the popup.
        assertFalse(popup.isShow());
    }

    @Test
    public void deleteConfirmOffersBothSidesOnlyWhereAllowed() {
        Activity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        List<Boolean> bothSides = new ArrayList<>();
        // The flags are passed as they stand; with these, the both-sides box shows, and ticking it
        // makes confirm report true.
        MessageDeleteConfirmPopup own = new MessageDeleteConfirmPopup(activity, true, true, false, 0);
        own.setOnConfirmClickListener(bothSides::add);
        new PopupBuilder.Builder(activity).asCustom(own).show();
        ((CheckBox) shown(activity, R.id.cb_both_sides)).setChecked(true);
        shown(activity, R.id.tvConfirm).performClick();
        assertEquals(Arrays.asList(true), bothSides);
        // A peer's message in a single chat is deleted only here.
        MessageDeleteConfirmPopup peers = new MessageDeleteConfirmPopup(activity, true, false, false, 0);
        peers.setOnConfirmClickListener(bothSides::add);
        new PopupBuilder.Builder(activity).asCustom(peers).show();
        // Differing only in the second flag, this popup hides the both-sides box entirely.
        assertEquals(View.GONE, shown(activity, R.id.cb_both_sides).getVisibility());
        shown(activity, R.id.tvConfirm).performClick();
        // Both popups share the list, so this false comes after the first popup's true.
        assertEquals(Arrays.asList(true, false), bothSides);
    }
}
