/*
 * A CustomRightBluePopup preset with the re-upload text and button label. setOnReUploadListener
 * adapts the one-method listener to the base confirm callback and returns this for chaining.
 */
package com.valbevel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.valbevel.base.view.custom.CustomRightBluePopup;
import com.valbevel.im.chat.R;

/** Offers to upload a file message's file again after its upload failed. */
public class FileReUploadPop extends CustomRightBluePopup {
    public interface OnReUploadListener {
        void onReUpload();
    }

    public FileReUploadPop(@NonNull Context context) {
        super(context, null, context.getString(R.string.chat_pop_reupload_content), context.getString(R.string.chat_pop_reupload));
    }

    public FileReUploadPop setOnReUploadListener(OnReUploadListener listener) {
        // The method reference binds listener right away, so a null listener throws here rather
        // than at tap time.
        setOnConfirmClickListener(listener::onReUpload);
        return this;
    }
}
