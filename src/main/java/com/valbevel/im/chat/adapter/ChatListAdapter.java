/*
 * Binds a chat's messages to RecyclerView rows. getItemViewType folds each message type into a
 * known row type, and onCreateViewHolder picks the holder and inflates the content layout into the
 * bubble. onBindViewHolder fills the shared parts (time, nickname, avatar, send status,
 * direction), then hands the content to a ViewHolderRegistry callback or to bindContent.
 * Multi-select state is a set of message fp keys rather than positions, so getSelectedMsgs and
 * countChanged rebuild the selection from msgList in list order. Binding has side effects: a
 * received message is marked read and reported, and an unplayed game sticker is handed to the
 * screen once.
 */
package com.valbevel.im.chat.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonParser;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.viewholder.BaseMessageHolder;
import com.valbevel.im.chat.viewholder.MessageCallHolder;
import com.valbevel.im.chat.viewholder.MessageCardHolder;
import com.valbevel.im.chat.viewholder.MessageRowHolder;
import com.valbevel.imsdk.contact.db.ContactDaoManager;
import com.valbevel.imsdk.netty.model.GameStickersMsgContent;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.StickersMsgContent;
import com.valbevel.imsdk.netty.model.SystemMsgContent;
import com.valbevel.imsdk.netty.model.TextMsgContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import unnamed.CurrentUser;
import unnamed.FileMsgUtils;
import unnamed.ViewHolderRegistry;

/**
 * The chat's message list. The view type of a row is its message type (the ids ChatActivity caps
 * in its recycled pool); a type it does not draw shows as text row 0. Own messages are the
 * mirrored row. Row events go to the screen's listeners with the view type as the message type.
 */
public class ChatListAdapter extends RecyclerView.Adapter<BaseMessageHolder> {
    /**
     * Message types that keep their own view type; getItemViewType folds any other type to 0. For
     * example a type-7 message binds as view type 0 with the text layout, but contentText still
     * switches on the real type and gives it the default text. A type added here also needs a
     * branch in onCreateViewHolder, or it gets the text content layout.
     */
    private static final Set<Integer> ROW_TYPES = new HashSet<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 8, 10, 12, 14, 16, 18, 20, 21, 100));
    /**
     * Message types countChanged accepts for forwarding: a subset of ROW_TYPES without card (6),
     * withdrawn (8), red packet (14), 16, call (20) and system (100) rows.
     */
    private static final Set<Integer> FORWARDABLE = new HashSet<>(Arrays.asList(0, 1, 2, 3, 4, 5, 10, 12, 18, 21));
    /** A date line shows above a message sent this long after the one before it. */
    private static final long DATE_GAP = 5 * 60 * 1000L;

    /**
     * Kept by reference, not copied: the screen changes this same list and notifies the adapter.
     * The positions given to getMsg, toggleSelect and enterMultiSelect index into it.
     */
    private final List<MsgBean> msgList;
    private final String chatId;
    private final boolean isGroup;
    private final Activity activity;
    /**
     * Own avatar and nickname, read at bind time, so rows already on screen keep the old value
     * until they are bound again.
     */
    private String myAvatar;
    private String myNickname;
    /**
     * Peer avatar and name for a single chat; chatName is used in the withdrawn-message text.
     */
    private String chatAvatar;
    private String chatName;
    private Pair<String, String> roleName;
    private boolean activeEnabled;
    private boolean disabled;
    private boolean fileHelper;
    private boolean multiSelectMode;
    /**
     * -1 means no highlight pending. The first bind of that position whose holder has a background
     * view resets it.
     */
    private int highlightPosition = -1;
    /**
     * The selection is keyed by message fp, so it follows messages when inserts or removals shift
     * positions. Two messages with the same fp are selected together.
     */
    private final Set<String> selectedFps = new HashSet<>();
    /**
     * fps already handed to gameMsgListener, so rebinding a game sticker that is still unplayed
     * does not start it again.
     */
    private final Set<String> playedGames = new HashSet<>();
    private BaseMessageHolder.ItemClickListener longClickListener;
    /**
     * Passed to each holder on bind. The content-click lambda made in onCreateViewHolder also
     * reads this field at click time.
     */
    private BaseMessageHolder.MessageActionListener clickListener;
    private BaseMessageHolder.DoneCallback doneCallback;
    private OnGameMsgListener gameMsgListener;
    /** Gets the key "sMsgId_fromRealUid_fp" of each received message shown, to report it read. */
    private Consumer<String> readListener;
    /** Gets the selection count, and whether no selected message can be forwarded. */
    private BiConsumer<Integer, Boolean> countListener;

    public interface OnGameMsgListener {
        /** A game sticker not played yet is shown; the screen marks it played when it ends. */
        void onGameMsgPlay(String fp, MsgBean bean);
    }

    /**
     * isGroup is fixed for the adapter's life and passed to every holder. chatId is used as the
     * friend id in the stranger lookup and is given to each holder.
     */
    public ChatListAdapter(List<MsgBean> msgList, String chatId, boolean isGroup, Activity activity) {
        this.msgList = msgList;
        this.chatId = chatId;
        this.isGroup = isGroup;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }

    public MsgBean getMsg(int position) {
        return msgList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Unknown types become 0, so onCreateViewHolder only ever sees ROW_TYPES values.
        int type = msgList.get(position).getMessageType();
        return ROW_TYPES.contains(type) ? type : 0;
    }

    @NonNull
    @Override
    public BaseMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        BaseMessageHolder holder;
        // Withdrawn (8) and system (100) messages use the tip layout rather than the bubble. Their
        // holder is still a MessageRowHolder, so bindContent can take them.
        if (viewType == 8 || viewType == 100) {
            holder = new MessageRowHolder(inflater.inflate(R.layout.item_message_tip, parent, false), isGroup);
        } else {
            View view = inflater.inflate(R.layout.item_message, parent, false);
            // Each content layout is inflated into the bubble area with attachToRoot true, so the
            // holder finds its views inside the row view.
            ViewGroup area = view.findViewById(R.id.area_long_click);
            if (viewType == 20) {
                inflater.inflate(R.layout.item_message_content_call, area, true);
                holder = new MessageCallHolder(view, isGroup, viewType);
            } else if (viewType == 6) {
                inflater.inflate(R.layout.item_message_content_card, area, true);
                holder = new MessageCardHolder(view, isGroup, viewType);
            } else {
                // Types 1, 2 and 12 get the image layout. bindContent later tells image rows from
                // text rows only by whether imageView exists.
                boolean image = viewType == 1 || viewType == 2 || viewType == 12;
                inflater.inflate(image ? R.layout.item_message_content_image : R.layout.item_message_content_text, area, true);
                holder = new MessageRowHolder(view, isGroup);
            }
        }
        // Read marks are enabled only in group chats.
        holder.setReadEnabled(isGroup);
        holder.setOnItemSelectChangeListener(this::onItemSelectChanged);
        // Reads clickListener and the adapter position at click time, so it follows the current
        // listener and any shifted position. It sends id -1, action type 6, checked false and the
        // url as extra.
        holder.setContentClickListener(url -> clickListener.onMessageAction(holder.getBindingAdapterPosition(), -1, 6, false, url));
        holder.bindView(viewType);
        holder.bindItemClick();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMessageHolder holder, int position) {
        MsgBean msg = msgList.get(position);
        boolean own = msg.isMeSend();
        // Set again on every bind because holders are recycled across messages.
        holder.setItemClickListener(longClickListener);
        // The avatar of a peer who is not a friend yet asks to add them (the screen's DoneCallback).
        boolean stranger = !own && !isGroup && doneCallback != null
                && ContactDaoManager.getInstance().getFriend(CurrentUser.getUid(), chatId) == null;
        // For a stranger, only action type 4 is diverted to doneCallback; every other type still
        // reaches clickListener.
        holder.setMessageListener(!stranger ? clickListener : (pos, id, type, checked, extra) -> {
            if (type == 4) {
                doneCallback.onDone();
            } else {
                clickListener.onMessageAction(pos, id, type, checked, extra);
            }
        });
        holder.setInteractionDisabled(disabled);
        holder.setDate(msg.getLocalSendTime());
        // The first row always shows the date line. Example: 10:00:00 then 10:04:59 is a 299000 ms
        // gap, so the line is hidden; 10:00:00 then 10:05:01 shows it. A gap of exactly 300000 ms
        // hides it, since the test is strictly greater.
        holder.setTimeVisible(position == 0 || msg.getLocalSendTime() - msgList.get(position - 1).getLocalSendTime() > DATE_GAP);
        holder.setTime(msg.getLocalSendTime());
        // Sender nicknames show only on others' messages in a group.
        holder.setNickname(isGroup && !own, msg.getFromNickName());
        // The role name is picked even when hidden. Its first part is used when the device
        // language is zh or the second part is empty; otherwise the second part is used.
        holder.setRoleName(!isGroup && !own && roleName != null, roleName == null ? null
                : Locale.getDefault().getLanguage().equals("zh") || TextUtils.isEmpty(roleName.second) ? roleName.first : roleName.second);
        holder.bindRoleLabel(msg.getGroupMemberRole(), 0, activeEnabled, null);
        // Own messages use myAvatar, group messages the sender avatar carried by the message, and
        // single-chat messages chatAvatar.
        holder.loadAvatar(own ? myAvatar : isGroup ? msg.getFromAvatar() : chatAvatar);
        holder.setChatId(chatId);
        holder.bindSendStatus(position, msg, own);
        // Runs after bindSendStatus, so in the chat with oneself it overrides whatever status that
        // bound.
        if (fileHelper) {
            holder.hideStatus();
        }
        // When the row has area_row, own messages are mirrored by setting the direction to RTL
        // rather than by a separate layout, and the bubble background is chosen by sender. Rows
        // without it also cannot be selected below.
        View row = holder.itemView.findViewById(R.id.area_row);
        if (row != null) {
            row.setLayoutDirection(own ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            holder.itemView.findViewById(R.id.area_long_click).setBackgroundResource(own ? R.drawable.bg_message_own : R.drawable.bg_message_peer);
        }
        // The lookup uses the holder's view type, not the message type, so an unknown type folded
        // to 0 gets the callback registered for 0, if any.
        ViewHolderRegistry.BindCallback callback = ViewHolderRegistry.get(holder.getItemViewType());
        if (callback != null) {
            callback.onBind(holder, msg);
        } else {
            bindContent((MessageRowHolder) holder, msg, own);
        }
        // The check state comes from selectedFps, not from the holder, so a recycled holder shows
        // the selection of the message it now binds.
        holder.setSelectable(multiSelectMode && row != null);
        holder.applySelection(selectedFps.contains(msg.getFp()));
        // Runs once: the reset comes before the animation, so later rebinds of the row do not
        // flash again. The background turns fully opaque, waits 1500 ms and fades out over 500 ms.
        // If the holder has no background view, the highlight stays pending.
        if (position == highlightPosition && holder.getBgView() != null) {
            highlightPosition = -1;
            holder.getBgView().setAlpha(1);
            holder.getBgView().animate().alpha(0).setStartDelay(1500).setDuration(500);
        }
        // Comes after bindSendStatus, so the row shows the status it had before reportRead sets it
        // to 4; the new status shows on the next bind.
        reportRead(msg);
    }

    private void bindContent(MessageRowHolder holder, MsgBean msg, boolean own) {
        if (holder.imageView != null) {
            // Sticker rows (12) load the sticker image animated; image rows 1 and 2 load a still
            // thumbnail.
            if (msg.getMessageType() == 12) {
                StickersMsgContent sticker = msg.getStickersMsgContent();
                holder.loadImageAnimated(sticker == null ? null : sticker.getImg(), holder.imageView, holder.longClickArea,
                        holder.maxWidth, holder.minWidth, own);
            } else {
                // The first non-empty source wins: the local thumbnail path, then the server
                // thumbnail path turned into a URL, then the second element of getMediaPath.
                String url = !TextUtils.isEmpty(msg.getLocalFileThumbPath()) ? msg.getLocalFileThumbPath()
                        : !TextUtils.isEmpty(msg.getThumbPath()) ? FileMsgUtils.getThumbUrl(msg.getThumbPath())
                        : FileMsgUtils.getMediaPath(msg).second;
                holder.loadImageSimple(url, holder.imageView, holder.longClickArea, holder.maxWidth, holder.minWidth, own);
            }
            // Image rows have no text, links or translation, so binding ends here.
            return;
        }
        holder.contentView.setText(contentText(msg, own));
        // The links in a text open in the app (click type 6); a long press on them is the bubble's.
        List<String> urls = msg.getTextMsgContent() == null ? null : msg.getTextMsgContent().getUrls();
        // Cleared when there are no urls, so a recycled text view no longer handles link touches.
        holder.contentView.setMovementMethod(urls == null ? null : LinkMovementMethod.getInstance());
        if (urls != null) {
            // Spans go on a copy of the text just set. Each url is found by its first occurrence,
            // so a url written twice is linked only at the first place.
            SpannableString text = new SpannableString(holder.contentView.getText());
            for (String url : urls) {
                int start = text.toString().indexOf(url);
                text.setSpan(new URLSpan(url) {
                    @Override
                    public void onClick(View widget) {
                        // Goes to the holder's content click listener set in onCreateViewHolder,
                        // which reports action type 6 with the url.
                        holder.contentClickListener.onUrlClick(url);
                    }
                }, start, start + url.length(), 0);
            }
            holder.contentView.setText(text);
            holder.contentView.setOnLongClickListener(v -> holder.longClickArea.performLongClick());
        }
        if (holder.translateView != null) {
            // A translation shows only when translate status is 2 and the translated text is not
            // empty. Otherwise the view is hidden and its text cleared, so a recycled row never
            // keeps another message's translation.
            TextMsgContent text = msg.getTranslateStatus() == 2 ? msg.getTextMsgContent() : null;
            holder.translateView.setVisibility(text == null || TextUtils.isEmpty(text.getRealShowTranslate()) ? View.GONE : View.VISIBLE);
            holder.translateView.setText(text == null ? null : text.getRealShowTranslate());
        }
    }

    private String contentText(MsgBean msg, boolean own) {
        // Text for non-image rows, chosen by the real message type. The default covers types with
        // no case, including those folded to view type 0.
        switch (msg.getMessageType()) {
            case 0:
            case 10:
                return FileMsgUtils.getTextContent(msg, false);
            case 3:
                return "\uD83D\uDCCD " + FileMsgUtils.getGeoAddress(msg);
            case 4: {
                // The duration comes from the content JSON in milliseconds and is shown in whole
                // seconds, at least 1: 2500 gives 2 and 400 gives 1. While playing, the progress
                // percent comes before it.
                long duration = JsonParser.parseString(msg.getContent()).getAsJsonObject().get("duration").getAsLong();
                return (msg.isPlay() ? "\u25A0 " + msg.getProgress() + "% " : "\u25B6 ") + Math.max(1, duration / 1000) + "\"";
            }
            case 5: {
                Pair<String, Long> file = FileMsgUtils.getFileInfo(msg);
                // File name, a line break, then the byte size in a fitting unit with two decimals.
                return file.first + "\n" + ConvertUtils.byte2FitMemorySize(file.second, 2);
            }
            case 8:
                // Names who withdrew: myNickname for own messages, the sender's nickname in a
                // group, chatName in a single chat.
                return StringUtils.getString(R.string.chat_row_withdrawn, own ? myNickname : isGroup ? msg.getFromNickName() : chatName);
            case 14:
                return StringUtils.getString(R.string.chat_row_red_packet);
            case 18:
                return StringUtils.getString(R.string.chat_row_forward);
            case 21: {
                GameStickersMsgContent game = msg.getmGameStickersMsgContent();
                // A game counts as played when its ext is "1". Until then the result is replaced
                // by a placeholder glyph. Type 1 and other game types get different prefix glyphs.
                boolean played = "1".equals(game.getGameStickersMessage().getExt());
                // playedGames.add returns false for an fp already handed over, so the listener
                // hears of each unplayed game once even though this runs on every bind. With no
                // listener set, the fp is not recorded, so a listener set later still gets it.
                if (!played && gameMsgListener != null && playedGames.add(msg.getFp())) {
                    gameMsgListener.onGameMsgPlay(msg.getFp(), msg);
                }
                return (game.getType() == 1 ? "\uD83C\uDFB2 " : "\u270C ") + (played ? game.getResult() : "\u2026");
            }
            case 100: {
                SystemMsgContent system = msg.getSystemMsgContent();
                // A missing system content gives an empty row text.
                return system == null ? "" : system.getText();
            }
            default:
                return StringUtils.getString(R.string.chat_row_message);
        }
    }

    /** Each received message (but voice, read when played, and tips) is reported read once. */
    private void reportRead(MsgBean msg) {
        int type = msg.getMessageType();
        // Skips when there is no listener, for own messages, for status 4 (already reported),
        // voice (4), withdrawn (8) and system (100) types, and when there is no server message id.
        if (readListener == null || msg.isMeSend() || msg.getSendStatus() == 4 || type == 4 || type == 8 || type == 100
                || TextUtils.isEmpty(msg.getsMsgId())) {
            return;
        }
        // Setting status 4 before reporting makes every later bind skip this message, so it is
        // reported once.
        msg.setSendStatus(4);
        // Example: sMsgId m1, fromRealUid u2 and fp f3 give the key m1_u2_f3.
        readListener.accept(msg.getsMsgId() + "_" + msg.getFromRealUid() + "_" + msg.getFp());
    }

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    /** Starts multi-select with the message at position selected. */
    public void enterMultiSelect(int position) {
        multiSelectMode = true;
        // Any earlier selection is dropped, so only this message starts selected. Every row is
        // rebound so they all show their check boxes.
        selectedFps.clear();
        selectedFps.add(msgList.get(position).getFp());
        notifyDataSetChanged();
        countChanged();
    }

    public void toggleSelect(int position) {
        String fp = msgList.get(position).getFp();
        // remove returns false when the fp was not selected, so one call flips the state.
        if (!selectedFps.remove(fp)) {
            selectedFps.add(fp);
        }
        notifyItemChanged(position);
        countChanged();
    }

    public void clearMultiSelect() {
        multiSelectMode = false;
        selectedFps.clear();
        // Rows are rebound so their check boxes hide; countListener is not called here.
        notifyDataSetChanged();
    }

    /** The selected messages in list order. */
    public List<MsgBean> getSelectedMsgs() {
        // Walks msgList rather than the set, so the order follows the list and fps no longer in
        // the list drop out.
        List<MsgBean> selected = new ArrayList<>();
        for (MsgBean msg : msgList) {
            if (selectedFps.contains(msg.getFp())) {
                selected.add(msg);
            }
        }
        return selected;
    }

    /**
     * Called by a holder with the new check state, so this sets the state rather than flipping it;
     * no row is rebound. Always returns true.
     */
    private boolean onItemSelectChanged(boolean checked, int position) {
        String fp = msgList.get(position).getFp();
        if (checked) {
            selectedFps.add(fp);
        } else {
            selectedFps.remove(fp);
        }
        countChanged();
        return true;
    }

    /** Forwarding needs at least one sent message of a forwardable type. */
    private void countChanged() {
        if (countListener == null) {
            return;
        }
        // Stays true unless some selected message passes the test. Example: a text (0) with status
        // 2 plus a call (20) gives count 2 with forwarding enabled; a lone text with status 1
        // gives count 1 with forwarding disabled.
        boolean forwardDisabled = true;
        List<MsgBean> selected = getSelectedMsgs();
        for (MsgBean msg : selected) {
            int status = msg.getSendStatus();
            if (FORWARDABLE.contains(msg.getMessageType()) && (status == 2 || status == 3 || status == 4)) {
                forwardDisabled = false;
            }
        }
        countListener.accept(selected.size(), forwardDisabled);
    }

    public void refreshByFp(String fp) {
        for (int i = 0; i < msgList.size(); i++) {
            // Rebinds only the first message with that fp; does nothing if none matches.
            if (msgList.get(i).getFp().equals(fp)) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    /** The row at position flashes on its next bind. */
    public void setHighlightPosition(int position) {
        // Nothing is rebound here; the flash happens when onBindViewHolder next binds that
        // position.
        highlightPosition = position;
    }

    /** Drops the screen's listeners (the screen is going). */
    public void release() {
        longClickListener = null;
        // Also cuts the content-click lambdas made in onCreateViewHolder, since they read this
        // field when clicked.
        clickListener = null;
        doneCallback = null;
        gameMsgListener = null;
        readListener = null;
        countListener = null;
    }

    public void setMyAvatar(String myAvatar) {
        this.myAvatar = myAvatar;
    }

    public void setMyNickname(String myNickname) {
        this.myNickname = myNickname;
    }

    public void setChatAvatar(String chatAvatar) {
        this.chatAvatar = chatAvatar;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    /** The peer's role name (Chinese, English) shown beside its messages in a one-to-one chat. */
    public void setRoleName(Pair<String, String> roleName) {
        this.roleName = roleName;
    }

    /** Group activity levels: members' labels show their level. */
    public void setActiveEnabled(boolean activeEnabled) {
        this.activeEnabled = activeEnabled;
    }

    /** The peer is disabled: taps on message contents do nothing. */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** The chat with oneself has no read marks. */
    public void setFileHelper(boolean fileHelper) {
        this.fileHelper = fileHelper;
    }

    /** Told when the avatar of a peer who is not a friend yet is tapped (a single chat). */
    public void setDoneCallback(BaseMessageHolder.DoneCallback doneCallback) {
        // Read during each bind, so only rows bound after this is set send avatar taps to it.
        this.doneCallback = doneCallback;
    }

    public void setOnMsgLongClickListener(BaseMessageHolder.ItemClickListener listener) {
        longClickListener = listener;
    }

    public void setOnMsgClickListener(BaseMessageHolder.MessageActionListener listener) {
        clickListener = listener;
    }

    public void setOnGameMsgListener(OnGameMsgListener listener) {
        gameMsgListener = listener;
    }

    public void setOnMsgReadListener(Consumer<String> listener) {
        readListener = listener;
    }

    public void setOnMultiSelectCountChangeListener(BiConsumer<Integer, Boolean> listener) {
        countListener = listener;
    }
}
