/*
 * A minimal SmartRefreshLayout footer: the constructor centers one ProgressBar, and setNoMoreData
 * shows or hides it as the layout reports whether pages remain.
 */
package com.valbevel.base.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The footer of the paged lists' refresh layout: a spinner while the next page loads, none once
 * everything is loaded (the layout needs a footer that takes the no-more-data state).
 */
public class LoadMoreFooter extends SimpleComponent implements RefreshFooter {
    private final ProgressBar progressBar;

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        progressBar = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT keeps the spinner in the middle of the footer whatever its size.
        params.addRule(CENTER_IN_PARENT);
        addView(progressBar, params);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        progressBar.setVisibility(noMoreData ? GONE : VISIBLE);
        // Returning true tells the layout that this footer handles the no-more-data state itself.
        return true;
    }
}
