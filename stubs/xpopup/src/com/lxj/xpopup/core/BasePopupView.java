/*
 * Stand-in for XPopup's BasePopupView (com.lxj.xpopup is not served from any repository): written
 * from the app's own popups and PopupBuilder, with only the members they use. A popup is a layer
 * over the whole activity: a backdrop (dimmed when hasShadowBg) that dismisses the popup on a tap
 * when dismissOnTouchOutside, with the popup's own layout (getImplLayoutId) on it, centred unless
 * the layout gives a layout_gravity. Back dismisses it when dismissOnBackPressed (and is taken by
 * the popup either way); autoOpenSoftInput focuses its first field and opens the keyboard;
 * xPopupCallback hears of the dismiss.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import com.lxj.xpopup.interfaces.XPopupCallback;

public abstract class BasePopupView extends FrameLayout {
    public boolean hasShadowBg = true;
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    public boolean autoOpenSoftInput;
    public XPopupCallback xPopupCallback;
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (dismissOnBackPressed) {
                dismiss();
            }
        }
    };
    private boolean created;

    public BasePopupView(@NonNull Context context) {
        super(context);
    }

    /** The popup's own layout. */
    protected abstract int getImplLayoutId();

    /** Runs once, when the popup's layout has been inflated, before it is first shown. */
    protected void onCreate() {
    }

    /**
     * No opening animation plays here. XPopup's show animates the popup in.
     */
    public BasePopupView show() {
        Activity activity = activity();
        if (getParent() != null || activity == null || activity.isFinishing()) {
            return this;
        }
        if (!created) {
            created = true;
            View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            LayoutParams params = (LayoutParams) content.getLayoutParams();
            if (params.gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
                params.gravity = Gravity.CENTER;
            }
            content.setClickable(true);
            addView(content);
            setOnClickListener(v -> {
                if (dismissOnTouchOutside) {
                    dismiss();
                }
            });
            onCreate();
        }
        setBackgroundColor(hasShadowBg ? 0x80000000 : Color.TRANSPARENT);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (activity instanceof ComponentActivity) {
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        if (autoOpenSoftInput && getChildAt(0).requestFocus()) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(findFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
        return this;
    }

    public boolean isShow() {
        return getParent() != null;
    }

    /**
     * The popup is removed at once and onDismiss runs at once. XPopup's dismiss first plays a
     * closing animation and tells the callback only after it.
     */
    public void dismiss() {
        backCallback.remove();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (xPopupCallback != null) {
                xPopupCallback.onDismiss(this);
            }
        }
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
