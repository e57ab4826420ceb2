/*
 * Serves as the base RecyclerView view holder for chat message rows. Subclass constructors fill
 * the shared view fields (date, time, nickname, role, avatar, status icon), and then each bind
 * calls bindView, the setters and the bind helpers. Most tap handlers first check whether the
 * checkbox is visible, which marks selection mode, and toggle the row's selection instead of
 * reporting an action. Otherwise they report to MessageActionListener with a numeric action type
 * and the current adapter position. The flags readEnabled, interactionDisabled and roleVisible
 * must be set before binding, because they decide how the role label, the read-count icon and
 * content taps behave.
 */
package com.valbevel.im.chat.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.valbevel.base.http.api.GroupActiveConfigurationApi;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.netty.model.MsgBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import unnamed.FileMsgUtils;
import unnamed.ImageLoader;
import unnamed.MessageStore;
import unnamed.TimeFormatter;

public class BaseMessageHolder extends RecyclerView.ViewHolder {

    /**
     * Dimension resources are converted to pixels and read from the application context each time
     * a holder is constructed.
     */
    public final float maxWidth = Utils.getApp().getApplicationContext().getResources().getDimension(R.dimen.dp_200);
    public final float minWidth = Utils.getApp().getApplicationContext().getResources().getDimension(R.dimen.dp_85);
    public TextView dateView;
    public TextView nicknameView;
    public TextView roleView;
    public TextView roleNameView;
    public ImageView statusIcon;
    public CircleImageView avatarView;
    public TextView timeView;
    public CheckBox checkBox;
    public View bgView;
    /**
     * Comes from the constructor argument. bindRoleLabel reads it together with readEnabled.
     */
    public boolean roleVisible;
    public MessageActionListener messageListener;
    public ItemClickListener itemClickListener;
    public ItemSelectListener selectListener;
    public ContentClickListener contentClickListener;
    /**
     * When this is null or empty, bindSendStatus skips the stored-message lookup.
     */
    public String chatId;
    public boolean readEnabled;
    /**
     * Blocks only content taps in onContentClick. Avatar, role, status and resend taps still
     * report.
     */
    public boolean interactionDisabled;

    public interface DoneCallback {
        void onDone();
    }
    /**
     * Returns "" when the row's layout has no text content view.
     */
    public String getMessageText() {
        TextView textView = itemView.findViewById(R.id.item_message_text_content_tv);
        if (textView != null) {
            return textView.getText().toString();
        }
        return "";
    }
    /**
     * Returns the first index whose minimum score is at most the given score, so the list is
     * expected to run from the highest minimum down. For minimums [100, 50, 0], a score of 60
     * gives index 1. Returns -1 for a null or empty list, or when the score is below every
     * minimum.
     */
    public int findLevelIndex(List<GroupActiveConfigurationApi.Result.LevelsDTO> levels, long scoreValue) {
        if (levels == null) {
            return -1;
        }
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).getMinScore() <= scoreValue) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The Boolean is unboxed into the field, so a null argument throws. The selection background
     * starts fully transparent.
     */
    public BaseMessageHolder(@NonNull View itemView, Boolean roleVisible) {
        super(itemView);
        bgView = itemView.findViewById(R.id.bg_item);
        checkBox = itemView.findViewById(R.id.checkBox);
        if (bgView != null) {
            bgView.setAlpha(0);
        }
        this.roleVisible = roleVisible;
    }

    /**
     * INVISIBLE keeps the icon's space in the layout, so the row does not shift.
     */
    public void hideStatus() {
        if (statusIcon == null) return;
        statusIcon.setVisibility(View.INVISIBLE);
    }

    public void loadImageSimple(String url, ImageView imageView, View actionLayout, float maxWidth, float minWidth, boolean isOwn) {
        FileMsgUtils.display(imageView, actionLayout, url, maxWidth, minWidth, isOwn);
    }


    /**
     * Sets the role badge text, color, background and visibility from the role code, the user's
     * score level and whether levels are supported. Rows whose layout has no role view are
     * skipped.
     */
    public void bindRoleLabel(int role, long userScore, boolean supported, GroupActiveConfigurationApi.Result config) {
        if (roleView == null) {
            return;
        }
        // When read is disabled and roles are visible, the badge is cleared and hidden before any
        // level lookup.
        if (!readEnabled && roleVisible) {
            roleView.setText("");
            roleView.setVisibility(View.GONE);
            return;
        }
        String levelAlias = "";
        if (config != null) {
            List<GroupActiveConfigurationApi.Result.LevelsDTO> levels = config.getLevels();
            int levelIndex = findLevelIndex(levels, userScore);
            if (levelIndex != -1) {
                levelAlias = levels.get(levelIndex).getAlias();
            }
        }
        // The alias and a space prefix the role name only when supported. Alias "Gold" with role 1
        // gives "Gold " plus the admin string. With no matching level the alias is empty, and the
        // text starts with a space.
        String levelText = supported ? levelAlias + " " : "";
        // 1: admin, 2: owner, 3: no label
        switch (role) {
            case 1:
                roleView.setText(String.format("%s%s", levelText, StringUtils.getString(R.string.contact_group_admin)));
                roleView.setTextColor(ColorUtils.getColor(R.color.white));
                roleView.setBackgroundResource(R.drawable.bg_item_message_from_role_admin);
                roleView.setVisibility(View.VISIBLE);
                break;
            case 2:
                roleView.setText(String.format("%s%s", levelText, StringUtils.getString(R.string.contact_group_master)));
                roleView.setTextColor(ColorUtils.getColor(R.color.white));
                roleView.setBackgroundResource(R.drawable.bg_item_message_from_role_owner);
                roleView.setVisibility(View.VISIBLE);
                break;
            case 3:
                roleView.setText("");
                roleView.setVisibility(View.GONE);
                break;
            // Any other role code shows the bare level alias only when levels are supported. An
            // empty alias still makes the badge visible, with empty text.
            default:
                if (supported) {
                    roleView.setText(levelAlias);
                    roleView.setTextColor(ColorUtils.getColor(R.color.white));
                    roleView.setBackgroundResource(R.drawable.bg_item_message_from_role_nor);
                    roleView.setVisibility(View.VISIBLE);
                } else {
                    roleView.setText("");
                    roleView.setVisibility(View.GONE);
                }
                break;
        }
    }
    public void loadImageAnimated(String url, ImageView imageView, View actionLayout, float maxWidth, float minWidth, boolean isOwn) {
        FileMsgUtils.displayAnimated(imageView, actionLayout, url, maxWidth, minWidth, isOwn);
    }


    public void loadAvatar(String url) {
        if (avatarView == null) {
            return;
        }
        // The default avatar stands in both while the image loads and when the load fails.
        ImageLoader.getInstance().load(url)
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .into(avatarView);
    }

    public void loadImage(String url, ImageView imageView, boolean isOwn) {
        ImageLoader.getInstance().load(url, isOwn)
                .placeholder(R.drawable.error_image_icon)
                .error(R.drawable.error_image_icon)
                .into(imageView);
    }

    /**
     * applySingleDebouncing ignores repeated taps on the same view within a short interval, so one
     * tap reports one action.
     */
    public void bindResendClick(View view) {
        ClickUtils.applySingleDebouncing(view, this::onResendClick);
    }

    public void bindStatusClick(View view) {
        ClickUtils.applySingleDebouncing(view, this::onStatusClick);
    }

    /**
     * The bind-time position is passed to onContentClick as its viewId argument and is reported
     * alongside the current adapter position.
     */
    public void bindContentClick(View view, int position) {
        ClickUtils.applySingleDebouncing(view, v -> onContentClick(position, v));
    }

    public void bindItemClick() {
        ClickUtils.applySingleDebouncing(itemView, this::onItemClick);
    }

    /**
     * Declared final, so subclasses cannot change how the role badge is wired.
     */
    public final void bindRoleClick() {
        if (roleView == null) {
            return;
        }
        ClickUtils.applySingleDebouncing(roleView, this::onRoleClick);
    }
    public void bindItemLongClick(View view, int position) {
        // The bind-time position is handed to onItemLongClick.
        view.setOnLongClickListener(v -> onItemLongClick(position, view, v));
    }

    public void bindAvatarClick() {
        if (avatarView == null) {
            return;
        }
        ClickUtils.applySingleDebouncing(avatarView, this::onAvatarClick);
    }

    /**
     * A long press on the avatar is routed to onContentLongClick, which reports through
     * itemClickListener.onItemClick rather than through a long-click callback.
     */
    public void bindAvatarLongClick() {
        if (avatarView == null) {
            return;
        }
        avatarView.setOnLongClickListener(this::onContentLongClick);
    }


    /**
     * Needs dateView to be set by the subclass. Unlike setDate, this method has no null check.
     */
    public void setTimeVisible(boolean visible) {
        dateView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDate(long date) {
        if (dateView != null) {
            dateView.setText(TimeFormatter.formatDate(date));
        }
    }

    public void setTime(long time) {
        if (timeView != null) {
            timeView.setText(TimeFormatter.formatTime(time));
        }
    }

    /**
     * When hidden, the old text is left in place. Text is updated only when the view is shown.
     */
    public void setNickname(boolean visible, String nickname) {
        if (nicknameView == null) {
            return;
        }
        if (visible) {
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(nickname);
        } else {
            nicknameView.setVisibility(View.GONE);
        }
    }

    public void setRoleName(boolean visible, String roleName) {
        if (roleNameView == null) {
            return;
        }
        if (visible) {
            roleNameView.setVisibility(View.VISIBLE);
            roleNameView.setText(roleName);
        } else {
            roleNameView.setVisibility(View.GONE);
        }
    }

    public void setAvatarResource(int resId) {
        if (avatarView == null) {
            return;
        }
        avatarView.setImageResource(resId);
    }

    /**
     * bindRoleLabel and bindSendStatus read this flag, so set it before calling them.
     */
    public void setReadEnabled(boolean enabled) {
        readEnabled = enabled;
    }

    public void setInteractionDisabled(boolean disabled) {
        interactionDisabled = disabled;
    }

    public void setOnItemSelectChangeListener(ItemSelectListener listener) {
        selectListener = listener;
    }

    public void setChatId(String id) {
        chatId = id;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setMessageListener(MessageActionListener listener) {
        messageListener = listener;
    }

    /**
     * In onItemLongClick, itemCoordinate receives getBindingAdapterPosition, and position receives
     * the position captured at bind time.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(int position, View view, int itemCoordinate, BaseMessageHolder holder);
    }

    /**
     * Returning false vetoes a check, and toggleSelection then unchecks the box.
     */
    public interface ItemSelectListener {
        boolean onItemSelectChanged(boolean checked, int position);
    }

    /**
     * The action types sent from this holder are 0 for a content tap, 1 for a send-failed tap, 4
     * for an avatar, 7 for a status tap, 8 for resend and 9 for the role badge. viewId is -1 when
     * no view id applies.
     */
    public interface MessageActionListener {
        void onMessageAction(int itemPosition, int viewId, int actionType, boolean checked, String extra);
    }

    public interface ContentClickListener {
        void onUrlClick(String url);
    }

    /**
     * Leaving selection mode clears the highlight but keeps the checkbox's checked state. The row
     * itself is clickable only while selectable.
     */
    public void setSelectable(boolean selectable) {
        if (checkBox != null) {
            checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        }
        if (bgView != null && !selectable) {
            bgView.setAlpha(0);
        }
        itemView.setClickable(selectable);
    }

    /**
     * Sets the checkbox and the highlight together without calling selectListener, so the adapter
     * can restore selection state on bind.
     */
    public void applySelection(boolean selected) {
        if (checkBox != null) {
            checkBox.setChecked(selected);
        }
        if (bgView != null) {
            bgView.setAlpha(selected ? 1 : 0);
        }
    }

    /**
     * Acts only in selection mode. Outside it, a tap on the row does nothing here.
     */
    private void onItemClick(View view) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelection();
        }
    }

    /**
     * While selecting, this returns false so the long press is not consumed. Otherwise it returns
     * true even when no listener is set.
     */
    private boolean onItemLongClick(int position, View view, View clickedView) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (itemClickListener != null) {
            int adapterPosition = getBindingAdapterPosition();
            itemClickListener.onItemLongClick(position, view, adapterPosition, this);
        }
        return true;
    }

    /**
     * The avatar is reported as the clicked view in an onItemClick call, with the current adapter
     * position.
     */
    private boolean onContentLongClick(View view) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (itemClickListener != null) {
            int adapterPosition = getBindingAdapterPosition();
            itemClickListener.onItemClick(avatarView, adapterPosition);
        }
        return true;
    }

    /**
     * The order of checks matters: selection mode wins first, then interactionDisabled silences
     * the tap, and only then is action type 0 reported with viewId set to the bind-time position.
     */
    private void onContentClick(int viewId, View view) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelection();
            return;
        }
        if (interactionDisabled) {
            return;
        }
        if (messageListener != null) {
            int adapterPosition = getBindingAdapterPosition();
            messageListener.onMessageAction(adapterPosition, viewId, 0, false, null);
        }
    }

    /**
     * The listener is checked before selection mode, so without a listener a role tap does not
     * toggle selection either.
     */
    private void onRoleClick(View view) {
        if (messageListener == null) {
            return;
        }
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelection();
            return;
        }
        if (messageListener != null) {
            int adapterPosition = getBindingAdapterPosition();
            messageListener.onMessageAction(adapterPosition, -1, 9, false, null);
        }
    }

    /**
     * Tapping the unchecked status icon only toggles selection, and only in selection mode.
     */
    private void onItemCheckClick(View view) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelection();
        }
    }

    private void onStatusClick(View view) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelection();
            return;
        }
        if (messageListener != null) {
            int adapterPosition = getBindingAdapterPosition();
            messageListener.onMessageAction(adapterPosition, -1, 7, false, null);
        }
    }

    private void onAvatarClick(View view) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelection();
            return;
        }
        if (messageListener != null) {
            int adapterPosition = getBindingAdapterPosition();
            messageListener.onMessageAction(adapterPosition, -1, 4, false, null);
        }
    }

    /**
     * A tap on the read-count icon does nothing outside selection mode.
     */
    private void onReadStatusClick(View view) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelection();
        }
    }

    /**
     * A tap on the sending spinner does nothing outside selection mode.
     */
    private void onProgressClick(View view) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelection();
        }
    }

    /**
     * Reports the position captured when bindSendStatus ran, not the current adapter position.
     */
    private void onSendFailedClick(int position, View view) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelection();
            return;
        }
        if (messageListener != null) {
            messageListener.onMessageAction(position, -1, 1, false, null);
        }
    }

    private void onResendClick(View originalView) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelection();
            return;
        }
        if (messageListener != null) {
            int adapterPosition = getBindingAdapterPosition();
            messageListener.onMessageAction(adapterPosition, -1, 8, false, null);
        }
    }

    /**
     * The listener can veto a check by returning false, which unchecks the box. The background
     * follows the final state only when a listener is set and the row has a background.
     */
    private void toggleSelection() {
        // checkBox must be non-null here. Every caller reaches this only after checking that the
        // box is visible.
        checkBox.setChecked(!checkBox.isChecked());
        if (selectListener != null) {
            boolean checked = selectListener.onItemSelectChanged(checkBox.isChecked(), getBindingAdapterPosition());
            // Only a false return overrides the toggle. If the box went from checked to unchecked,
            // it stays unchecked whatever the listener returns. If it went to checked and the
            // listener returns false, it ends unchecked with the highlight at 0.
            if (!checked) {
                checkBox.setChecked(checked);
            }
            if (bgView != null) {
                bgView.setAlpha(checkBox.isChecked() ? 1f : 0f);
            }
        }
    }

    public View getBgView() {
        return bgView;
    }

    /**
     * Wires the avatar, avatar long-press and role clicks. Subclasses call this first and then
     * bind their own areas.
     */
    public void bindView(int position) {
        bindAvatarClick();
        bindAvatarLongClick();
        bindRoleClick();
    }

    /**
     * Returns "" when the layout has no translation view.
     */
    public String getTranslateText() {
        TextView translateTextView = itemView.findViewById(R.id.tv_translate);
        if (translateTextView != null) {
            return translateTextView.getText().toString();
        }
        return "";
    }

    public void setContentClickListener(ContentClickListener listener) {
        contentClickListener = listener;
    }

    public void bindSendStatus(int position, MsgBean bean, boolean isOwn) {
        if (statusIcon == null) {
            return;
        }
        // Refresh a sending or failed status from the stored copy of the message
        if (!TextUtils.isEmpty(chatId) && (bean.getSendStatus() == 1 || bean.getSendStatus() == -1)) {
            // The stored copy is found by chat id and the message's fp. Its status is written into
            // the passed bean, so the caller's object changes too.
            MsgBean dbBean = MessageStore.getInstance().queryMessage(chatId, bean.getFp());
            LogUtils.dTag("BaseMessageHolder", "handlerSendStatus: dbMsgBean != null   " + (dbBean != null));
            if (dbBean != null) {
                LogUtils.dTag("BaseMessageHolder", "handlerSendStatus: dbMsgBean != dbMsgBean.getSendStatus()   " + dbBean.getSendStatus());
                bean.setSendStatus(dbBean.getSendStatus());
            }
        }
        // Status codes are -1 failed, 1 sending and 4 read counts. Anything else shows the
        // unchecked (sent) icon for own messages.
        switch (bean.getSendStatus()) {
            // send failed
            case -1:

                statusIcon.clearAnimation();
                statusIcon.setVisibility(View.VISIBLE);

                statusIcon.setImageResource(R.drawable.ic_message_send_failed);

                // The listener is bound again on every call so that it matches the current status,
                // and here it captures the bind position for reporting.
                ClickUtils.applySingleDebouncing(statusIcon, v -> onSendFailedClick(position, v));

                break;


            // sending
            case 1:
                statusIcon.setVisibility(View.VISIBLE);
                // The sending animation is set only when the current drawable is non-null and is
                // not already an AnimationDrawable. If the icon has no drawable yet, nothing is
                // shown and no animation starts. The cast relies on the sending resource being an
                // animation list.
                if (statusIcon.getDrawable() != null && !(statusIcon.getDrawable() instanceof AnimationDrawable)) {
                    statusIcon.setImageResource(R.drawable.progress_message_sending);
                    AnimationDrawable animationDrawable = (AnimationDrawable) statusIcon.getDrawable();
                    if (!animationDrawable.isRunning())
                        animationDrawable.start();
                }

                ClickUtils.applySingleDebouncing(statusIcon, v -> onProgressClick(v));

                break;


            case 4:
                statusIcon.clearAnimation();
                // The icon is hidden for others' messages in this state and shown for own.
                if (!isOwn) {
                    statusIcon.setVisibility(View.INVISIBLE);
                } else {
                    statusIcon.setVisibility(View.VISIBLE);
                    // With reads enabled and, for example, 3 of 5 recipients read, a generated
                    // bitmap shows the counts. At 5 of 5, or with reads disabled, the checked icon
                    // is shown instead.
                    if (readEnabled && bean.getSendReadCount() < bean.getSendTotalCount()) {
                        Context context = itemView.getContext();
                        Bitmap bitmap = FileMsgUtils.createReadStatusIcon(context, bean.getSendTotalCount(), bean.getSendReadCount());
                        statusIcon.setImageBitmap(bitmap);
                    } else {
                        statusIcon.setImageResource(R.drawable.ic_check_box_checked);
                    }
                }

                ClickUtils.applySingleDebouncing(statusIcon, v -> onReadStatusClick(v));
                break;
            default:
                statusIcon.clearAnimation();
                if (!isOwn) {
                    statusIcon.setVisibility(View.INVISIBLE);
                } else {
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.ic_check_box_uncheck);
                }

                // Rebinding here replaces whichever status click handler an earlier bind left on
                // this recycled icon.
                ClickUtils.applySingleDebouncing(statusIcon, v -> onItemCheckClick(v));

                break;

        }

    }

}
