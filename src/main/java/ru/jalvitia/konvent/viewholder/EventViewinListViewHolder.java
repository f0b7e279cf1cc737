/*
 * Binds one event row of a list. setItem fills in the time, title, details, background and status
 * markers. The single check box toggles going or, for a led event, drops leading. Check changes go
 * through onCheckedChanged, which writes through Db, updates the event, has EventManager recompute
 * visiting and conflicts, notifies the listener and repaints the background via setBgColor.
 * ignoreUpdates is raised during setItem so that setting the box from code does not trigger those
 * writes, and the Checkable methods only keep a flag for the root's drawable state.
 */
package ru.jalvitia.konvent.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import java.util.regex.Pattern;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.fragments.ItemListFragment2;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.manager.EventsStatsManager;
import ru.jalvitia.konvent.model.DateUtil;
import ru.jalvitia.konvent.model.PageDescriptions;
import ru.jalvitia.konvent.util.UiUtil;
import ru.jalvitia.konvent.view.IVisitChangedListener;
import ru.jalvitia.konvent.view.SpacerView;
import ru.jalvitia.lib.model.ItemContainer$ItemListener;

public final class EventViewinListViewHolder extends MyItemRecyclerViewAdapter.ViewHolder
        implements Checkable, CompoundButton.OnCheckedChangeListener {
    public final ViewGroup mRoot;
    public final TextView title;
    public final TextView details;
    public final TextView rateItView;
    public final TextView timeStart;
    public final CheckBox iShallGo;
    public final SpacerView categoryMarker;
    public final View nowMarker;
    public final View overMarker;
    public final ImageView itemHasNotesView;

    /**
     * Checked state for Checkable, separate from the going check box. Changes refresh the root's
     * drawable state.
     */
    public boolean mChecked = false;
    public Event mEvent;
    public ZoneId timeZoneId;
    public Pattern[] fts;

    public ItemContainer$ItemListener<Event> itemClickListener;


    public IVisitChangedListener iShallGoChangedListener;

    /**
     * When set, rows that are not visited but have possible conflicts selected get their own
     * background in setBgColor.
     */
    public boolean markAllConflicts;


    public EventViewinListViewHolder(ViewGroup parent, int typeRow) {
        // The parent passed in is used as the row itself: no layout is inflated, and all views are
        // looked up inside it.
        super(parent, typeRow);
        ViewGroup v = parent;
        mRoot = v;
        iShallGo = v.findViewById(R.id.iWillGo);
        title = v.findViewById(R.id.t_title);
        details = v.findViewById(R.id.details);
        this.categoryMarker = v.findViewById(R.id.categoryMarker);
        timeStart = v.findViewById(R.id.timeStart);
        nowMarker = v.findViewById(R.id.now);
        overMarker = v.findViewById(R.id.over);
        rateItView = v.findViewById(R.id.t_rateIt);
        this.itemHasNotesView = v.findViewById(R.id.itemHasNotesView);
        // If the notes icon can't be loaded, the exception is swallowed and the image stays unset.
        try {
            Drawable drawable = AppCompatResources.getDrawable(v.getContext(), R.drawable.ic_speaker_notes);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            itemHasNotesView.setImageDrawable(drawable);
        } catch (Exception e) {

        }

        // The box's checked state is not saved and restored with view state, because setItem sets
        // it for each bound event. The root also adds its children's states to its own drawable
        // state.
        iShallGo.setSaveEnabled(false);
        mRoot.setAddStatesFromChildren(true);
        iShallGo.setOnCheckedChangeListener(this);

        mRoot.setSaveEnabled(true);

        // Clicks on the row go to the item listener with the event currently bound.
        mRoot.setOnClickListener(v1 -> {
            if (itemClickListener != null) {
                ((ItemListFragment2) itemClickListener).onItemClicked(mEvent);
            }
        });

        itemHasNotesView.setOnClickListener(v12 -> Main2Activity.showPage(mRoot.getContext(), PageDescriptions.editNote(mEvent)));

        // The same star drawable is put on both the left and the right of the rate text.
        VectorDrawableCompat compat  = VectorDrawableCompat.create(mRoot.getResources(), R.drawable.ic_star_accent_24dp, null);
        compat.setBounds(0, 0, compat.getIntrinsicWidth(), compat.getIntrinsicHeight());
        rateItView.setCompoundDrawables(compat, null, compat, null);
    }

    /**
     * Raised by setItem while it sets the check box from code, so that onCheckedChanged skips its
     * writes meanwhile. It is lowered only at the very end of setItem.
     */
    public boolean ignoreUpdates;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreUpdates) return;

        final Context context = mRoot.getContext();

        // For a led event the box is drawn as leading and checked, so any tap removes leading and
        // restores the going drawable. In that case the going flag is left as it was and the stats
        // manager is not told. Otherwise the tap sets going to the new checked state.
        if (mEvent.isILead()) {
            Db.writer(context).writeEventILead(mEvent, false, null);
            mEvent.setILead(false);
            iShallGo.setButtonDrawable(R.drawable.chk_i_go);

        } else {
            Db.writer(context).writeEventIShallGo(mEvent, isChecked, null);
            mEvent.setiShallGo(isChecked);

            if (mEvent.getCategory() == null || !mEvent.getCategory().isMeal()) {
                EventsStatsManager.instance.notifyEvent(mRoot.getContext(), mEvent);
            }

        }

        // Both branches end with EventManager recomputing visiting and conflicts, then the
        // listener, then the background, which depends on the updated conflicts.
        EventManager.getInstance(context).eventVisitingUpdated(mEvent);
        EventManager.getInstance(context).updateConflicts(mEvent);
        if (iShallGoChangedListener != null) ((ItemListFragment2) iShallGoChangedListener).onIVisitChanged();
        setBgColor();
    }

    /**
     * The first matching case wins: visited with conflicts, visited without conflicts, then not
     * visited but marked as a possible conflict while markAllConflicts is on. Otherwise the color
     * is 0, a fully transparent background.
     */
    public final void setBgColor() {
        mRoot.setBackgroundColor(
                (mEvent.isiVisit()
                ? (mEvent.hasConflicts()
                ?0x40FF8000
                :0x2000FF00)
                : (markAllConflicts && mEvent.isPossibleConflictsSelected())
                ?0x40FFFF00
                : 0));
    }

    @Override
    public final void setChecked(boolean checked) {
        // The drawable state is refreshed only on a real change, whereas toggle always flips and
        // refreshes.
        if(mChecked != checked) {
            mChecked = checked;
            mRoot.refreshDrawableState();
        }
    }

    @Override
    public final void toggle() {
        mChecked = !mChecked;
        mRoot.refreshDrawableState();
    }
    @Override
    public final boolean isChecked() {
        return mChecked;
    }



    public final void setItem(Event item, ZoneId timeZone) {
        // Returns early only when both the new and the current event are null. Rebinding the same
        // non-null event still redraws everything.
        if  (mEvent == item && mEvent == null) return;

        this.mEvent = item;
        timeZoneId = timeZone;


        ignoreUpdates = true;
        // A led event shows the leading drawable, checked. Otherwise the box shows going and is
        // enabled when the event can be visited or is already visited, so an existing choice can
        // still be undone.
        if (item.isILead()) {
            iShallGo.setButtonDrawable(R.drawable.chk_i_lead_large);
            iShallGo.setChecked(true);
            // Enabled again, since a recycled row may have been disabled for an event one can't
            // go to, and leading can always be undone.
            iShallGo.setEnabled(true);
        } else {
            iShallGo.setButtonDrawable(R.drawable.chk_i_go);
            iShallGo.setChecked(mEvent.isiWillGo());
            iShallGo.setEnabled(mEvent.canIGo() || (mEvent.isiWillGo()));
        }

        {
            // Reuses the view's previous text through UiUtil.recycle. The start time, its day, the
            // end time and its day are stacked on separate lines, all formatted in timeZoneId.
            SpannableStringBuilder sb = UiUtil.recycle(timeStart.getText());

            Context ctx = mRoot.getContext();

            DateTimeFormatter tf = DateUtil.timeFormatter;

            String start = tf.format(mEvent.getStartInstant().atZone(timeZoneId));
            String end = tf.format(mEvent.getEndInstant().atZone(timeZoneId));
            UiUtil.appendStyledText(ctx, sb, start, 0, 24f, 1f, 1f);
            UiUtil.appendStyledText(ctx, sb, "\n", 0, 1f, .5f, .5f);
            UiUtil.appendStyledText(ctx, sb, mEvent.getDayStart(timeZoneId), 0xFFBEBEBE, 11f, 1f, 1f);
            UiUtil.appendStyledText(ctx, sb, "\n", 0, 1f, 1f, 1f);
            UiUtil.appendStyledText(ctx, sb, end, 0xFF727272, 24f, 1.2f, 1f);
            UiUtil.appendStyledText(ctx, sb, "\n", 0, 1f, .1f, .1f);
            UiUtil.appendStyledText(ctx, sb, mEvent.getDayEnd(timeZoneId), 0xFFBEBEBE, 11f, 1f, 1f);

            timeStart.setText(sb);

            if (mEvent.getCategory() != null) {
                categoryMarker.setBackgroundColor(mEvent.getCategory().getColor());
            } else {
                // Events without a category get a white marker.
                categoryMarker.setBackgroundColor(Color.WHITE);
            }

        }

        SpannableStringBuilder sb = UiUtil.recycle(title.getText());

        Context ctx = mRoot.getContext();
        String text = mEvent.getName().toString();
        int nameStart = sb.length();
        sb.append(text);

        int sp = 22;
        // AbsoluteSizeSpan takes pixels, so 22 sp is converted first; e.g. with a scaled density
        // of 2 this gives 44 px.
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ctx.getResources().getDisplayMetrics());
        sb.setSpan(new AbsoluteSizeSpan((int) pixels), nameStart, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), nameStart, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Marks spans for the fts patterns over the name, starting at offset 0.
        UiUtil.markFtsSpans(sb, mEvent.getName().toString(), 0, fts);

        title.setText(sb);

        SpannableStringBuilder detailsSB = UiUtil.recycle(details.getText());

        if (mEvent.getCategory() != null) {
            int start = detailsSB.length();
            detailsSB.append(mEvent.getCategory().getName());
            detailsSB.setSpan(new StyleSpan(Typeface.BOLD), start, detailsSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (mEvent.getAuthor() != null) {
            // Each part goes on its own line, with a newline only when something comes before it.
            // E.g. an event with no category but an author starts directly with the author line.
            if (detailsSB.length()>0) detailsSB.append("\n");
            detailsSB.append("Организатор: ");
            UiUtil.addMarkFtsSpans(mEvent.getAuthor(), detailsSB, fts);
        }

        if (mEvent.getTarget() != null) {
            if (detailsSB.length()>0) detailsSB.append("\n");
            detailsSB.append(mEvent.getTarget());
        }

        if (mEvent.getRooms() != null) {
            if (detailsSB.length()>0) detailsSB.append("\n");
            detailsSB.append(mEvent.getSpannedRoomNames());
        }

        details.setText(detailsSB);

        setBgColor();

        if (mEvent != null ) {

            Instant now = Instant.now();

            {
                // Both views are reset first, because a recycled row may still show the rate text
                // from a previous event.
                iShallGo.setVisibility(View.VISIBLE);
                rateItView.setVisibility(View.GONE);

                // Ended events get the over marker, started but unfinished ones the now marker,
                // and future ones neither. An end equal to now is not before it, so such an event
                // counts as ongoing.
                if (mEvent.getEndInstant().isBefore(now)) {
                    nowMarker.setVisibility(View.GONE);
                    overMarker.setVisibility(View.VISIBLE);
                } else {
                    if (mEvent.getStartInstant().isBefore(now)) {
                        nowMarker.setVisibility(View.VISIBLE);
                        overMarker.setVisibility(View.GONE);
                    } else {
                        nowMarker.setVisibility(View.GONE);
                        overMarker.setVisibility(View.GONE);
                    }
                }

                // This applies as soon as the event has started, not only after it ends. A rating
                // of 0 or below counts as unrated.
                if (mEvent.getStartInstant().isBefore(now) && mEvent.isiWillGo()) {
                    if (mEvent.getRating() <= 0) {
                        // started, visited and not rated yet: offer rating instead of the checkbox
                        iShallGo.setVisibility(View.GONE);
                        rateItView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The notes icon shows only when the event has a note.
            itemHasNotesView.setVisibility(mEvent.getNote() != null?View.VISIBLE: View.GONE);
        }

        ignoreUpdates = false;
    }
}
