/*
 * A shared builder: one instance holds the item list. Each menu must therefore call reset, then
 * its add calls, then build, before the next menu starts. Items appear in the order the add
 * methods are called. For example, a sent text (view type 0) with no translation shown gets copy
 * 289, copy translation 305 and translate 297 from those three adds. build then drops 305.
 */
package unnamed;

import com.valbevel.im.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a message's long-press menu (MessageMenuPopUp): reset with the row's view type
 * (the message type) and whether the message was sent (status neither -1 nor 1), then each add*
 * adds its item where it fits that type and state and the caller's condition, then build. Action
 * codes as ChatActivity's menu handler takes them (289 copy ... 308 earpiece).
 */
public class MessageMenuConfig {
    private static final int[] TEXT_TYPES = {0, 10};
    /** As ChatActivity.isForwardable. */
    private static final int[] FORWARD_TYPES = {0, 1, 2, 3, 4, 5, 10, 12, 18, 21};
    /** Messages with content of their own: the forwardable ones and cards (quote labels). */
    private static final int[] CONTENT_TYPES = {0, 1, 2, 3, 4, 5, 6, 10, 12, 18, 21};
    /** Withdraw and delete notices and system messages have no menu. */
    private static final int[] NOTICE_TYPES = {8, 9, 100};
    /**
     * A single instance shared by every caller, so menus must not be built at the same time.
     */
    private static final MessageMenuConfig INSTANCE = new MessageMenuConfig();

    /** One menu item: its action code and title. */
    public static final class Item {
        public final int action;
        public final int titleRes;

        Item(int action, int titleRes) {
            this.action = action;
            this.titleRes = titleRes;
        }
    }

    private final List<Item> items = new ArrayList<>();
    private int viewType;
    private boolean sent;

    public static MessageMenuConfig getInstance() {
        return INSTANCE;
    }

    public MessageMenuConfig reset(int viewType, boolean sent) {
        items.clear();
        this.viewType = viewType;
        this.sent = sent;
        return this;
    }

    public MessageMenuConfig addCopy() {
        // Copy is offered for these types whatever the send state, so an unsent text can be copied
        // too.
        return add(is(TEXT_TYPES), 289, R.string.chat_message_menu_copy);
    }

    public MessageMenuConfig addForward() {
        return add(sent && is(FORWARD_TYPES), 290, R.string.chat_message_menu_forward);
    }

    public MessageMenuConfig addDelete() {
        // Delete and multi-select are refused only for the notice types; every other type, sent or
        // not, gets them.
        return add(!is(NOTICE_TYPES), 291, R.string.chat_message_menu_delete);
    }

    public MessageMenuConfig addWithdraw(boolean canRecall) {
        // Withdraw needs the caller's permission as well as a sent message with content of its
        // own.
        return add(canRecall && sent && is(CONTENT_TYPES), 292, R.string.chat_message_menu_withdraw);
    }

    public MessageMenuConfig addQuote() {
        return add(sent && is(CONTENT_TYPES), 293, R.string.chat_message_menu_quote);
    }

    public MessageMenuConfig addCollect() {
        return add(sent && is(CONTENT_TYPES), 294, R.string.chat_message_menu_collect);
    }

    public MessageMenuConfig addMultiSelect() {
        return add(!is(NOTICE_TYPES), 295, R.string.chat_message_menu_multi_select);
    }

    public MessageMenuConfig addUrlList(boolean isLinkMsg) {
        return add(isLinkMsg && is(TEXT_TYPES), 296, R.string.chat_message_menu_url_list);
    }

    /** Kept by build only when a translation shows. */
    public MessageMenuConfig addCopyTranslation() {
        return add(is(TEXT_TYPES), 305, R.string.chat_message_menu_copy_translation);
    }

    public MessageMenuConfig addHideTranslation(boolean translationShown) {
        return add(translationShown && is(TEXT_TYPES), 304, R.string.chat_message_menu_hide_translation);
    }

    /** Offered while no translation shows: "show" when one is already held, else "translate". */
    public MessageMenuConfig addTranslate(boolean hasTranslation, boolean translationShown) {
        // The title depends only on hasTranslation; the action code is 297 either way.
        return add(!translationShown && is(TEXT_TYPES), 297,
                hasTranslation ? R.string.chat_message_menu_show_translation : R.string.chat_message_menu_translate);
    }

    public MessageMenuConfig addEarPlay() {
        // Only view type 4 gets the earpiece item, whatever the send state.
        return add(viewType == 4, 308, R.string.chat_message_menu_ear_play);
    }

    /** A sticker can be collected; one from a sticker set also opens its set. */
    public MessageMenuConfig addCollectStickers(boolean isStickersSet) {
        // Both sticker items need view type 12. The set item is added after the collect item, so
        // it always follows it.
        add(viewType == 12, 306, R.string.chat_message_menu_collect_stickers);
        return add(viewType == 12 && isStickersSet, 307, R.string.chat_message_menu_stickers_package);
    }

    public void build() {
        // Copy translation survives only when hide translation is in the list, that is, only while
        // a translation is shown.
        if (items.stream().noneMatch(item -> item.action == 304)) {
            items.removeIf(item -> item.action == 305);
        }
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public List<Item> getItems() {
        // A copy, so the caller's list is unaffected by later reset or add calls.
        return new ArrayList<>(items);
    }

    private boolean is(int[] types) {
        for (int type : types) {
            if (type == viewType) {
                return true;
            }
        }
        return false;
    }

    private MessageMenuConfig add(boolean fits, int action, int titleRes) {
        if (fits) {
            items.add(new Item(action, titleRes));
        }
        return this;
    }
}
