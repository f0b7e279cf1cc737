// Stand-in for ru.jalvitia.lib.model.ItemBase of the maker's own library (not served): the base of
// the app's items, known to lists and item views by its id.
package ru.jalvitia.lib.model;

public abstract class ItemBase {

    public abstract int getItemId();
}
