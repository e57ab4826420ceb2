/*
 * Gives the group notice editor its two views, the content text field and the pin checkbox, each
 * found by id once when bound.
 */
package com.valbevel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.valbevel.im.chat.R;

/** Binding of layout activity_group_notice. */
public final class ActivityGroupNoticeBinding implements ViewBinding {
    private final View rootView;
    public final EditText etContent;
    /**
     * Typed as CheckBox, exposing isChecked and setChecked without a cast.
     */
    public final CheckBox cbTop;

    private ActivityGroupNoticeBinding(View rootView) {
        this.rootView = rootView;
        etContent = rootView.findViewById(R.id.et_content);
        cbTop = rootView.findViewById(R.id.cb_top);
    }

    public static ActivityGroupNoticeBinding inflate(@NonNull LayoutInflater inflater) {
        // Both inflate and bind end in the private constructor; inflate first creates the layout
        // with no parent.
        return bind(inflater.inflate(R.layout.activity_group_notice, null, false));
    }

    public static ActivityGroupNoticeBinding bind(@NonNull View rootView) {
        return new ActivityGroupNoticeBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
