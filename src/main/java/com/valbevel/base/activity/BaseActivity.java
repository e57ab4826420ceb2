/*
 * Gives every screen a shared shell layout and places the subclass's content in it. onCreate sets
 * the shell, looks up the title-bar views, inflates the binding into the frame and registers the
 * back callback, then calls initView and then onEvent, so both can use mBinding and the title
 * views. One loading dialog is built on first use, reused for every later show, and dismissed when
 * the screen is destroyed.
 */
package com.valbevel.base.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.valbevel.base.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A screen with the app's title bar over its own layout; the bar shows once a title is set
 * (screens with a header of their own set none). The layout's binding {@code VB} is
 * inflated from the type argument given to BaseActivity (its static inflate(LayoutInflater)); then
 * initView() sets the screen up and onEvent() wires its listeners. Back (the key or the title
 * bar's arrow) first asks onHandleOnBackPressed(), which returns true when it consumed it;
 * otherwise the screen finishes.
 */
public abstract class BaseActivity<VB extends ViewBinding> extends AppCompatActivity {
    protected VB mBinding;
    /** Holds the screen's layout, under the title bar; its background is the page colour. */
    protected FrameLayout mFlRoot;
    protected View mIvLeftBack;
    protected TextView mTvTitle;
    protected TextView mTvRightSubTitle;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        mFlRoot = findViewById(R.id.flRoot);
        mIvLeftBack = findViewById(R.id.ivLeftBack);
        mTvTitle = findViewById(R.id.tvTitle);
        mTvRightSubTitle = findViewById(R.id.tvRightSubTitle);
        // The binding must exist before addView and before initView; a subclass that reads
        // mBinding before super.onCreate returns sees null.
        mBinding = inflateBinding();
        // Added with MATCH_PARENT both ways, because inflating without a parent drops the layout
        // root's own params; the content therefore fills the frame.
        mFlRoot.addView(mBinding.getRoot(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The callback is tied to this activity's lifecycle and is enabled from the start, so it
        // takes over from the default finish-on-back for as long as the screen lives.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!onHandleOnBackPressed()) {
                    finish();
                }
            }
        });
        // The arrow goes through the dispatcher instead of calling finish, so
        // onHandleOnBackPressed decides for both the arrow and the back key.
        click(mIvLeftBack, v -> getOnBackPressedDispatcher().onBackPressed());
        initView();
        onEvent();
    }

    @SuppressWarnings("unchecked")
    private VB inflateBinding() {
        Class<?> type = getClass();
        // Walks up from the concrete class to the direct subclass of BaseActivity, whose generic
        // superclass names VB. For example, with Detail extends Middle and Middle extends
        // BaseActivity<XBinding>, the loop stops at Middle and reads XBinding. That argument must
        // be a concrete class; a type variable there fails the cast to Class.
        while (type.getSuperclass() != BaseActivity.class) {
            type = type.getSuperclass();
        }
        Type bindingType = ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            // Because inflate is static, invoke gets null as its target. A binding class without a
            // public static inflate(LayoutInflater) surfaces as IllegalStateException.
            return (VB) ((Class<?>) bindingType).getMethod("inflate", android.view.LayoutInflater.class).invoke(null, getLayoutInflater());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot inflate " + bindingType, e);
        }
    }

    public abstract void initView();

    public abstract void onEvent();

    /** Returns true when the screen consumed the back press; false lets it close. */
    public boolean onHandleOnBackPressed() {
        return false;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Any title reveals the bar, and nothing here hides it again. setTitle(int) from Activity
        // also lands in this override.
        findViewById(R.id.flTitleBar).setVisibility(View.VISIBLE);
        mTvTitle.setText(title);
    }

    public void showRightTv(boolean show) {
        mTvRightSubTitle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightTvText(String text) {
        mTvRightSubTitle.setText(text);
    }

    /** In sp. */
    public void setRightTvTextSize(float size) {
        mTvRightSubTitle.setTextSize(size);
    }

    public void click(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void showLoadingDialog(String message) {
        // Built only once; later calls reuse the dialog and change only its message.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCancelable(false);
        }
        TextView messageTv = loadingDialog.findViewById(R.id.tvLoadingMessage);
        messageTv.setText(message);
        // A null or empty message hides the text line, so only the rest of the dialog layout
        // shows.
        messageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // Showing a window for a finishing activity can throw, so the show is skipped then; the
        // message text is still updated.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideDialog() {
        // Does nothing if the dialog was never built or is already hidden, so repeated calls are
        // harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        hideDialog();
        super.onDestroy();
    }
}
