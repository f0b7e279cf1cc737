/*
 * Holds the string resource id for an events list title.
 */
package ru.jalvitia.konvent.fragments.model;

import ru.jalvitia.konvent.R;

public final class ListTitlePlaceholder {

    public final int textId;

    public ListTitlePlaceholder() {
        textId = R.string.events_;
    }

}
