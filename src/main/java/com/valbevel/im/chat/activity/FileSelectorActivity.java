/*
 * Lists every file under the app's own external files directory and under the public Downloads
 * directory as one flat list, then returns the tapped file's path. addFiles walks each tree
 * depth-first, so a subfolder's files appear inline where that folder was listed.
 */
package com.valbevel.im.chat.activity;

import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.databinding.ActivitySimpleListBinding;
import com.valbevel.im.chat.R;

import java.io.File;
import java.util.ArrayList;

/** Picks a file of the app's storage or of Downloads; returns RESULT_OK with its path in "pathList". */
public class FileSelectorActivity extends BaseActivity<ActivitySimpleListBinding> {
    private final BaseQuickAdapter<File, BaseViewHolder> adapter = new BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_simple_row) {
        @Override
        protected void convert(@NonNull BaseViewHolder holder, File file) {
            holder.setText(R.id.tvName, file.getName()).setText(R.id.tvInfo, Formatter.formatFileSize(getContext(), file.length()));
        }
    };

    @Override
    public void initView() {
        setTitle(getString(R.string.file_selector_title));
        // App files are added before Downloads, so they come first in the list.
        addFiles(getExternalFilesDir(null));
        addFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        mBinding.rv.setAdapter(adapter);
    }

    private void addFiles(File dir) {
        // A null directory (no external storage) or a null listFiles result (unreadable, or not a
        // directory) adds nothing instead of failing.
        File[] children = dir == null ? null : dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                addFiles(child);
            } else {
                adapter.addData(child);
            }
        }
    }

    @Override
    public void onEvent() {
        adapter.setOnItemClickListener((a, view, position) -> {
            ArrayList<String> pathList = new ArrayList<>();
            // Only one path is returned, but it still goes into an ArrayList extra named pathList.
            pathList.add(adapter.getItem(position).getPath());
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("pathList", pathList));
            finish();
        });
    }
}
