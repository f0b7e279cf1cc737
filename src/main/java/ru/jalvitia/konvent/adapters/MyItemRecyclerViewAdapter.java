/*
 * Turns lists of konvent data into RecyclerView rows for every list page. setItems or fillRoom
 * fill mValues, getItemViewType maps each row object to a view type, onCreateViewHolder builds the
 * matching holder and onBindViewHolder fills it. Event lists get Devider header rows mixed in,
 * which LocalDateTimeComparator or SortItemsComparator then sort into place. The page number,
 * listener and layout manager class are fixed at construction. timeZoneId, request and
 * sectionListHolder are read at bind time, so changing them affects only rows bound afterwards.
 * The adapter also tells DividerFilterItemDecoration where no divider line goes.
 */
package ru.jalvitia.konvent.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.beacons.BleBeaconHelper;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Category;
import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Item;
import ru.jalvitia.konvent.db.model.MediaFile;
import ru.jalvitia.konvent.db.model.OrgInfo;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.db.model.SignificantTimetableUpdate;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.fragments.LocalDateTimeComparator;
import ru.jalvitia.konvent.fragments.SortItemsComparator;
import ru.jalvitia.konvent.fragments.model.ListTitlePlaceholder;
import ru.jalvitia.konvent.fragments.model.WhosHerePlaceholder;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.DateUtil;
import ru.jalvitia.konvent.model.Devider;
import ru.jalvitia.konvent.model.EventShowOptions;
import ru.jalvitia.konvent.view.DeviderView;
import ru.jalvitia.konvent.view.IVisitChangedListener;
import ru.jalvitia.konvent.view.ItemViewInList;
import ru.jalvitia.konvent.view.SharedClickListener;
import ru.jalvitia.konvent.viewholder.AddNoteViewHolder;
import ru.jalvitia.konvent.viewholder.CheckableItemViewHolder;
import ru.jalvitia.konvent.viewholder.EventViewFullHolder;
import ru.jalvitia.konvent.viewholder.EventViewinListViewHolder;
import ru.jalvitia.konvent.viewholder.HeaderViewHolder;
import ru.jalvitia.konvent.viewholder.ItemListCheckHolder;
import ru.jalvitia.konvent.viewholder.MediaFileViewHolder;
import ru.jalvitia.konvent.viewholder.OrgInfoViewHolder;
import ru.jalvitia.konvent.viewholder.RoomFullViewHolder;
import ru.jalvitia.konvent.viewholder.BeaconAppLinkSpan;
import ru.jalvitia.konvent.viewholder.ShowNoteViewHolder;
import ru.jalvitia.konvent.viewholder.TextViewHolder;
import ru.jalvitia.konvent.viewholder.TimetableUpdateViewHolder;
import ru.jalvitia.konvent.viewholder.WhosHereViewHolder;
import ru.jalvitia.lib.model.ItemBase;
import ru.jalvitia.lib.model.ItemContainer$ItemListener;

/**
 * The adapter of every list page. mValues holds the rows as shown (items, Devider headers and
 * markers), mPureValues the items as they were handed in. Each kind of object gets its own row.
 */
public class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder>
        implements DividerFilterItemDecoration.IDecorationFilter {

    /**
     * View types 1 to 11. A row holding an Integer uses that value itself as its view type, a
     * layout resource id, and onCreateViewHolder tells it apart from these in its default branch.
     */
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_EVENT_FULL = 2;
    public static final int TYPE_ITEM = 3;
    public static final int TYPE_ROOM_FULL = 4;
    public static final int TYPE_CHECKABLE_ITEM = 5;
    public static final int TYPE_ORG_INFO = 6;
    public static final int TYPE_TIMETABLE_UPDATE = 7;
    public static final int TYPE_MEDIA_FILE = 8;
    public static final int TYPE_DEVIDER = 9;
    public static final int TYPE_WHOS_HERE = 10;
    public static final int TYPE_LIST_TITLE = 11;

    /**
     * Used for Db and EventManager lookups and for resource text while binding.
     */
    public final Context context;
    public final int page;
    public final LifecycleOwner lifecycleOwner;
    /**
     * Handed to event rows and item rows as their click listener, and to event cards as the visit
     * listener. The casts to ItemContainer$ItemListener hold because AdapterListener extends it.
     */
    public final AdapterListener listener;
    /**
     * May be null; only a StaggeredGridLayoutManager class or a subclass of it makes
     * onBindViewHolder set span options.
     */
    public final Class<? extends RecyclerView.LayoutManager> layoutManagerClass;

    /**
     * getItemCount, getItemViewType, onBindViewHolder and shouldDrawDecorator all read this list,
     * so an adapter position is always an index into it.
     */
    public final List<Object> mValues = new ArrayList<>();
    /**
     * The note rows take their event from index 0 here, so a page with note rows needs an Event as
     * the first element.
     */
    public final List<Object> mPureValues = new ArrayList<>();

    /**
     * The zone in which event times and time headers are shown; it defaults to the device zone.
     */
    public ZoneId timeZoneId = ZoneId.systemDefault();
    /**
     * Null until setItems gives one. With null there is no search highlighting, no marking of all
     * conflicts, and fillRoom adds no events.
     */
    public EventShowOptions request;
    /**
     * When null, every checkable row shows unchecked; otherwise a row is checked when its id is in
     * checkedItems.
     */
    public ItemListCheckHolder sectionListHolder;

    public MyItemRecyclerViewAdapter(Context context, int page, LifecycleOwner lifecycleOwner, AdapterListener listener,
                                     Class<? extends RecyclerView.LayoutManager> layoutManagerClass) {
        this.context = context;
        this.page = page;
        this.lifecycleOwner = lifecycleOwner;
        this.listener = listener;
        this.layoutManagerClass = layoutManagerClass;
    }

    /**
     * Shows the items. Events are grouped under Devider rows by the request's order: 1 by start
     * time, 2 by room, 3 by category; sortItems gives the order of the rooms or categories.
     */
    @SuppressWarnings("unchecked")
    public void setItems(List items, EventShowOptions request, List sortItems) {
        // Both lists are rebuilt from scratch on every call; a null items leaves the page empty.
        this.request = request;
        mValues.clear();
        mPureValues.clear();
        if (items != null) {
            // mPureValues keeps the caller's order, while mValues is re-sorted below together with
            // the headers.
            mPureValues.addAll(items);
            mValues.addAll(items);
            // Grouping runs only when the first item is an Event. Every item is then cast to
            // Event, so such a list must hold only events.
            if (request != null && !items.isEmpty() && items.get(0) instanceof Event) {
                int order = request.order;
                for (Object o : items) {
                    Event event = (Event) o;
                    Devider devider;
                    // An event without a room (order 2) or without a category (order 3) adds no
                    // header and falls into the null group of SortItemsComparator.
                    if (order == 2) {
                        List<Room> rooms = event.getRooms();
                        devider = rooms == null || rooms.isEmpty() ? null : new Devider(rooms.get(0));
                    } else if (order == 3) {
                        devider = event.getCategory() == null ? null : new Devider(event.getCategory());
                    } else {
                        devider = new Devider(event.getStartTime());
                    }
                    // contains uses Devider.equals, so events sharing a start time, room or
                    // category yield one header between them, not one each.
                    if (devider != null && !mValues.contains(devider)) {
                        mValues.add(devider);
                    }
                }
                // A null sortItems becomes an empty list, and then every key has index -1. With
                // sortItems [A, B], a row of A against a row of B gives 0 - 1 = -1, so A's group
                // comes first.
                Comparator comparator = order == 2 || order == 3
                        ? new SortItemsComparator(order, sortItems == null ? new ArrayList() : sortItems)
                        : new LocalDateTimeComparator();
                // The headers were appended after all the items, so this sort is what places each
                // Devider. Both comparators put a Devider before the other rows of its group.
                Collections.sort(mValues, comparator);
            }
        }
        // A full refresh, since the whole list may have changed.
        notifyDataSetChanged();
    }

    /**
     * Rows of the room page: the room, the who's-here row when the konvent has beacons, then the
     * events held in the room by start time.
     */
    @SuppressWarnings("unchecked")
    public void fillRoom(Room room, Context context, boolean showUsers) {
        // Only mPureValues is reset here. mValues is appended to, so any rows already in it stay
        // before the room.
        mPureValues.clear();
        mPureValues.add(room);
        // getItemViewType turns the room at index 0 into the full room card on page 5.
        mValues.add(room);
        if (BleBeaconHelper.isKonventHasBeacons(room.getKonvent())) {
            mValues.add(new WhosHerePlaceholder(showUsers));
        }
        // Events come from the shared timetable, filtered by the request's showPast and onlyToday
        // flags. With no timetable or no request, the room lists no events.
        TimeTable timeTable = EventManager.getInstance(context).getTimeTable();
        List<Event> events = timeTable == null || request == null
                ? new ArrayList<>() : timeTable.getEvents(room, request.showPast, request.onlyToday);
        // The list title row is added only when at least one event follows it.
        if (events.size() > 0) {
            Collections.sort(events, new LocalDateTimeComparator());
            mValues.add(new ListTitlePlaceholder());
            mValues.addAll(events);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any object not matched below falls through to TYPE_ITEM and is bound as an ItemBase.
        Object item = mValues.get(position);
        if (item instanceof Event) {
            // the event page shows its own event in full, its conflicts as list rows
            return page == 4 && position == 0 ? TYPE_EVENT_FULL : TYPE_EVENT;
        } else if (item instanceof Room) {
            // On page 5, only the room at position 0 gets the full card; rooms at other positions
            // are plain item rows.
            return page == 5 && position == 0 ? TYPE_ROOM_FULL : TYPE_ITEM;
        } else if (item instanceof Category) {
            return TYPE_CHECKABLE_ITEM;
        } else if (item instanceof OrgInfo) {
            return TYPE_ORG_INFO;
        } else if (item instanceof SignificantTimetableUpdate) {
            return TYPE_TIMETABLE_UPDATE;
        } else if (item instanceof MediaFile) {
            return TYPE_MEDIA_FILE;
        } else if (item instanceof Devider) {
            return TYPE_DEVIDER;
        } else if (item instanceof WhosHerePlaceholder) {
            return TYPE_WHOS_HERE;
        } else if (item instanceof ListTitlePlaceholder) {
            return TYPE_LIST_TITLE;
        } else if (item instanceof Integer) {
            // R.layout.v_add_note or R.layout.v_show_note
            return (Integer) item;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder keeps viewType, and onBindViewHolder switches on it instead of checking the
        // row object again.
        ViewHolder holder;
        switch (viewType) {
            case TYPE_EVENT:
                holder = new EventViewinListViewHolder((ViewGroup) ViewHolder.inflateView(parent, R.layout.v_event_in_list), viewType);
                break;
            case TYPE_EVENT_FULL:
                holder = new EventViewFullHolder(parent, viewType);
                break;
            case TYPE_ROOM_FULL:
                holder = new RoomFullViewHolder(parent, viewType, lifecycleOwner);
                break;
            case TYPE_CHECKABLE_ITEM:
                holder = new CheckableItemViewHolder(parent, viewType, this);
                break;
            case TYPE_ORG_INFO:
                holder = new OrgInfoViewHolder(parent, viewType);
                break;
            case TYPE_TIMETABLE_UPDATE:
                holder = new TimetableUpdateViewHolder(parent, viewType);
                break;
            case TYPE_MEDIA_FILE:
                holder = new MediaFileViewHolder(parent, viewType);
                break;
            case TYPE_DEVIDER:
                holder = new TextViewHolder(new DeviderView(parent.getContext()), viewType);
                break;
            case TYPE_WHOS_HERE:
                holder = new WhosHereViewHolder((ViewGroup) ViewHolder.inflateView(parent, R.layout.v_whos_here), viewType);
                // The whole who's-here row is clickable, through a SharedClickListener that holds
                // this adapter.
                holder.itemView.setOnClickListener(new SharedClickListener(this, 2));
                break;
            case TYPE_LIST_TITLE:
                holder = new HeaderViewHolder((ViewGroup) ViewHolder.inflateView(parent, R.layout.v_list_header), viewType);
                break;
            // TYPE_ITEM and every view type not listed above land here. Only the two note layouts
            // get their own holders; anything else gets a full-width ItemViewInList.
            default:
                if (viewType == R.layout.v_add_note) {
                    holder = new AddNoteViewHolder(parent, viewType);
                } else if (viewType == R.layout.v_show_note) {
                    holder = new ShowNoteViewHolder((ViewGroup) ViewHolder.inflateView(parent, R.layout.v_show_note), viewType);
                } else {
                    ItemViewInList view = new ItemViewInList(parent.getContext());
                    // ItemViewInList is built in code, not inflated, so it gets its RecyclerView
                    // layout params here: full width, with the height of its content.
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder = new ViewHolder(view, viewType);
                }
                break;
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object item = mValues.get(position);

        // In a staggered grid only the photos share a line; every other row takes the full width.
        if (layoutManagerClass != null && StaggeredGridLayoutManager.class.isAssignableFrom(layoutManagerClass)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Staggered params already on the view are reused; a view without them gets new ones,
            // full width with wrapped height.
            StaggeredGridLayoutManager.LayoutParams slp = lp instanceof StaggeredGridLayoutManager.LayoutParams
                    ? (StaggeredGridLayoutManager.LayoutParams) lp
                    : new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Set on every bind, because a recycled view may have held a different kind of row.
            slp.setFullSpan(!(item instanceof MediaFile));
            holder.itemView.setLayoutParams(slp);
        }

        // holder.type is the view type the holder was created for, so each cast below matches the
        // holder class built in onCreateViewHolder.
        switch (holder.type) {
            case TYPE_EVENT: {
                EventViewinListViewHolder h = (EventViewinListViewHolder) holder;
                h.itemClickListener = (ItemContainer$ItemListener) listener;
                h.iShallGoChangedListener = listener;
                // Without a request, no search patterns are set and markAllConflicts stays false.
                h.fts = request == null ? null : request.getFtsPatterns();
                h.markAllConflicts = request != null && request.allConflicts;
                h.setItem((Event) item, timeZoneId);
                break;
            }
            case TYPE_EVENT_FULL:
                bindFullEvent((EventViewFullHolder) holder, (Event) item);
                break;
            case TYPE_ROOM_FULL:
                bindFullRoom((RoomFullViewHolder) holder, (Room) item);
                break;
            case TYPE_CHECKABLE_ITEM: {
                Item checkableItem = (Item) item;
                // The same sectionListHolder is passed to every checkable row, so all of them read
                // and change one set of checked ids.
                boolean checked = sectionListHolder != null && sectionListHolder.checkedItems.contains(checkableItem.getId());
                ((CheckableItemViewHolder) holder).setItem(checkableItem, checked, sectionListHolder);
                break;
            }
            case TYPE_ORG_INFO: {
                OrgInfoViewHolder h = (OrgInfoViewHolder) holder;
                OrgInfo orgInfo = (OrgInfo) item;
                h.titleView.setText(orgInfo.getName());
                h.messageView.setText(orgInfo.getMessage());
                break;
            }
            case TYPE_TIMETABLE_UPDATE: {
                TimetableUpdateViewHolder h = (TimetableUpdateViewHolder) holder;
                h.update = (SignificantTimetableUpdate) item;
                // A missing update time shows an empty title rather than a date.
                h.titleView.setText(h.update.getUpdateTime() == null ? "" : Event.getDateTimeStr(h.update.getUpdateTime()));
                break;
            }
            case TYPE_MEDIA_FILE: {
                MediaFileViewHolder h = (MediaFileViewHolder) holder;
                h.mediaFile = (MediaFile) item;
                // The image is loaded from the media file's local file.
                h.imageView.setImageURI(Uri.fromFile(h.mediaFile.getFile()));
                break;
            }
            case TYPE_DEVIDER: {
                Devider devider = (Devider) item;
                // A time header is kept in the konvent's wall-clock time and shown in the chosen zone.
                if (devider.time != null && timeZoneId != null) {
                    // For example, a header at 10:00 with the konvent in UTC+3 and timeZoneId set
                    // to UTC shows 07:00.
                    TimeTable timeTable = EventManager.getInstance(context).getTimeTable();
                    ZoneId konventZone = timeTable == null || timeTable.getConvent() == null ? null : timeTable.getConvent().getTimeZone();
                    if (konventZone != null) {
                        // A new Devider is made for display only, so the one kept in mValues keeps
                        // the konvent's time.
                        devider = new Devider(devider.time.atZone(konventZone).withZoneSameInstant(timeZoneId).toLocalDateTime());
                    }
                }
                ((DeviderView) holder.itemView).setDevider(devider);
                break;
            }
            case TYPE_WHOS_HERE: {
                // The arrow points up while users are shown and down while they are hidden.
                WhosHerePlaceholder placeholder = (WhosHerePlaceholder) item;
                ((WhosHereViewHolder) holder).showHideIcon.setImageResource(placeholder.showUsers
                        ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
                break;
            }
            case TYPE_LIST_TITLE:
                ((HeaderViewHolder) holder).titleView.setText(((ListTitlePlaceholder) item).textId);
                break;
            case TYPE_ITEM: {
                ItemViewInList view = (ItemViewInList) holder.itemView;
                // The listener is set again on each bind, as the view may come from another row.
                view.setItemListener((ItemContainer$ItemListener) listener);
                view.setItem((ItemBase) item);
                break;
            }
            default:
                // Both note rows belong to the event at index 0 of mPureValues, so that element
                // must be an Event.
                if (holder instanceof AddNoteViewHolder) {
                    ((AddNoteViewHolder) holder).event = (Event) mPureValues.get(0);
                } else if (holder instanceof ShowNoteViewHolder) {
                    ShowNoteViewHolder h = (ShowNoteViewHolder) holder;
                    h.event = (Event) mPureValues.get(0);
                    if (h.event.getNote() != null) {
                        // A note read with its event holds only its id until it is refreshed.
                        Db.getInstance(context).refresh(h.event.getNote());
                    }
                    // The text is empty when the event has no note.
                    h.textView.setText(h.event.getNote() == null ? "" : h.event.getNote().getText());
                }
                break;
        }
    }

    /**
     * Fills the full card of the event page. The checkboxes are set with ignoreEvents raised, so
     * the binding is not written back as a user change.
     */
    public final void bindFullEvent(EventViewFullHolder holder, Event event) {
        holder.ignoreEvents = true;
        holder.event = event;
        holder.timeZoneId = timeZoneId;
        holder.fts = request == null ? null : request.getFtsPatterns();
        // The same listener object serves here as the IVisitChangedListener.
        holder.iVisitChangedListener = listener;

        holder.title.setText(event.getName());

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // For example, an event from 10:00 to 11:30 shows "10:00 - 11:30, " followed by its day,
        // both in timeZoneId. The category, organiser and target each add a line only when
        // present.
        sb.append(DateUtil.timeFormatter.format(event.getStartInstant().atZone(timeZoneId)))
                .append(" - ")
                .append(DateUtil.timeFormatter.format(event.getEndInstant().atZone(timeZoneId)))
                .append(", ")
                .append(event.getDayStart(timeZoneId));
        if (event.getCategory() != null) {
            sb.append("\n").append(event.getCategory().getName());
        }
        if (event.getAuthor() != null) {
            sb.append("\n").append("Организатор: ").append(event.getAuthor());
        }
        if (event.getTarget() != null) {
            sb.append("\n").append(event.getTarget());
        }
        holder.detailsShort.setText(sb);
        holder.detailsLong.setText(event.getDescription());

        // The room row opens the (first) room of the event; its click reads the tag.
        TextView roomView = holder.roomsView.findViewById(R.id.room);
        List<Room> rooms = event.getRooms();
        if (rooms != null && rooms.size() > 0) {
            roomView.setText(event.getSpannedRoomNames());
            // The tag holds only the first room, even when several room names are shown.
            roomView.setTag(rooms.get(0));
        } else {
            roomView.setText("");
            // The tag is cleared so that a recycled card does not open the room of a previously
            // shown event.
            roomView.setTag(null);
        }

        holder.iShallGo.setChecked(event.isiWillGo());
        holder.iLead.setChecked(event.isILead());

        // Rating is offered once the event has started and the user goes to it.
        if (event.isiWillGo() && event.getStartInstant().isBefore(Instant.now())) {
            holder.rateItViewGroup.setVisibility(View.VISIBLE);
            // The rating bar shows half the stored rating: a stored 7 appears as 3.5 stars.
            holder.ratingBar.setRating(event.getRating() / 2f);
            // The rate button starts disabled on every bind.
            holder.rateItButton.setEnabled(false);
        } else {
            holder.rateItViewGroup.setVisibility(View.GONE);
        }

        // ignoreEvents stays raised through the conflict and wish updates and is lowered only
        // after both have run.
        holder.updateConflicts();
        holder.updateWishes();
        holder.ignoreEvents = false;
    }

    /**
     * Fills the room card of the room page: its name, the map of its place (downloaded when
     * missing) and the beacons hint.
     */
    public final void bindFullRoom(final RoomFullViewHolder holder, Room room) {
        holder.room = room;
        holder.title.setText(room.getSpannedName());

        DownloadableFile mapFile = room.getPlace() == null ? null : room.getPlace().getMapFile();
        if (mapFile != null) {
            // With no image URL yet, the file record is reloaded from Db before local copies are
            // checked.
            if (mapFile.getImageUrl() == null) {
                // refresh reloads this record's fields from the database before
                // anyDbFileExists-style checks below read them.
                Db.getInstance(context).refresh(mapFile);
            }
            // The map view shows only when some local copy exists, but setImage is called even
            // when it is hidden.
            holder.mapView.setVisibility(mapFile.anyFileExists() ? View.VISIBLE : View.GONE);
            holder.mapViewHolder.setImage(mapFile, lifecycleOwner);
        } else {
            holder.mapView.setVisibility(View.GONE);
        }

        boolean hasBeacons = BleBeaconHelper.isKonventHasBeacons(room.getKonvent());
        holder.beaconsInfoView.setVisibility(hasBeacons ? View.VISIBLE : View.GONE);
        if (hasBeacons) {
            ClickableSpan buttonSpan = new BeaconAppLinkSpan(holder);
            // The hint text from R.string.mapBeaconsInfo gets the BeaconAppLinkSpan worked in by
            // prepareSpannedText.
            Spanned withButton = BleBeaconHelper.prepareSpannedText(context.getResources().getText(R.string.mapBeaconsInfo), buttonSpan);
            holder.beaconsInfoView.setText(withButton);
            // A ClickableSpan reacts to taps only when its TextView has a link movement method.
            holder.beaconsInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * No divider line under a header row, nor above one.
     */
    @Override
    public boolean shouldDrawDecorator(int adapterPosition) {
        // Positions outside the list, such as NO_POSITION (-1), keep the default of drawing.
        if (adapterPosition < 0 || adapterPosition >= mValues.size()) return true;
        if (mValues.get(adapterPosition) instanceof Devider) return false;
        // Example with rows [D, e1, e2, D, e3]: positions 0 and 3 are headers, and position 2 lies
        // just above a header, so lines are drawn only at positions 1 and 4.
        return adapterPosition + 1 >= mValues.size() || !(mValues.get(adapterPosition + 1) instanceof Devider);
    }

    /**
     * Base of every row holder; type is the view type the row was made for.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final int type;

        public ViewHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
        }

        public static View inflateView(ViewGroup parent, int layout) {
            // attachToRoot is false because RecyclerView adds the view itself; parent is passed so
            // the layout's params are resolved against it.
            return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
    }

    /**
     * The page behind the list: told of item clicks and of "I go" changes.
     */
    public interface AdapterListener extends ItemContainer$ItemListener<ItemBase>, IVisitChangedListener {
    }
}
