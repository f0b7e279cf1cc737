// Stand-in for ru.jalvitia.lib.model.ItemContainer.ItemListener of the maker's own library (not
// served), kept as the top-level class name the app uses: told when an item is clicked.
package ru.jalvitia.lib.model;

public interface ItemContainer$ItemListener<T> {

    void onItemClicked(T item);
}
