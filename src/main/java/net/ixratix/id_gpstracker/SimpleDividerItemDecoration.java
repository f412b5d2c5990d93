/*
 * Draws a one-pixel divider under every attached child of a RecyclerView, painted over the items.
 * Each line spans the list's width inside its left and right padding.
 */
package net.ixratix.id_gpstracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a 1 px grey line under each row of a RecyclerView.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public SimpleDividerItemDecoration(Context context) {
        mDivider = new ColorDrawable(ContextCompat.getColor(context, android.R.color.darker_gray));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Only attached children are visited, so a row gets its line once it scrolls into view.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For example, a child ending at y 120 with a bottom margin of 4 gets a line from 124
            // to 125.
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + 1);
            mDivider.draw(c);
        }
    }
}
