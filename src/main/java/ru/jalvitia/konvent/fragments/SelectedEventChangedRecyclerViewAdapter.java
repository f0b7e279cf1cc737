/*
 * Binds each SignificantEventChange to a row with the event name, a details text, a category color
 * strip and a background tint. The details are built as spannable text: a bold cancellation notice
 * alone, or an optional bold reappearance notice plus one bulleted line each for start, end and
 * room changes. Events and rooms are resolved by id through the EventManager singleton. The three
 * bullet image spans are static, so every adapter shares them; the first ViewHolder ever built
 * creates them lazily.
 */
package ru.jalvitia.konvent.fragments;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.model.Category;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.SignificantEventChange;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.util.UiUtil;
import ru.jalvitia.konvent.viewholder.RowClickListener;

/**
 * {@link RecyclerView.Adapter} that displays the significant changes of events
 * from a timetable update.
 */
public final class SelectedEventChangedRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * The list passed in is stored as is, so later changes to it show after the next notify call.
     */
    public final List<SignificantEventChange> mValues;
    public final OnListFragmentInteractionListener mListener;

    public SelectedEventChangedRecyclerViewAdapter(List<SignificantEventChange> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_selected_event_changed_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Null until the first ViewHolder constructor runs. There are separate spans for the start,
     * end and room lines because setting an already attached span object on the same text moves it
     * instead of adding a second copy.
     */
    public static ImageSpan bullet;
    public static ImageSpan bullet2;
    public static ImageSpan bullet3;

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder vHolder, int position) {
        final ViewHolder holder = (ViewHolder) vHolder;
        final SignificantEventChange change = mValues.get(position);
        holder.mItem = change;
        EventManager eventManager = EventManager.getInstance(holder.mView.getContext());
        // The event is looked up by the change's id and used without a null check, so the change
        // must refer to an existing event.
        Event event = eventManager.getEventById(change.eventId);
        Category category = event.getCategory();

        holder.mTitleView.setText(event.getName());
        TextView details = holder.mContentView;

        SpannableStringBuilder sb = null;
        CharSequence oldText = details.getText();
        if(oldText instanceof SpannableStringBuilder) {
            sb = (SpannableStringBuilder) oldText;
        } else {
            sb = new SpannableStringBuilder();
        }
        Resources res = holder.mView.getResources();
        // A cancelled event shows only the bold cancellation text; its time and room changes are
        // not listed.
        if(change.deleted) {
            sb.append(res.getString(R.string.eventCancelled));
            sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            if(change.reappeared) {
                sb.append(res.getString(R.string.eventReappeared));
                sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(change.oldStart != null) {
                // A newline is added only when text already exists, so the first detail line never
                // starts with a blank line.
                if(sb.length() > 0) {
                    sb.append('\n');
                }
                // The one-character placeholder is drawn as the bullet image, because the span
                // covers exactly that last character.
                sb.append("x");
                sb.setSpan(bullet, sb.length() - 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(res.getString(R.string.startTimeChanged))
                        .append(Event.getDateTimeStr(change.oldStart))
                        .append(res.getString(R.string.to));
                // Only the new value is bold, so a line reads as a bullet, the label and the old
                // time plain, the linking word, and then the new time in bold.
                int boldStart = sb.length();
                sb.append(Event.getDateTimeStr(event.getStartTime()));
                sb.setSpan(new StyleSpan(Typeface.BOLD), boldStart, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(change.oldEnd != null) {
                if(sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append("x");
                sb.setSpan(bullet2, sb.length() - 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(res.getString(R.string.endTimeChanged))
                        .append(Event.getDateTimeStr(change.oldEnd))
                        .append(res.getString(R.string.to));
                int boldStart = sb.length();
                sb.append(Event.getDateTimeStr(event.getEndTime()));
                sb.setSpan(new StyleSpan(Typeface.BOLD), boldStart, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A room id of 0 counts as no room. Both non-zero means a move, only the old id means
            // the room was removed, and only the new id means a room was added.
            if(change.oldRoomId != 0 && change.newRoomId != 0) {
                if(sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append("x");
                sb.setSpan(bullet3, sb.length() - 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(res.getString(R.string.roomChanged))
                        .append(eventManager.getRoomById(change.oldRoomId).getName())
                        .append(res.getString(R.string.to));
                UiUtil.addBold(sb, eventManager.getRoomById(change.newRoomId).getName());
            } else if(change.oldRoomId != 0) {
                if(sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append("x");
                sb.setSpan(bullet3, sb.length() - 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(res.getString(R.string.roomRemoved));
                UiUtil.addBold(sb, eventManager.getRoomById(change.oldRoomId).getName());
            } else if(change.newRoomId != 0) {
                if(sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append("x");
                sb.setSpan(bullet3, sb.length() - 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(res.getString(R.string.roomAdded));
                UiUtil.addBold(sb, eventManager.getRoomById(change.newRoomId).getName());
            }
        }
        details.setText(sb);
        // With no category the strip gets color 0, which is fully transparent.
        holder.categoryMarker.setBackgroundColor(category==null?0:category.getColor());

        // highlight events the user plans to visit, conflicting ones in yellow
        if(!event.isiVisit()) {
            holder.mView.setBackgroundColor(0x00000000); // TODO theme
        } else if (event.hasConflicts()) {
            holder.mView.setBackgroundColor(0x40ffff00); // TODO theme
        } else {
            // Planned events with no conflict get a lighter green tint, alpha 0x20 against 0x40
            // for conflicts.
            holder.mView.setBackgroundColor(0x2000ff00); // TODO theme
        }

        holder.mView.setOnClickListener(new RowClickListener(this, holder, 1));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    /**
     * An empty marker type; the fragment implements it so it can be passed as the adapter's
     * listener.
     */
    public interface OnListFragmentInteractionListener {
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mContentView;
        public final TextView mTitleView;
        public final View categoryMarker;
        public SignificantEventChange mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = view.findViewById(R.id.title);
            mContentView = view.findViewById(R.id.content);
            categoryMarker = view.findViewById(R.id.categoryMarker);
            // Only the first holder ever built creates the spans. The bounds are set to the
            // drawable's own size because ImageSpan sizes and draws from the drawable's bounds.
            if(bullet == null) {
                Drawable d = view.getResources().getDrawable(R.drawable.ic_bullet);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                bullet = makeSpan(d);
                bullet2 = makeSpan(d);
                bullet3 = makeSpan(d);
            }
        }

        /**
         * Wraps the drawable in a bottom-aligned ImageSpan that is widened by the drawable's right
         * padding and drawn near the line's vertical middle.
         */
        public ImageSpan makeSpan(Drawable d) {
            Rect padding = new Rect();
            d.getPadding(padding);
            int right = padding.right;
            return new ImageSpan(d, ImageSpan.ALIGN_BOTTOM) {
                @Override
                public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                                 float x, int top, int y, int bottom, @NonNull Paint paint) {
                    Drawable b = getDrawable();
                    canvas.save();

                    // Places the drawable's top at the line midpoint minus 0.4 of its height. For
                    // top 0, bottom 40 and a height of 20 that gives 20 − 8 = 12, so it spans 12
                    // to 32.
                    int transY = (int) (((bottom + top) / 2) - ((b.getBounds().bottom) * 0.4));

                    canvas.translate(x, transY);
                    b.draw(canvas);
                    canvas.restore();
                }

                @Override
                public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
                    // The span takes the drawable's width plus its right padding, so a 24 px
                    // drawable with 4 px padding takes 28 px and leaves a gap before the text.
                    int size = super.getSize(paint, text, start, end, fontMetricsInt);
                    return size + right;
                }
            };
        }

        @NonNull
        @Override
        public String toString() {
            // Adds the current details text for debugging output.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }

}
