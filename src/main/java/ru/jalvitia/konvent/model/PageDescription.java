/*
 * Serializable, immutable description of a page to open: a page number, optional event display
 * options, an item id and a time-zone selection. equals and hashCode compare page,
 * eventShowOptions and itemId but ignore timeZoneSelection, so two descriptions that differ only
 * there count as equal.
 */
package ru.jalvitia.konvent.model;

import java.io.Serializable;

import ru.jalvitia.konvent.util.IntEnums;

public final class PageDescription implements Serializable {

    public final int page;
    public final EventShowOptions eventShowOptions;
    public final int itemId;
    public final int timeZoneSelection;


    public PageDescription(int page, EventShowOptions eventShowOptions, int itemId) {
        this.page = page;
        this.eventShowOptions = eventShowOptions;
        this.itemId = itemId;
        this.timeZoneSelection = 0;
    }

    /**
     * Page only: no options, itemId 0 and timeZoneSelection 0.
     */
    public PageDescription(int page) {
        this.page = page;
        this.eventShowOptions = null;
        this.itemId = 0;
        this.timeZoneSelection = 0;
    }

    /**
     * Unlike the three-argument constructor, this sets timeZoneSelection to 1 and leaves the
     * options null.
     */
    public PageDescription(int page, int itemId) {
        this.page = page;
        this.eventShowOptions = null;
        this.itemId = itemId;
        this.timeZoneSelection = 1;
    }

    /**
     * Page is fixed at 4 here, and the caller chooses the time-zone selection.
     */
    public PageDescription(EventShowOptions eventShowOptions, int itemId, int timeZoneSelection) {
        this.page = 4;
        this.eventShowOptions = eventShowOptions;
        this.itemId = itemId;
        this.timeZoneSelection = timeZoneSelection;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PageDescription that = (PageDescription) o;

        if (itemId != that.itemId) return false;
        if (page != that.page) return false;
        return eventShowOptions != null ? eventShowOptions.equals(that.eventShowOptions) : that.eventShowOptions == null;

    }

    @Override
    public int hashCode() {
        // Starts from IntEnums.ordinal(page) rather than page itself; timeZoneSelection is left
        // out to stay consistent with equals.
        int result = IntEnums.ordinal(page);
        result = 31 * result + (eventShowOptions != null ? eventShowOptions.hashCode() : 0);
        result = 31 * result + itemId;
        return result;
    }
}
