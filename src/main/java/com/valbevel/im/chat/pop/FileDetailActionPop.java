/*
 * A two-entry popup whose open and forward taps both dismiss it first and then call the matching
 * ActionListener method. setActionListener returns this so it can be chained onto construction.
 */
package com.valbevel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;
import com.valbevel.im.chat.R;

/**
 * The file detail screen's menu: open (or download) the file, or forward it. A tap closes it and
 * tells the listener.
 */
public class FileDetailActionPop extends BasePopupView {
    public interface ActionListener {
        void onOpen();

        void onForward();
    }

    private ActionListener listener;

    public FileDetailActionPop(@NonNull Context context) {
        super(context);
    }

    public FileDetailActionPop setActionListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_file_detail_action;
    }

    @Override
    protected void onCreate() {
        // The listener is read at tap time, so setActionListener must have been called before the
        // user can tap.
        findViewById(R.id.tv_open).setOnClickListener(v -> {
            dismiss();
            listener.onOpen();
        });
        findViewById(R.id.tv_forward).setOnClickListener(v -> {
            dismiss();
            listener.onForward();
        });
    }
}
