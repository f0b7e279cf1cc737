/*
 * Binds one event's full detail card. The constructor inflates the layout, looks up its views and
 * wires the clicks; the owner then sets event and calls updateConflicts and updateWishes to render
 * it. The going and leading check boxes feed onCheckedChanged, which saves the choice through Db,
 * updates the in-memory event, has EventManager recompute visiting and conflicts, then refreshes
 * the conflict text and tells the listener. updateConflicts builds a clickable list of blocking
 * events with addTextAsUrl, and each entry is an EventSpan that opens that event's page. The
 * rating button and the wishes toggle also read and write event, so event must be set before any
 * of these handlers run.
 */
package ru.jalvitia.konvent.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.TextView;


import java.time.ZoneId;

import java.util.regex.Pattern;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.fragments.ItemListFragment2;
import ru.jalvitia.konvent.manager.AppPreferences;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.manager.EventsStatsManager;
import ru.jalvitia.konvent.model.EventShowOptions;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.model.PageDescriptions;
import ru.jalvitia.konvent.view.IVisitChangedListener;

public final class EventViewFullHolder extends MyItemRecyclerViewAdapter.ViewHolder implements CompoundButton.OnCheckedChangeListener {
    public final ViewGroup root;
    public final TextView title;
    public final TextView detailsLong;
    public final TextView preventingEvents;
    public final CheckBox iShallGo;
    public final CheckBox iLead;
    public final TextView detailsShort;
    public final ViewGroup roomsView;
    public final ViewGroup rateItViewGroup;
    public final RatingBar ratingBar;
    public final Button rateItButton;
    public final TextView wishesView;

    /**
     * The bound event. Every handler and update method dereferences it, so it must be set before
     * the card is shown or clicked.
     */
    public Event event;
    /**
     * Whether the wishes text is expanded. Tapping the wishes view flips it, and updateWishes
     * reads it.
     */
    public boolean showWishes;

    public ZoneId timeZoneId = ZoneId.systemDefault();

    /**
     * While true, onCheckedChanged returns at once. Changes to the check boxes, including ones
     * made from code, are then neither written nor passed on.
     */
    public boolean ignoreEvents;
    public Pattern[] fts;

    public IVisitChangedListener iVisitChangedListener;


    public EventViewFullHolder(ViewGroup parent, int typeRow) {
        // This holder inflates its own layout and uses the inflated view as root, rather than
        // wrapping the parent.
        super(inflateView(parent, R.layout.v_event_full), typeRow);
        root = (ViewGroup) itemView;
        title = root.findViewById(R.id.title);
        detailsLong = root.findViewById(R.id.detailsLong);
        preventingEvents = root.findViewById(R.id.text_preventingEvents);
        iShallGo = root.findViewById(R.id.iWillGo);
        iLead = root.findViewById(R.id.iWillLead);

        roomsView = root.findViewById(R.id.roomContainer);

        detailsShort = root.findViewById(R.id.detailsShort);

        rateItViewGroup = root.findViewById(R.id.l_rateMe);
        ratingBar = root.findViewById(R.id.r_rateItbar);
        rateItButton = root.findViewById(R.id.b_rateIt);
        wishesView = root.findViewById(R.id.wishes);

        // The room view carries its Room as its tag. Without a tag the click does nothing.
        root.findViewById(R.id.room).setOnClickListener(v -> {
            Room room = (Room) v.getTag();
            if (room != null) {
                Context c = v.getContext();
                Main2Activity.showPage(c, PageDescriptions.room(room));
            }
        });

        iShallGo.setOnCheckedChangeListener(this);
        iLead.setOnCheckedChangeListener(this);


        rateItButton.setOnClickListener(v -> {
            // the rating bar works in half stars, stored as doubled integer
            Db.writer(root.getContext()).writeEventRating(event, (int)(ratingBar.getRating()*2f), null);
            // The same doubled value goes into the event, e.g. 3.5 stars gives 7. The event is
            // flagged as expecting notification before the stats manager is told.
            event.setRating((byte)(ratingBar.getRating()*2f));
            event.setExpectingToNotify(Boolean.TRUE);
            // Disabled after saving so the same rating is not sent again. The rating bar listener
            // below enables it again once the rating changes.
            v.setEnabled(false);
            EventsStatsManager.instance.notifyEvent(root.getContext(), event);
        });
        ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> rateItButton.setEnabled(true));

        // The rating block starts hidden, and its button stays disabled until the user moves the
        // bar.
        rateItViewGroup.setVisibility(View.GONE);
        rateItButton.setEnabled(false);

        wishesView.setOnClickListener(v -> {
            // Taps are ignored when there are no wishes, since updateWishes hides the view in that
            // case.
            if (event != null
                    && event.getWishes() != null
                    && event.getWishes().length() > 0
            ) {
                showWishes = !showWishes;
                updateWishes();
            }
        });
    }

    /**
     * Appends the text and makes exactly that range clickable, colored and underlined. The spans
     * are exclusive, so text appended afterwards, such as the newline in updateConflicts, gets
     * none of them. Configuration.isNightModeActive exists only from API level R, so on older
     * devices the link stays blue.
     */
    public final void addTextAsUrl(SpannableStringBuilder sb, CharSequence url, ClickableSpan span) {
        int start = sb.length();

        sb.append(url);
        int end = sb.length();

        int color = Color.BLUE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (root.getContext().getResources().getConfiguration().isNightModeActive()) {
                color = 0xFF00B6DA;
            }
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        UnderlineSpan underLine = new UnderlineSpan();

        sb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(underLine, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public final void addUrlSpan(SpannableStringBuilder sb, String strValue, String search, String url) {
        // The offsets are found in strValue but applied to sb. So sb must hold strValue at the
        // same positions, and search must occur in it; only the first occurrence is linked.
        int start = strValue.indexOf(search);
        int end = start+search.length();

        URLSpan urlSpan= new URLSpan(url);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
        UnderlineSpan underLine = new UnderlineSpan();

        sb.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(underLine, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreEvents) return;

        final Context context = root.getContext();

        // Both boxes follow the same order: database write, event field, EventManager visiting and
        // conflict recompute, then this card's conflict text and the listener. This way the card
        // shows the recomputed state.
        switch (buttonView.getId()) {
            case R.id.iWillGo:
                Db.writer(context).writeEventIShallGo(event, isChecked, null);

                event.setiShallGo(isChecked);
                EventManager.getInstance(context).eventVisitingUpdated(event);
                EventManager.getInstance(context).updateConflicts(event);

                // Meal events are not reported to the stats manager. An event without a category
                // is reported.
                if (event.getCategory() == null || !event.getCategory().isMeal()) {
                    EventsStatsManager.instance.notifyEvent(root.getContext(), event);
                }

                updateConflicts();
                if (iVisitChangedListener != null) ((ItemListFragment2) iVisitChangedListener).onIVisitChanged();
                break;
            case R.id.iWillLead:
                Db.writer(context).writeEventILead(event, isChecked, null);
                event.setILead(isChecked);
                EventManager.getInstance(context).eventVisitingUpdated(event);
                EventManager.getInstance(context).updateConflicts(event);
                updateConflicts();
                if (iVisitChangedListener != null) ((ItemListFragment2) iVisitChangedListener).onIVisitChanged();
                break;
        }
    }

    public final void updateConflicts() {

        SpannableStringBuilder conflictsb = new SpannableStringBuilder();

        // Going stays enabled while the user already goes, so the box can still be unchecked after
        // conflicts arise. Otherwise a blocked event disables the box and lists the events that
        // block it.
        if (event.canIGo() || (event.isiWillGo())) {
            iShallGo.setEnabled(true);
        } else {
            iShallGo.setEnabled(false);
            conflictsb.append(root.getResources().getString(R.string.youCantVisitEvent)).append("\n");
            for (Event e : event.getEventsPreventingFromVisiting()) {
                addTextAsUrl(conflictsb,e.getName(), new EventSpan(e));
                conflictsb.append("\n");
            }
        }

        if (event.canILead()) {
            iLead.setEnabled(true);
        } else {
            iLead.setEnabled(false);
            // Lead blockers are listed only when no go blockers were, so at most one list is
            // shown. E.g. an event that can be neither visited nor led shows only the
            // youCantVisitEvent list.
            if (conflictsb.length() == 0) {
                conflictsb.append(root.getResources().getString(R.string.youCantLeadEvent)).append("\n");
                for (Event e : event.getEventsPreventingFromLeading()) {
                    addTextAsUrl(conflictsb,e.getName(), new EventSpan(e));
                    conflictsb.append("\n");
                }
            }
        }

        // An empty builder means no conflicts at all. LinkMovementMethod is needed for the
        // EventSpan entries to receive clicks.
        if (conflictsb.length() == 0) {
            preventingEvents.setVisibility(View.GONE);
        } else {
            preventingEvents.setText(conflictsb);
            preventingEvents.setMovementMethod(LinkMovementMethod.getInstance());
            preventingEvents.setVisibility(View.VISIBLE);
        }
    }


    public final void updateWishes() {
        if (event.getWishes() == null || event.getWishes().length() == 0) {
            wishesView.setVisibility(View.GONE);
        } else {
            wishesView.setVisibility(View.VISIBLE);
            SpannableStringBuilder sb = new SpannableStringBuilder();

            sb.append(root.getContext().getString(R.string.wishes));

            // Expanded shows the bold label with a colon, then the wishes on the next line;
            // collapsed shows the bold label with an ellipsis only. The bold span covers only the
            // label because it is set before the wishes are appended.
            if (showWishes) {
                sb.append(":");
                sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append("\n").append(event.getWishes());
                wishesView.setText(sb);
            } else {
                sb.append("...");
                sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wishesView.setText(sb);
            }
        }
    }

    /**
     * Clickable entry in the conflict list. It opens the blocking event's page using the current
     * event show options from AppPreferences.
     */
    public final class EventSpan extends ClickableSpan {

        /**
         * Shadows the holder's event field: this is the blocking event, not the one the card
         * shows.
         */
        public final Event event;


        public EventSpan(Event event) {
            this.event = event;

        }

        @Override
        public final void onClick(View v) {
            AppPreferences preferences = AppPreferences.getInstance(v.getContext());
            Context context = v.getContext();
            int id = event.getId();
            EventShowOptions showOptions = preferences.getEventShowOptions();
            Main2Activity.showPage(context, new PageDescription(4, showOptions, id));
        }
    }


}
