/*
 * Collects thickness, colour and the last-line flag through chained setters. build then returns a
 * decoration that reserves the thickness below each qualifying row and paints it as a rectangle.
 * Left unset, the line is 1 dp and transparent, so only a gap shows.
 */
package com.valbevel.base.view.custom.xdivider.builder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;

/**
 * Builds the divider of a vertical list: a line of the given thickness (dp) and colour under each
 * item, under the last one only when setShowLastLine(true).
 */
public class XLinearBuilder {
    private float spacing = 1F;
    private int color = Color.TRANSPARENT;
    private boolean showLastLine;

    public XLinearBuilder(Context context) {
    }

    public XLinearBuilder setSpacing(float spacing) {
        this.spacing = spacing;
        return this;
    }

    public XLinearBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public XLinearBuilder setShowLastLine(boolean showLastLine) {
        this.showLastLine = showLastLine;
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        // Values are captured here, so setter calls after build do not change decorations already
        // built. SizeUtils.dp2px scales by screen density, so 1 dp at density 3 gives 3 px.
        int size = SizeUtils.dp2px(spacing);
        boolean showLast = showLastLine;
        Paint paint = new Paint();
        paint.setColor(color);
        return new RecyclerView.ItemDecoration() {
            private boolean hasLine(View view, RecyclerView parent, RecyclerView.State state) {
                // Counts items from the RecyclerView state; with showLast false and 5 items, only
                // position 4 gets no line.
                return showLast || parent.getChildAdapterPosition(view) < state.getItemCount() - 1;
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // A row without a line gets a zero offset, so no gap appears under it.
                outRect.set(0, 0, 0, hasLine(view, parent, state) ? size : 0);
            }

            @Override
            public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (hasLine(child, parent, state)) {
                        // Spans the width inside the list's padding, from the row's bottom down by
                        // size pixels.
                        canvas.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size, paint);
                    }
                }
            }
        };
    }
}
