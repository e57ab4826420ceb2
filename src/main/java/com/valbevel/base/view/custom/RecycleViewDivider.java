/*
 * Item decoration that reserves space after each row in getItemOffsets and paints the drawable
 * into that space in onDraw. Both ask hasLine, so gaps and lines always match. The drawable's
 * intrinsic height (vertical lists) or width (horizontal lists) sets the thickness.
 */
package com.valbevel.base.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/** Draws a drawable between the rows of a list; noLastLine leaves the last row without one. */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Drawable divider;
    private final boolean noLastLine;

    public RecycleViewDivider(Context context, int orientation, @DrawableRes int drawableId, boolean noLastLine) {
        this.orientation = orientation;
        // Loaded once here; the same Drawable is given new bounds and drawn for every row.
        this.divider = ContextCompat.getDrawable(context, drawableId);
        this.noLastLine = noLastLine;
    }

    private int size() {
        return orientation == RecyclerView.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
    }

    private boolean hasLine(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        // With noLastLine false every row qualifies. With it true and 5 items, positions 0 to 3
        // pass (3 < 4) and position 4 fails.
        return !noLastLine || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!hasLine(view, parent)) {
            return;
        }
        // Vertical lists get the gap below the row; horizontal lists get it to the row's right.
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(child, parent)) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                // Spans the list's width inside its padding, starting at the row's bottom edge.
                // For example, a 2 px drawable under a row ending at y=100 fills 100 to 102.
                divider.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size());
            } else {
                divider.setBounds(child.getRight(), parent.getPaddingTop(), child.getRight() + size(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }
}
