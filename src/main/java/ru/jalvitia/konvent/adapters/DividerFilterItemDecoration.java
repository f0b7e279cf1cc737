/*
 * Draws a divider after each RecyclerView item and lets the adapter leave out chosen positions by
 * implementing IDecorationFilter. getItemOffsets reserves room below an item (vertical) or to its
 * right (horizontal), equal to the divider's intrinsic height or width. onDraw paints the divider
 * into that room for each child on screen. Both paths ask the same filter, so a rejected position
 * gets neither room nor a line. Both constructors set vertical orientation, with the divider taken
 * either from the theme's listDivider attribute or from the caller.
 */
package ru.jalvitia.konvent.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class DividerFilterItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The adapter itself implements this, rather than passing it in; returning false for a
     * position removes that item's divider and its spacing.
     */
    public interface IDecorationFilter {
        boolean shouldDrawDecorator(int adapterPosition);
    }

    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public Drawable mDivider;
    public int mOrientation;
    /**
     * A scratch rectangle reused for every child while drawing, so no Rect is allocated per child.
     */
    public final Rect mBounds = new Rect();

    public DividerFilterItemDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = LinearLayoutManager.VERTICAL;
    }

    public DividerFilterItemDecoration(Drawable divider) {
        mDivider = divider;
        mOrientation = LinearLayoutManager.VERTICAL;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final RecyclerView.Adapter<?> adapter = parent.getAdapter();
        final int itemPosition = parent.getChildAdapterPosition(view);

        // An adapter that does not implement the filter gets a divider under every item.
        if (adapter instanceof IDecorationFilter) {
            if (!((IDecorationFilter) adapter).shouldDrawDecorator(itemPosition)) {
                return;
            }
        }
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager nothing is drawn, since the child bounds below come from it.
        if (parent.getLayoutManager() == null) {
            return;
        }

        final RecyclerView.Adapter<?> adapter = parent.getAdapter();
        IDecorationFilter filter = null;
        if (adapter instanceof IDecorationFilter) {
            filter = (IDecorationFilter) adapter;
        }

        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent, filter);
        } else {
            drawHorizontal(c, parent, filter);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent, @Nullable IDecorationFilter filter) {
        final int left;
        final int right;

        c.save();
        // With clipToPadding the divider spans only between the side paddings, and the canvas is
        // clipped to the padded area so dividers of items scrolled under the padding stay hidden;
        // otherwise it spans the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (filter != null) {
                final int position = parent.getChildAdapterPosition(child);
                // A negative position (a child with no adapter position, such as one being
                // removed) skips the filter and still gets a divider.
                if (position >= 0 && ! filter.shouldDrawDecorator(position)) {
                    continue;
                }
            }

            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            // The decorated bounds include the offset reserved in getItemOffsets, so the divider
            // fills the last intrinsic-height pixels of the item's slot, and adding translationY
            // makes it follow an animating item. Example: a bounds bottom of 200, translationY of
            // 10.4 and divider height of 2 give bottom 210 and top 208.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
        c.restore();
    }

    private void drawHorizontal(Canvas c, RecyclerView parent, @Nullable IDecorationFilter filter) {
        final int top;
        final int bottom;

        c.save();
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (filter != null) {
                final int position = parent.getChildAdapterPosition(child);
                if (position >= 0 && ! filter.shouldDrawDecorator(position)) {
                    continue;
                }
            }

            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            // This mirrors the vertical case along x: the divider fills the rightmost
            // intrinsic-width pixels of the slot, shifted by translationX.
            final int right = mBounds.right + Math.round(child.getTranslationX());
            final int left = right - mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
        c.restore();
    }
}
