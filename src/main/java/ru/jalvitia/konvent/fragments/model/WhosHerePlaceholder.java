/*
 * Holds one flag, set at construction, saying whether users are shown.
 */
package ru.jalvitia.konvent.fragments.model;

public final class WhosHerePlaceholder {

    public boolean showUsers = false;

    public WhosHerePlaceholder(boolean showUsers) {
        this.showUsers = showUsers;
    }
}
