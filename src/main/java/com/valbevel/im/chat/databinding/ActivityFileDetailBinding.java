/*
 * Binds the file detail layout: the file's thumbnail, name, size and extension, a not-supported
 * notice, and the download progress area with its bar, counters and button. Each view is found
 * once by id, so callers reach them as fields.
 */
package com.valbevel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.valbevel.im.chat.R;

/** Binding of layout activity_file_detail. */
public final class ActivityFileDetailBinding implements ViewBinding {
    private final View rootView;
    public final ImageView ivThumbFile;
    public final TextView tvFileName;
    public final TextView tvFileSize;
    public final TextView tvFileExtension;
    public final TextView tvNotSupport;
    public final View areaTvProgress;
    public final ProgressBar pbDownloadProgress;
    public final TextView tvProgressSize;
    public final TextView tvProgressTotal;
    /**
     * A plain View, so only click handling and visibility are available without a cast.
     */
    public final View btDownload;
    public final TextView tvDownloadProgress;

    private ActivityFileDetailBinding(View rootView) {
        this.rootView = rootView;
        // Field names are camelCase forms of the snake_case ids, so iv_thumb_file becomes
        // ivThumbFile.
        ivThumbFile = rootView.findViewById(R.id.iv_thumb_file);
        tvFileName = rootView.findViewById(R.id.tv_file_name);
        tvFileSize = rootView.findViewById(R.id.tv_file_size);
        tvFileExtension = rootView.findViewById(R.id.tv_file_extension);
        tvNotSupport = rootView.findViewById(R.id.tv_not_support);
        areaTvProgress = rootView.findViewById(R.id.area_tv_progress);
        // Typed as ProgressBar, so callers can set progress and max directly.
        pbDownloadProgress = rootView.findViewById(R.id.pb_download_progress);
        tvProgressSize = rootView.findViewById(R.id.tv_progress_size);
        tvProgressTotal = rootView.findViewById(R.id.tv_progress_total);
        btDownload = rootView.findViewById(R.id.bt_download);
        tvDownloadProgress = rootView.findViewById(R.id.tv_download_progress);
    }

    public static ActivityFileDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, then delegates to bind; the root is never attached here.
        return bind(inflater.inflate(R.layout.activity_file_detail, null, false));
    }

    public static ActivityFileDetailBinding bind(@NonNull View rootView) {
        // The only path to the private constructor besides inflate.
        return new ActivityFileDetailBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
