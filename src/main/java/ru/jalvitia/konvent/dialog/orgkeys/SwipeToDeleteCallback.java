/*
 * Lets the rows of a RecyclerView be swiped left or right to remove them through the adapter, and
 * paints what each swipe uncovers. onSwiped hands the row's layout position to the adapter's
 * remove. onChildDraw moves the row by dX and dY itself and lifts it above its siblings while the
 * finger is down. It then draws a grey background, a blurred shade along that background's top
 * edge, and a delete icon on the side the row is leaving. The rectangles and paints are fields
 * that are reused on every draw frame, and the adapter's context supplies the icon and the blur
 * radius.
 */
package ru.jalvitia.konvent.dialog.orgkeys;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ru.jalvitia.konvent.R;

public final class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    public final RectF bgRect = new RectF();
    public final RectF shadowRect = new RectF();
    public final Paint bgPaint = new Paint();
    public final Paint shadowPaint;
    public OrgKeyRecyclerViewAdapter mAdapter;
    public Drawable icon;
    /**
     * Extra pixels the background reaches past the uncovered edge, so that it also runs under the
     * moving row.
     */
    public int backgroundCornerOffset = 20;

    public SwipeToDeleteCallback(OrgKeyRecyclerViewAdapter adapter) {
        // No drag directions are given, so rows can't be dragged; swipes work in both horizontal
        // directions.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        mAdapter = adapter;
        icon = ContextCompat.getDrawable(mAdapter.getContext(),
                R.drawable.baseline_delete_dark_24dp);
        bgPaint.setColor(0xffeeeeee);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(0xffbcbcbc);
        // The blur radius is 2 dp in pixels; for example, a density of 3 gives 6 px.
        float dipRadius = mAdapter.getContext().getResources().getDisplayMetrics().density * 2;
        shadowPaint.setMaskFilter(new BlurMaskFilter(dipRadius, BlurMaskFilter.Blur.NORMAL));

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Returning false rejects every move, so rows are never reordered.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.remove(viewHolder.getLayoutPosition());
    }

    @Override
    public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        final View itemView = viewHolder.itemView;
        // Elevation is only changed from Lollipop on, and only while the user is still touching
        // the row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isCurrentlyActive) {
            // The tag holds the row's elevation from before it was lifted; it uses the key of
            // recyclerview's ItemTouchHelper, whose default clearView restores that value. If the
            // tag is already set, the row was lifted earlier in this gesture and is left as it is.
            Object originalElevation = itemView.getTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation);
            if (originalElevation == null) {
                originalElevation = ViewCompat.getElevation(itemView);
                // lift the dragged item above all other children
                final int childCount = recyclerView.getChildCount();
                float max = 0;
                for (int i = 0; i < childCount; i++) {
                    final View child = recyclerView.getChildAt(i);
                    if (child == itemView) {
                        continue;
                    }
                    final float elevation = ViewCompat.getElevation(child);
                    if (elevation > max) {
                        max = elevation;
                    }
                }
                // One above the highest sibling; for example, siblings at 0 and 4 give the row 5.
                float newElevation = 1f + max;
                ViewCompat.setElevation(itemView, newElevation);
                itemView.setTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation, originalElevation);
            }
        }

        // super.onChildDraw is not called, so the row has to be translated here.
        itemView.setTranslationX(dX);
        itemView.setTranslationY(dY);

        // The same gap is used vertically and horizontally; for example, a 72 px row with a 24 px
        // icon gives 24 px above the icon, below it, and between it and the edge.
        int iconMargin = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + icon.getIntrinsicHeight();

        if (dX > 0) {
            int iconLeft = itemView.getLeft() + iconMargin;
            int iconRight = itemView.getLeft() + iconMargin + icon.getIntrinsicWidth();
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // The background runs from the row's left edge to the uncovered width plus
            // backgroundCornerOffset. For example, left 0 and dX 300 give a right edge of 320.
            bgRect.set(itemView.getLeft(), itemView.getTop(), itemView.getLeft()
                    + ((int) dX) + backgroundCornerOffset, itemView.getBottom());

        } else if (dX < 0) {
            // A left swipe mirrors the right swipe, measuring the icon and the background from the
            // row's right edge.
            int iconLeft = itemView.getRight() - iconMargin - icon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // For example, a right edge of 1080 and dX of -300 give a background from 760 to 1080.
            bgRect.set(itemView.getRight() + ((int) dX) - backgroundCornerOffset,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom());

        } else {
            // With dX of 0 nothing is uncovered, so nothing is drawn, although the row has already
            // been positioned.
            return;
        }

        // The shade is a 60 px strip just above the background. Because of the clip, only the part
        // of its blur that spreads below the top edge shows, as a soft shade inside the
        // background.
        shadowRect.set(bgRect.left, bgRect.top - 60f, bgRect.right, bgRect.top);

        // save and restore keep the clip from affecting later drawing on the same canvas.
        c.save();
        c.clipRect(bgRect);
        c.drawRect(bgRect, bgPaint);
        c.drawRect(shadowRect, shadowPaint);
        icon.draw(c);
        c.restore();
    }
}
