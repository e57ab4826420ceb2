package com.valbevel.im.chat.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valbevel.base.http.api.UserInfoApi;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.adapter.EmojiFragmentAdapter;
import com.valbevel.im.chat.adapter.EmojiPackageAdapter;
import com.valbevel.im.chat.adapter.QuickEmojiAdapter;
import com.valbevel.im.chat.bean.BigEmojiPackage;
import com.valbevel.im.chat.bean.EmojiBean;
import com.valbevel.im.chat.bean.EmojiPackage;
import com.valbevel.im.chat.bean.StickersBean;
import com.valbevel.im.chat.view.audio.AudioRecorderButton;
import com.valbevel.im.chat.view.audio.VoicePlayingIcon;
import com.valbevel.imsdk.netty.model.TextMsgContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.DebugConfig;
import unnamed.EmojiManager;
import unnamed.EmojiRegistry;
import unnamed.FeatureSwitch;
import unnamed.KeyboardObserver;
import unnamed.PermissionHelper;
import unnamed.UserSettings;
import com.blankj.utilcode.util.KeyboardUtils;
import unnamed.ToastHelper;

public class ChatBottomBar extends LinearLayout {
    private static final int DEFAULT_EMOJI_PANEL_HEIGHT = 300;
    private static final int MAX_INPUT_LENGTH = 512;

    public AppCompatActivity activity;
    public ChatInputEditText inputEdt;
    public ImageView leftMenuIv;
    public LinearLayout emojiPanel;
    public ConstraintLayout audioPanel;
    public ImageView sendAudioIv;
    public ImageView emojiIv;
    public ImageView sendIv;
    public ConstraintLayout quoteLayout;
    public TextView quoteNameTv;
    public TextView quoteContentTv;
    public ImageView quoteDeleteIv;
    public ImageView emojiSearchIv;
    public ViewPager2 emojiViewPager;
    public EmojiFragmentAdapter emojiFragmentAdapter;
    public List<EmojiPackage> emojiPackages;
    public View contentView;
    public ImageView menuImageIv;
    public ImageView menuFileIv;
    public ImageView menuVideoIv;
    public ImageView menuVoiceIv;
    public ImageView menuEnvelopeIv;
    public ImageView menuCollectIv;
    public ImageView menuGeoIv;
    public ImageView menuTranslateIv;
    public RecyclerView customRecyclerView;
    public OnBottomMenuClickListener menuListener;
    public boolean showEmojiNav = true;
    public LinearLayout chatLayout;
    public View anchorView;
    public String atText;
    public InputMethodManager inputMethodManager;
    public KeyboardObserver keyboardObserver;
    public RecyclerView navRecyclerView;
    public EmojiPackageAdapter emojiPackageAdapter;
    public int softInputHeight;
    public String softInputHeightKey = "softInputHeight";
    public SharedPreferences mSharedPreferences;
    public int maxLength;
    public ChatActionListener actionListener;
    public boolean quoteShown = false;
    public View rootView;
    public AudioRecorderButton audioRecorderButton;
    public LinearLayout voiceLayout;
    public TextView voiceLengthTv;
    public TextView pressTipsTv;
    public VoicePlayingIcon voicePlayingIcon;
    public TextView tipsTv;
    public TextView privateChatTv;
    public View chatArea;
    public RecyclerView quickEmojiRv;

    public EmojiFragmentAdapter.EmojiClickListener emojiClickListener=new EmojiFragmentAdapter.EmojiClickListener() {
        @Override
        public void onEmojiSelected(View view, EmojiBean item) {
            if (item.itemType == 2) {
                return;
            }
            String emojiCodeSelected = EmojiRegistry.emojiNames[item.index];
            String inputText = inputEdt.getText().toString();
            if ((maxLength > 0 ? maxLength : MAX_INPUT_LENGTH) < inputText.length() + emojiCodeSelected.length()) {
                return;
            }
            int selectionEnd = Selection.getSelectionEnd(getInput().getText());
            if (inputEdt.getText() == null) {
                inputEdt.append(emojiCodeSelected);
            } else if (selectionEnd == -1) {
                inputEdt.append(emojiCodeSelected);

            } else {
                inputEdt.getText().insert(selectionEnd, emojiCodeSelected);
            }
        }

        @Override
        public void onEmojiDeleted() {
            inputEdt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }

        @Override
        public void onStickerSelected(StickersBean stickerBean) {
            if (actionListener != null) {
                actionListener.onStickerSelected(stickerBean);
            }
        }
    };
    public List<Integer> emojiCodes;
    public EmojiManager.EmojiModifyListener emojiModifyListener = new EmojiManager.EmojiModifyListener() {
        @Override
        public void onPackagesChanged() {
            reloadEmojiPackages();
        }

        @Override
        public void onEmojiPageChanged() {
            refreshEmojiPage();
        }
    };
    public boolean keyboardChangeEnabled = true;
    public boolean recyclerTouchEnabled = true;

    public ChatBottomBar(Context context) {
        super(context);
        init(context, null);
    }

    public ChatBottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        UserSettings userSettings = UserSettings.getInstance();
        UserInfoApi.UserInfo userInfo = userSettings.getUserInfo();
        String uid = userInfo == null ? "" : userInfo.getUserUid();
        EmojiManager.getInstance().init(context, uid);
    }

    public final void init(Context context, AttributeSet attrs) {
        activity = (AppCompatActivity) context;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mSharedPreferences = context.getSharedPreferences(softInputHeightKey, Context.MODE_PRIVATE);
        softInputHeight = mSharedPreferences.getInt("soft_input_height", 0);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_chat_layout, this, true);
        chatLayout = rootView.findViewById(R.id.chat_layout);
        quoteLayout = rootView.findViewById(R.id.bottom_quote_layout);
        quoteNameTv = rootView.findViewById(R.id.bottom_quote_name_tv);
        quoteContentTv = rootView.findViewById(R.id.bottom_quote_content_tv);
        quoteDeleteIv = rootView.findViewById(R.id.bottom_quote_delete_iv);
        privateChatTv = rootView.findViewById(R.id.tv_private_chat);
        inputEdt = rootView.findViewById(R.id.bottom_input_edt);
        leftMenuIv = rootView.findViewById(R.id.bottom_left_menu_iv);
        anchorView = rootView.findViewById(R.id.bottom_chat_pop_anchor_view);
        chatArea=rootView.findViewById(R.id.area_chat);
        emojiIv = rootView.findViewById(R.id.bottom_emoji_iv);
        sendIv = rootView.findViewById(R.id.bottom_send_iv);
        sendAudioIv = rootView.findViewById(R.id.bottom_send_audio);
        menuImageIv = rootView.findViewById(R.id.bottom_menu_image_iv);
        menuFileIv = rootView.findViewById(R.id.bottom_menu_file_iv);
        menuVideoIv = rootView.findViewById(R.id.bottom_menu_video_iv);
        menuVoiceIv = rootView.findViewById(R.id.bottom_menu_voice_iv);
        menuEnvelopeIv = rootView.findViewById(R.id.bottom_menu_envelope_iv);
        menuCollectIv = rootView.findViewById(R.id.bottom_menu_collect_iv);
        menuGeoIv = rootView.findViewById(R.id.bottom_menu_geo_iv);
        menuTranslateIv = rootView.findViewById(R.id.bottom_menu_translate_iv);
        quoteContentTv.setFilters(new InputFilter[]{
                new EmojiRegistry(getContext(), 18)
        });
        setMaxLength(MAX_INPUT_LENGTH);
        emojiCodes = new ArrayList<>();
        for (int i = 0; i < EmojiRegistry.emojiIds.length; i++) {
            emojiCodes.add(EmojiRegistry.emojiIds[i]);
        }
        initClickListeners();
        initInputListeners();
        // 快速表情列表，添加预设的几种表情
        quickEmojiRv = rootView.findViewById(R.id.chat_quick_emoji_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 7);
        quickEmojiRv.setLayoutManager(gridLayoutManager);
        List<EmojiBean> emojiBeanList = new ArrayList<>();
        emojiBeanList.add(new EmojiBean(R.drawable.e_02_joy, 1, emojiCodes.indexOf(R.drawable.e_02_joy)));
        emojiBeanList.add(new EmojiBean(R.drawable.e_04_sweat_smile, 1, emojiCodes.indexOf(R.drawable.e_04_sweat_smile)));
        emojiBeanList.add(new EmojiBean(R.drawable.e_23_sob, 1, emojiCodes.indexOf(R.drawable.e_23_sob)));
        emojiBeanList.add(new EmojiBean(R.drawable.e_03_heart_eyes, 1, emojiCodes.indexOf(R.drawable.e_03_heart_eyes)));
        emojiBeanList.add(new EmojiBean(R.drawable.e_07_yum, 1, emojiCodes.indexOf(R.drawable.e_07_yum)));
        emojiBeanList.add(new EmojiBean(R.drawable.e_12_scream, 1, emojiCodes.indexOf(R.drawable.e_12_scream)));
        emojiBeanList.add(new EmojiBean(R.drawable.e_14_smirk, 1, emojiCodes.indexOf(R.drawable.e_14_smirk)));
        BaseQuickAdapter quickEmojiAdapter = new QuickEmojiAdapter(emojiBeanList);
        quickEmojiRv.setAdapter(quickEmojiAdapter);
        quickEmojiAdapter.setOnItemClickListener((adapter, view, position) -> onQuickEmojiClick(emojiBeanList, adapter, view, position));
        // 添加表情更新监听
        EmojiManager.getInstance().addOnEmojiModifyListener(emojiModifyListener);
        // 更新底部菜单的可见性
        updateMenuVisibility();
    }

    public final void initClickListeners() {
        quoteDeleteIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearQuote();
            }
        });
        emojiIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmojiPanel(softInputHeight);
                if (emojiPanel != null && emojiPanel.isShown()) {
                    fixContentHeight();
                    hideEmojiPanel(true);
                    scheduleScrollToBottom();
                } else {
                    if (KeyboardUtils.isSoftInputVisible(activity)) {
                        fixContentHeight();
                        showEmojiLayout();
                        scheduleScrollToBottom();
                    } else {
                        showEmojiLayout();
                    }
                    reloadEmojiPackages();
                    refreshEmojiPage();
                    hideAudioPanel();
                    updateSendButton(true);
                }
            }
        });
        sendIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    String text = inputEdt.getText().toString();
                    actionListener.onSendClick(text, getAtInfo());
                }
            }
        });

        sendAudioIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                hideEmojiPanel(false);
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupAudioRecording();
                    }
                }, 200);
            }
        });

        ClickUtils.applySingleDebouncing(menuImageIv, this::onImageMenuClick);
        ClickUtils.applySingleDebouncing(menuCollectIv, this::onCollectMenuClick);
        ClickUtils.applySingleDebouncing(menuEnvelopeIv, this::onEnvelopeMenuClick);
        ClickUtils.applySingleDebouncing(menuFileIv, this::onFileMenuClick);
        ClickUtils.applySingleDebouncing(menuVideoIv, this::onVideoMenuClick);
        ClickUtils.applySingleDebouncing(menuVoiceIv, this::onVoiceMenuClick);
        ClickUtils.applySingleDebouncing(menuGeoIv, this::onGeoMenuClick);
        ClickUtils.applySingleDebouncing(menuTranslateIv, this::onTranslateMenuClick);
    }

    public final void initInputListeners() {
        // 输入框添加触摸事件的监听，主要为了隐藏表情布局
        inputEdt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (null != emojiPanel && emojiPanel.isShown()) {
                        fixContentHeight();
                        hideEmojiPanel(true);
                        hideAudioPanel();
                        scheduleScrollToBottom();
                    }

                }
                return false;
            }
        });
        // 监听输入框的焦点事件
        inputEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideAudioPanel();
                    // 有焦点时显示发送按钮
                    updateSendButton(true);
                }
            }
        });
        // 回车事件不做处理
        inputEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        inputEdt.setOnMentionInputListener(new ChatInputEditText.MentionInputListener() {
            @Override
            public void onMentionInput(String text) {
                if (text.equals("@") || text.equals("＠")) {
                    if (actionListener != null) {
                        actionListener.onMentionTriggered();
                    }
                }
            }
        });
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mSharedPreferences = activity.getSharedPreferences(softInputHeightKey, Context.MODE_PRIVATE);
    }

    private void onImageMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1000);
        }
    }

    private void onCollectMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1004);
        }
    }

    public ImageView getCollectMenuWidget() {
        return menuCollectIv;
    }

    private void onEnvelopeMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1007);
        }
    }

    public ImageView getImageMenuWidget() {
        return menuImageIv;
    }

    private void onFileMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1003);
        }
    }

    public ImageView getFileMenuWidget() {
        return menuFileIv;
    }

    private void onVideoMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1001);
        }
    }

    public ImageView getVideoCallMenuWidget() {
        return menuVideoIv;
    }

    private void onVoiceMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1002);
        }
    }

    public ImageView getVoiceCallMenuWidget() {
        return menuVoiceIv;
    }

    private void onGeoMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1005);
        }
    }

    public ImageView getGeoMenuWidget() {
        return menuGeoIv;
    }

    private void onTranslateMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1006);
        }
    }

    public ImageView getTranslateMenuWidget() {
        return menuTranslateIv;
    }

    public void setOnChatBottomMenuClickListener(OnBottomMenuClickListener inputMenuListener) {
        this.menuListener = inputMenuListener;
    }

    public void setChatActionListener(ChatActionListener listener) {
        this.actionListener = listener;
    }

    private void onQuickEmojiClick(List<EmojiBean> emojiBeanList, BaseQuickAdapter adapter, View view, int position) {
        EmojiBean bean = emojiBeanList.get(position);
        if (bean.getItemType() == 2) {
            return;
        }
        updateSendButton(true);
        if (emojiClickListener != null) {
            emojiClickListener.onEmojiSelected(view, bean);
        }
    }

    private void onEmojiSearchClick(View view) {
        if (actionListener != null) {
            actionListener.onEmojiSearchClick();
        }
    }

    public void setmEnableKeyboardChange(boolean enableKeyboardChange) {
        this.keyboardChangeEnabled = enableKeyboardChange;
    }

    public void setmEnabledRecyclerViewTouch(boolean enabledRecyclerViewTouch) {
        this.recyclerTouchEnabled = enabledRecyclerViewTouch;
    }

    public ChatBottomBar setCustomRecyclerView(RecyclerView customRecyclerView) {
        this.customRecyclerView = customRecyclerView;
        return this;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        keyboardObserver = new KeyboardObserver(activity, contentView);
        keyboardObserver.setListener(new KeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean showing, int offset) {
                if (!keyboardChangeEnabled) {
                    return;
                }
                if (showing) {
                    RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
                    Objects.requireNonNull(layoutManager);
                    layoutManager.scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
                }
                int softInputHeight = mSharedPreferences.getInt("soft_input_height", 0);
                if (softInputHeight <= 0) {
                    mSharedPreferences.edit().putInt("soft_input_height", offset).apply();
                    ChatBottomBar.this.softInputHeight = offset;
                }
            }

            @Override
            public int getOffset() {
                return 0;
            }
        });
        getRecyclerView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!recyclerTouchEnabled) {
                    return false;
                }
                hideEmojiPanel(false);
                hideSoftInput();
                hideAudioPanel();
                if (getInput() != null) {
                    if (getInput().getText().length() == 0 && !quoteShown) {
                        updateSendButton(false);
                    } else {
                        updateSendButton(true);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmojiManager.getInstance().removeOnEmojiModifyListener(emojiModifyListener);
        if (keyboardObserver != null) {
            keyboardObserver.release();
        }
    }

    private RecyclerView getRecyclerView() {
        if (customRecyclerView == null) {
            return contentView.findViewById(R.id.chat_rv);
        }
        return customRecyclerView;
    }

    public TextView getQuoteContent() {
        if (rootView != null) {
            return quoteContentTv;
        }
        return null;
    }

    public final void showEmojiPanel(int height) {
        if (emojiPanel == null) {
            View panel = ((ViewStub) rootView.findViewById(R.id.bottom_emoji_stub)).inflate();
            emojiPanel = panel.findViewById(R.id.emoji_panel_ll);
            emojiSearchIv = panel.findViewById(R.id.emoji_search_iv);
            navRecyclerView = panel.findViewById(R.id.rv_emoji_nav);
            ViewGroup.LayoutParams lp = emojiPanel.getLayoutParams();
            lp.height = Math.max(height, dpToPx(DEFAULT_EMOJI_PANEL_HEIGHT));
            emojiPanel.setLayoutParams(lp);
            emojiViewPager = panel.findViewById(R.id.vp);
            initEmojiPanel(activity, emojiSearchIv, navRecyclerView);
        }
    }

    public final void showEmojiLayout() {
        int softInputHeight = this.softInputHeight;
        if (softInputHeight <= 0) {
            softInputHeight = dpToPx(DEFAULT_EMOJI_PANEL_HEIGHT);
        }
        hideSoftInput();
        softInputHeight = Math.max(softInputHeight, dpToPx(DEFAULT_EMOJI_PANEL_HEIGHT));
        emojiPanel.getLayoutParams().height = softInputHeight;
        emojiIv.setImageResource(R.drawable.ic_chat_emoji_checked);
        emojiPanel.setVisibility(VISIBLE);
        emojiPanel.requestLayout();
        RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
        Objects.requireNonNull(layoutManager);
        layoutManager.scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }

    public final void showAudioPanel() {
        audioPanel.setVisibility(VISIBLE);
        audioPanel.requestLayout();
        RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
        Objects.requireNonNull(layoutManager);
        layoutManager.scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }

    public final void hideAudioPanel() {
        if (audioPanel != null && audioPanel.isShown()) {
            audioPanel.setVisibility(GONE);
        }
    }

    public final void hideEmojiPanel(boolean showKeyboard) {
        if (emojiPanel != null && emojiPanel.isShown()) {
            emojiPanel.setVisibility(GONE);
            emojiIv.setImageResource(R.drawable.ic_chat_emoji);
            if (showKeyboard) {
                showSoftKeyboard();
            }
        }
    }

    public final void hideSoftInput() {
        if (inputEdt == null) {
            return;
        }
        inputEdt.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(inputEdt.getWindowToken(), 0);
    }

    public final void showSoftKeyboard() {
        if (inputEdt == null) {
            return;
        }
        inputEdt.requestFocus();
        inputEdt.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(inputEdt, 0);
                RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
                Objects.requireNonNull(layoutManager);
                layoutManager.scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
            }
        });
    }

    public final void fixContentHeight() {
        LinearLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = contentView.getHeight();
        lp.weight = 0;
    }

    private void adjustEmojiWeight() {
        LinearLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.weight = 1;
        if (null != emojiPanel && emojiPanel.isShown()) {
            emojiPanel.requestLayout();
        }
    }

    public final void scheduleScrollToBottom() {
        inputEdt.postDelayed(new Runnable() {
            @Override
            public void run() {
                adjustEmojiWeight();
            }
        }, 250);
    }

    public final void buildAtText(ArrayList<String> atName, ArrayList<String> atIds) {
        atText = "";
        StringBuilder atTextTemp = new StringBuilder();
        for (int i = 0; i < atIds.size(); i++) {
            if (TextUtils.isEmpty(atName.get(i))) {
                atTextTemp.append(atIds.get(i)).append(" ").append("@");
            } else {
                atTextTemp.append(atName.get(i)).append(" ").append("@");
            }
        }
        atText = atTextTemp.toString();
        if (!atText.isEmpty()) {
            atText = atText.substring(0, atText.length() - 1);
        }
    }

    public void insertMention(String name, String nickName) {
        if (chatArea.getVisibility() == GONE) {
            return;
        }
        if (inputEdt == null) {
            return;
        }
        insertAtMention(name, nickName, true);
    }

    public void insertMentionAt(String name, String nickName, boolean keepPrecedingChar) {
        if (chatArea.getVisibility() == GONE) {
            return;
        }
        if (!keepPrecedingChar) {
            int index = inputEdt.getSelectionEnd();
            if (index > 0) {
                inputEdt.getText().delete(index - 1, index);
            }
        }
        insertAtMention(name, nickName, false);

    }

    public final void insertAtMention(String name, String nickName, boolean openKeyboard) {
        if (chatArea.getVisibility() == GONE) {
            return;
        }
        if (inputEdt == null) {
            return;
        }
        if (name == null || name.isEmpty()) {
            return;
        }
        List<String> atIds = new ArrayList<>();
        atIds.add(name);
        List<String> atName = new ArrayList<>();
        atName.add(nickName);
        /* 处理@的格式 */
        buildAtText((ArrayList<String>) atName, (ArrayList<String>) atIds);
        /* 将@对象的名称加入到映射表中 */
        Map<String, String> mentionMap = new HashMap<>();
        mentionMap.put("@" + atText, name);
        /* 设置绘制@ */
        inputEdt.setMentionMap(mentionMap);
        /* 获取输入框的当前光标 */
        int selectionIndex = inputEdt.getSelectionEnd();
        /* 创建一个带有@样式的字符串 */
        SpannableStringBuilder spannableStringBuilder;
        if (selectionIndex != -1) {
            String at = "@" + atText;
            spannableStringBuilder = new SpannableStringBuilder(at);
            // 给@文本设置前景色
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ColorUtils.getColor(R.color.colorPrimary)),
                    0, at.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 添加@的SpannableStringBuilder
            inputEdt.getText().insert(selectionIndex, spannableStringBuilder);
            inputEdt.setSelection(selectionIndex + at.length());
        }
        if (!openKeyboard || KeyboardUtils.isSoftInputVisible(activity)) {
            return;
        }

        boolean fixContent = false;
        if ((emojiPanel != null && emojiPanel.isShown()) ||
                (audioPanel != null && audioPanel.isShown())) {
            fixContentHeight();
            fixContent = true;
        }
        hideAudioPanel();
        updateSendButton(true);
        hideEmojiPanel(false);
        if (fixContent) {
            scheduleScrollToBottom();
        }

        recyclerTouchEnabled = false;
        inputEdt.requestFocus();
        inputMethodManager.showSoftInput(inputEdt, 0);
        inputEdt.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerTouchEnabled = true;
            }
        }, 1000);
    }

    public ArrayList<HashMap<String, Object>> getAtInfo() {
        if (inputEdt != null) {
            ArrayList<HashMap<String, Object>> mentionList = inputEdt.getMentionList();
            Collections.sort(mentionList, new Comparator<HashMap<String, Object>>() {
                @Override
                public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                    int start1 = (int) o1.get("start");
                    int start2 = (int) o2.get("start");
                    if (start1 < start2) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
            return mentionList;
        }
        return null;
    }

    public void clearInput() {
        inputEdt.setText("");
    }

    public void addLeftMenuClick(View.OnClickListener listener) {
        leftMenuIv.setOnClickListener(listener);
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void onInputBlur() {
        boolean panelShown = emojiPanel != null && emojiPanel.isShown();
        if (!panelShown && (getInput() == null || getInput().getText().length() <= 0) && !quoteShown) {
            inputEdt.clearFocus();
            updateSendButton(false);
        }
    }

    public void showQuote(String name, String message) {
        if (chatArea.getVisibility() == GONE) {
            clearQuote();
            return;
        }
        quoteShown = true;
        quoteLayout.setVisibility(VISIBLE);
        quoteNameTv.setText(getResources().getString(R.string.chat_quote_name_template, name));
        quoteContentTv.setText(message);
        if (emojiPanel != null && emojiPanel.isShown()) {
            fixContentHeight();
            hideEmojiPanel(true);
            scheduleScrollToBottom();
        } else {
            showSoftKeyboard();
        }
    }

    public void clearQuote() {
        quoteLayout.setVisibility(GONE);
        quoteNameTv.setText("");
        quoteContentTv.setText("");
        if (actionListener != null) {
            actionListener.onQuoteCleared();
        }
        quoteShown = false;
    }

    public final void updateSendButton(boolean showSend) {
        if (showSend) {
            sendAudioIv.setVisibility(GONE);
            sendIv.setVisibility(VISIBLE);
        } else {
            sendAudioIv.setVisibility(VISIBLE);
            sendIv.setVisibility(GONE);
        }
    }

    public EditText getInput() {
        if (rootView != null) {
            if (inputEdt == null) {
                inputEdt = rootView.findViewById(R.id.bottom_input_edt);
            }
            return inputEdt;
        }
        return null;
    }

    public void showPrivateChat(String chatTarget) {
        chatArea.setVisibility(GONE);
        privateChatTv.setVisibility(VISIBLE);
        quickEmojiRv.setVisibility(GONE);
        clearQuote();
        clearInput();
        setPrivateChatText(chatTarget);
    }

    public void setPrivateChatText(String text) {
        if (privateChatTv.getVisibility()==VISIBLE) {
            privateChatTv.setText(text);
        }
    }

    public void hidePrivateChat() {
        setPrivateChatText("");
        privateChatTv.setVisibility(GONE);
        chatArea.setVisibility(VISIBLE);
        quickEmojiRv.setVisibility(VISIBLE);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        inputEdt.setFilters(new InputFilter[]{
                new EmojiRegistry(getContext(), 16),
                new InputFilter.LengthFilter(maxLength <= 0 ? MAX_INPUT_LENGTH : maxLength)
        });
    }

    public void setInputTextWithAt(String text, List<TextMsgContent.AtUser> atUserList) {
        String[] splits = text.split("\\u000B");
        if (splits.length > 1) {
            for (int i = 0; i < splits.length; i++) {
                String split = splits[i];
                int index = atUserList.indexOf(new TextMsgContent.AtUser(split));
                if (index >= 0) {
                    insertMentionAt(split, atUserList.get(index).getName().substring(1), true);
                } else {
                    if (i != 0 && split.length() > 1) {
                        split = split.substring(1);
                    }
                    inputEdt.append(split);
                }
            }
        } else {
            inputEdt.setText(text);
        }
    }

    public final int dpToPx(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public final void setupAudioRecording() {
        initAudioPanel();
        showAudioPanel();
        if (null != audioRecorderButton) {
            audioRecorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
                @Override
                public void onRecordStart() {
                }

                @Override
                public void onRecordError() {
                    ToastHelper.showText(getResources().getString(R.string.audio_toast_error));
                }

                @Override
                public void onRecordFinished(String recordFilePath) {
                    if (actionListener != null) {
                        actionListener.onAudioRecorded(recordFilePath);
                    }
                }

                @Override
                public void onRecordCancelled(boolean tooShort) {
                    if (tooShort) {
                        ToastHelper.showText(getResources().getString(R.string.audio_toast_too_short));
                    } else {
                        ToastHelper.showText(getResources().getString(R.string.audio_toast_cancel));
                    }
                }
            });
            audioRecorderButton.setChangeStateListener(new AudioRecorderButton.StateChangeListener() {
                @Override
                public void onStateChanged(int state) {
                    voiceLayout.setVisibility(View.VISIBLE);
                    pressTipsTv.setVisibility(View.GONE);
                    if (state == 2) {
                        voiceLayout.setBackgroundResource(R.drawable.shape_click);
                        audioRecorderButton.setBackgroundResource(R.drawable.ic_audio_press);
                        tipsTv.setText(getResources().getString(R.string.audio_slide_cancel_send));
                        chatLayout.setVisibility(View.GONE);
                        quickEmojiRv.setVisibility(View.GONE);
                    } else if (state == 3) {
                        voiceLayout.setBackgroundResource(R.drawable.shape_click);
                        audioRecorderButton.setBackgroundResource(R.drawable.ic_audio_press);
                        tipsTv.setText(getResources().getString(R.string.audio_slide_cancel_send));
                    } else if (state == 4) {
                        audioRecorderButton.setBackgroundResource(R.drawable.ic_audio_cancel);
                        voiceLayout.setBackgroundResource(R.drawable.audio_tips_bg_cancel);
                        tipsTv.setText(getResources().getString(R.string.audio_up_cancel_send));
                    } else if (state == 5) {
                        voiceLayout.setBackgroundResource(R.drawable.shape_click);
                        audioRecorderButton.setBackgroundResource(R.drawable.ic_audio_normal);
                        tipsTv.setText(getResources().getString(R.string.audio_slide_cancel_send));
                        voiceLayout.setVisibility(View.GONE);
                        pressTipsTv.setVisibility(View.VISIBLE);
                        chatLayout.setVisibility(View.VISIBLE);
                        quickEmojiRv.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public final void initAudioPanel() {
        if (audioPanel == null) {
            PermissionHelper.request(new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(@NonNull List<String> granted) {

                }

                @Override
                public void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied) {
                    ToastHelper.showText(getResources().getString(R.string.audio_toast_permission_denied));
                }
            }, android.Manifest.permission.RECORD_AUDIO);
            View panel = ((ViewStub) rootView.findViewById(R.id.bottom_audio_stub)).inflate();
            audioPanel = panel.findViewById(R.id.audio_panel_ll);
            audioRecorderButton = panel.findViewById(R.id.record_button);
            voiceLayout = panel.findViewById(R.id.layout_voice);
            voiceLengthTv = panel.findViewById(R.id.tv_voice_length);
            audioRecorderButton.setVoiceLength(voiceLengthTv);
            pressTipsTv = panel.findViewById(R.id.tv_press_tips);
            voicePlayingIcon = panel.findViewById(R.id.image_audio_voice);
            tipsTv = panel.findViewById(R.id.tv_tips);
            audioRecorderButton.setVoiceImage(voicePlayingIcon);
            voiceLengthTv.setText(getResources().getString(R.string.audio_length, "0"));
        }
    }

    public final void initEmojiPanel(AppCompatActivity activity, ImageView emojiSearchIv, RecyclerView navRecyclerView) {
        if (this.showEmojiNav) {
            emojiPackages = EmojiManager.getDefaultPackages();
        } else {
            emojiPackages = EmojiManager.getFavoritePackages();
            emojiSearchIv.setVisibility(GONE);
            navRecyclerView.setVisibility(GONE);
            rootView.findViewById(R.id.ll_emoji_bottom).setVisibility(GONE);
        }
        List<BigEmojiPackage> bigPackages = EmojiManager.getInstance().getBigPackages();
        emojiPackages.addAll(bigPackages);
        emojiFragmentAdapter = new EmojiFragmentAdapter(activity, emojiClickListener, emojiPackages);
        emojiViewPager.setOffscreenPageLimit(20);
        emojiViewPager.setAdapter(emojiFragmentAdapter);
        emojiViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (emojiPackages != null) {
                    for (int i = 0; i < emojiPackages.size(); i++) {
                        emojiPackages.get(i).isSelect = false;
                    }
                    if (position < emojiPackages.size()) {
                        emojiPackages.get(position).isSelect = true;
                        if (navRecyclerView != null) {
                            navRecyclerView.smoothScrollToPosition(position);
                        }
                    }
                }
                if (emojiPackageAdapter != null) {
                    emojiPackageAdapter.notifyDataSetChanged();
                }
            }
        });
        emojiSearchIv.setOnClickListener(this::onEmojiSearchClick);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        navRecyclerView.setLayoutManager(linearLayoutManager);
        navRecyclerView.setHasFixedSize(true);
        int currentItem = emojiViewPager.getCurrentItem();
        if (currentItem < emojiPackages.size()) {
            emojiPackages.get(currentItem).isSelect = true;
        }
        emojiPackageAdapter = new EmojiPackageAdapter(emojiPackages);
        emojiPackageAdapter.setOnItemClickListener((adapter, view, position) -> {
            onEmojiPackageSelected(adapter, view, position);
        });
        navRecyclerView.setAdapter(emojiPackageAdapter);
    }

    private void onEmojiPackageSelected(BaseQuickAdapter adapter, View view, int position) {
        if (emojiPackages != null) {
            for (int i = 0; i < emojiPackages.size(); i++) {
                emojiPackages.get(i).isSelect = false;
            }
            if (position < emojiPackages.size()) {
                emojiPackages.get(position).isSelect = true;
            }
        }
        if (emojiViewPager != null) {
            emojiViewPager.setCurrentItem(position);
        }
    }

    public void reloadEmojiPackages() {
        EmojiManager.getInstance().loadPackages(new Utils.Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int currentItem = emojiViewPager.getCurrentItem();
                            String currentSelId = emojiPackages.get(currentItem).id;
                            List<EmojiPackage> packages = showEmojiNav ? EmojiManager.getDefaultPackages() : EmojiManager.getFavoritePackages();
                            List<BigEmojiPackage> bigPackages = EmojiManager.getInstance().getBigPackages();
                            emojiPackages.clear();
                            emojiPackages.addAll(packages);
                            emojiPackages.addAll(bigPackages);
                            boolean reselect = false;
                            if (currentItem < emojiPackages.size() &&
                                    emojiPackages.get(currentItem).id.equals(currentSelId)) {
                                emojiPackages.get(currentItem).isSelect = true;
                                reselect = true;
                            }
                            emojiFragmentAdapter.notifyDataSetChanged();
                            emojiPackageAdapter.notifyDataSetChanged();
                            if (!reselect && emojiViewPager != null) {
                                emojiViewPager.setCurrentItem(0);
                            }
                            emojiFragmentAdapter.refreshAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void refreshEmojiPage() {
        try {
            if (emojiViewPager != null) {
                int currentItem = emojiViewPager.getCurrentItem();
                emojiFragmentAdapter.refreshPage(currentItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMenuItemVisible(int menuId, boolean visible) {
        switch (menuId) {
            case 1000:
                menuImageIv.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1003:
                menuFileIv.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1001:
                menuVideoIv.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1002:
                menuVoiceIv.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1004:
                menuCollectIv.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1005:
                menuGeoIv.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1006:
                menuTranslateIv.setVisibility(visible ? VISIBLE : GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 根据开关状态，更新菜单栏的可见性
     */
    public void updateMenuVisibility() {
        // 根据文件开关的状态来设置菜单的可见性
        String fileSwitch = UserSettings.getInstance().getFileSwitch();
        if ("true".equals(fileSwitch)) {
            menuFileIv.setVisibility(VISIBLE);
        } else {
            menuFileIv.setVisibility(GONE);
        }

        // 根据图片开关的状态来设置菜单的可见性
        String imageSwitch = UserSettings.getInstance().getImageSwitch();
        if ("true".equals(imageSwitch)) {
            menuImageIv.setVisibility(VISIBLE);
        } else {
            menuImageIv.setVisibility(GONE);
        }

        // 根据翻译功能开关的状态来设置菜单的可见性
        menuTranslateIv.setVisibility(DebugConfig.translateEnabled ? VISIBLE : GONE);

        int visibility = GONE;
        if (FeatureSwitch.envelopeFlag && DebugConfig.envelopeEnabled) {
            visibility = VISIBLE;
        }
        menuEnvelopeIv.setVisibility(visibility);
    }

    public interface OnBottomMenuClickListener {

        void onMenuItemClick(int action);
    }

    public interface ChatActionListener {
        void onSendClick(String content, ArrayList<HashMap<String, Object>> atInfo);

        void onMentionTriggered();

        void onQuoteCleared();

        void onAudioRecorded(String path);

        void onEmojiSearchClick();

        void onStickerSelected(StickersBean stickerBean);
    }

}
