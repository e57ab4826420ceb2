/*
 * Builds the long-press menu through MessageMenuConfig's shared instance, running every add step
 * in one fixed order with flags for recall, links, translation and stickers. It then compares the
 * item actions, in build order, with the lists expected for each message type.
 */
package com.valbevel.im.chat.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.MessageMenuConfig;

/** The long-press menu's items per message type and state, built as ChatActivity builds them. */
public class MessageMenuConfigTest {
    private static List<Integer> items(int type, boolean sent, boolean canRecall, boolean link, boolean translated, boolean shown, boolean stickersSet) {
        // getInstance hands back one shared config, so reset must run first to drop the previous
        // build's items; the last test relies on this by reading hasItems from the same instance.
        MessageMenuConfig config = MessageMenuConfig.getInstance();
        config.reset(type, sent).addCopy().addForward().addDelete().addWithdraw(canRecall).addQuote().addCollect()
                .addMultiSelect().addUrlList(link).addCopyTranslation().addHideTranslation(shown)
                .addTranslate(translated, shown).addEarPlay().addCollectStickers(stickersSet).build();
        // Keeps only each item's action, in the order build leaves them.
        return config.getItems().stream().map(item -> item.action).collect(Collectors.toList());
    }

    @Test
    public void textItemsFollowSendStateRecallLinksAndTranslation() {
        // A sent type-0 message with recall and a link gets nine items.
        assertEquals(Arrays.asList(289, 290, 291, 292, 293, 294, 295, 296, 297), items(0, true, true, true, false, false, false));
        // A failed or sending message can only be copied, deleted, selected and translated.
        assertEquals(Arrays.asList(289, 291, 295, 297), items(10, false, true, false, false, false, false));
        // With its translation showing: hide and copy it instead of translate.
        assertEquals(Arrays.asList(289, 290, 291, 293, 294, 295, 305, 304), items(0, true, false, false, true, true, false));
    }

    @Test
    public void otherTypesGetTheirOwnItems() {
        assertEquals(Arrays.asList(290, 291, 293, 294, 295, 308), items(4, true, false, false, false, false, false));
        // With the stickers flag set, type 12 ends with two actions after the four it shares with
        // type 4.
        assertEquals(Arrays.asList(290, 291, 293, 294, 295, 306, 307), items(12, true, false, false, false, false, true));
        assertEquals(Arrays.asList(291, 293, 294, 295), items(6, true, false, false, false, false, false));
        // Type 8 gets no items at all, even with sent and recall set.
        items(8, true, true, false, false, false, false);
        assertFalse(MessageMenuConfig.getInstance().hasItems());
    }
}
