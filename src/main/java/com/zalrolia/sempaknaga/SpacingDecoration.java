/*
 * Gives every cell the same pixel inset on all four sides, whatever its position, so the outer
 * edges get only half the space.
 */
package com.zalrolia.sempaknaga;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the cells of a list or grid by the given number of dp: half of it on each side of a
 * cell, so that two neighbours stand the whole space apart.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpace;

    public SpacingDecoration(Context context, float dp) {
        // Converts dp to pixels, then halves: 4 dp at density 2 gives 4 px per side and 8 px
        // between cells.
        halfSpace = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
    }
}
