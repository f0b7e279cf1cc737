/*
 * Feeds the convent dialog's list from one untyped list holding Konvent objects or a null
 * placeholder for the loading row. The view type chosen for each position picks either a checkable
 * convent row or the progress layout. Each convent row is checked when it matches the current
 * convent, and row clicks use the itemSelectedCallback that the model sets.
 */
package ru.jalvitia.konvent.dialog.chooseconvent;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.view.SharedClickListener;

public final class ConventRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A raw list, so the null loading placeholder can sit beside Konvent items; the fragment adds
     * that placeholder directly.
     */
    public final ArrayList mValues;
    public ConventSelectedCallback itemSelectedCallback;
    /**
     * Caches the resource id of the theme's selectable background; 0 means it is not resolved yet.
     */
    public int bgId = 0;

    public ConventRecyclerViewAdapter() {
        this.mValues = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // Progress rows need no binding, so only ConventViewHolder is filled in.
        if (viewHolder instanceof ConventViewHolder) {
            final ConventViewHolder holder = (ConventViewHolder) viewHolder;
            Konvent konvent = (Konvent) mValues.get(position);
            holder.mItem = konvent;
            // A convent with an org data URL gets a trailing asterisk, so a name "X" shows as "X
            // *".
            if (konvent.hasOrgDataUrl()) {
                holder.view.setText(konvent.getDisplayName() + " *");
            } else {
                holder.view.setText(konvent.getDisplayName());
            }
            holder.view.setChecked(konvent.sameId(EventManager.getCurrentKonvent()));

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Type 1 is a convent row; any other value, here the progress layout id from
        // getItemViewType, gives the loading row.
        if (viewType != 1) {
            return new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v_load_convents_progress, parent, false));
        }

        CheckedTextView checkedTextView = (CheckedTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.select_dialog_singlechoice_material, parent, false);

        // The background is resolved once and then reused. If the theme has none, the id stays 0,
        // resolution repeats for the next row, and no background is set.
        if (bgId == 0) {
            TypedValue typedValue = new TypedValue();
            parent.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            bgId = typedValue.resourceId;
        }

        if (bgId != 0) {
            checkedTextView.setBackgroundResource(bgId);
        }

        return new ConventViewHolder(checkedTextView);
    }

    public void setItems(List<Konvent> items) {
        mValues.clear();
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a Konvent, including the null placeholder, maps to the progress
        // layout id, which serves as its view type.
        return mValues.get(position) instanceof Konvent ? 1 : R.layout.v_load_convents_progress;
    }

    public interface ConventSelectedCallback {
        void onItemSelected(Konvent item);
    }

    class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View view) {
            super(view);
        }
    }

    public class ConventViewHolder extends RecyclerView.ViewHolder {

        public final ConventRecyclerViewAdapter adapter = ConventRecyclerViewAdapter.this;
        public final CheckedTextView view;
        public Konvent mItem;

        ConventViewHolder(CheckedTextView view) {
            super(view);
            this.view = view;
            // mItem is read when the click happens, so a rebound holder reports its current
            // convent. Without a callback the click is ignored. The pick loads the convent's
            // timetable (SharedClickListener kind 3).
            view.setOnClickListener(new SharedClickListener(this, 3));
        }

    }
}
