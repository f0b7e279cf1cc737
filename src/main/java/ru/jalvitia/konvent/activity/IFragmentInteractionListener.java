package ru.jalvitia.konvent.activity;

import ru.jalvitia.konvent.model.PageDescription;

/**
 * What a page fragment asks of the activity that hosts it.
 */
public interface IFragmentInteractionListener {
    void showPage(PageDescription pageDescription);

    void closeCurrentFragment();

    void requestActionHomeAsUp(boolean homeAsUp);
}
